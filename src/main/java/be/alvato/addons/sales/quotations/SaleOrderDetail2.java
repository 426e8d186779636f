/*
 * Second page of a sale order detail, which shows the shop, client reference and price list of the
 * SaleOrder passed in the arguments. onCreateView builds the field map through
 * SaleOrderModelManager, fills the three fields and wires click listeners on shop and price list.
 * Each listener builds a name-search request and hands it to the inherited callManyToOne with a
 * model name and field key. changeShop and changePriceList fetch sale.shop or product.pricelist
 * records through FetchOObjects and put the matching record's name in the field. updateData copies
 * the edited client reference back onto the order.
 */
package be.alvato.addons.sales.quotations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.beldelix.commons.AsyncResponse;
import be.beldelix.commons.FetchOObjects;
import be.beldelix.commons.OObject;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleOrderDetail2 extends CreateDetailAbstractSO {

    /**
     * Stores the order under "saleOrder" so that onCreateView can read it back after the fragment
     * is re-created.
     */
    public static final SaleOrderDetail2 newInstance(SaleOrder saleOrder) {
        SaleOrderDetail2 f = new SaleOrderDetail2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("saleOrder", saleOrder);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.sales_so_detail_part2, container, false);
        sale = new SaleOrderModelManager("quotation", view);
        editList = sale.initEditText2();
        // Runs before obj is read, because setEditable only needs editList.
        setEditable(editMode);

        obj = getArguments().getParcelable("saleOrder");
        if (obj == null) {
            obj = new SaleOrder();
        }

        if (obj.getShop_id() != null)
            editList.get(sale.SHOP_ID).setText("" + obj.getShop_id());
        // The text is written without a null check, and concatenating "" with a null reference
        // gives the text "null".
        editList.get(sale.CLIENT_ORDER_REF).setText("" + obj.getClient_order_ref());
        if (obj.getPricelist_id() != null)
            editList.get(sale.PRICELIST_ID).setText("" + obj.getPricelist_id());

        setListener();
        return view;

    }

    /**
     * Works asynchronously: the field only changes when processFinish runs after the fetch, and
     * the method returns nothing. For example, with idShop 3 and results with ids 1 and 3, the
     * field shows the name of id 3. If no id matches, the text is unchanged, and an empty result
     * shows a Toast.
     */
    public void changeShop(final int  idShop) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The request carries an empty name with the ilike operator, plus the user context from
        // the connection.
        jsonObject.put("name","");
        JSONArray jsonArray = new JSONArray("[[\"id\", \"not in\", []]])");
        jsonObject.put("args",jsonArray);
        jsonObject.put("operator","ilike");
        JSONObject obj = new JSONObject();
        obj.put("lang",connection.getmUserContext().getString("lang"));
        jsonObject.put("context",connection.getmUserContext());

        // Replaces connection with the shared SalesBase connection before handing it to
        // FetchOObjects.
        connection = SalesBase.getmOdoo();
        FetchOObjects fetchOObjects = new FetchOObjects(connection, jsonObject, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // Unchecked cast: the result is treated as a list of OObject.
                ArrayList<OObject> json = (ArrayList<OObject>) output;
                if (json.isEmpty()) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_LONG).show();
                } else {
                    for(OObject shop:json){
                        if(shop.getId()==idShop)
                            editList.get(sale.SHOP_ID).setText(""+shop.getName());
                    }
                }

            }
        });
        fetchOObjects.execute("sale.shop");
    }

    /**
     * Works like changeShop, but against product.pricelist with an extra type condition in args.
     * The field shows the name of the price list whose id equals idPrice.
     */
    public void changePriceList(final int idPrice) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name","");
        JSONArray jsonArray = new JSONArray("[[\"type\",\"=\",\"sale\"],[\"id\", \"not in\", []]])");
        jsonObject.put("args",jsonArray);
        jsonObject.put("operator","ilike");
        JSONObject obj = new JSONObject();
        obj.put("lang",connection.getmUserContext().getString("lang"));
        jsonObject.put("context",connection.getmUserContext());

        FetchOObjects fetchOObjects = new FetchOObjects(SalesBase.getmOdoo(), jsonObject, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<OObject> json = (ArrayList<OObject>) output;
                if (json.isEmpty()) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_LONG).show();
                } else {
                    for(OObject shop:json){
                        if(shop.getId()==idPrice)
                            editList.get(sale.PRICELIST_ID).setText(""+shop.getName());
                    }
                }
            }
        });
        fetchOObjects.execute("product.pricelist");
    }

    public void setEditable(Boolean isEditable) {
        for (Map.Entry<String, EditText> entry : editList.entrySet()) {
            EditText editText = entry.getValue();
            editText.setEnabled(isEditable);

            if (isEditable) {
                editText.setTextColor(getResources().getColor(R.color.primary_text));
            } else {
                editText.setTextColor(getResources().getColor(R.color.secondary_text));
            }
        }
    }

    /**
     * Each click builds its request again, so it uses the user context that connection holds at
     * that moment.
     */
    public void setListener() {
        editList.get(sale.SHOP_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name","");
                    JSONArray jsonArray = new JSONArray("[[\"id\", \"not in\", []]])");
                    jsonObject.put("args",jsonArray);
                    jsonObject.put("operator","ilike");
                    JSONObject obj = new JSONObject();
                    obj.put("lang",connection.getmUserContext().getString("lang"));
                    jsonObject.put("context",connection.getmUserContext());
                    callManyToOne("sale.shop",jsonObject,sale.SHOP_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        editList.get(sale.PRICELIST_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name","");
                    JSONArray jsonArray = new JSONArray("[[\"type\",\"=\",\"sale\"],[\"id\", \"not in\", []]])");
                    jsonObject.put("args",jsonArray);
                    jsonObject.put("operator","ilike");
                    JSONObject obj = new JSONObject();
                    obj.put("lang",connection.getmUserContext().getString("lang"));
                    jsonObject.put("context",connection.getmUserContext());
                    callManyToOne("product.pricelist",jsonObject,sale.PRICELIST_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Only the client reference is copied back here. Shop and price list on obj are left unchanged
     * by this method.
     */
    @Override
    protected void updateData() {
        obj.setClient_order_ref("" + editList.get(sale.CLIENT_ORDER_REF).getText());
    }


}
