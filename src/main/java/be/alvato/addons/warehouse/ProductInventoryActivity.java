/*
 * Lets the user record a counted quantity of one product at a chosen stock location and send it to
 * the server as a completed inventory. On creation, the activity fetches the product's name and
 * unit of measure using the id passed in the launching intent. It also wires the location field to
 * a server-side name search, and the plus and minus buttons step the quantity text. The validate
 * menu item asks for confirmation, checks the form, then runs a background task that creates the
 * inventory, adds one line, and calls the confirm and done actions on it. While resumed, scanned
 * barcodes go into the location field when it has focus.
 */
package be.alvato.addons.warehouse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.warehouse.adapters.ODataRowAutoCompleteAdapter;
import be.alvato.addons.warehouse.controls.ODelayAutoCompleteLayout;
import be.alvato.addons.warehouse.controls.ODelayAutoCompleteTextView;
import be.alvato.addons.warehouse.managers.ScannerManager;
import be.alvato.addons.warehouse.models.ProductProduct;
import be.alvato.addons.warehouse.models.StockInventory;
import be.alvato.addons.warehouse.models.StockInventoryLine;
import be.alvato.addons.warehouse.models.StockLocation;
import be.branovex.OArguments;
import be.branovex.ODomain;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.OdooFields;
import be.branovex.core.utils.JSONUtils;
import be.branovex.core.utils.OAppBarUtils;
import be.branovex.core.utils.ODateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInventoryActivity extends AppCompatActivity implements ODataRowAutoCompleteAdapter.OnSearchListener,ODelayAutoCompleteLayout.OnItemClickCallback,ScannerManager.ScannerCallback {
    private ProductProduct mProductProduct;
    /**
     * Server record of the product being counted, holding only name and uom_id. It is set once in
     * initData and read again when the inventory line is built.
     */
    private ODataRow mProductRow;
    @BindView(R.id.text_inventory_product_name)
    TextView textInventoryProductName;
    @BindView(R.id.auto_complete_edit_layout_destination)
    ODelayAutoCompleteLayout autoCompleteLocation;
    private ODataRowAutoCompleteAdapter mLocationAdapter;
    private StockLocation stockLocation;
    @BindView(R.id.button_minus)
    FloatingActionButton buttonMinus;
    @BindView(R.id.edit_inventory_quantity)
    EditText editInventoryQuantity;
    @BindView(R.id.button_plus)
    FloatingActionButton buttonPlus;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Location picked from the autocomplete list. It stays null until an item is clicked, and
     * typing text alone never sets it, so isFormCompleted blocks validation until a real pick is
     * made.
     */
    private ODataRow mLocationRow;
    /**
     * Created in onCreate and registered only between onResume and onPause, so barcodes arrive
     * only while this screen is in the foreground.
     */
    private ScannerManager mScannerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_productinventory);
        ButterKnife.bind(this);
        OAppBarUtils.setAppBar(this, true);
        getSupportActionBar().setTitle(R.string.warehouse_title_transfer);
        mScannerManager = new ScannerManager();
        // initData reads the product from the server off the main thread; initControls then runs
        // on it, because it reads mProductRow and stockLocation, which are both assigned in initData.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                initData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                initControls();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerManager.registerScanner(this,this);
    }

    @Override
    protected void onPause() {
        mScannerManager.unregisterScanner(this);
        super.onPause();
    }

    private void initData() {

        stockLocation=new StockLocation(this,null);
        mProductProduct=new ProductProduct(this,null);
        // The launching intent must carry the int extra PRODUCT_ID.
        int product_id=getIntent().getExtras().getInt("PRODUCT_ID");
        OdooFields fields=new OdooFields(new String[] {"name","uom_id"});
        ODomain odomain=new ODomain();
        odomain.add("id","=",product_id);
        // Asks for at most one record with that id and takes the first, so an id that matches
        // nothing would make get(0) throw.
        mProductRow=mProductProduct.getServerDataHelper().searchRecords(fields,odomain,1).get(0);
    }

    private void initControls() {

        // The activity passes itself as the search listener, so text typed in the location field
        // is answered by onSearchRows.
        mLocationAdapter = new ODataRowAutoCompleteAdapter(this, this);
        autoCompleteLocation.setAdapter(mLocationAdapter);
        autoCompleteLocation.setDisplayField(stockLocation.getDefaultNameColumn());
        autoCompleteLocation.setOnItemClickCallback(this);
        textInventoryProductName.setText(mProductRow.getString("name"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_stock_to_move, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Validation never starts directly. It goes through buildAskConfirm, and only the
            // dialog's positive button reaches performInventory.
            case R.id.menu_item_stock_move_validate:
                buildAskConfirm();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void buildAskConfirm() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.title_confirm);
        alert.setMessage(R.string.label_are_you_sure);
        alert.setPositiveButton(R.string.title_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        performInventory();
                    }
                });

        alert.setNegativeButton(R.string.action_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    private void performInventory(){
        // The form is checked on the UI thread before the task starts, so doInBackground can rely
        // on mLocationRow being set and the quantity being positive.
        if(isFormCompleted()){
            new PerformInventory(this).execute();
        }
        else{
            Toast.makeText(getApplicationContext(), R.string.toast_complete_all_fields, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the server round trips for one inventory. onPreExecute shows progress and builds the
     * model helpers on the UI thread, doInBackground makes the create and action calls in a fixed
     * order, and onPostExecute reports and hides the dialog. The Integer parameters are not read
     * and the result is null when a server call failed.
     */
    class PerformInventory extends AsyncTask<Integer, Void, JSONObject> {
        StockInventory stockInventory;
        StockInventoryLine stockInventoryLine;
        Context context;
        ProgressDialog progressDialog;


        public PerformInventory(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ProductInventoryActivity.this);
            progressDialog.setMessage(getString(R.string.status_working));
            progressDialog.show();


            stockInventory = new StockInventory(context, null);
            stockInventoryLine=new StockInventoryLine(context, null);

        }

        @Override
        protected JSONObject doInBackground(Integer... ids) {
            JSONObject handlerValues = new JSONObject();
            try {
                // The inventory header is created before the line because its returned id is
                // needed as the line's inventory_id.
                handlerValues.put("state","draft");
                handlerValues.put("date_done", ODateUtils.getDate());
                handlerValues.put("name", getString(R.string.inventory) + " : MyOdoo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int inventory_id =stockInventory.getServerDataHelper().createOnServer(handlerValues);
            if (inventory_id == 0) return null;

            JSONObject inventoryLineValue=new JSONObject();
            try {
                inventoryLineValue.put("product_id",mProductRow.getInt("id"));
                // uom_id comes back as a JSON array whose first element is stored as product_uom.
                // For example, an array starting with 7 gives product_uom 7.
                inventoryLineValue.put("product_uom",JSONUtils.toList((JSONArray) mProductRow.get("uom_id")).get(0));
                inventoryLineValue.put("inventory_id",inventory_id);
                // The quantity is sent as the field's raw text. After two plus taps on an empty
                // field it is "2.0".
                inventoryLineValue.put("product_qty",editInventoryQuantity.getText().toString());
                inventoryLineValue.put("location_id",mLocationRow.getInt("id"));
            }catch (JSONException e){
                e.printStackTrace();
            }
            if (stockInventoryLine.getServerDataHelper().createOnServer(inventoryLineValue) == 0) return null;

            // Both actions get the same argument list holding only the new inventory id, and
            // action_confirm is always called before action_done.
            OArguments args = new OArguments();
            args.add(inventory_id);
            stockInventory.getServerDataHelper().callMethod("action_confirm",args);
            return stockInventory.getServerDataHelper().callMethod("action_done",args) != null ? handlerValues : null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The inventory is reported created only when the server created and validated it.
            Toast.makeText(context, jsonObject != null ? R.string.inventoryCreated : R.string.error_base, Toast.LENGTH_SHORT).show();
            progressDialog.hide();
        }
    }

    /**
     * Checks the location first, then the quantity, and stops at the first failure so only one
     * field shows an error. A quantity of "" fails, "0" and "-2" fail because the parsed value is
     * not above zero, and "1.5" passes.
     */
    private boolean isFormCompleted() {

        if (mLocationRow == null) {
            autoCompleteLocation.setError(getString(R.string.label_required));
            return false;
        }
        String quantity = editInventoryQuantity.getText().toString();
        if ("".equals(quantity) || Float.parseFloat(quantity)<=0){
            editInventoryQuantity.setError(getString(R.string.label_required));
            return false;
        }

        return true;
    }

    /**
     * Answers the location adapter with up to five server records whose name matches the typed
     * text case-insensitively via ilike. Only the default name column is fetched. Any other
     * adapter gets an empty list.
     */
    @Override
    public List<ODataRow> onSearchRows(ODataRowAutoCompleteAdapter adapter, String constraint) {
        OdooFields fields = new OdooFields(new String[0]);
        ODomain domain = new ODomain();
        if (adapter == mLocationAdapter) {
            domain.add("name", "ilike", constraint);
            fields.addAll(new String[] {stockLocation.getDefaultNameColumn()});
            return stockLocation.getServerDataHelper()
                    .searchRecords(fields, domain, 5);
        }
        return new ArrayList<>();
    }

    @Override
    public void onItemClickCallback(AdapterView<?> adapterView, ODataRow oDataRow) {
        // Only clicks coming from the location adapter update mLocationRow, and a later pick
        // replaces an earlier one.
        if (adapterView.getAdapter() == mLocationAdapter) {
            mLocationRow = oDataRow;
        }
    }


    /**
     * Steps the quantity by one. Empty text counts as 0, and minus does nothing at 0, so 2.5
     * becomes 1.5 but 0 stays 0. The result is written back via String.valueOf(float), so "3"
     * becomes "4.0" after plus.
     */
    @OnClick({R.id.button_minus, R.id.button_plus})
    public void onClick(View view) {
        if (view.getId() == R.id.button_minus || view.getId() == R.id.button_plus){
            float number=0;
            if ("".equals(editInventoryQuantity.getText().toString())){
                number=0;
            }else {
                number =Float.parseFloat(editInventoryQuantity.getText().toString());

            }

            switch (view.getId()) {
                case R.id.button_minus:
                    if (number>0){
                        number--;
                    }
                    break;
                case R.id.button_plus:
                    number++;
                    break;
            }
            // Focus moves to the quantity field before its text is replaced, which also takes it
            // away from the location field, so later scans are ignored until that field is focused
            // again.
            editInventoryQuantity.requestFocus();
            editInventoryQuantity.setText(String.valueOf(number));
        }
    }
    @Override
    public void onBarcodeReceived(String barcode) {
        searchWithScanValue(barcode);
    }

    /**
     * A scanned barcode is written into the location field's text only when that field has focus;
     * otherwise the scan is dropped.
     */
    private void searchWithScanValue(String barcode) {
        ODelayAutoCompleteTextView autoCompleteEditText = null;
        if (autoCompleteLocation.isFocused()) {
            autoCompleteEditText =
                    autoCompleteLocation.getAutoCompleteEditText();
        }

        if (autoCompleteEditText != null) {
            autoCompleteEditText.setText(barcode);
        }
    }
}
