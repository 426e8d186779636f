/*
 * First page of a sale order detail, which shows and edits the order's partner, invoice partner
 * and shipping partner. onCreateView builds the layout and field map through
 * SaleOrderModelManager, takes the SaleOrder from the arguments or creates a blank one, fills the
 * three fields and wires click listeners. A click records which field asked, registers
 * valueReceiver and opens SearchableItemActivity. When a selection broadcast arrives, the receiver
 * looks the partner up through ResPartner, stores it on the order under the recorded field,
 * refreshes the fields and unregisters itself.
 */
package be.alvato.addons.sales.quotations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import be.alvato.R;
import be.melmenix.SearchableItemActivity;
import be.branovex.base.addons.res.ResPartner;
import be.branovex.core.orm.ODataRow;
import be.beldelix.commons.OObject;

import java.util.Map;

import org.json.JSONException;

public class SaleOrderDetail1 extends CreateDetailAbstractSO {
    private ResPartner resPartner;
    /**
     * Key of the field whose click started the current search. findPartner sets it, and
     * valueReceiver reads it to choose which setter receives the selected partner.
     */
    private String receiveType;

    /**
     * The order is stored as a Parcelable under "saleOrder", the same key onCreateView reads, so
     * it survives fragment re-creation.
     */
    public static final SaleOrderDetail1 newInstance(SaleOrder saleOrder){
        SaleOrderDetail1 f = new SaleOrderDetail1();
        Bundle bundle = new Bundle();
        bundle.putParcelable("saleOrder", saleOrder);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sales_so_detail_part1, container, false);
        sale = new SaleOrderModelManager("quotation", view);
        editList = sale.initEditText1();
        // editMode is inherited. This call has to come after editList is built, because
        // setEditable walks that map.
        setEditable(editMode);

        obj =  getArguments().getParcelable("saleOrder");
        // If the arguments hold no order, an empty SaleOrder is used. Its partners are null, so
        // initView leaves the fields with the layout's text.
        if(obj==null){
            obj = new SaleOrder();
        }

        initView();
        // Created after initView because it is only used when a selection broadcast arrives.
        resPartner = new ResPartner(getContext(),null);
        return view;
    }

    private void initView() {

        // The text shown is the partner's toString. Null partners are skipped, so that field keeps
        // its current text.
        if(obj.getPartner_id() != null)
            editList.get(sale.PARTNER_ID).setText("" + obj.getPartner_id());
        if(obj.getPartner_invoice_id()!=null)
            editList.get(sale.PARTNER_INVOICE_ID).setText("" + obj.getPartner_invoice_id());
        if(obj.getPartner_shipping_id()!=null)
            editList.get(sale.PARTNER_SHIPPING_ID).setText("" + obj.getPartner_shipping_id());

        // valueReceiver also calls initView after each selection, so the listeners are set again
        // on the same views. setOnClickListener replaces the previous listener rather than adding
        // another.
        setListener();
    }

    /**
     * Enables or disables every field in editList, using the primary text colour when editable and
     * the secondary colour otherwise.
     */
    public void setEditable(Boolean isEditable) {
        for (Map.Entry<String, EditText> entry : editList.entrySet()) {
            EditText editText = entry.getValue();
            editText.setEnabled(isEditable);

            if (isEditable) {
                editText.setTextColor(getResources().getColor(R.color.primary_text));
            }else {
                editText.setTextColor(getResources().getColor(R.color.secondary_text));
            }
        }
    }

    public void setListener(){
        editList.get(sale.PARTNER_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    findPartner(sale.PARTNER_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        editList.get(sale.PARTNER_INVOICE_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    findPartner(sale.PARTNER_INVOICE_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        editList.get(sale.PARTNER_SHIPPING_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    findPartner(sale.PARTNER_SHIPPING_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void updateData() {

    }

    /**
     * Registers the receiver before starting the search activity, so the searchable_value_select
     * broadcast is not missed. The preselected position is the main partner's id, or -1, for all
     * three fields.
     */
    public void findPartner(String receiveType) throws JSONException {
        this.receiveType = receiveType;
        getActivity().registerReceiver(valueReceiver, new IntentFilter("searchable_value_select"));
        Intent intent = new Intent(getContext(), SearchableItemActivity.class);
        intent.putExtra("resource_id", -1);
        intent.putExtra("selected_position", obj.getPartner_id() != null ? obj.getPartner_id().getId() : -1);
        intent.putExtra("_id", 0);
        intent.putExtra("search_hint", "Partner");
        intent.putExtra("column_name", "author_id");
        intent.putExtra("model", "mail.message");
        intent.putExtra("live_search", true);
        intent.putExtra("search_column_name", "name");
        getContext().startActivity(intent);
    }

    BroadcastReceiver valueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A value of -1 means nothing was selected. Even then, the receiver still unregisters
            // itself below.
            int selectedPosition = intent.getIntExtra("selected_position", -1);
            if (selectedPosition != -1) {
                // The selected_position value is used as the row key to browse the id and name
                // columns.
                ODataRow data = resPartner.browse(new String[]{"id","name"},selectedPosition);
                OObject partner = new OObject();
                partner.setId(data.getInt("id"));
                partner.setName(data.getString("name"));

                if(receiveType.equals(sale.PARTNER_ID))
                    obj.setPartner_id(partner);
                else if(receiveType.equals(sale.PARTNER_INVOICE_ID))
                    obj.setPartner_invoice_id(partner);
                else if(receiveType.equals(sale.PARTNER_SHIPPING_ID))
                    obj.setPartner_shipping_id(partner);

                initView();

            }
            // findPartner registers the receiver once per search, and this line unregisters it
            // once, keeping the two calls paired.
            getActivity().unregisterReceiver(valueReceiver);
        }
    };
}
