/*
 * Base fragment for sale order detail screens, holding the SaleOrder being edited and a map from
 * field names to their EditText views. displayList shows a filterable picker dialog for one field,
 * and the picked item flows into OOitemSelected, which writes it both into obj and into the
 * matching text field. The server connection is static, taken from SalesBase in onCreate and
 * shared by every instance and subclass.
 */
package be.alvato.addons.sales.quotations;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.crm.CreateDetailAbstract;
import be.branovex.Odoo;
import be.beldelix.commons.OObject;

import com.gc.materialdesign.widgets.Dialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CreateDetailAbstractSO extends CreateDetailAbstract {

    protected boolean editMode = false;
    /**
     * Keyed by sale's field-name constants; OOitemSelected calls setText on the entry for each
     * field it handles, so those keys must be present.
     */
    protected HashMap<String ,EditText> editList;
    protected static String ID = "id";
    /**
     * Static, so its value is shared by every screen built on this class.
     */
    protected static int idOERP;
    protected static Odoo connection;
    protected JSONObject jObject, jFields;
    protected View view;
    protected Drawable background;
    protected Dialog dialog;
    protected SaleOrder obj;
    protected SaleOrderModelManager sale;
    protected ImageView ivPicture;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = SalesBase.getmOdoo();
    }

    @Override
    public void setEditMode (boolean enable){
        editMode = enable;
    }

    @Override
    protected void updateData(){}

    /**
     * updateData runs first so a subclass can copy form input into obj; here it does nothing and
     * obj is returned as is.
     */
    public SaleOrder getObjSO() {
        updateData();
        return obj;
    }

    /*
    Affichage des listes dans un dialog
    */
    @Override
    public void displayList(ArrayList<OObject> list, String text, final String line){
        String title = text;
        ArrayList<OObject> listObj;

        // Partner lists are rebuilt as new OObjects carrying only the id and a name reformatted
        // from toString split on ", ": "Acme, Jane" becomes "Jane (Acme)", while "Acme, Sales,
        // Jane" and a plain "Jane" keep only the last part.
        if(line.equals(sale.PARTNER_ID) || line.equals(sale.PARTNER_INVOICE_ID ) || line.equals(sale.PARTNER_SHIPPING_ID)) {
            title = getResources().getString(R.string.listPartnerTitle);
            String nameTmp[];
            listObj = new ArrayList<>();
            OObject tmp;
            for (int i =0;i<list.size();i++){
                nameTmp = list.get(i).toString().split(", ");
                tmp = new OObject();
                tmp.setId(list.get(i).getId());
                if (nameTmp.length == 2)
                    tmp.setName(nameTmp[1] + " ("+nameTmp[0]+")");
                else
                    tmp.setName(nameTmp[nameTmp.length - 1]);
                listObj.add(tmp);
            }
        }
        else
            listObj = list;

        if(line.equals(sale.SHOP_ID))
            title = getResources().getString(R.string.shop);

        if(line.equals(sale.PRICELIST_ID))
            title = getResources().getString(R.string.pricelist);

        final ArrayAdapter<OObject> finalFilterAdapter = new ArrayAdapter(getActivity(),
                R.layout.drop_down_list_1_item,listObj);

        // A plain platform dialog local to this method, separate from the dialog field.
        final android.app.Dialog dialog = new android.app.Dialog(getActivity());
        dialog.setContentView(R.layout.alertdialog_listview);

        dialog.setTitle(title);

        ListView filterListView = (ListView) dialog.findViewById(R.id.filterList);
        filterListView.setAdapter(finalFilterAdapter);

        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3)
            {
                // The item is taken from the adapter rather than listObj, because the position
                // refers to the filtered rows.
                OOitemSelected(finalFilterAdapter.getItem(position), line);
                dialog.dismiss();
            }

        });

        AutoCompleteTextView filterEditTxt = (AutoCompleteTextView) dialog.findViewById(R.id.edFilter);
        filterEditTxt.setHint(title);
        filterEditTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3)
            {
                // ArrayAdapter's filter matches against each item's toString, so partner entries
                // are searched by their reformatted names.
                finalFilterAdapter.getFilter().filter(cs.toString());
                finalFilterAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

        });

        // The check uses the incoming list; with nothing to pick, a toast is shown instead of the
        // dialog.
        if (list.size()>= 1)
            dialog.show();
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.emptyList) , Toast.LENGTH_SHORT).show();

    }

    // Retour de la selection par l'utilisateur de l'objet dans la liste
    @Override
    public void OOitemSelected(OObject item, String line) {
        // Cases are literal field names, so line must carry exactly one of them; any other value
        // changes nothing. Choosing a partner also sets the invoice and shipping partners to the
        // same item.
        switch (line){
            case "partner_id":
                obj.setPartner_id(item);
                obj.setPartner_invoice_id(item);
                obj.setPartner_shipping_id(item);
                editList.get(sale.PARTNER_ID).setText(item.getName());
                editList.get(sale.PARTNER_INVOICE_ID).setText(item.getName());
                editList.get(sale.PARTNER_SHIPPING_ID).setText(item.getName());
                break;
            case "partner_invoice_id":
                obj.setPartner_invoice_id(item);
                editList.get(sale.PARTNER_INVOICE_ID).setText(item.getName());
                break;
            case "partner_shipping_id":
                obj.setPartner_shipping_id(item);
                editList.get(sale.PARTNER_SHIPPING_ID).setText(item.getName());
                break;
            case "shop_id":
                obj.setShop_id(item);
                editList.get(sale.SHOP_ID).setText(item.getName());
                break;
            case "pricelist_id":
                obj.setPricelist_id(item);
                editList.get(sale.PRICELIST_ID).setText(item.getName());
                break;
            case "payment_term":
                obj.setPayment_term(item);
                editList.get(sale.PAYMENT_TERM).setText(item.getName());
                break;
        }
    }


}
