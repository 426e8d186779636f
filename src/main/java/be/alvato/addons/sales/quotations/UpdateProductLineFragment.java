/*
 * Shows one quotation product line (an Article) in fields that are either editable or read-only,
 * and lets the user pick the product, unit of measure and taxes from filterable dialogs.
 * onCreateView reads the arguments that newInstance stores, binds seven fields into editList,
 * fills them through initArticle, starts the tax and image loads, and wires the click listeners.
 * Server lookups run in AsyncTasks whose callbacks write into the shared Taxes, listTaxes and
 * listArticle fields and then redraw the fields. A caller gets the result from recupInfoFragm,
 * which copies the field text back into the Article.
 */
package be.alvato.addons.sales.quotations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.TextViewSolid;
import be.branovex.Odoo;
import be.branovex.core.rpc.exceptions.OVersionException;
import be.beldelix.Base64Helper;
import be.beldelix.StringHelper;
import be.beldelix.commons.AsyncResponse;
import be.beldelix.commons.FetchOObjectsWithArgs;
import be.beldelix.commons.OObject;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProductLineFragment extends Fragment {
    /**
     * The line being shown. It is replaced outright when a product is picked in
     * displayListArticle, so its own id and update flag cannot be relied on after that.
     */
    private Article art;

    private boolean editable = false;
    private boolean updateLine;
    /**
     * idLine is captured from the first Article in onCreateView, so recupInfoFragm can put it back
     * after a product swap.
     */
    private int pos, idLine;
    // the fragment initialization parameters
    protected final static String ARG_SECTION_ARTICLE = "Article_Detail";

    protected static Odoo connection = SalesBase.getmOdoo();
    /**
     * Taxes currently assigned to the line. It is replaced by callTax, grown or shrunk by
     * OOitemSelected, and read by fillTaxTv and by the tax filter in displayList.
     */
    protected ArrayList<OObject> Taxes = new ArrayList<>();
    View view;
    /**
     * Lazily loaded caches: each is fetched from the server on its field's first click and reused
     * on later clicks.
     */
    protected ArrayList listArticle, listTaxes;
    /**
     * These strings are the keys of editList. UOM and TAXID double as the mode argument of
     * displayList and OOitemSelected, which switch on the literals "uom" and "tax_id".
     */
    protected String ARTICLE = "article", QUANTITY = "quantity", UOM = "uom", PRICE_UNIT = "price_unit", DISCOUNT = "discount", TAXID = "tax_id", DESCR = "name";
    protected HashMap<String, MaterialEditText> editList;

    protected ImageView ivPicture;

    public UpdateProductLineFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView reads the "Article", "pos" and "editable" keys from the arguments, so instances
     * must be created here or given the same bundle.
     */
    public static UpdateProductLineFragment newInstance(Article art, int pos, boolean editable) {
        UpdateProductLineFragment fragment = new UpdateProductLineFragment();
        Bundle args = new Bundle();
        args.putParcelable("Article", art);
        args.putInt("pos", pos);
        args.putBoolean("editable", editable);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.sale_article_detail, container, false);
        this.art = getArguments().getParcelable("Article");
        this.pos = getArguments().getInt("pos");
        this.editable = getArguments().getBoolean("editable");
        // Saved before any product swap so the line identity survives when art is reassigned.
        this.idLine = art.getId();
        this.updateLine = art.isUpdate();

        this.editList = new HashMap<>();
        editList.put(ARTICLE, (MaterialEditText) view.findViewById(R.id.edtArticle));
        editList.put(QUANTITY, (MaterialEditText) view.findViewById(R.id.edtQuantity));
        editList.put(UOM, (MaterialEditText) view.findViewById(R.id.edtUom));
        editList.put(PRICE_UNIT, (MaterialEditText) view.findViewById(R.id.edtProductPrice));
        editList.put(DISCOUNT, (MaterialEditText) view.findViewById(R.id.edtDisount));
        editList.put(TAXID, (MaterialEditText) view.findViewById(R.id.edttax));
        editList.put(DESCR, (MaterialEditText) view.findViewById(R.id.edtDescription));

        // Every field gets the same enabled state. The text colour marks read-only mode with the
        // secondary colour.
        for (Map.Entry<String, MaterialEditText> entry : editList.entrySet()) {
            EditText edtProd = entry.getValue();
            edtProd.setEnabled(editable);
            if (editable)
                edtProd.setTextColor(getResources().getColor(R.color.primary_text));
            else
                edtProd.setTextColor(getResources().getColor(R.color.secondary_text));
        }

        ivPicture = (ImageView) view.findViewById(R.id.ivPicture);

        // initArticle needs editList and ivPicture, so it runs only after both are bound.
        initArticle();
        callTax();
        setListener();

        return view;
    }

    @SuppressLint("NewApi")
    public void initArticle() {



        JSONObject domainObject = new JSONObject();
        try {
            domainObject.put("product_id", "17");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty string appended turns a null name into the text "null" instead of failing in
        // setText.
        editList.get(ARTICLE).setText(art.getArticle().getName() + "");
        // A zero quantity, price or discount is shown as an empty field so the hint shows, and
        // recupInfoFragm then leaves the stored value untouched.
        if (art.getQuantity() == 0)
            editList.get(QUANTITY).setText("");
        else
            editList.get(QUANTITY).setText(art.getQuantity() + "");
        editList.get(UOM).setText(art.getUom() + "");

        if (art.getUnitPrice() == 0)
            editList.get(PRICE_UNIT).setText("");
        else {
            // Read-only mode formats with pattern 0.00, so 12.5 shows with two decimals. Editable
            // mode keeps the plain float text so that Float.parseFloat in recupInfoFragm can read
            // it back.
            if (!editable) {
                DecimalFormat df = new DecimalFormat("0.00");
                editList.get(PRICE_UNIT).setText(df.format(art.getUnitPrice()) + "");
            } else
                editList.get(PRICE_UNIT).setText(art.getUnitPrice() + "");
        }


        if (art.getDiscount() == 0)
            editList.get(DISCOUNT).setText("");
        else
            editList.get(DISCOUNT).setText(art.getDiscount() + "");

        if (art.getArticle().getName() != null)
            editList.get(DESCR).setText(art.getArticle().getName() + "");

        callTax();

        // Runs again after every product pick. When the server has no picture, the callback gets
        // null and addPicture shows the placeholder drawable.
        new CallImage(art.getArticle().getId(), new AsyncResponse() {

            @Override
            public void processFinish(Object output) {
                addPicture((String) output);
            }
        }).execute();
    }


    public void setListener() {
        // A long press lists the assigned taxes in "delTax" mode, so picking one removes it.
        // Nothing opens while none are assigned.
        editList.get(TAXID).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Taxes.isEmpty())
                    displayList(Taxes, "delTax");
                return true;
            }
        });


        editList.get(TAXID).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full tax list is loaded only once. displayList then hides taxes that are
                // already assigned.
                if (listTaxes == null) {

                    new CallFindTax(new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            listTaxes = (ArrayList) output;
                            displayList(listTaxes, TAXID);
                        }
                    }).execute();
                } else
                    displayList(listTaxes, TAXID);
            }
        });


        editList.get(ARTICLE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The product list is cached after the first load. Picking a product replaces art
                // and refills every field.
                if (listArticle == null) {
                    new CallProductProduct(new AsyncResponse() {

                        @Override
                        public void processFinish(Object output) {
                            listArticle = (ArrayList) output;
                            displayListArticle(listArticle);
                        }
                    }).execute();

                } else {
                    displayListArticle(listArticle);
                }


            }
        });




        editList.get(UOM).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The request asks for every unit (limit 0) in the user's language, read from
                    // the connection's user context. A missing "lang" entry throws JSONException,
                    // which is printed, and no dialog opens.
                    String args = "{context: {lang:\"" + connection.getmUserContext().getString("lang") + "\"}, limit: 0}";
                    connection = SalesBase.getmOdoo();
                    new FetchOObjectsWithArgs(connection, new AsyncResponse() {

                        @Override
                        public void processFinish(Object output) {
                            displayList((ArrayList<OObject>) output, UOM);
                        }
                    }).execute("product.uom", "null", args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    public void callTax() {
        // art.getTax() is passed as its string form. The callback replaces Taxes with the server
        // result and redraws the field, so it overwrites any picks made before it returns.
        new CallFindTax(art.getTax() + "", new AsyncResponse() {

            @Override
            public void processFinish(Object output) {
                Taxes = (ArrayList<OObject>) output;
                fillTaxes(Taxes);
            }
        }).execute();
    }

    /**
     * Draws each tax as an image chip inside the tax field. Example: at builder length 10, a tax
     * whose text is "VAT 6" (5 chars) appends 6 chars, giving length 16. The span runs from 16 - 6
     * = 10 to 15, so it covers the label and leaves the separating space as plain text. Unlike
     * fillTaxTv, this does not write the tax ids back to art.
     */
    public void fillTaxes(ArrayList<OObject> ArrayTax) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        boolean isEmpty = true;
        for (OObject tax : ArrayTax) {
            tax.toString();
            TextViewSolid tv = new TextViewSolid(getActivity());
            TextView mTV = tv.createTextView(tax.toString());
            BitmapDrawable bd = (BitmapDrawable) TextViewSolid.convertViewToDrawable(mTV);
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
            ssb.append(tax.toString() + " ");
            ssb.setSpan(new ImageSpan(bd), ssb.length() - (tax.toString().length() + 1), ssb.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            isEmpty = false;
        }
        editList.get(TAXID).setText(ssb);
        // With no taxes the field is reset to plain empty text.
        if (isEmpty)
            editList.get(TAXID).setText("");

    }

    // Loads the product image as base64; the field name depends on the Odoo version.
    public class CallImage extends AsyncTask<Void, Void, Void> {
        private AsyncResponse mAsyncResponse;
        private JSONObject resultObj;
        private int idProd;

        public CallImage(int id, AsyncResponse asyncResponse) {
            this.mAsyncResponse = asyncResponse;
            this.idProd = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                JSONObject domainObject = new JSONObject();
                // The domain [["id","=",idProd]] limits the search to the one product.
                domainObject.accumulate("domain", new JSONArray("[[\"id\",\"=\"," + idProd + "]]"));

                JSONObject fieldsObject = new JSONObject();
                // Versions above 12 name the field image_1920 and older ones use image.
                // onPostExecute must pick the same name when it reads the record.
                if (SalesBase.getmOdoo().getOdooVersion().getVersionNumber() > 12) {
                    fieldsObject.accumulate("fields", "image_1920");
                }
                else{
                    fieldsObject.accumulate("fields", "image");
                }
                // Any failure leaves resultObj null, and onPostExecute then returns without
                // calling the callback.
                resultObj = SalesBase.getmOdoo().search_read("product.product", fieldsObject, domainObject, 0, 0, null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String picb64 = "";
            // With no result the callback is skipped, so the picture view keeps whatever it showed
            // before.
            if (resultObj == null) return;

            try {
                // Reads the first record only. An empty records array throws JSONException, which
                // is printed.
                picb64 = resultObj.getJSONArray("records").getJSONObject(0).getString(SalesBase.getmOdoo().getOdooVersion().getVersionNumber() > 12 ? "image_1920" : "image");

                // A field with no value comes back as the text "false". It is turned into null so
                // addPicture falls back to the placeholder.
                if (picb64.equals("false")) {
                    picb64 = null;
                }
                mAsyncResponse.processFinish(picb64);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (OVersionException oe) {
                oe.printStackTrace();
            }
        }

    }

    /**
     * A null string shows the noimage drawable. Otherwise the base64 text is decoded into a bitmap
     * through Base64Helper.
     */
    public void addPicture(String pict) {

        if (pict != null) {
            ivPicture.setImageBitmap(Base64Helper.getBitmapImage(getActivity(), pict));

        } else {
            ivPicture.setImageResource(R.drawable.noimage);
        }

    }

    /**
     * Restyles the field with view id id: sets hint and floating label from the string resource,
     * removes the left icon, sets a 55 pixel left margin, and sets focusability. It then stores
     * the field in editList under cle, so later reads of that key use this view.
     */
    public void changMaterialEditTx(String cle, int id, int hint, boolean focus, String type) {
        MaterialEditText et = (MaterialEditText) view.findViewById(id);
        et.setHint(hint);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) et.getLayoutParams();
        et.setIconLeft(null);

        mlp.setMargins(55, 0, 0, 0);
        et.setLayoutParams(mlp);
        int typeC;
        // "int" allows digits only, "float" also allows a decimal point, and any other value gives
        // plain text input.
        switch (type) {
            case "int":
                typeC = InputType.TYPE_CLASS_NUMBER;
                break;
            case "float":
                typeC = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            default:
                typeC = InputType.TYPE_CLASS_TEXT;
                break;
        }

        et.setFocusableInTouchMode(focus);
        et.setInputType(typeC);
        et.setFloatingLabelText(getResources().getString(hint));
        editList.put(cle, et);

    }

    /**
     * Copies the field text back into art and returns it. An empty field keeps the Article's
     * previous value, and text that is not a number makes Float.parseFloat throw
     * NumberFormatException.
     */
    public Article recupInfoFragm() {

        if (!editList.get(QUANTITY).getText().toString().isEmpty())
            art.setQuantity(Float.parseFloat(editList.get(QUANTITY).getText() + ""));

        // In read-only mode the price field holds the 0.00-formatted text, so it is not parsed
        // back and the stored price stays.
        if (editable && (!editList.get(PRICE_UNIT).getText().toString().isEmpty()))
            art.setUnitPrice(Float.parseFloat(editList.get(PRICE_UNIT).getText() + ""));

        if (!editList.get(DISCOUNT).getText().toString().isEmpty())
            art.setDiscount(Float.parseFloat(editList.get(DISCOUNT).getText() + ""));

        if (!editList.get(DESCR).getText().toString().isEmpty())
            art.setName(editList.get(DESCR).getText() + "");

        // Restores the line id and update flag taken in onCreateView, because a picked product
        // replaces art with an Article carrying the product's own values.
        if (art != null) {
            art.setId(idLine);
            art.setUpdate(updateLine);
        }
        return art;


    }


    /**
     * Opens a filterable pick dialog. Obj selects the title and the action: UOM, TAXID or
     * "delTax". The chosen item goes to OOitemSelected with the same Obj.
     */
    public void displayList(ArrayList<OObject> list, final String Obj) {
        String titulo = null;


        if (Obj.equals(UOM))
            titulo = StringHelper.capitalizeString(getResources().getString(R.string.label_product_uom));

        final ArrayList filterList;
        if (Obj.equals(TAXID)) {
            // only offer taxes that are not already assigned
            filterList = new ArrayList();
            titulo = StringHelper.capitalizeString(getResources().getString(R.string.tax));
            // Keeps only list entries whose id matches no id in Taxes. Example: list ids 1, 2, 3
            // and assigned id 2 leave 1 and 3 on offer.
            for (int i = 0; i < list.size(); i++) {
                boolean exi = false;
                for (int j = 0; j < Taxes.size(); j++)
                    if (list.get(i).getId() == Taxes.get(j).getId()) {
                        exi = true;
                        break;
                    }
                if (!exi)
                    filterList.add(list.get(i));
            }
        } else
            filterList = list;

        if (Obj.equals("delTax")) {
            titulo = StringHelper.capitalizeString(getResources().getString(R.string.delTax));
        }

        final ArrayAdapter<Object> finalFilterAdapter = new ArrayAdapter<>(getActivity(), R.layout.drop_down_list_1_item, filterList);

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.alertdialog_listview);
        dialog.setTitle(titulo);
        final ListView listview = (ListView) dialog.findViewById(R.id.filterList);
        listview.setAdapter(finalFilterAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                // The item is read from the adapter rather than the list, so after text filtering
                // the position maps to the visible entry.
                OOitemSelected((OObject) finalFilterAdapter.getItem(position), Obj);
                dialog.dismiss();

            }
        });


        AutoCompleteTextView edFilter = (AutoCompleteTextView) dialog
                .findViewById(R.id.edFilter);
        edFilter.setHint(titulo);
        edFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke re-filters the adapter on the typed text, matched against each
                // item's string form.
                finalFilterAdapter.getFilter().filter(s.toString());
                finalFilterAdapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The dialog opens only when the list passed in has at least one entry. Otherwise a short
        // toast reports the empty list.
        if (list.size() >= 1)
            dialog.show();

        else
            Toast.makeText(getActivity(), getResources().getString(R.string.emptyList), Toast.LENGTH_SHORT).show();

    }


    /**
     * Same dialog as displayList, but for Article entries. A pick replaces art and calls
     * initArticle to refill every field and reload taxes and picture.
     */
    public void displayListArticle(ArrayList<Article> list) {
        String titulo = getResources().getString(R.string.label_product);
        final ArrayAdapter<Article> finalFilterAdapter = new ArrayAdapter<Article>(getActivity(), R.layout.drop_down_list_1_item, list);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.alertdialog_listview);
        dialog.setTitle(titulo);
        final ListView listview = (ListView) dialog.findViewById(R.id.filterList);
        listview.setAdapter(finalFilterAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                art = finalFilterAdapter.getItem(position);
                initArticle();
                dialog.dismiss();

            }
        });
        AutoCompleteTextView edFilter = (AutoCompleteTextView) dialog
                .findViewById(R.id.edFilter);
        edFilter.setHint(titulo);
        edFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                finalFilterAdapter.getFilter().filter(s.toString());
                finalFilterAdapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (list.size() >= 1)
            dialog.show();

        else
            Toast.makeText(getActivity(), getResources().getString(R.string.emptyList), Toast.LENGTH_SHORT).show();

    }

    /**
     * champ is the mode given to displayList. "uom" stores the unit and shows its name, "tax_id"
     * adds the tax, "delTax" removes it, and any other value does nothing.
     */
    public void OOitemSelected(OObject obj, String champ) {

        switch (champ) {
            case "uom":
                art.setUom(obj);
                editList.get(champ).setText(obj.getName());
                break;
            case "tax_id":
                Taxes.add(obj);
                fillTaxTv();
                break;
            case "delTax":
                // Removal relies on OObject equality with the entry taken from Taxes, which the
                // "delTax" dialog lists directly.
                Taxes.remove(obj);
                fillTaxTv();
                break;
            default:
                break;
        }

    }

    /**
     * Redraws the tax chips from Taxes, using the same span arithmetic as fillTaxes. It also
     * collects the ids and stores them on art, so recupInfoFragm returns the edited tax list.
     */
    public void fillTaxTv() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ArrayList<Integer> tax_id = new ArrayList<>();
        boolean isEmpty = true;
        for (OObject tax : Taxes) {
            tax_id.add(tax.getId());
            tax.toString();
            TextViewSolid tv = new TextViewSolid(getActivity());
            TextView mTV = tv.createTextView(tax.toString());
            BitmapDrawable bd = (BitmapDrawable) TextViewSolid.convertViewToDrawable(mTV);
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
            ssb.append(tax.toString() + " ");
            ssb.setSpan(new ImageSpan(bd), ssb.length() - (tax.toString().length() + 1),
                    ssb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            isEmpty = false;
        }
        editList.get(TAXID).setText(ssb);
        if (isEmpty)
            editList.get(TAXID).setText("");

        // An empty Taxes stores an empty id list, which clears the line's taxes.
        art.setTax(tax_id);
    }

}
