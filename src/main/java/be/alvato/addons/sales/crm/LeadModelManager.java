/*
 * Describes how crm.lead records are listed and edited. String constants name the server columns,
 * and the constructors fix the model plus a domain that limits records to one type. initListView
 * and initFormData choose the columns of a list row and map each server record onto it. The
 * initEditText methods bind column names to the EditTexts of each detail page. Only the view-based
 * constructor sets the view those methods search, so detail pages need that one.
 */
package be.alvato.addons.sales.crm;

import android.view.View;
import android.widget.EditText;

import be.alvato.R;
import be.melmenix.pagerList.ListViewOdooData;
import be.melmenix.pagerList.ModelManager;
import be.beldelix.DateHelper;
import be.beldelix.commons.OObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadModelManager extends ModelManager {

    /**
     * Column names as sent to and read from the server; they also serve as keys in the editList
     * maps.
     */
    public String ID = "id";
    public String NAME = "name";
    public String CATEG_IDS = "categ_ids";
    public String CREATE_DATE = "create_date";
    public String DESCRIPTION = "description";
    public String PRIORITY = "priority";
    public String STATE_ID = "state_id";
    public String USER_ID = "user_id";
    public String PARTNER_ID = "partner_id";
    public String PROBABILITY = "probability";
    public String PLANNED_REVENUE = "planned_revenue";
    public String SECTION_ID = "section_id";
    public String STAGE_ID = "stage_id";
    public String DATE_ACTION = "date_action";
    public String TITLE_ACTION = "title_action";
    public String DATE_DEADLINE = "date_deadline";
    public String PARTNER_NAME = "partner_name";
    public String COUNTRY_ID = "country_id";
    public String PHONE = "phone";
    public String MOBILE = "mobile";
    public String EMAIL_FROM = "email_from";
    public String PAYMENT_MODE = "payment_mode";
    public String PLANNED_COST = "planned_cost";
    public String PARTNER_ADDRESS_NAME = "partner_address_name";
    public String PARTNER_ADDRESS_EMAIL = "partner_address_email";
    public String TITLE = "title";
    public String CONTACT_NAME = "contact_name";
    public String USER_EMAIL = "user_email";
    public String FUNCTION = "function";
    public String STREET = "street";
    public String STREET2 = "street2";
    public String ZIP = "zip";
    public String CITY = "city";
    public String STATE = "state";
    public String OPT_OUT = "opt_out";
    public String FAX = "fax";
    /**
     * Set to "crm.lead" by both constructors and copied into the inherited model field.
     */
    public String MODEL;


    /**
     * List-screen constructor: it keeps the title and sorts ascending by name, and it sets no
     * view.
     */
    public LeadModelManager(String type, String title) {
        titleBar = title;
        typeElement = type;
        sortType = "ASC";
        elementSort = NAME;
        jDom = new JSONObject();
        try {
            // The type is spliced into the domain text, so "lead" gives [["type","=","lead"]]. If
            // parsing fails, the error is only printed and jDom has no domain.
            jDom.accumulate("domain", new JSONArray("[[\"type\",\"=\",\"" + type + "\"]]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MODEL = "crm.lead";
        model = MODEL;
    }

    /**
     * Detail-screen constructor: it uses the same domain and sort as the title one, but keeps the
     * view for the initEditText lookups instead of a title.
     */
    public LeadModelManager(String type, View view) {
        this.view = view;
        typeElement = type;
        sortType = "ASC";
        elementSort = NAME;
        jDom = new JSONObject();
        try {
            jDom.accumulate("domain", new JSONArray("[[\"type\",\"=\",\"" + type + "\"]]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MODEL = "crm.lead";
        model = MODEL;

    }


    @Override
    public ArrayList<String> initListView() {
        // The fourth column depends on the type: leads show the contact name and any other type
        // shows the partner. initFormData reads the same keys.
        addField(ID); //element 0
        addField(NAME); //element 1
        addField(CREATE_DATE); //element 2
        if(typeElement.equals("lead")){
        	addField(CONTACT_NAME); //element 3
        } else{
        	addField(PARTNER_ID); //element 3
        }
        addField(STAGE_ID); //element 4

        return fields;
    }

    @Override
    public ListViewOdooData initFormData(JSONObject data) throws JSONException {
        ListViewOdooData item = new ListViewOdooData();

        item.setIdOERP(data.getInt(ID));
        // The create date goes through DateHelper with the device's time zone id before filling
        // the top-right slot.
        item.setDataTopRight(DateHelper.getDate(data.getString(CREATE_DATE), TimeZone.getDefault().getID()));

        item.setDataTopLeft(data.getString(NAME)); //element 1
        // Odoo sends false for an empty many2one, so stage and partner are read as [id, name]
        // arrays only when the text is not "false"; otherwise that slot stays unset.
        if (!data.getString(STAGE_ID).equals("false")) {
            item.setDataBottomRight(new OObject(data.getJSONArray(STAGE_ID)).toString()); //element 4
        }
        // Lead rows take contact_name as it is, while other rows use the partner pair.
        if(typeElement.equals("lead")){
        	item.setDataBottomLeft(data.getString(CONTACT_NAME)); //element 3
        }else if (!data.getString(PARTNER_ID).equals("false")) {
            item.setDataBottomLeft(new OObject(data.getJSONArray(PARTNER_ID)).toString()); //element 3
        }
        return item;
    }

    /**
     * ieTextsPage 1:
     * **********************************************************************************************
     */
    public HashMap<String, EditText> initEditText1() {
        // Each initEditText call replaces editList, so the returned map covers one page only. Page
        // 1 holds the fields CollectObjFragm reads from the first fragment.
        editList = new HashMap<String, EditText>();

        editList.put(CATEG_IDS, (EditText) view.findViewById(R.id.edtCategorie));
        editList.put(USER_ID, (EditText) view.findViewById(R.id.edSalesman));
        editList.put(PARTNER_NAME, (EditText) view.findViewById(R.id.edCompany));
        editList.put(SECTION_ID, (EditText) view.findViewById(R.id.edSection));
        editList.put(CONTACT_NAME, (EditText) view.findViewById(R.id.edContactPerson));
        editList.put(FUNCTION, (EditText) view.findViewById(R.id.edFunction));

        return editList;
    }

    /**
     * ieTextsPage 2:
     * **********************************************************************************************
     */
    public HashMap<String, EditText> initEditText2() {
        // Page 2 holds the contact and address fields, which CollectObjFragm reads from the second
        // fragment.
        editList = new HashMap<String, EditText>();

        editList.put(PARTNER_ID, (EditText) view.findViewById(R.id.edCustomer));
        editList.put(PHONE, (EditText) view.findViewById(R.id.edtPhone));
        editList.put(MOBILE, (EditText) view.findViewById(R.id.edtMobile));
        editList.put(FAX, (EditText) view.findViewById(R.id.edtFax));
        editList.put(EMAIL_FROM, (EditText) view.findViewById(R.id.edtEmail));
        editList.put(STREET, (EditText) view.findViewById(R.id.edtStreet));
        editList.put(CITY, (EditText) view.findViewById(R.id.edtCity));
        editList.put(ZIP, (EditText) view.findViewById(R.id.edtZip));
        editList.put(COUNTRY_ID, (EditText) view.findViewById(R.id.edtCountry));

        return editList;
    }

    /**
     * ieTextsPage 0:
     * **********************************************************************************************
     */
    public HashMap<String, EditText> initEditText0() {
        // Page 0 binds the revenue, probability and next-action fields.
        editList = new HashMap<String, EditText>();

        editList.put(PLANNED_REVENUE, (EditText) view.findViewById(R.id.edtRevenue));
        editList.put(PROBABILITY, (EditText) view.findViewById(R.id.edProbability));
        editList.put(DATE_ACTION, (EditText) view.findViewById(R.id.edDateAction));
        editList.put(TITLE_ACTION, (EditText) view.findViewById(R.id.edTitleAction));
        editList.put(DATE_DEADLINE, (EditText) view.findViewById(R.id.edDeadline));

        return editList;
    }


}
