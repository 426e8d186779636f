/*
 * Builds one inventory line at a time from a stock location, a product and a quantity, looking
 * both up on an Odoo server through the shared connection in background AsyncTasks. Typing in
 * either autocomplete field queries matching records as suggestions, scanning through
 * ScannerActivity looks a record up by barcode, and apply checks the inputs. It then passes the
 * line to an InventoryCreatedFragment in the same layout, or edits that fragment's static
 * inventory list directly. The chosen product and stock, the input widgets and the edited line
 * index are static and shared with the static setLineId, so onActivityCreated must have bound the
 * widgets before setLineId is called. One-shot flags stop a task's own rewrite of a field's text
 * from starting another query.
 */
package be.alvato.addons.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.Odoo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryFragment extends Fragment {

    public static final String TAG = "InventoryFragment";

    /**
     * Assigned at the start of onActivityCreated and read by every task, in onPreExecute on the UI
     * thread and in doInBackground on a worker thread, so tasks only work once the fragment has
     * been created.
     */
    private static Odoo connectionJson;
    private ImageButton btScanProduct;
    private ImageButton btScanStock;
    private ImageButton btApply;
    private ImageButton btPlus;
    private ImageButton btMinus;

    /**
     * Currently chosen location and product. Null means nothing is chosen. Apply requires both to
     * be non-null before it builds a line. They are set by suggestion clicks, scans, exact
     * searches and setLineId, and cleared when the matching field's text becomes empty.
     */
    private static Stock stockToAdd;
    private static Product productToAdd;
    /**
     * Static so that setLineId, which has no instance, can fill them. They point at the views
     * found during the latest onActivityCreated.
     */
    private static EditText edQuantity;
    private static AutoCompleteTextView actProduct;
    private static AutoCompleteTextView actStock;
    private ImageButton btClear;
    /**
     * Both scan buttons start the scanner with this same code. scannerLevel, not the request code,
     * tells onActivityResult which field the scan belongs to.
     */
    public static final int REQUEST_CODE = 0xC0DE;
    private SearchProductJson taskSearchProduct;
    private FillProductJson taskFillProduct;
    private FillStockClickJson taskFillStock;
    private SearchStockJson taskSearchStock;
    private LoadInformationStockJson taskLoadStock;


    /**
     * Decides whether the suggestion, scan and fill tasks read a barcode value from each record.
     * LoadInformationStockJson sets it from isStockEanInstalledJson. Until that task has run, it
     * keeps its earlier value, which is false in a fresh process.
     */
    private static boolean stockEan;
    /**
     * Parsed from the quantity field in onClickApplyMethod just before the line is built.
     */
    private double quantity;
    /**
     * Set to true just before a suggestion task rewrites the field's text. The next onTextChanged
     * consumes the flag instead of starting a query. Without it, every result would set the text,
     * the text change would start a new query, and that query would set the text again in an
     * endless loop.
     */
    private Boolean dontCallStock = false;
    private Boolean dontCallProd = false;


    /**
     * Index in InventoryCreatedFragment.getInventory() of the line being edited, or -1 when a new
     * line is being built. It is static, so an edit in progress survives the fragment being
     * created again.
     */
    private static int lineId = -1;
    /**
     * 1 while the stock scanner is open and 2 while the product scanner is open. onActivityResult
     * reads it to choose which lookup task runs.
     */
    public int scannerLevel = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later through getActivity().findViewById
        // in onActivityCreated, because by then this layout is attached to the activity.
        return inflater.inflate(R.layout.stock_inventory, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken again on every creation, so tasks started afterwards use the connection that
        // WarehouseBase currently holds.
        connectionJson = WarehouseBase.getmOdoo();

        btClear = (ImageButton) getActivity().findViewById(R.id.btClear);
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the threshold back to 1 after a selection set it to 1000, so suggestions
                // appear again after the first typed character.
                actProduct.setThreshold(1);
                actStock.setThreshold(1);

                actStock.setText("");
                actProduct.setText("");
                edQuantity.setText("");
                productToAdd = null;
                stockToAdd = null;
                // Without this reset, the next apply would replace the line that was being edited
                // instead of adding a new one.
                lineId = -1;
            }
        });

        edQuantity = (EditText) getActivity().findViewById(R.id.edit_inventory_quantity);
        edQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field empties it so a new count can be typed over the old one.
                edQuantity.setText("");
            }
        });

        btScanStock = (ImageButton) getActivity().findViewById(R.id.btScanStock);
        btScanStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the scanner starts because the result comes back asynchronously in
                // onActivityResult.
                scannerLevel = 1;
                Intent intent = new Intent(getContext(), ScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        btScanProduct = (ImageButton) getActivity().findViewById(R.id.btScanProduct);
        btScanProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerLevel = 2;
                Intent intent = new Intent(getContext(), ScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });
        btPlus = (ImageButton) getActivity().findViewById(R.id.button_plus);
        btMinus = (ImageButton) getActivity().findViewById(R.id.button_minus);
        btMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double dblQuantity;
                // An empty field counts as 0. Text that is not a number makes parseDouble throw
                // NumberFormatException, which this listener does not catch.
                if (edQuantity.getText().toString().equals("")) {
                    dblQuantity = 0.00;
                } else {
                    dblQuantity = Double.parseDouble(edQuantity.getText().toString());
                }
                // Only an exact 0 is left unchanged, so pressing minus never moves an empty or
                // zero field to -1. Because a double is concatenated, "3" becomes "2.0".
                if (dblQuantity != 0.00) {
                    edQuantity.setText("" + (dblQuantity - 1));
                }
            }
        });


        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double dblQuantity;
                if (edQuantity.getText().toString().equals("")) {
                    dblQuantity = 0.00;
                } else {
                    dblQuantity = Double.parseDouble(edQuantity.getText().toString());
                }
                // An empty field becomes "1.0" and "2.5" becomes "3.5". There is no upper bound.
                edQuantity.setText("" + (dblQuantity + 1));
            }
        });

        actStock = (AutoCompleteTextView) getActivity().findViewById(R.id.actStock);
        actStock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A normal list click keeps the adapter item. A threshold of 1000 characters stops
                // the dropdown from reopening while the user types, until a touch or clear sets it
                // back to 1.
                if (position > -1) {
                    stockToAdd = (Stock) actStock.getAdapter().getItem(position);
                    actStock.setThreshold(1000);
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(actStock.getWindowToken(), 0);
                } else {
                    // Fallback for a negative position: it compares the typed text with each
                    // suggestion's complete name, and when several match, the last one wins.
                    for (int i = 0; i < actStock.getAdapter().getCount(); i++) {
                        if (actStock.getText().toString().equals(((Stock) actStock.getAdapter().getItem(i)).getCompleteName
                                ())) {
                            stockToAdd = (Stock) actStock.getAdapter().getItem(i);
                        }
                    }
                }

            }

        });

        actStock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Consumes the flag that a suggestion task set before rewriting this text, so the
                // rewrite does not start another query.
                if (dontCallStock)
                    dontCallStock = false;
                else {
                    // Every non-empty change starts a new location query, and a quick typist can
                    // have several running at once. An empty field drops the adapter so old
                    // suggestions do not show.
                    if (!actStock.getText().toString().equals("")) {
                        new TaskOnChangeStockJson().execute(actStock.getText().toString());
                    } else {
                        actStock.setAdapter(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field also forgets the chosen location, so apply cannot use a
                // choice that no longer matches the visible text.
                if (actStock.getText().toString().equals("")) {
                    stockToAdd = null;
                }
            }
        });
        actProduct = (AutoCompleteTextView) getActivity().findViewById(R.id.actProduct);


        actProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The product field follows the same pattern as the location field: consume the
                // one-shot flag, query on non-empty text, and drop the adapter on empty text.
                if (dontCallProd) {
                    dontCallProd = false;
                } else if (!actProduct.getText().toString().equals("")) {
                    new TaskOnChangeProductJson().execute(actProduct.getText().toString());
                } else {
                    actProduct.setAdapter(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forgetting the chosen product on empty text is what forces apply to ask for a
                // product again.
                if (actProduct.getText().toString().equals("")) {
                    productToAdd = null;
                }
            }
        });
        actProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The picked product is kept, further suggestions are suppressed by the high
                // threshold, and the keyboard is hidden.
                if (position > -1) {
                    productToAdd = (Product) actProduct.getAdapter().getItem(position);
                    actProduct.setThreshold(1000);
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(actProduct.getWindowToken(), 0);
                } else {
                    for (int i = 0; i < actProduct.getAdapter().getCount(); i++) {
                        actProduct.getText().toString().equals(((Product) actProduct.getAdapter()
                                .getItem(i)).getName());
                        productToAdd = (Product) actProduct.getAdapter().getItem(i);
                    }
                }

            }

        });
        // Touching the product field restores the one-character threshold so suggestions can show
        // again. Returning false lets the field handle the touch normally, so focus and the cursor
        // still work.
        actProduct.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actProduct.setThreshold(1);
                return false;
            }
        });
        actStock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actProduct.setThreshold(1);
                return false;
            }
        });

        btApply = (ImageButton) getActivity().findViewById(R.id.btApply);
        // The apply and clear buttons are visible only in landscape on screens that fail this size
        // test. When they are hidden, addToInventoryActionBar and clearFieldsActionBar still reach
        // their listeners through performClick, which calls the click listener whatever the view's
        // visibility.
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            btApply.setVisibility(View.GONE);
            btClear.setVisibility(View.GONE);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            btApply.setVisibility(View.VISIBLE);
            btClear.setVisibility(View.VISIBLE);
        } else {
            btApply.setVisibility(View.GONE);
            btClear.setVisibility(View.GONE);

        }

        btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickApplyMethod();


            }
        });

        // lineId is static, so when the fragment is created again during an edit, the fields are
        // filled from the stored line. Each setText also goes through the text watchers and starts
        // a suggestion query.
        if (lineId != -1) {
            InventoryLine il = InventoryCreatedFragment.getInventory().get(lineId);
            productToAdd = il.getProduct();
            stockToAdd = il.getStock();
            actStock.setText(il.getStock().getName());
            actProduct.setText(il.getProduct().getName());
            edQuantity.setText("" + il.getQuantity());
        }

        // Runs on every creation so stockEan is set before the user starts scanning or typing.
        taskLoadStock=new LoadInformationStockJson();
        taskLoadStock.execute();


        // Keeps this fragment instance, with its fields and running tasks, across configuration
        // changes. onActivityCreated still runs again and binds the new activity's views.
        setRetainInstance(true);
    }//endOnActivityCreated

    /**
     * Checks the inputs in order: product, then location, then quantity. If a field has text but
     * no chosen record, it starts an exact-match search and returns. The search's onPostExecute
     * calls this method again after it stores the record, so apply picks up where it stopped. For
     * example, typing "Table" without picking a suggestion runs SearchProductJson, and on a match
     * the second pass reaches the location check.
     */
    public void onClickApplyMethod() {

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Traitement en cours...  ");

        // Both conditions are needed: text with no choice leads to a search, and a choice whose
        // text was cleared is already null because of the text watcher.
        if (!actProduct.getText().toString().equals("") && productToAdd != null) {
            if (!actStock.getText().toString().equals("") && stockToAdd != null) {

                if (edQuantity.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.noQuantityEnter, Toast.LENGTH_SHORT).show();
                } else {

                    // Only an empty field is rejected. Any other text goes to parseDouble, so text
                    // that is not a number throws here.
                    quantity = Double.parseDouble(edQuantity.getText().toString());

                    // Looks for the list fragment in the same activity layout, which only exists
                    // in the two-pane arrangement.
                    final InventoryCreatedFragment freg = ((InventoryCreatedFragment) getFragmentManager().findFragmentById(

                            R.id.fragmentInventoryCreated));

                    // In two panes, the list fragment's onResult receives the new line and the
                    // edited index and does the insert or replace itself. Only the product is
                    // cleared, and the location stays chosen for the next count.
                    if (freg != null && freg.isInLayout()) {
                        freg.onResult(new InventoryLine(productToAdd, stockToAdd, quantity), lineId);
                        productToAdd = null;
                    } else {

                        // In one pane, the list is edited directly. The old line is removed first,
                        // so the duplicate check compares the new line only against the other
                        // lines, and add(lineId, …) puts the replacement back at the same
                        // position. For example, editing index 2 removes it and then inserts the
                        // new line at 2.
                        if (lineId != -1) {
                            InventoryCreatedFragment.getInventory().remove(lineId);
                        }
                        // Duplicate detection depends on InventoryLine's equality and is checked
                        // before either insert.
                        if (!InventoryCreatedFragment.getInventory().contains(new InventoryLine(productToAdd, stockToAdd, quantity))) {
                            if (lineId != -1) {
                                InventoryCreatedFragment.getInventory().add(lineId, new InventoryLine(productToAdd,
                                        stockToAdd, quantity));

                            } else {
                                InventoryCreatedFragment.getInventory().add(new InventoryLine(productToAdd, stockToAdd,
                                        quantity));
                            }
                            pd.hide();
                            Toast.makeText(getActivity(), R.string.lineAdded, Toast.LENGTH_SHORT).show();

                        } else {
                            pd.hide();
                            Toast.makeText(getActivity(), R.string.lineAlreadyExist, Toast.LENGTH_SHORT).show();

                        }
                    }

                    // Clears the product and quantity but leaves the location text, so several
                    // products can be counted in the same location one after another. Clearing the
                    // product text also sets productToAdd to null through the watcher.
                    actProduct.setText("");
                    edQuantity.setText("");
                    lineId = -1;
                }
            } else {

                // Location text with no chosen record leads to a search on the typed text. The
                // search task calls apply again if it finds one.
                if (stockToAdd == null && !actStock.getText().toString().equals("")) {
                    taskSearchStock = new SearchStockJson();
                    taskSearchStock.execute(actStock.getText().toString());
                } else {

                    Toast.makeText(getActivity(), R.string.noStockEnter, Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            // Same recovery for the product: an exact search on the typed text that re-enters
            // apply on success.
            if (productToAdd == null && !actProduct.getText().toString().equals("")) {
                taskSearchProduct = new SearchProductJson();
                taskSearchProduct.execute(actProduct.getText().toString());
            } else {
                Toast.makeText(getActivity(), R.string.noProductEnter, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets the list fragment load an existing line for editing. It needs onActivityCreated to have
     * run, because the widgets are used directly, and lineId to be a valid index in the shared
     * inventory. The records are set before the text, and the watchers only clear a record when
     * the text is empty, so the choices survive the setText calls.
     */
    public static void setLineId(int lineId) {
        InventoryFragment.lineId = lineId;
        if (lineId != -1) {

            InventoryLine il = InventoryCreatedFragment.getInventory().get(lineId);
            productToAdd = il.getProduct();
            stockToAdd = il.getStock();
            actProduct.setText(il.getProduct().getName());
            actStock.setText(il.getStock().getName());
            edQuantity.setText("" + il.getQuantity());
        }
    }

    /**
     * Only stores the index. The fields are filled later, when onActivityCreated finds lineId set,
     * which suits calls made before the fragment's views exist.
     */
    public static void setLineId2(int lineId) {
        InventoryFragment.lineId = lineId;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan does nothing. For any other result code, the intent's extra is read as
        // the scanned text.
        if (resultCode == Activity.RESULT_CANCELED) {
        } else {
            String mResult = data.getStringExtra(ScannerActivity.EXTRA_SCAN_RESULT);
            if (requestCode == REQUEST_CODE) {
                // The stored scan target decides whether the code is looked up as a location or as
                // a product barcode.
                if (scannerLevel == 1) {
                    taskFillStock = new FillStockClickJson();
                    taskFillStock.execute(mResult);
                } else if (scannerLevel == 2) {
                    taskFillProduct = new FillProductJson();
                    taskFillProduct.execute(mResult);
                }
            }
        }
    }

    /**
     * Action bar entry point that runs the same listener as the apply button, even when the button
     * is hidden.
     */
    public void addToInventoryActionBar() {
        btApply.performClick();
    }

    /**
     * Action bar entry point for the clear listener, which resets both fields, the quantity, both
     * choices and lineId.
     */
    public void clearFieldsActionBar() {
        btClear.performClick();
    }

    /**
     * Returns a fixed true, so stockEan becomes true once the load task runs, and SearchStockJson
     * always asks for the "ean" field.
     */
    public boolean isStockEanInstalledJson() {
        return true;
    }


    // Taskfor the OnChange
    private class TaskOnChangeProductJson extends AsyncTask<String, Void, JSONObject> {
        private String ean_field;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ean_field = "ean13";
                if (connectionJson.getOdooVersion().getVersionNumber() >= 9) {
                    ean_field = "barcode";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                String name = params[0];
                System.out.println("name param " + name);
                JSONObject fields = new JSONObject();
                JSONObject domain = new JSONObject();
                JSONObject control = new JSONObject();
                // Repeating accumulate with the same key builds a JSON array, producing
                // {"fields":["name_template","id","default_code","product_tmpl_id",<barcode
                // field>]}.
                fields.accumulate("fields", "name_template");
                fields.accumulate("fields", "id");
                fields.accumulate("fields", "default_code");
                fields.accumulate("fields", "product_tmpl_id");
                fields.accumulate("fields", ean_field);

                try {

                    // Odoo prefix domain: "|" joins the next two conditions with OR.
                    // JSONObject.quote turns the typed text into an escaped JSON string. Typing ta
                    // gives ["|",["name_template","ilike","ta"],["name","ilike","ta"]].
                    domain.accumulate("domain", new JSONArray(
                            "[\"|\",[\"name_template\",\"ilike\"," + JSONObject.quote(name) + "],[\"name\",\"ilike\","
                                    + JSONObject.quote(name) + "]]"));

                    control = connectionJson.search_read("product.product", fields, domain, 0, 10, null, "asc");
                    System.out.println(control);
                    return control;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return control;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            ArrayList<Product> oe = new ArrayList<Product>();

            if (result.length() != 0) {
                if (result.length() != 0) {
                    try {
                        System.out.println("liste :" + result);

                        // Odoo returns false for empty fields, which is why default_code and the
                        // barcode field are checked with instanceof Boolean before being read as
                        // strings.
                        for (int i = 0; i < result.getJSONArray("records").length(); i++) {
                            int id = 0;
                            int producttmplID = 0;
                            boolean noDefaultCode = false;
                            boolean noBarcode = true;
                            id = result.getJSONArray("records").getJSONObject(i).getInt("id");
                            producttmplID = result.getJSONArray("records").getJSONObject(i).getJSONArray
                                    ("product_tmpl_id").getInt(0);
                            String productName = null;
                            noDefaultCode = result.getJSONArray("records").getJSONObject(i).get("default_code")
                                    instanceof Boolean;
                            if (!noDefaultCode) {
                                productName = result.getJSONArray("records").getJSONObject(i).getString
                                        ("default_code");
                            } else {
                                productName = "";
                            }
                            // The label is the default code, a space, then the template name, for
                            // example "A12 Table", or " Table" when there is no code.
                            productName += " " + result.getJSONArray("records").getJSONObject(i).getString("name_template");
                            String code = "";
                            // The barcode is read only when stockEan is set. Otherwise the product
                            // keeps an empty code.
                            if (stockEan) {
                                noBarcode = result.getJSONArray("records").getJSONObject(i).get(ean_field) instanceof
                                        Boolean;
                                if (!noBarcode) {
                                    code = result.getJSONArray("records").getJSONObject(i).getString(ean_field);
                                }
                            }

                            Product product = new Product(productName, id, producttmplID, code);
                            System.out.println("produit " + product);
                            oe.add(product);

                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

                ArrayAdapter<Product> custom = null;
                // Built even when no record could be parsed, so an empty list replaces the
                // previous suggestions.
                custom = new ArrayAdapter<Product>(getActivity(), R.layout.stock_listitem, oe);

                // The flag is set before setText, so this rewrite of the same text, which makes
                // the field filter against the new adapter, does not start another query.
                // setSelection then puts the cursor back at the end.
                dontCallProd = true;
                actProduct.setAdapter(null);
                actProduct.setAdapter(custom);
                actProduct.setText((actProduct.getText()).toString());
                actProduct.setSelection(actProduct.getText().length());
            }
        }
    }

    // Taskfor the OnChange
    private class TaskOnChangeStockJson extends AsyncTask<String, Void, JSONObject> {
        private String ean_field;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ean_field = "ean";
                if (connectionJson.getOdooVersion().getVersionNumber() >= 9) {
                    ean_field = "barcode";
                } else if (connectionJson.getOdooVersion().getVersionNumber() == 8) {
                    ean_field = "loc_barcode";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject control = null;
            try {
                String name = params[0];
                System.out.println("name param " + name);
                JSONObject fields = new JSONObject();
                JSONObject domain = new JSONObject();
                fields.accumulate("fields", "complete_name");
                fields.accumulate("fields", "id");
                fields.accumulate("fields", "name");
                fields.accumulate("fields", ean_field);
                // Matches the typed text against either the short name or the full path name of
                // the location.
                domain.accumulate("domain", new JSONArray(
                        "[\"|\",[\"name\",\"ilike\"," + JSONObject.quote(name) + "],[\"complete_name\",\"ilike\","
                                + JSONObject.quote(name) + "]]"));

                control = connectionJson.search_read("stock.location", fields, domain, 0, 10, null,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return control;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            ArrayList<Stock> oe = new ArrayList<Stock>();

            // A failed query returns null, and the current suggestions are then left in place.
            if (result != null) {
                try {
                    for (int i = 0; i < result.getJSONArray("records").length(); i++) {
                        int id = 0;
                        id = result.getJSONArray("records").getJSONObject(i).getInt("id");
                        String completeName = result.getJSONArray("records").getJSONObject(i).getString("complete_name");
                        String locationName = result.getJSONArray("records").getJSONObject(i).getString("name");
                        String ean = "";
                        // As with products, a location's barcode is read only when stockEan is set
                        // and the value is not the false placeholder.
                        if (stockEan) {
                            boolean noEan = result.getJSONArray("records").getJSONObject(i).get(ean_field)
                                    instanceof Boolean;
                            if (!noEan) {
                                ean = result.getJSONArray("records").getJSONObject(i).getString(ean_field);
                            }
                        }
                        Stock stock = new Stock(completeName, locationName, id, ean);

                        oe.add(stock);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<Stock> custom = null;
                // Locations use ImportInventoryAdapter, while product suggestions use a plain
                // ArrayAdapter.
                custom = new ImportInventoryAdapter(getActivity(), R.layout.stock_listitem, oe);
                actStock.setAdapter(null);
                actStock.setAdapter(custom);
                // The flag is set after the adapter swap but before setText. The swap does not
                // touch the text, and the rewrite is what would otherwise trigger a new query.
                dontCallStock = true;
                actStock.setText((actStock.getText()).toString());
                actStock.setSelection(actStock.getText().length());

            }
        }
    }

    // Task searches for product matching completely the input string on click
    private class SearchProductJson extends AsyncTask<String, Void, Boolean> {

        /**
         * Exact lookup used by apply: name_template or default_code must equal the typed text, and
         * the first record is taken. It writes productToAdd from the worker thread, and
         * onPostExecute then re-enters apply on the UI thread.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject control = new JSONObject();
            JSONObject fields = new JSONObject();
            JSONObject domain = new JSONObject();
            boolean find = false;
            try {
                String name = params[0];
                fields.accumulate("fields", "name_template");
                fields.accumulate("fields", "id");
                fields.accumulate("fields", "default_code");
                fields.accumulate("fields", "product_tmpl_id");
                fields.accumulate("fields", "ean13");

                domain.accumulate("domain",
                        new JSONArray("[\"|\",[\"name_template\",\"=\"," + JSONObject.quote(name)
                                + "],[\"default_code\",\"=\"," + JSONObject.quote(params[0]) + "]]"));

                control = connectionJson.search_read("product.product", fields, domain, 0, 0, null, null);
                // The reply's "length" count decides whether any record matched. Zero returns
                // false, and the user sees the no-records message.
                if (control.getInt("length") > 0) {
                    try {
                        if (control.getJSONArray("records").length() > 0) {
                            int id = 0;
                            int producttmplID = 0;
                            boolean noDefaultCode = false;
                            id = control.getJSONArray("records").getJSONObject(0).getInt("id");
                            producttmplID = control.getJSONArray("records").getJSONObject(0).getJSONArray
                                    ("product_tmpl_id").getInt(0);

                            noDefaultCode = control.getJSONArray("records").getJSONObject(0).get("default_code") instanceof
                                    Boolean;

                            String defaultCode = "";
                            if (!noDefaultCode) {
                                defaultCode = control.getJSONArray("records").getJSONObject(0).getString("default_code");
                            }

                            String templateName = control.getJSONArray("records").getJSONObject(0).getString("name_template");
                            // Code and name are joined without a separator here, for example
                            // "A12Table".
                            name = (defaultCode) + templateName;

                            String barcode = "";
                            // This search always asks for and reads "ean13", whatever the server
                            // version.
                            boolean noBarcode = control.getJSONArray("records").getJSONObject(0).get("ean13") instanceof Boolean;
                            if (!noBarcode) {
                                barcode = control.getJSONArray("records").getJSONObject(0).getString("ean13");
                            }

                            Product product = new Product(name, id, producttmplID, barcode);

                            productToAdd = product;
                            find = true;
                        } else {
                            return false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return find;
                } else {
                    return find;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return find;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On a miss, apply is not resumed, so the user must correct the text or pick a
            // suggestion.
            if (!result) {
                Toast.makeText(getActivity(), R.string.label_no_records_found, Toast.LENGTH_SHORT).show();
            } else {
                onClickApplyMethod();
            }
        }


    }

    // Task searches for a stock matching the input string on click
    private class SearchStockJson extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // The barcode field is requested only when isStockEanInstalledJson says so. The same
            // answer later decides whether it is read.
            boolean eanInstalled = false;
            eanInstalled = isStockEanInstalledJson();
            boolean find = false;
            JSONObject control = new JSONObject();
            JSONObject fields = new JSONObject();
            JSONObject domain = new JSONObject();
            try {
                String name = params[0];
                if (!eanInstalled) {
                    fields.accumulate("fields", "complete_name");
                    fields.accumulate("fields", "id");
                    fields.accumulate("fields", "name");
                } else {
                    fields.accumulate("fields", "complete_name");
                    fields.accumulate("fields", "id");
                    fields.accumulate("fields", "name");
                    fields.accumulate("fields", "ean"); // checking Ean code boolean
                }
                // Case-insensitive ilike on the short name only. When several locations match, the
                // first record returned is used.
                domain.accumulate("domain", new JSONArray("[[\"name\",\"ilike\"," + JSONObject.quote(name) + "]]"));

                control = connectionJson.search_read("stock.location", fields, domain, 0, 0, null, null);
                if (control.getInt("length") > 0) {
                    try {
                        int id = 0;
                        id = control.getJSONArray("records").getJSONObject(0).getInt("id");
                        String completeName = control.getJSONArray("records").getJSONObject(0)
                                .getString("complete_name");
                        String locationName = control.getJSONArray("records").getJSONObject(0).getString("name");

                        String ean = "";
                        // No barcode is read when it was not requested or when the server returned
                        // false for it.
                        boolean noEan = !eanInstalled || control.getJSONArray("records").getJSONObject(0).get("ean") instanceof Boolean;

                        if (!noEan) {
                            ean = control.getJSONArray("records").getJSONObject(0).getString("ean");
                        }
                        Stock stock = new Stock(completeName, locationName, id, ean);

                        stockToAdd = stock;
                        find = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return find;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return find;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Toast.makeText(getActivity(), R.string.label_no_records_found, Toast.LENGTH_SHORT).show();
            } else {
                // The full location name is shown before apply runs again. By then stockToAdd is
                // set, so the second pass moves on to the quantity check.
                actStock.setText(stockToAdd.getCompleteName());
                onClickApplyMethod();
            }
        }
    }

    private class FillProductJson extends AsyncTask<String, Void, Boolean> {


        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean find = false;
            JSONObject control = new JSONObject();
            JSONObject fields = new JSONObject();
            JSONObject domain = new JSONObject();
            try {
                // The scanned code is compared with "barcode" on servers at version 9 or above,
                // and with "ean13" otherwise.
                String ean_field = "ean13";
                if (connectionJson.getOdooVersion().getVersionNumber() >= 9) {
                    ean_field = "barcode";
                }
                String eanCode = arg0[0];
                fields.accumulate("fields", "name_template");
                fields.accumulate("fields", "id");
                fields.accumulate("fields", "default_code");
                fields.accumulate("fields", "product_tmpl_id");
                fields.accumulate("fields", ean_field);

                domain.accumulate("domain", new JSONArray("[[" + ean_field + ",\"=\"," + JSONObject.quote(eanCode) + "]]"));

                control = connectionJson.search_read("product.product", fields, domain, 0, 0, null, null);

                int id = 0;
                int producttmplID = 0;
                String code = "";
                boolean noDefaultCode = false;
                boolean noBarcode = true;
                // Takes the first matching record. When nothing matches, this access throws, find
                // stays false, and the user is told the barcode is unknown.
                id = control.getJSONArray("records").getJSONObject(0).getInt("id");
                noDefaultCode = control.getJSONArray("records").getJSONObject(0).get("default_code") instanceof
                        Boolean;
                if (!noDefaultCode) {
                    // A scanned product's label puts its default code in brackets, for example "[
                    // A12 ] Table".
                    code = "[ " + control.getJSONArray("records").getJSONObject(0).getString("default_code") +
                            " ] ";
                }
                producttmplID = control.getJSONArray("records").getJSONObject(0)
                        .getJSONArray("product_tmpl_id").getInt(0);
                String productName = code + control.getJSONArray("records").getJSONObject(0)
                        .getString("name_template");

                code = "";
                if (stockEan) {
                    noBarcode = control.getJSONArray("records").getJSONObject(0).get(ean_field) instanceof Boolean;
                    if (!noBarcode) {
                        code = control.getJSONArray("records").getJSONObject(0).getString(ean_field);
                    }
                }

                Product product = new Product(productName, id, producttmplID, code);
                productToAdd = product;
                find = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return find;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Toast.makeText(getActivity(), R.string.eanUnknow, Toast.LENGTH_SHORT).show();
            } else {
                // Showing the name goes through the product text watcher, which starts a
                // suggestion query for that text.
                actProduct.setText(productToAdd.getName());
            }
        }


    }

    private class FillStockClickJson extends AsyncTask<String, Void, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            boolean find = false;
            JSONObject control = new JSONObject();
            JSONObject fields = new JSONObject();
            JSONObject domain = new JSONObject();
            try {
                // Location barcode field by version: "barcode" from 9 up, "loc_barcode" on 8, and
                // "ean13" below that or when the version cannot be read.
                String ean_field = "ean13";
                if (connectionJson.getOdooVersion().getVersionNumber() >= 9) {
                    ean_field = "barcode";
                } else if (connectionJson.getOdooVersion().getVersionNumber() == 8) {
                    ean_field = "loc_barcode";
                }
                String eanCode = params[0];
                if (!stockEan) {
                    fields.accumulate("fields", "complete_name");
                    fields.accumulate("fields", "id");
                    fields.accumulate("fields", "name");

                    domain.accumulate("domain", new JSONArray("[[" + ean_field + ",\"=\"," + JSONObject.quote(eanCode) + "]]"));

                    control = connectionJson.search_read("stock.location", fields, null, 0, 0, null, null);

                } else {
                    fields.accumulate("fields", "complete_name");
                    fields.accumulate("fields", "id");
                    fields.accumulate("fields", "name");
                    fields.accumulate("fields", ean_field);

                    domain.accumulate("domain", new JSONArray("[[" + ean_field + ",\"=\"," + JSONObject.quote(eanCode) + "]]"));

                    control = connectionJson.search_read("stock.location", fields, domain, 0, 0, null, null);
                    System.out.println(control);
                }
                // Goes through the returned records and keeps the first whose barcode string
                // equals the scanned code. Records with a false barcode are skipped.
                for (int i = 0; i < control.getJSONArray("records").length(); i++) {
                    boolean noEan = control.getJSONArray("records").getJSONObject(i).get(ean_field) instanceof
                            Boolean;
                    if (!noEan) {
                        System.out.println("je passe dan le if si c pas un boolean");
                        String eanCompare = control.getJSONArray("records").getJSONObject(i).getString(ean_field);
                        System.out.println(eanCompare);
                        System.out.println(eanCode);
                        if (eanCompare.equals(eanCode)) {
                            System.out.println("je passe dan le if si c pas un boolean2 ");
                            int id = 0;
                            id = control.getJSONArray("records").getJSONObject(i).getInt("id");
                            String completeName = control.getJSONArray("records").getJSONObject(0).getString("complete_name");
                            String locationName = control.getJSONArray("records").getJSONObject(i).getString("name");
                            String ean = eanCompare;
                            Stock stock = new Stock(completeName, locationName, id, ean);
                            stockToAdd = stock;
                            System.out.println(stock);
                            find = true;
                            break;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return find;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Toast.makeText(getActivity(), R.string.eanUnknow, Toast.LENGTH_SHORT).show();
            } else {
                // Showing the location's short name starts a suggestion query through the text
                // watcher, and stockToAdd keeps the scanned record.
                actStock.setText(stockToAdd.getName());
            }

        }


    }


    private class LoadInformationStockJson extends AsyncTask<Integer, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Integer... integers) {
            // The only work done off the UI thread: it sets the static stockEan flag. The task
            // returns null, so onPostExecute skips its record-parsing block.
            stockEan = isStockEanInstalledJson();
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            ArrayList<Stock> oe = new ArrayList<Stock>();

            if (jsonObject != null) {
                try {
                    for (int i = 0; i < jsonObject.getJSONArray("records").length(); i++) {
                        int id = 0;
                        id = jsonObject.getJSONArray("records").getJSONObject(i).getInt("id");
                        String completeName = jsonObject.getJSONArray("records").getJSONObject(i).getString("complete_name");
                        String ean = "";
                        String locationName = jsonObject.getJSONArray("records").getJSONObject(i).getString("name");
                        boolean noEan = jsonObject.getJSONArray("records").getJSONObject(i).get("ean")
                                instanceof Boolean;
                        if (!noEan) {
                            ean = jsonObject.getJSONArray("records").getJSONObject(i).getString("ean");
                        }
                        Stock stock = new Stock(completeName, locationName, id, ean);

                        System.out.println("stock de la methode load information stock  " + stock);
                        oe.add(stock);

                    }

                    ArrayAdapter<Stock> custom = new ArrayAdapter<Stock>(getActivity(), R.layout.stock_listitem, oe);
                    actStock.setAdapter(custom);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
