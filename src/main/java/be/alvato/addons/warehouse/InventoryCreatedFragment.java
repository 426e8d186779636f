/*
 * Keeps a stock-count list that lives in a static field, so it outlives this screen and is shared
 * with other classes through getInventory. The list is filled by importing a stock location, which
 * the user picks from an autocomplete box or scans as a code. It can also be edited through
 * onResult, and it is sent to the server as one validated inventory. Each server call runs in an
 * AsyncTask, and each task's onPostExecute refreshes the ListView on the UI thread.
 * FillStockInventory must finish setting stockEan before scanning is allowed, and every JSON call
 * uses the connection that onActivityCreated stores in connectionJson.
 */
package be.alvato.addons.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.Odoo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryCreatedFragment extends Fragment {
    private ListView lvInventory;
    private Button btCreateInventory;
    private ImageButton btAddLineProduct;
    /**
     * Task fields hold the latest instance only, because an AsyncTask can be executed once and a
     * new one is built for each action.
     */
    private CreateInventoryJson taskInventory;
    private TaskAfterScanJson taskAfterScan;
    private FillStockInventory taskFillStock;
    private AutoCompleteTextView actInventory;
    private ImportInventory taskImportInventory;
    private Button btScan;
    /**
     * Static and false until FillStockInventory completes, so the scan button and every code
     * lookup treat codes as unavailable until then.
     */
    private static boolean stockEan;
    private Button btAddLine;
    /**
     * Static because getProductByStockJson is static and reads it from background threads; it is
     * null until onActivityCreated has run.
     */
    private static Odoo connectionJson;
    private Button btClear;
    /**
     * One-shot flag that lets TaskOnChangeInventory rewrite the autocomplete text without the
     * TextWatcher starting another search.
     */
    private Boolean dontCallInventory = false;
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult only checks
     * that the code is nonzero, not that it equals this value.
     */
    public static final int REQUEST_CODE = 0xc0de;
    /**
     * Static so the counted lines survive when the activity is finished and restarted, for example
     * after the round trip to the Inventory activity.
     */
    private static ArrayList<InventoryLine> inventory = new ArrayList<InventoryLine>();

    public InventoryCreatedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.stock_inventorycreated, container, false);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //GET CONNECTION JSON / JSONRPC CONNECTION
        connectionJson = WarehouseBase.getmOdoo();

        // Views are looked up on the activity, not on the fragment's view, so the fragment's
        // layout must already be attached, which onActivityCreated guarantees.
        lvInventory = (ListView) getActivity().findViewById(R.id.lvInventory);


        //Create Inventory Button
        btCreateInventory = (Button) getActivity().findViewById(R.id.btCreateInventory);
        // The create and clear buttons stay hidden and are driven through performClick from
        // createInventoryActionBar and clearInventoryActionBar, so the action bar reuses these
        // listeners.
        btCreateInventory.setVisibility(View.GONE);

        btClear = (Button) getActivity().findViewById(R.id.btClearInventory);
        btClear.setVisibility(View.GONE);
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ONLY CLEAR IF THE INVENTORY LIST IS ENABLE
                if (lvInventory.getAdapter() instanceof InventoryAdapter) {
                    if (inventory.size() > 0) {
                        inventory.clear();
                        // InventoryFragment is given -1 here, the same value onResult treats as
                        // meaning that no position was passed.
                        InventoryFragment.setLineId2(-1);
                        String noLines = getString(R.string.label_no_records_found) + ":" + getString(R.string.import_addProduct);
                        // Swaps in the one-line placeholder so the list never appears blank after
                        // clearing.
                        lvInventory.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.mylist, new String[]{noLines}));
                        actInventory.setText("");
                    }
                }
            }
        });
        btScan = (Button) getActivity().findViewById(R.id.btScan);
        btScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stockEan is only set once FillStockInventory has finished, so a tap before that
                // shows the message instead of opening the camera.
                if (stockEan) {
                    //START CAMERA
                    Intent intent = new Intent(getContext(), ScannerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast toast = Toast.makeText(getActivity(), R.string.stockEan, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });


        //Add Line Button
        btAddLine = (Button) getActivity().findViewById(R.id.btAddLine);
        btAddLine.setVisibility(View.GONE);
        // The header image button only forwards to the hidden add-line button in these layout
        // cases; otherwise it gets no click listener here.
        Configuration config = getResources().getConfiguration();
        btAddLineProduct = (ImageButton) getActivity().findViewById(R.id.btnHeaderInventoryProduct);
        //Check which layout is in use
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            btAddLineProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btAddLine.performClick();
                }
            });
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                btAddLineProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btAddLine.performClick();
                    }
                });
            }
        }

        //Location autocomplete: import the chosen location's products
        actInventory = (AutoCompleteTextView) getActivity().findViewById(R.id.actInventory);
        actInventory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter was filled with Stock objects by TaskOnChangeInventory, so the
                // selected item can be cast straight to Stock.
                Stock stockInventory = (Stock) actInventory.getAdapter().getItem(i);
                // A threshold of 1000 characters stops the dropdown from reopening while the
                // picked name is in the box; touching the field sets it back to 1.
                actInventory.setThreshold(1000);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(actInventory.getWindowToken(), 0);
                // Picking a location imports its stocked products, and ImportInventory merges them
                // into the list rather than replacing it.
                taskImportInventory = new ImportInventory();
                taskImportInventory.execute(stockInventory);
            }
        });

        //Autocomplete on inventory touch
        actInventory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch go on to the view, so focus and cursor placement
                // still work after the threshold is lowered.
                actInventory.setThreshold(1);
                return false;
            }
        });

        //TextWatcher for AutoCompletion
        actInventory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (dontCallInventory) {
                    // Change made while refreshing the suggestions: skip it once
                    dontCallInventory = false;
                } else {
                    // A non-empty text starts a new server search on every keystroke, while an
                    // empty box drops the suggestions.
                    if (!actInventory.getText().toString().equals("")) {
                        new TaskOnChangeInventory().execute(new String[]{actInventory.getText().toString()});
                    } else {
                        actInventory.setAdapter(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        // The list is rebuilt from the static inventory, so lines added before a restart reappear
        // here.
        if (inventory.size() == 0) {
            String noLines = getString(R.string.label_no_records_found) + ":" + getString(R.string.import_addProduct);
            lvInventory.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.mylist,
                    new String[]{noLines}));
        } else {
            InventoryAdapter adapter = new InventoryAdapter(getActivity(), inventory, this);
            lvInventory.setAdapter(adapter);
        }

        //Create Inventory Listener
        btCreateInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Check Emptyline,Else create inventory
                if (inventory.size() == 0) {
                    Toast toast = Toast.makeText(getActivity(), R.string.noLineEnter, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                     taskInventory = new CreateInventoryJson();
                     taskInventory.execute();

                }

            }
        });


        //Listener on inventory products
        lvInventory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only real lines react to a tap; the placeholder string row is ignored.
                if (lvInventory.getAdapter().getItem(position) instanceof InventoryLine) {
                    //Check screenlayout
                    InventoryFragment fragment = (InventoryFragment) getFragmentManager().findFragmentById(R.id.fragmentInventoryHome);
                    // In a two-pane layout the detail fragment is updated in place; otherwise the
                    // Inventory activity is opened and this one is finished, and the static list
                    // keeps the lines.
                    if (fragment != null && fragment.isInLayout()) {
                        InventoryFragment.setLineId(position);
                    } else {

                        //Call Other Activity
                        Intent intent = new Intent(getActivity(), Inventory.class);
                        getActivity().startActivity(intent);
                        InventoryFragment.setLineId2(position);
                        getActivity().finish();

                    }

                }

            }
        });


        //Add InventoryFragment
        btAddLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a line leaves this activity for the Inventory activity; the new line
                // comes back through the static list or through onResult.
                Intent intent = new Intent(getActivity(), Inventory.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });



        //Initialise the stock check
        taskFillStock = new FillStockInventory();
        // Must run before scanning or code display can work, because it is the only place that
        // sets stockEan.
        taskFillStock.execute();
        //SET RETAIN INSTANCE
        setRetainInstance(true);

    }


    ////////////////////// PUBLIC METHODS////////////////////////////////


    public void onResult(InventoryLine inventoryLine, int position) {
        //Remove Line From old position
        if (position != -1) inventory.remove(position);
        //Check if lineInventory don't already exist
        if (!inventory.contains(inventoryLine)) {
            //Add a new Line or replace it at position
            if (position != -1) {
                // Reinserting at the same index keeps an edited line in its place; for example,
                // editing row 2 removes it, then puts the new version back at index 2.
                inventory.add(position, inventoryLine);
            } else {
                // With position -1 the line is new and goes to the end.
                inventory.add(inventoryLine);
            }
            //SET ADAPTER

            InventoryAdapter adapter = new InventoryAdapter(getActivity(), inventory, this);

            // The confirmation dialog is shown before the new adapter is set, so the list updates
            // behind the dialog.
            AlertDialog.Builder popup = new AlertDialog.Builder(getActivity());
            popup.setMessage("Line added");
            popup.setCancelable(false);
            popup.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                }
            });

            popup.create().show();

            lvInventory.setAdapter(adapter);

        } else {
            //Put the line back at its old position
            if (position != -1) {
                // When the line already exists, the list gets back the entry removed above, so its
                // size matches what it was before the edit; a new line (position -1) is simply not
                // added.
                inventory.add(position, inventoryLine);
            }

            //SET ADAPTER
            InventoryAdapter adapter = new InventoryAdapter(getActivity(), inventory, this);
            lvInventory.setAdapter(adapter);
            AlertDialog.Builder popup = new AlertDialog.Builder(getActivity());
            popup.setMessage(R.string.lineAlreadyExist);
            popup.setCancelable(false);

            popup.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                }
            });
            popup.create().show();


        }
    }

    /**
     * Any nonzero request code is handled, and the returned intent is only read when the result is
     * RESULT_OK, since on cancel it may hold no data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 0) {
            if (requestCode != 0 && resultCode == getActivity().RESULT_OK) {
                String contents = intent.getStringExtra(ScannerActivity.EXTRA_SCAN_RESULT);
                //Action after scan Inventory
                taskAfterScan = new TaskAfterScanJson();
                // The scanned text is looked up as a location code; a match triggers the same
                // import as picking the location by hand.
                taskAfterScan.execute(contents);
            } else if (resultCode == getActivity().RESULT_CANCELED) {
                // si cancel

            }
        }
    }


    /**
     * Returns the live static list, not a copy, so changes made by callers are seen here and in
     * the adapter.
     */
    public static ArrayList<InventoryLine> getInventory() {
        return inventory;
    }

    ////////////////////// JSON METHODS////////////////////////////////

    public static ArrayList<InventoryLine> getProductByStockJson(Stock stock) {


            // Runs on a background thread in ImportInventory; it sums stock moves into quantities
            // per product, then loads each product's details and builds one InventoryLine per
            // product with a positive quantity. It returns null on any exception.
            System.out.println("stock recu"+stock);

            JSONObject paramsExecuteKw =  new JSONObject();

            JSONObject pArguments = new JSONObject();
            try {
                paramsExecuteKw.accumulate("fields", "product_id");
                paramsExecuteKw.accumulate("fields", "state");
                paramsExecuteKw.accumulate("fields", "product_qty");

                // The domain is built as JSON text with the location id concatenated in, selecting
                // moves whose destination is this location.
                pArguments.accumulate("domain", new JSONArray("[[\"location_dest_id\",\"=\"," + stock.getId() + "]]"));

                JSONObject products = connectionJson.search_read("stock.move",paramsExecuteKw,pArguments,0,0,null,null);
                ArrayList<Integer> idProducs = new ArrayList<Integer>();
                HashMap<Integer, Double> qty = new HashMap<Integer, Double>();
                //get array contenant toutes les quantités
                System.out.println("=========== affichage de result============== " + products);
                // length() counts the keys of the response object, not the records; the loop below
                // reads the records array.
                if (products.length() != 0) {

                    for (int i = 0; i < products.getJSONArray("records").length(); i++) {

                        // Only moves in state done are counted. product_id is a pair whose first
                        // element is the id, and quantities add up per product; for example, moves
                        // of 2.0 and 3.5 for the same product give 5.5.
                        if (products.getJSONArray("records").getJSONObject(i).getString("state").equals("done")) {

                            Integer productId = products.getJSONArray("records").getJSONObject(i).getJSONArray("product_id").getInt(0);
                            double productQty = products.getJSONArray("records").getJSONObject(i).getDouble("product_qty");
                            // idProducs keeps the products in the order they first appear, and
                            // that order becomes the order of the imported lines.
                            if (!idProducs.contains(productId)) {
                                idProducs.add(productId);
                                qty.put(productId, productQty); // trouver la qte qui va avec
                            } else {
                                Double q = qty.get(productId);
                                qty.put(productId, q + productQty);
                            }
                        }
                    }
                }

                String eanName = "ean13";
                ArrayList<InventoryLine> inventoryWithoutEan13 = new ArrayList<>();
                for (int i = 0; i < idProducs.size(); i++) {


                    // The product code field is named ean13 below server version 9 and barcode
                    // from 9 up; the check runs inside the loop but gives the same name every
                    // time.
                    if (connectionJson.getOdooVersion().getVersionNumber() >= 9) {
                        eanName = "barcode";
                    }
                    JSONObject arg2 = new JSONObject();
                    arg2.accumulate("fields", "name_template");
                    arg2.accumulate("fields", "id");
                    arg2.accumulate("fields", "default_code");
                    arg2.accumulate("fields", "product_tmpl_id");
                    arg2.accumulate("fields", eanName);
                    JSONObject pargs = new JSONObject();
                    // One query per product id, so a location with many products makes that many
                    // server calls.
                    pargs.accumulate("domain", new JSONArray("[[\"id\",\"=\"," + idProducs.get(i) + "]]"));

                    products = connectionJson.search_read("product.product", arg2, pargs, 0, 0, null, null);


                    for (int j = 0; j < products.getJSONArray("records").length(); j++) {

                        Integer productId = products.getJSONArray("records").getJSONObject(j).getInt("id");

                        String prefix = "";
                        String code = "";
                        // A field with no value comes back as a boolean false in the JSON, so an
                        // instanceof Boolean test means the field is empty.
                        if (!(products.getJSONArray("records").getJSONObject(j).get("default_code") instanceof Boolean)) {
                            prefix = "[ " + products.getJSONArray("records").getJSONObject(j).getString("default_code") + " ] ";
                        }
                        // The code is kept only when stockEan is set, so lines built before
                        // FillStockInventory finishes have an empty code.
                        if (stockEan && !(products.getJSONArray("records").getJSONObject(j).get(eanName) instanceof Boolean)) {
                            code = products.getJSONArray("records").getJSONObject(j).getString(eanName);
                        }
                        Integer templateId = products.getJSONArray("records").getJSONObject(j).getJSONArray("product_tmpl_id").getInt(0);
                        String productName = prefix + products.getJSONArray("records").getJSONObject(j).getString("name_template");
                        Product product = new Product(productName, productId, templateId, code);
                        // Quantities are rounded to two decimals before the test; for example,
                        // 5.555 becomes round(555.5) = 556, then 5.56. A product whose moves net
                        // to 0 or below after rounding gets no line.
                        if (Math.round((qty.get(productId)) * 100) / 100.0 > 0) {
                            inventoryWithoutEan13.add(new InventoryLine(product, stock, Math.round((qty.get(productId)) * 100) / 100.0));
                        }
                    }
                }
                Log.i("V7", "V7 ------------------------" + inventoryWithoutEan13.size());
                System.out.println("inventoryline   "+inventoryWithoutEan13);
                return inventoryWithoutEan13;

            } catch (Exception e) {
                e.printStackTrace();
            }
        // Reached only when an exception was caught; ImportInventory treats null as nothing to
        // add.
        return null;
    }

    public void createInventoryActionBar() {
        // Goes through the hidden button so the action bar uses the same empty-list check and task
        // start as the on-screen button.
        btCreateInventory.performClick();

    }

    public void clearInventoryActionBar() {
        // The listener only clears when real lines are shown; the text is reset here in any case,
        // so the action bar always empties the location box.
        btClear.performClick();
        actInventory.setText("");

    }



    // TASK////////////////////////////////////////////////////////////////////////////////


    public boolean isStockEanInstalledJson() {
            // Returns true every time; FillStockInventory copies this into stockEan.
            return true;
    }

    /**
     * Searches locations for the autocomplete and, on the UI thread, installs the results as
     * suggestions.
     */
    class TaskOnChangeInventory extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
                String name = params[0];
                System.out.println("name param " + name);

                JSONObject jsonObject = null;
                try {
                    JSONObject fields = new JSONObject();
                    JSONObject domain = new JSONObject();

                    fields.accumulate("fields","complete_name");
                    fields.accumulate("fields","id");
                    fields.accumulate("fields","name");
                    fields.accumulate("fields","ean");
                    JSONArray domainFilter = new JSONArray();
                    // Prefix notation: the leading "|" joins the next two conditions with OR, so a
                    // location matches on name (ilike, case-insensitive) or on complete_name
                    // (like).
                    domainFilter.put("|");
                    domainFilter.put(new JSONArray().put("name").put("ilike").put(name));
                    domainFilter.put(new JSONArray().put("complete_name").put("like").put(name));
                    domain.accumulate("domain", domainFilter);
                    // A failed call leaves jsonObject null, and onPostExecute then leaves the
                    // current suggestions as they are.
                    jsonObject = connectionJson.search_read("stock.location",fields,domain,0,10,null,null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            ArrayList<Stock> stock = new ArrayList<Stock>();
            if (jsonObject != null) {
                try {
                    for (int i = 0; i < jsonObject.getJSONArray("records").length(); i++) {

                        Integer id = jsonObject.getJSONArray("records").getJSONObject(i).getInt("id");
                        String completeName = jsonObject.getJSONArray("records").getJSONObject(i).getString("complete_name");
                        String name = jsonObject.getJSONArray("records").getJSONObject(i).getString("name");
                        String code = "";
                        // A record without an ean key, or with stockEan still false, keeps the
                        // empty code.
                        if (stockEan) {
                            if (jsonObject.getJSONArray("records").getJSONObject(i).has("ean")) {
                                code = jsonObject.getJSONArray("records").getJSONObject(i).getString("ean");
                            }
                        }
                        stock.add(new Stock(completeName, name, id, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImportInventoryAdapter autoCompleteInventory = new ImportInventoryAdapter(getActivity(), R.layout.stock_listitem, stock);

                // Setting null first makes the view drop the old adapter before the new list is
                // attached.
                actInventory.setAdapter(null);
                actInventory.setAdapter(autoCompleteInventory);
                // Setting the same text again makes the view filter and show the new suggestions;
                // the flag makes the TextWatcher skip exactly that one change.
                dontCallInventory = true;
                actInventory.setText(actInventory.getText().toString());
                // setText puts the cursor at the start, so it is moved back to the end for further
                // typing.
                actInventory.setSelection(actInventory.getText().length());

            }
        }
    }

    /**
     * Looks up the location whose code matches the scan, then starts an import for it;
     * onPostExecute only reports failure.
     */
    class TaskAfterScanJson extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {



                System.out.println("!!! TaskAfterScanJson - inventoryCreatedFragment !!!");
                String ean = params[0];

                JSONObject jsonObject = null;
                try {
                    JSONObject fields = new JSONObject();
                    JSONObject domain = new JSONObject();
                    fields.accumulate("fields","complete_name");
                    fields.accumulate("fields","id");
                    fields.accumulate("fields","name");
                    // ilike makes the code match case-insensitively and partially, and only the
                    // first matching location is used.
                    domain.accumulate("domain", new JSONArray().put(new JSONArray().put("ean").put("ilike").put(ean)));

                    // Both branches run the same query; the only difference is that the ean field
                    // is requested when codes are available.
                    if (stockEan) {
                        fields.accumulate("fields","ean");
                        jsonObject = connectionJson.search_read("stock.location",fields,domain,0,0,null,null);
                    } else {
                        jsonObject = connectionJson.search_read("stock.location",fields,domain,0,0,null,null);
                    }
                    // With no match the records array is empty, getJSONObject(0) throws, and the
                    // task returns false so the unknown-code message is shown.
                    Integer id = jsonObject.getJSONArray("records").getJSONObject(0).getInt("id");
                    String completeName = jsonObject.getJSONArray("records").getJSONObject(0).getString("complete_name");
                    String name = jsonObject.getJSONArray("records").getJSONObject(0).getString("name");
                    String code = "";
                    // The && short-circuits, so without stockEan the ean field, which was not
                    // requested, is never read.
                    if (stockEan && !(jsonObject.getJSONArray("records").getJSONObject(0).get("ean") instanceof Boolean)) {
                        code = jsonObject.getJSONArray("records").getJSONObject(0).getString("ean");
                    }

                    Stock stock = null;
                    stock = new Stock(completeName, name, id, code);
                    // The import is started from inside doInBackground, so its list update arrives
                    // after this task has returned.
                    taskImportInventory = new ImportInventory();
                    taskImportInventory.execute(stock);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }


        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                System.out.println("!!! onPostExecute - inventoryCreatedFragment !!!");
                Toast toast = Toast.makeText(getActivity(), R.string.eanUnknow, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Loads a location's lines in the background and merges them into the shared list on the UI
     * thread.
     */
    class ImportInventory extends AsyncTask<Stock, Void, ArrayList<InventoryLine>> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<InventoryLine> doInBackground(Stock... params) {
            // This local variable shadows the static inventory field; onPostExecute uses the
            // field.
            ArrayList<InventoryLine> inventory = null;


            Stock stock = params[0];
            inventory = getProductByStockJson(stock);

            return inventory;
        }


        @Override
        protected void onPostExecute(ArrayList<InventoryLine> lines) {
            if (lines == null) {
                return;
            }
            for (int i = 0; i < lines.size(); i++) {
                // Duplicates are skipped by contains, which relies on InventoryLine equality.
                // Importing the same location twice therefore adds nothing the second time, while
                // existing lines keep their position and quantity.
                if (!inventory.contains(lines.get(i))) {
                    Log.i("v7", "v7 ImportInventory " + lines.get(i).toString());
                    inventory.add(lines.get(i));
                }
            }

            System.out.println("inventaire avant adapter : "+ inventory);

            // A new adapter is built on each import, which also replaces the placeholder when the
            // list was empty.
            InventoryAdapter adapter = new InventoryAdapter(getActivity(), inventory, InventoryCreatedFragment.this);

            lvInventory.setAdapter(adapter);
        }

    }

    /**
     * Only sets stockEan in the background; it returns nothing and onPostExecute does nothing.
     */
    class FillStockInventory extends AsyncTask<Void, Void, List<HashMap<String, Object>>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<HashMap<String, Object>> doInBackground(Void... params) {

            stockEan = isStockEanInstalledJson();
            return null;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, Object>> result) {
        }
    }

    class CreateInventoryJson extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is built when the task object is created, so the fragment must be attached to
         * an activity at that moment.
         */
        ProgressDialog prog = new ProgressDialog(getActivity());
        /**
         * Set to true only when every server step has run and validation reported no error;
         * onPostExecute uses it to choose between an error toast and success.
         */
        boolean done = false;

        @Override
        protected void onPreExecute() {
            prog.setMessage("Traitement en cours...");
            prog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                //Create Inventory Header
                Date now = new Date(System.currentTimeMillis());
                // The timestamp uses the device's default time zone and the server's date-time
                // text layout.
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateDone = ft.format(now);
                JSONObject paramsexecutekw = new JSONObject();
                paramsexecutekw.put("write_uid",connectionJson.getmUser().getUserId());
                paramsexecutekw.put("state","draft");
                paramsexecutekw.put("date_done",dateDone);
                paramsexecutekw.put("name","INV:Android " + connectionJson.getmUser().getName());

                // Creates the inventory header in draft state first, because every line below
                // needs its id, which the server returns under the result key.
                JSONObject result = connectionJson.createNew("stock.inventory",paramsexecutekw);
                Integer inventoryId = result.getInt("result");

                //Create Inventory Line
                for (int i = 0; i < inventory.size(); i++) {
                    double qty = inventory.get(i).getQuantity();


                    JSONObject resultKw = new JSONObject();
                    JSONObject kwParamsExecuteKw = new JSONObject();
                    JSONObject kwargsDomain = new JSONObject();

                    kwParamsExecuteKw.accumulate("fields","uom_id");
                    // Each line needs its unit of measure, which is read from the product
                    // template; uom_id is a pair whose first element is the id.
                    kwargsDomain.accumulate("domain", new JSONArray("[[\"id\",\"=\","+ inventory.get(i).getProduct().getProductTemplateId()+"]]"));

                    resultKw = connectionJson.search_read("product.template",kwParamsExecuteKw,kwargsDomain,0,0,null,null);
                    // A template with no record makes getJSONObject(0) throw, which ends the whole
                    // loop with done still false.
                    Integer uom = resultKw.getJSONArray("records").getJSONObject(0).getJSONArray("uom_id").getInt(0);


                    JSONObject paramsExecuteKwInv = new JSONObject();

                    paramsExecuteKwInv.put("product_id",inventory.get(i).getProduct().getProductId());
                    paramsExecuteKwInv.put("product_uom",uom);
                    paramsExecuteKwInv.put("inventory_id",inventoryId);
                    paramsExecuteKwInv.put("product_qty",qty);
                    // Each line carries its own location, so one inventory can hold lines from
                    // several imported locations.
                    paramsExecuteKwInv.put("location_id",inventory.get(i).getStock().getId());
                    System.out.println("inventoryLine======="+paramsExecuteKwInv);
                    connectionJson.createNew("stock.inventory.line",paramsExecuteKwInv);

                }

                //Confirm Inventory
                connectionJson.call_kw("stock.inventory","action_confirm",new JSONArray("[["+ inventoryId +"]]"));
                //Validate Inventory
                done = !connectionJson.call_kw("stock.inventory","action_done",new JSONArray( "[["+ inventoryId +"]]")).has("error");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the local list is kept as it was, so the user can retry after the error
            // message.
            if (!done) {
                prog.hide();
                Toast.makeText(getActivity(), R.string.error_base, Toast.LENGTH_LONG).show();
                return;
            }

            //Clear the list
            inventory.clear();
            InventoryAdapter adapter = new InventoryAdapter(getActivity(), inventory, InventoryCreatedFragment.this);
            lvInventory.setAdapter(adapter);

            //Show popup
            String text = getString(R.string.inventoryCreated);
            AlertDialog.Builder popup = new AlertDialog.Builder(getActivity());
            popup.setMessage(text);
            popup.setCancelable(false);

            popup.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            // The progress dialog is hidden before the result popup is shown, so the two never
            // overlap on screen.
            prog.hide();
            popup.create().show();


        }
    }


}
