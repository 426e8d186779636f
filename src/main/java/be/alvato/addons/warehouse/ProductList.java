/*
 * Hosts the product list screen: it holds a ProductListFragment and forwards menu actions and
 * search queries to it. The action bar menu is picked by screen size and orientation. Two boolean
 * flags mirror the to-sell and to-purchase toggles so their icons can switch between coloured and
 * grey, while each tap asks the fragment to refilter. The back key and the home item both leave
 * this screen, and fragmentList must exist before the menu is built, since several menu paths call
 * it.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.OdooActivity;
import be.alvato.R;

import java.util.ArrayList;

public class ProductList extends FragmentActivity {


    /**
     * Start false in onCreate and only drive which icon the toggle shows.
     */
    private boolean toPurchaseIsSelected;
    private boolean toSellIsSelected;
    private ProductListFragment fragmentList;
    private MenuDrawerRight menuright;
    private Menu optionsMenu;
    /**
     * Whatever getLastCustomNonConfigurationInstance returned, handed unchanged to the fragment's
     * restoreConfig.
     */
    private ArrayList<Object> saveConfig;
    private MenuItem itemToPurchase;
    private MenuItem itemToSell;
    /**
     * Assigned in onCreateOptionsMenu. When onCreate passes it to the fragment it is still null
     * because the menu is not built yet, so onCreateOptionsMenu passes it again.
     */
    private MenuItem refreshItem;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_listproductfragment);
        getActionBar().setIcon(R.drawable.ic_action_navigation_arrow_back);

        menuright = new MenuDrawerRight(this) ;

        toPurchaseIsSelected=false;
        toSellIsSelected=false;

        // Any exception during setup is only logged under the tag "erreur", and the activity keeps
        // running.
        try
        {
            getIntent().getExtras();
            ProductDetailsFragment.setFromView(0);

            saveConfig=(ArrayList<Object>) getLastCustomNonConfigurationInstance();
            // The fragment is found by id in the layout set above, so setContentView must come
            // first.
            fragmentList = (ProductListFragment) getFragmentManager().findFragmentById(R.id.fragmentListProduct);
            fragmentList.setData(0, 0);
            fragmentList.restoreConfig(saveConfig);
            System.out.println("refresh item in Product list "+refreshItem);
            fragmentList.setItemRefresh(refreshItem);
        }
        catch (Exception e)
        {
            Log.e("erreur", e.getMessage());
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            askBeforeLeave();
            return(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * No question is asked. It starts the activity for the be.alvato.LAUNCH_IT_MAIN action with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance, and then
     * finishes this one.
     */
    public void askBeforeLeave(){

        Intent i= new Intent();
        i.setAction("be.alvato.LAUNCH_IT_MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }
    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        MenuInflater inflater = getMenuInflater();
        Configuration config = getResources().getConfiguration();
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("Stock");
        getActionBar().setSubtitle(R.string.subTitleListProduct);

        // The mask used is the NORMAL constant, not the size mask, so a large screen (size value
        // 3) also passes because 3 & 2 is 2. Only small and xlarge screens reach the orientation
        // check, where landscape gets the horizontal menu.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
            inflater.inflate(R.menu.menu_product_v, menu);
        }
        else{
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                inflater.inflate(R.menu.menu_product_h, menu);
            }
            else{
                inflater.inflate(R.menu.menu_product_v, menu);
            }
        }

        itemToPurchase = menu.findItem(R.id.checkboxToPurshase);
        itemToSell= menu.findItem(R.id.checkToSale);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView= (SearchView) searchItem.getActionView();
        // Finds the platform's search text and search button views by name to turn the text white
        // and replace the icon. Both lookups rely on those internal ids existing in the
        // SearchView.
        int SearchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(SearchPlateId);
        textView.setTextColor(Color.WHITE);

        int id = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView img = ( ImageView ) searchView.findViewById( id );
        img.setImageResource( R.drawable.ic_search );

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Only queries longer than three characters are searched. "abc" shows the
                        // minimum-length toast and returns false, while "abcd" goes to the
                        // fragment and the soft keyboard is hidden.
                        if(query.length()>3){
                            fragmentList.SearchProductByShearchView(query);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            return true;
                        }
                        else{
                            Toast.makeText(ProductList.this, R.string.Stock_Enter_minChar, Toast.LENGTH_LONG).show();
                            return false;}

                    }
                    @Override
                    public boolean onQueryTextChange(String query) {
                        // Typing is ignored; nothing is searched until submit.
                        return true;
                    }
                }
        );


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView also perform its default close behaviour
                // after the fragment has been told.
                fragmentList.onCloseSearchProductByShearchView();

                return false;
            }
        });
        optionsMenu = menu;

        try {


            // The refresh item gets a custom action view and starts hidden. If any of this throws,
            // the error is printed and the fragment receives whatever refreshItem holds.
            refreshItem = optionsMenu.findItem(R.id.menu_refresh);
            refreshItem.setActionView(R.layout.refresh_actionbar);
            refreshItem.setVisible(false);


        } catch (Exception e) {
            e.printStackTrace();


        }
        System.out.println("refresh item in Product list "+refreshItem);
        fragmentList.setItemRefresh(refreshItem);

        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuBarCode:
                System.out.println();
               fragmentList.filterStockEANByActionBarMenu();
                return true;

            case R.id.checkToSale:

                // Both branches call the same fragment method, so the fragment keeps its own
                // filter state; this flag only chooses the icon. From the initial false, the first
                // tap shows the coloured icon.
                if(!toSellIsSelected){
                    itemToSell.setIcon(R.drawable.tosell);
                    toSellIsSelected=true;
                    fragmentList.filterToSellByActionBarMenu();
                }
                else{
                    itemToSell.setIcon(R.drawable.tosellgrey);
                    toSellIsSelected=false;
                    fragmentList.filterToSellByActionBarMenu();

                }
                return true;

            case R.id.menu_Home:

                menuright.open();
                return true;

            case R.id.checkboxToPurshase:


                // Same pattern as the to-sell toggle: the flag picks the icon and the fragment
                // call is identical in both branches.
                if(!toPurchaseIsSelected){
                    itemToPurchase.setIcon(R.drawable.topurchase);
                    toPurchaseIsSelected=true;
                    fragmentList.filterToPurshaseByActionBarMenu();
                }
                else{
                    itemToPurchase.setIcon(R.drawable.topurchasesimplegrey);
                    toPurchaseIsSelected=false;
                    fragmentList.filterToPurshaseByActionBarMenu();
                }
                return true;

            case R.id.action_search:
                System.out.println("je fais recercher le search");
                return true;

            // Inventory and stock-by-location actions go to the details fragment obtained from the
            // list fragment.
            case R.id.inventary_ActionBarMenu:
                fragmentList.getFragmentDetails().actionBtInventoryByActionbar();
                return true;
            case R.id.stockByLocation_ActionBarMenu:
                fragmentList.getFragmentDetails().actionBtStocByLocationByActionbar();
                return true;

            case android.R.id.home:

                // Home opens OdooActivity as a new activity and finishes this one.
                startActivity(new Intent(this, OdooActivity.class));
                finish();

                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

}
