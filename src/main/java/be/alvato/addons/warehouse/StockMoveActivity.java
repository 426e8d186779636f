/*
 * Lets a user move a quantity of one product from a source stock location to a destination
 * location on the Odoo server. Three auto-complete fields query the server as the user types
 * through onSearchRows, and onItemClickCallback stores the picked row in mProductRow,
 * mSourceLocationRow or mDestinationLocationRow. A scanned barcode fills whichever of those fields
 * has focus. Validating from the menu asks for confirmation and checks the form; PerformPicking
 * then builds a picking with one move line, creates it, and runs the confirm, assign and transfer
 * calls in the background. The three stored rows are the state that clearFields resets and the
 * task reads.
 */
package be.alvato.addons.warehouse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.warehouse.adapters.ODataRowAutoCompleteAdapter;
import be.alvato.addons.warehouse.controls.ODelayAutoCompleteLayout;
import be.alvato.addons.warehouse.controls.ODelayAutoCompleteTextView;
import be.alvato.addons.warehouse.managers.ScannerManager;
import be.alvato.addons.warehouse.models.ProductProduct;
import be.alvato.addons.warehouse.models.StockLocation;
import be.alvato.addons.warehouse.models.StockPicking;
import be.branovex.OArguments;
import be.branovex.ODomain;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.support.OdooFields;
import be.branovex.core.utils.JSONUtils;
import be.branovex.core.utils.OAppBarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as scanner callback, search source for all three adapters and item-click target for all
 * three fields; each callback tells the fields apart by comparing adapter instances.
 */
public class StockMoveActivity extends AppCompatActivity implements
        ScannerManager.ScannerCallback, ODataRowAutoCompleteAdapter.OnSearchListener, ODelayAutoCompleteLayout.OnItemClickCallback {
    /** A quantity as typed: digits with at most one decimal point, perhaps signed. */
    private static final String NUMBER = "-?(\\d+\\.?\\d*|\\.\\d+)";
    // Controls
    @BindView(R.id.auto_complete_edit_layout_product)
    ODelayAutoCompleteLayout autoCompleteProduct;
    @BindView(R.id.auto_complete_edit_layout_source)
    ODelayAutoCompleteLayout autoCompleteSource;
    @BindView(R.id.auto_complete_edit_layout_destination)
    ODelayAutoCompleteLayout autoCompleteDestination;
    @BindView(R.id.edit_inventory_quantity)
    EditText edQuantity;
    // Variables
    private ODataRow mProductRow;
    /**
     * These rows are set only when a suggestion is picked, never from typed or scanned text, so a
     * field holding text but no picked row still fails isFormCompleted.
     */
    private ODataRow mSourceLocationRow;
    private ODataRow mDestinationLocationRow;
    private ProductProduct mProductProduct;
    private StockLocation mStockLocation;
    private StockPicking mStockPicking;
    /**
     * The adapter objects double as identities: onSearchRows and onItemClickCallback compare
     * against them with == to decide which field is calling.
     */
    private ODataRowAutoCompleteAdapter mProductAdapter;
    private ODataRowAutoCompleteAdapter mSourceAdapter;
    private ODataRowAutoCompleteAdapter mDestinationAdapter;
    /**
     * Registered only between onResume and onPause, so barcodes arrive only while this screen is
     * in the foreground.
     */
    private ScannerManager mScannerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_stockmove);
        ButterKnife.bind(this);
        OAppBarUtils.setAppBar(this, true);
        getSupportActionBar().setTitle(R.string.warehouse_title_transfer);
        // Scanner Manager
        mScannerManager = new ScannerManager();
        // initData must run before initControls, because initControls reads getDefaultNameColumn
        // from the model objects created here.
        initData();
        initControls();
    }

    /**
     * Initializing Data
     */
    private void initData() {
        mProductProduct = new ProductProduct(this, null);
        mStockLocation = new StockLocation(this, null);
        mStockPicking = new StockPicking(this, null);
    }

    /**
     * Initializing controls
     */
    private void initControls() {
        // Product
        mProductAdapter = new ODataRowAutoCompleteAdapter(this, this);
        autoCompleteProduct.setAdapter(mProductAdapter);
        // The field shows the value of the model's default name column for the picked row, the
        // same column onSearchRows requests.
        autoCompleteProduct.setDisplayField(mProductProduct.getDefaultNameColumn());
        autoCompleteProduct.setOnItemClickCallback(this);
        // Source Location
        mSourceAdapter = new ODataRowAutoCompleteAdapter(this, this);
        autoCompleteSource.setDisplayField(mStockLocation.getDefaultNameColumn());
        autoCompleteSource.setAdapter(mSourceAdapter);
        autoCompleteSource.setOnItemClickCallback(this);
        // Destination Location
        mDestinationAdapter = new ODataRowAutoCompleteAdapter(this, this);
        autoCompleteDestination.setDisplayField(mStockLocation.getDefaultNameColumn());
        autoCompleteDestination.setAdapter(mDestinationAdapter);
        autoCompleteDestination.setOnItemClickCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerManager.registerScanner(this, this);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops scans from reaching a screen that is leaving
        // the foreground.
        mScannerManager.unregisterScanner(this);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first leaves only the items of menu_stock_to_move, with nothing left over from
        // an earlier inflate.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_stock_to_move, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_item_stock_move_clear:
                buildClearConfirm();
                break;
            case R.id.menu_item_stock_move_validate:
                buildAskConfirm();
                break;
        }
        // Every case still falls through to the superclass, whose return value is passed back.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Create confirm dialog before confirm for cleaning data
     */
    private void buildClearConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_clear);
        builder.setMessage(R.string.label_are_you_sure);
        builder.setPositiveButton(R.string.action_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets both the stored rows and the visible texts, so the next transfer starts
                // empty.
                clearFields();
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Create confirm dialog for asking before
     * launch the stock move
     */
    private void buildAskConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_confirm);
        builder.setMessage(R.string.label_are_you_sure);
        builder.setPositiveButton(R.string.title_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The form is checked only after the user confirms, so a confirmed but incomplete
                // form ends in a toast instead of a server call.
                performStockMove();
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Clear all fields
     */
    private void clearFields() {
        // Nulling the rows matters as much as clearing the texts, since isFormCompleted and the
        // task read only the rows.
        mProductRow = null;
        mSourceLocationRow = null;
        mDestinationLocationRow = null;
        autoCompleteProduct.setText(null);
        autoCompleteSource.setText(null);
        autoCompleteDestination.setText(null);
        edQuantity.setText(null);
    }

    /**
     * Perform the stock pick
     */
    private void performStockMove() {
        // The background task starts only when every required value is present; otherwise nothing
        // reaches the server.
        if (isFormCompleted()) {
            new PerformPicking().execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_complete_all_fields,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check if the form for all required fields is completed
     * Information completed
     */
    private boolean isFormCompleted() {
        // Checks stop at the first missing value, so only one field shows an error per attempt, in
        // the order product, source, destination, quantity.
        if (mProductRow == null) {
            autoCompleteProduct.setError(getString(R.string.label_required));
            return false;
        }
        if (mSourceLocationRow == null) {
            autoCompleteSource.setError(getString(R.string.label_required));
            return false;
        }
        if (mDestinationLocationRow == null) {
            autoCompleteDestination.setError(getString(R.string.label_required));
            return false;
        }
        String quantity = edQuantity.getText().toString();
        // The number check comes first so parseFloat never sees an empty string or a lone "." or
        // "-"; "0" or "-2" is rejected, while "0.5" passes.
        if (!quantity.matches(NUMBER) || Float.parseFloat(quantity) <= 0) {
            edQuantity.setError(getString(R.string.label_required));
            return false;
        }
        return true;
    }


    @Override
    public void onBarcodeReceived(String barcode) {
        searchWithScanValue(barcode);
    }

    @OnClick({R.id.button_minus, R.id.button_plus})
    public void onClick(View v) {
        if (v.getId() == R.id.button_minus || v.getId() == R.id.button_plus) {
            // An empty field, or one that is no number yet, counts as zero.
            float qty = !edQuantity.getText().toString().matches(NUMBER) ? 0 : Float.parseFloat(edQuantity.getText().toString());
            switch (v.getId()) {
                case R.id.button_minus:
                    // Minus subtracts only from a value above zero, so a value of 0 stays 0.
                    qty = qty > 0 ? qty - 1 : qty;
                    break;
                case R.id.button_plus:
                    qty++;
                    break;
                default:
                    break;
            }
            // Moving focus to the quantity field means a later scan is not written into one of the
            // auto-complete fields, since searchWithScanValue only fills a focused one. For
            // example, plus on "3" writes "4.0", as String.valueOf formats the float with a
            // decimal.
            edQuantity.requestFocus();
            edQuantity.setText(String.valueOf(qty));
        }
    }

    @Override
    public List<ODataRow> onSearchRows(ODataRowAutoCompleteAdapter adapter, String constraint) {
        // Starts with no fields; each branch adds only the columns it needs.
        OdooFields fields = new OdooFields(new String[0]);
        ODomain domain = new ODomain();
        if (adapter == mProductAdapter) {
            // Product
            domain.add("|");
            domain.add("name", "ilike", constraint);
            domain.add("|");
            domain.add("default_code", "ilike", constraint);
            domain.add(mProductProduct.getBarcodeField(), "=", constraint);
            // uom_id is fetched because buildStockMove later reads the unit of measure from the
            // picked product row.
            fields.addAll(new String[]{mProductProduct.getDefaultNameColumn(),
                    "uom_id"});
            // At most five matches are returned for the suggestion list.
            return mProductProduct.getServerDataHelper().searchRecords(fields,
                    domain, 5);
        } else if (adapter == mSourceAdapter || adapter == mDestinationAdapter) {
            // Location
            domain.add("name", "ilike", constraint);
            fields.addAll(new
                    String[]{mStockLocation.getDefaultNameColumn()});
            return mStockLocation.getServerDataHelper().searchRecords(fields,
                    domain, 5);
        }
        // Any other adapter gets an empty list of suggestions.
        return new ArrayList<>();
    }

    @Override
    public void onItemClickCallback(AdapterView<?> adapterView, ODataRow row) {
        // The clicked row is stored in the field whose adapter is the same instance as the list's
        // adapter.
        Adapter adapter = adapterView.getAdapter();
        if (adapter == mProductAdapter) {
            mProductRow = row;
        } else if (adapter == mSourceAdapter) {
            mSourceLocationRow = row;
        } else if (adapter == mDestinationAdapter) {
            mDestinationLocationRow = row;
        }
    }

    /**
     * Search with scan value
     */
    private void searchWithScanValue(String barcode) {
        // Only a focused auto-complete field receives the barcode; when none has focus the scan is
        // ignored. The text only feeds the field, and the row is stored once a suggestion is
        // picked.
        ODelayAutoCompleteTextView ed = null;
        if (autoCompleteProduct.isFocused()) {
            ed = autoCompleteProduct.getAutoCompleteEditText();
        } else if (autoCompleteSource.isFocused()) {
            ed = autoCompleteSource.getAutoCompleteEditText();
        } else if (autoCompleteDestination.isFocused()) {
            ed = autoCompleteDestination.getAutoCompleteEditText();
        }
        if (ed != null) {
            ed.setText(barcode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and the scan text is read from the
        // EXTRA_SCAN_RESULT extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    searchWithScanValue(data.getStringExtra("EXTRA_SCAN_RESULT"));
                    break;
            }
        }
    }

    /**
     * Ignores its params and reads the activity's stored rows and quantity field instead, so those
     * must not change while it runs.
     */
    class PerformPicking extends AsyncTask<ODataRow, Object, Boolean> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing loading
            mProgressDialog = new ProgressDialog(StockMoveActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(R.string.status_loading);
            mProgressDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it after the
            // server calls end.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        /**
         * @return build an object of Picking
         */
        private ODataRow buildPicking() {
            ODataRow row = new ODataRow();
            // Stock move
            JSONObject obj = JSONUtils.toJSONObject(buildStockMove());
            // Move_lines
            OArguments obj_list = new OArguments();
            // The Odoo x2many command triple (0, false, values) asks the server to create a new
            // line from values, here the single stock move.
            obj_list.add(0);
            obj_list.add(false);
            obj_list.add(obj);

            // move_lines is a list holding that one create command.
            row.put("move_lines", new JSONArray().put(obj_list.getArray()));
            row.put("picking_type_id", 3);
            // The picking and its move carry the same source and destination ids.
            row.put("location_id", mSourceLocationRow.getString("id"));
            row.put("location_dest_id", mDestinationLocationRow.getString("id"));
            return row;
        }

        /**
         * @return build an object of of stock move
         */
        private ODataRow buildStockMove() {
            ODataRow row = new ODataRow();
            // The move is named after the product's display name.
            row.put("name", mProductRow.getString(mProductProduct.getDefaultNameColumn()));
            row.put("product_id", mProductRow.getString("id"));
            // The quantity is sent as the raw text of the field, already checked to be above zero.
            row.put("product_uom_qty", edQuantity.getText().toString());
            // A many2one value is read as an [id, name] array, so element 0 is the unit of measure
            // id.
            row.put("product_uom", JSONUtils.toList(
                    (JSONArray) mProductRow.get("uom_id")).get(0));
            row.put("location_id", mSourceLocationRow.getString("id"));
            row.put("location_dest_id",
                    mDestinationLocationRow.getString("id"));
            return row;
        }

        @Override
        protected Boolean doInBackground(ODataRow... params) {
            // Picking
            JSONObject obj = JSONUtils.toJSONObject(buildPicking());
            // A non-positive id counts as a failed create, and no further calls are made.
            int picking_id = mStockPicking.getServerDataHelper().createOnServer(obj);
            if (picking_id <= 0) {
                return false;
            }
            // Confirming StockPicking
            OArguments pick_args = new OArguments();
            // One argument list holding [picking_id] is reused for every method call below.
            pick_args.add(new JSONArray().put(picking_id));
            // Order matters: confirm, then assign, then force_assign, then do_transfer; only
            // do_transfer's result decides success, and the earlier results are not checked.
            mStockPicking.getServerDataHelper().callMethod("action_confirm", pick_args);
            // Check assign
            mStockPicking.getServerDataHelper().callMethod("action_assign", pick_args);
            mStockPicking.getServerDataHelper().callMethod("force_assign", pick_args);
            // Finally, do the stock move
            return (boolean) mStockPicking.getServerDataHelper().callMethod("do_transfer", pick_args);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // The dialog is dismissed in both outcomes before the result toast shows.
            mProgressDialog.dismiss();
            if (isSuccess) {
                // Fields are cleared only on success, so after a failure the user can retry
                // without re-entering values.
                clearFields();
                Toast.makeText(getApplicationContext(),
                        R.string.successful_move, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.error_base, Toast.LENGTH_LONG).show();
            }
        }
    }
}
