/*
 * Creation variant of the quotation screen: it starts from an empty SaleOrder with no server id
 * and edit mode on, optionally prefilled with a customer passed in the arguments. Validating a new
 * quotation runs a chain of background tasks: Calldefault_get asks the server for default field
 * values, callOnchange_shop_id then asks for the values tied to the chosen shop, and finally
 * LeadCreate is started with the JSONArray from OrderLineToJson. A quotation that already has a
 * server id goes through LeadEdit instead.
 */
package be.alvato.addons.sales.quotations;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.beldelix.commons.OObject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationCreate extends QuotationDetailPager {

    /**
     * -1 means no customer was passed in.
     */
    int idCustomer = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        // idOERP is static, so it is reset here to mark the screen as holding no saved order.
        idOERP = -1;
        editMode = true;
        // Récupère l'id du client éventuellement transmis en argument
        Bundle args = getArguments();

        if (args != null)
            idCustomer = args.getInt("idCustomer", -1);

        // A null state bundle is passed on, so the parent restores no saved state.
        view = super.onCreateView(inflater, container, null);

        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setSubtitle(getString(R.string.quotationcreate));

        orderLine.setEnabled(false);
        return view;
    }

    @Override
    public void initQuot() {
        objSO = new SaleOrder();
        btAddEll.setVisibility(View.VISIBLE);
        // The same customer fills the ordering, shipping and invoice partner; the name comes from
        // the arguments, which exist whenever idCustomer was read.
        if (idCustomer != -1){
            OObject tmp = new OObject();
            tmp.setId(idCustomer);
            tmp.setName(getArguments().getString("nameCustomer"));
            objSO.setPartner_id(tmp);
            objSO.setPartner_shipping_id(tmp);
            objSO.setPartner_invoice_id(tmp);
        }
    }

    @Override
    public void changMenu() {
        btToOpp.setVisible(false);
    }

    @Override
    public void setListener() {
        btValidate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("be.alvato.addons.sales.quotations.QuotationCreate", "onClick: ");
                if (checkRequirements()) {
                    // Both -1 and 0 count as not yet saved on the server.
                    if (idOERP == -1 || idOERP == 0)
                        new Calldefault_get().execute();
                    else if (editMode)
                        new LeadEdit(OrderLineToJson()).execute();
                    EditTextable(editMode);
                }
            }
        });
        ListenerDateOrder();
    }

    public class Calldefault_get extends AsyncTask<Void, Void, Void> {

        JSONObject jObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // One positional argument, the list of field names whose defaults are requested;
                // the user context is sent as the keyword arguments.
                JSONArray ids = new JSONArray("[[\"picking_policy\",\"shop_id\",\"pricelist_id\"]]");
                JSONObject context = new JSONObject();
                context.put("context", connection.getmUserContext());
                jObject = SalesBase.getmOdoo().call_kw("sale.order", "default_get", ids, context);
                jObject = jObject.getJSONObject("result");
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                jObject = null;
            }
            return null;
        }


        @Override
        protected void onPostExecute(final Void unused) {
            if (jObject != null) {
                try {
                    // order_policy is not among the requested fields but is applied if the result
                    // carries it. Each default goes both into objSO and into fragm2 or fragm3; ids
                    // arrive without names, so the names are set empty.
                    if (!jObject.isNull("order_policy")) {
                        objSO.setOrder_policy(jObject.getString("order_policy"));
                        fragm3.changeOrderPolicy(jObject.getString("order_policy"));
                    }
                    if (!jObject.isNull("picking_policy")) {
                        objSO.setPicking_policy(jObject.getString("picking_policy"));
                        fragm3.changPickingPolicy(jObject.getString("picking_policy"));
                    }
                    if (!jObject.isNull("pricelist_id")){
                        OObject tmp = new OObject();
                        tmp.setId(jObject.getInt("pricelist_id"));
                        tmp.setName("");
                        objSO.setPricelist_id(tmp);
                        fragm2.changePriceList(jObject.getInt("pricelist_id"));
                    }

                    if (!jObject.isNull("shop_id")){
                        OObject tmp = new OObject();
                        tmp.setId(jObject.getInt("shop_id"));
                        tmp.setName("");
                        objSO.setShop_id(tmp);
                        fragm2.changeShop(jObject.getInt("shop_id"));
                    }

                    // getInt throws if shop_id is missing or null; the catch below then starts
                    // LeadCreate straight away, skipping the shop onchange.
                    new callOnchange_shop_id(jObject.getInt("shop_id")).execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONArray tmp = OrderLineToJson();
                    new LeadCreate(tmp).execute();
                }
            } else Toast.makeText(getActivity(), R.string.error_base, Toast.LENGTH_LONG).show();
        }
    }

    public class callOnchange_shop_id extends AsyncTask<Void, Void, Void> {

        int shop;
        JSONObject jObject;

        public callOnchange_shop_id(int shop) {
            super();
            this.shop= shop;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {

            try {

                // Arguments are an empty id list followed by the shop id, so shop 3 gives [[],3].
                JSONArray ids = new JSONArray("[[]," + shop + "]");
                jObject = SalesBase.getmOdoo().call_kw("sale.order", "onchange_shop_id", ids, null)
                        .getJSONObject("result").getJSONObject("value");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {

            // A pricelist from the shop onchange replaces the one taken from the defaults.
            if (jObject != null && !jObject.isNull("pricelist_id")) {

                try {
                    OObject tmp = new OObject();
                    tmp.setId(jObject.getInt("pricelist_id"));
                    tmp.setName("");
                    objSO.setPricelist_id(tmp);
                    fragm2.changePriceList(jObject.getInt("pricelist_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONArray tmp = OrderLineToJson();
            new LeadCreate(tmp).execute();
        }
    }
    }
