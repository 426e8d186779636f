/*
 * Describes the sale.order model for the generic list and detail screens. Each instance filters
 * records by state, quotations or confirmed orders, and sorts them by order date, newest first. It
 * also says which fields to fetch and how each record turns into the four corners of a list row.
 * The initEditText methods tie field names to the EditTexts of a given detail layout, so the
 * field-name strings here double as the map keys the detail fragments use.
 */
package be.alvato.addons.sales.quotations;

import android.view.View;
import android.widget.EditText;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.StatusFiltre;
import be.melmenix.pagerList.ListViewOdooData;
import be.melmenix.pagerList.ModelManager;
import be.beldelix.DateHelper;
import be.beldelix.commons.OObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleOrderModelManager extends ModelManager {

	/**
	 * Field names of the server model, used both as fetch or domain names and as editList keys.
	 */
	String ID = "id";
	String NAME = "name";
	String CATEG_ID = "categ_ids";
	String PARTNER_ID = "partner_id";
	String SECTION_ID = "section_id";
	String SHOP_ID = "shop_id";
	String PARTNER_INVOICE_ID = "partner_invoice_id";
	String PAYMENT_TERM = "payment_term";
	String PARTNER_SHIPPING_ID = "partner_shipping_id";
	String USER_ID = "user_id";
	String PICKING_POLICY = "picking_policy";

	String CREATE_DATE = "create_date";
	String PROJECT_ID = "project_id";
	String CURRENCY_ID = "currency_id";
	String COMMITMENT_DATE = "commitment_date";
	String REQUESTED_DATE = "requested_date";
	String EFFECTIVE_DATE = "effective_date";
	String INCOTERM = "incoterm";
	String NOTE = "note";
	String FISCAL_POSITION = "fiscal_position";
	String COMPANY_ID = "company_id";
	String ORIGIN = "origin";
	String PICKED_RATE = "picked_rate";
	String INVOICED_RATE = "invoiced_rate";
	String CLIENT_ORDER_REF = "client_order_ref";
	String DATE_ORDER = "date_order";
	String DATE_CONFIRM = "date_confirm";
	String STATE = "state";
	String PRICELIST_ID = "pricelist_id";
	String INVOICE_QUANTITY = "invoice_quantity";
	String ORDER_POLICY = "order_policy";
	String ORDER_LINE = "order_line";

	String INVOICED = "invoiced";

	String INVOICE_EXISTS = "invoice_exists";
	String PORTAL_PAYMENT_OPTIONS = "portal_payment_options";
	String SHIPPED = "shipped";
	String AMOUNT_UNTAXED = "amount_untaxed";
	String AMOUNT_TAX = "amount_tax";
	String AMOUNT_TOTAL = "amount_total";

	String MESSAGE_IS_FOLLOWER = "message_is_follower";
	String MESSAGE_FOLLOWER_IDS = "message_follower_ids";
	String MESSAGE_IDS = "message_ids";
	String MESSAGE_SUMMARY = "message_summary";
	String MESSAGE_UNREAD = "message_unread";
	String PAYPAL_URL = "paypal_url";

	String INVOICE_IDS = "invoice_ids";
	String PICKING_IDS = "picking_ids";

	String MODEL = "sale.order";

	/**
	 * For detail screens: it keeps the view that initEditText1, initEditText2 and initEditText3
	 * search for their widgets.
	 */
	public SaleOrderModelManager(String pType, View pView) {
		this.view = pView;

		sortType = "DESC";
		elementSort = DATE_ORDER;
		this.typeElement = pType;
		jDom = new JSONObject();
		// Example: pType "quotation" gives [["state","in",["draft","sent","cancel"]]], and any
		// other type, such as "SO", gives the same list with "not in". The two groups never
		// overlap.
		String domaineOperateur = "not in";
		if (pType.equals("quotation")) {
			domaineOperateur = "in";
		}
		try {
			jDom.accumulate("domain", new JSONArray("[[\"" + STATE + "\", \""
					+ domaineOperateur
					+ "\", [\"draft\", \"sent\", \"cancel\"]]]"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		model = MODEL;
	}

	/**
	 * For list screens: it takes a title for the bar and no view, so the initEditText methods
	 * cannot be used on an instance built this way.
	 */
	public SaleOrderModelManager(String pType, String pTitle) {
		this.typeElement = pType;
		this.titleBar = pTitle;
		sortType = "DESC";
		elementSort = DATE_ORDER;
		jDom = new JSONObject();
		String domaineOperateur = "not in";
		if (pType.equals("quotation")) {
			domaineOperateur = "in";
		}
		try {
			jDom.accumulate("domain", new JSONArray("[[\"" + STATE + "\", \""
					+ domaineOperateur
					+ "\", [\"draft\", \"sent\", \"cancel\"]]]"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		model = MODEL;

	}

	@Override
	public ArrayList<String> initListView() {

		// Only these fields are fetched for list rows; initFormData reads each of them.
		addField(ID);
		addField(NAME);
		addField(CREATE_DATE);
		addField(AMOUNT_TOTAL);
		addField(STATE);
		addField(PARTNER_ID);

		return this.fields;
	}

	@Override
	public ListViewOdooData initFormData(JSONObject jobject)
			throws JSONException {
		ListViewOdooData retour = new ListViewOdooData();
		// Top right shows the creation date, converted with the device's default time zone.
		retour.setIdOERP(jobject.getInt(ID));
		retour.setDataTopRight(DateHelper.getDate(
				jobject.getString(CREATE_DATE),
				TimeZone.getDefault().getID().toString()));
		// An empty partner comes back as false rather than an [id, name] array, so the row then
		// shows the order name alone.
		if (!jobject.getString(PARTNER_ID).equals("false")) {
			OObject oobj = new OObject(jobject.getJSONArray(PARTNER_ID));
			retour.setDataTopLeft(jobject.getString(NAME) + " : "
					+ oobj.toString());
		} else {
			retour.setDataTopLeft(jobject.getString(NAME));
		}
		float amount = (float) jobject.getDouble(AMOUNT_TOTAL);
		// Always two decimals: 1234.5 shows as "1234.50" and 7 shows as "7.00".
		String formatedAmount = new DecimalFormat("0.00").format(amount);
		retour.setDataBottomLeft(formatedAmount);

		// The status label comes from the quotation list or the sales-order list depending on the
		// type. A state with no entry in that list leaves the bottom right unset.
		if (typeElement.equals("quotation")) {
			for (StatusFiltre stat : SalesBase.getListStatQuot()) {
				if (jobject.getString(STATE).equals(stat.getTypeState())) {
					retour.setDataBottomRight(stat.getName());
					break;
				}
			}
		} else {
			for (StatusFiltre stat : SalesBase.getListStatSO()) {
				if (jobject.getString(STATE).equals(stat.getTypeState())) {
					retour.setDataBottomRight(stat.getName());
					break;
				}
			}
		}
		return retour;
	}

	/**
	 * Cette méthode assigne les champs à traiter dans l'affichage détaillé de
	 * l'élément selectionné
	 */
	public HashMap<String, EditText> initEditText1() {
		// Each initEditText call puts a fresh map in the manager's editList, so only the most
		// recent layout's fields stay reachable through the manager.
		this.editList = new HashMap<String, EditText>();
		editList.put(PARTNER_ID, (EditText) view.findViewById(R.id.edCustomer));
		editList.put(PARTNER_INVOICE_ID,
				(EditText) view.findViewById(R.id.edInvoiceAddress));
		editList.put(PARTNER_SHIPPING_ID,
				(EditText) view.findViewById(R.id.edDeliveryAddress));
		return this.editList;
	}

	/**
	 * Cette méthode assigne les champs à traiter dans l'affichage détaillé de
	 * l'élément selectionné
	 */
	public HashMap<String, EditText> initEditText2() {
		this.editList = new HashMap<String, EditText>();
		editList.put(SHOP_ID, (EditText) view.findViewById(R.id.edshop));
		editList.put(PRICELIST_ID,
				(EditText) view.findViewById(R.id.edPriceList));
		editList.put(CLIENT_ORDER_REF,
				(EditText) view.findViewById(R.id.edClientOrderRef));
		return this.editList;
	}

	/**
	 * Cette méthode assigne les champs à traiter dans l'affichage détaillé de
	 * l'élément selectionné
	 */
	public HashMap<String, EditText> initEditText3() {
		this.editList = new HashMap<String, EditText>();
		editList.put(PICKING_POLICY,
				(EditText) view.findViewById(R.id.edShippingPolicy));
		editList.put(ORDER_POLICY,
				(EditText) view.findViewById(R.id.edCreateInvoice));
		editList.put(PAYMENT_TERM,
				(EditText) view.findViewById(R.id.edPaymentTerm));
		return this.editList;
	}

}
