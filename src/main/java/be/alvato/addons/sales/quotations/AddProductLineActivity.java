/*
 * Lets the user pick products and quantities for a sale line and returns the chosen ones to the
 * caller as a ListArticles extra. Products arrive in pages of fifty from CallProductProduct:
 * onCreate asks for the first page and onScroll asks for the next ones. Each result goes into
 * allList and is mirrored into the row list by initAdapter. Taps, long taps and the adapter's
 * remove button change the quantities kept in the rows, and the search box filters rows by product
 * name. The done button reads the quantities back by position against allList.
 */
package be.alvato.addons.sales.quotations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.melmenix.pagerList.ListViewOdooData;
import be.melmenix.pagerList.ListViewOdooFragment;
import be.branovex.Odoo;
import be.branovex.core.utils.OAppBarUtils;
import be.beldelix.commons.AsyncResponse;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

public class AddProductLineActivity extends ActionBarActivity implements AbsListView.OnScrollListener, TextWatcher, View.OnClickListener{

    @BindView(R.id.edit_searchable_input) EditText editSearchableInput;
    @BindView(R.id.done) ImageView imageViewConfirm;

    protected ListView listView;
    protected AddProductLineAdapter adapter;
    protected ArrayList<ListViewOdooData> list;
    public static final String LIST_ARTICLE = "returnListArticle";
    private ActionBar actionBar;
    private static Odoo connection;
    /**
     * allList holds every loaded product in load order; selectedArticles holds only those with a
     * quantity above zero once done is tapped.
     */
    ListArticles allList, selectedArticles;

    /**
     * Paging window: offset is the start and limit the end of the last requested page, and both
     * move forward by tranche on each onScroll request.
     */
    int tranche = 50;
    int offset=0;
    int limit=tranche;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_add_item);
        ButterKnife.bind(this);
        OAppBarUtils.setAppBar(this, true);

        actionBar = getSupportActionBar();
        editSearchableInput.addTextChangedListener(this);
        imageViewConfirm.setOnClickListener(this);

        if(actionBar != null){
            actionBar.setSubtitle(R.string.label_product);
        }

        listView = (ListView) findViewById(R.id.lv);

        connection = SalesBase.getmOdoo();

        list = new ArrayList<>();

        //Init adapter
        adapter = new AddProductLineAdapter(this, list, null, R.layout.sale_product_line_item,
                new int[] { R.id.edtProductQty, R.id.edtName});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapter.incrementQuant(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                longClickItemLv(position);
                return true;
            }
        });
        listView.setOnScrollListener(this);

        // onScroll only fires a request once the list has rows, and rows exist only after this
        // callback has set allList, so later pages always find allList ready to append to.
        new CallProductProduct(offset,limit,new AsyncResponse() {
            @SuppressWarnings("unchecked")
            @Override
            public void processFinish(Object output) {
                ArrayList<Article> listArticle = (ArrayList<Article>) output;
                allList = new ListArticles(listArticle);
                initAdapter();
            }
        }).execute();
    }

    /**
     * Rebuilds the rows from the whole of allList on each call. indexOf compares by equals, so an
     * element the list already contains is not added a second time. Rows are matched to articles
     * by position later, so list has to keep the same order as allList.
     */
    public void initAdapter() {
        // Mise Ã  jour de l'adapter
        for (Article art : allList){
            ListViewOdooData element = new ListViewOdooData();
            element.setIdOERP(art.getArticle().getId());
            // The quantity is shown top left as text, and the adapter later parses that text as a
            // float.
            element.setDataTopLeft("" + art.getQuantity());
            element.setDataTopRight(art.getArticle().getName());

            if (list.indexOf(element) == -1){
                list.add(element);
            }
        }

        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a dialog to type a quantity for the tapped row; an empty entry is ignored by the
     * adapter.
     */
    public void longClickItemLv(int position) {

        AlertDialog.Builder alert =
                new AlertDialog.Builder(AddProductLineActivity.this);

        final EditText input = new EditText(AddProductLineActivity.this);

        // Only decimal number input is accepted, so the text can be parsed with Float.parseFloat.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Copied into a final local so the anonymous listener can capture it.
        final int fpos = position;

        alert.setView(input);

        alert.setTitle(getResources().getString(R.string.label_quantity));
        alert.setNegativeButton(getResources().getString(R.string.action_cancel), null);
        alert.setPositiveButton(getResources().getString(R.string.action_agree), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == AlertDialog.BUTTON_POSITIVE) {
                    String qte = input.getText().toString().trim();
                    adapter.updateQuant(fpos, qte);
                }
            }
        });

        alert.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sales_lead, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        // Every menu item is reported as handled; only home closes the screen.
        return true;
    }

    @SuppressWarnings({"unchecked", "SynchronizeOnNonFinalField"})
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with tranche 50: after the first page loads, offset is still 0, so the first
        // scroll callback with rows present fires at once and moves offset to 50 and limit to 100.
        // After that the next page is requested only when first visible plus visible count plus 5
        // reaches 50, that is near the end of the loaded rows.
        if ( totalItemCount != 0 && (firstVisibleItem + visibleItemCount+5) >= offset) {
            // The window moves before the request returns, so later scroll callbacks do not ask
            // for the same range again.
            offset=limit;
            limit = offset+tranche;
            new CallProductProduct(offset,limit,new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    ArrayList<Article> listArticle = (ArrayList<Article>) output;

                    for(Article elem : listArticle){
                        allList.add(elem);
                    }

                    // Mise Ã  jour de l'adapter
                    initAdapter();
                }
            }).execute();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Filters rows on the top-right text, which holds the product name, and swaps the search icon
     * for a close icon while text is present.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ListViewOdooFragment.posTvListView topRight = ListViewOdooFragment.posTvListView.TOP_RIGHT;
        adapter.getFilter(topRight,false,true).filter(s);

        ImageView b = (ImageView) findViewById(R.id.search_icon);
        if(s.length()>0){
            b.setImageResource(R.drawable.ic_close);
            // The close icon reuses this activity's onClick, whose search_icon branch clears the
            // search.
            b.setOnClickListener(this);
            b.setClickable(true);
        }
        else
        {
            b.setClickable(false);
            b.setImageResource(R.drawable.ic_search);
            b.setOnClickListener(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.done:
                // The search filter is cleared before the quantities are read by position against
                // allList.
                adapter.ClearFilterText();
                selectedArticles = adapter.initListArticle(allList);
                Intent returnIntent = new Intent();
                // 0 is the value of RESULT_CANCELED. It stays 0 when allList is null, which
                // happens if done is tapped before the first page has loaded.
                int result = 0;

                if (selectedArticles != null){
                    result = -1; //-1 = RESULT_OK
                    returnIntent.putExtra(LIST_ARTICLE,(Parcelable) new ListArticles(selectedArticles));
                }
                setResult(result,returnIntent);
                finish();
                break;

            case R.id.search_icon:
                editSearchableInput.setText("");
                break;

            default:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
