/*
 * Hosts the product detail screen: it reads the product id and the origin view code from the
 * launching Intent, passes both to the ProductDetailsFragment declared in its layout, and routes
 * action-bar items and activity results to that fragment. The fragment reads these values in its
 * onActivityCreated, which comes after this onCreate, and the fragment reference is kept in a
 * static field. A right-hand menu drawer is created here and opened from the home menu item.
 */
package be.alvato.addons.warehouse;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import be.alvato.R;

/**
 * Activity Product's details
 */
public class ProductDetails extends FragmentActivity {

    private static ProductDetailsFragment fragmentDetails;
    private static int idOERP, fromview;
    private MenuDrawerRight menuright;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_productdetailsfragment);
        menuright = new MenuDrawerRight(this);	//init menu
        // getExtras() is used without a null check, so the launching Intent has to carry extras; a
        // missing "idOERP" or "fromview" key reads as 0.
        Bundle b = getIntent().getExtras();	// Retrieve extras
        idOERP = b.getInt("idOERP");		// The Product's ID to show its details
        fromview = b.getInt("fromview");	// origin view
        // getFragmentManager is the framework manager, matching ProductDetailsFragment's
        // android.app.Fragment base even though this activity extends the support
        // FragmentActivity.
        fragmentDetails = ((ProductDetailsFragment)getFragmentManager().findFragmentById(R.id.fragmentDetails));
        fragmentDetails.setExtras(idOERP);	// send Product's ID to Fragment
        fragmentDetails.setFromView(fromview);	// Set origin view
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the fade animations apply to
        // this exit.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 returning RESULT_OK reloads the product through the fragment's
        // onResult; every other result is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            fragmentDetails.onResult();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("Stock");
        inflater.inflate(R.menu.menu_detail_product_v_from_product, menu);
        MenuItem itemCalified = menu.findItem(R.id.stockByLocation_ActionBarMenu);
        Drawable drawable = itemCalified.getIcon();
        // mutate() gives this icon its own drawable state, so tinting it white does not recolor
        // other users of the same drawable resource.
        drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        itemCalified.setIcon(drawable);


        MenuItem itemCalified2 = menu.findItem(R.id.inventary_ActionBarMenu);
        Drawable drawable2 = itemCalified2.getIcon();
        drawable2.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        itemCalified2.setIcon(drawable2);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {

            // Both stock actions simulate a click on the fragment's buttons, so the action bar and
            // the on-screen buttons run the same listener code.
            case R.id.inventary_ActionBarMenu:
                fragmentDetails.actionBtInventoryByActionbar();
                return true;

            case R.id.stockByLocation_ActionBarMenu:
                fragmentDetails.actionBtStocByLocationByActionbar();
                return true;
            case R.id.menu_Home:
                menuright.open();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
