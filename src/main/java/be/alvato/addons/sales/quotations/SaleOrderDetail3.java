/*
 * Shows the third detail page of a sale order, with the shipping policy, the invoice-creation
 * policy and the payment term, each held in an EditText taken from the shared
 * SaleOrderModelManager. onCreateView reads the SaleOrder from the fragment arguments and turns
 * its stored policy codes into display labels through the selection maps of
 * SalesBase.getListNameFields(). It then wires click handlers that open a filterable pick list or
 * a many-to-one lookup. A choice made in the pick list writes the code back into the SaleOrder and
 * the label into the field, so the object and the screen stay in step.
 */
package be.alvato.addons.sales.quotations;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleOrderDetail3 extends CreateDetailAbstractSO {

	/**
	 * Labels and codes of the pick list that is open, filled in parallel by displayList so that
	 * the same index gives a label and its code; they are rebuilt each time a list opens.
	 */
	ArrayList<String> selectionValue;
	ArrayList<String> selectionKey;

	/**
	 * retourne une nouvelle instance avec les valeurs selectionnees dans
	 * arguments
	 * 
	 * @param object
	 */
	public static final SaleOrderDetail3 newInstance(SaleOrder object) {
		// The order travels as a Parcelable under "saleOrder", which onCreateView reads back with
		// the same key.
		SaleOrderDetail3 f = new SaleOrderDetail3();
		Bundle bdl = new Bundle();
		bdl.putParcelable("saleOrder", object);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sales_so_detail_part3, container,
				false);
		// Must run before initEditText3 and before every editList lookup below, because
		// sale.PICKING_POLICY and the other keys come from this manager.
		sale = new SaleOrderModelManager("quotation", view);
		this.editList = sale.initEditText3();
		// Called before the values are filled, so each field gets its enabled state and text
		// colour from editMode as soon as the view exists.
		setEditable(editMode);
		obj = (SaleOrder) getArguments().getParcelable("saleOrder");

		// A missing argument gives an empty order, so the getters below still have an object to
		// read.
		if (obj == null) {
			obj = new SaleOrder();
		}

		// Without the field definitions nothing is filled or hidden, and both policy fields keep
		// their layout defaults.
		if (SalesBase.getListNameFields() != null) {
			// The selection map goes from stored code to label; an empty map means the server
			// offers no choices, so the field is hidden. A code with no label leaves the text as
			// it was.
			if (!SalesBase.getListNameFields().picking_policy.getSelection()
					.isEmpty()) {
				String value = SalesBase.getListNameFields().picking_policy
						.getSelection().get(obj.getPicking_policy());
				if (value != null) {
					this.editList.get(sale.PICKING_POLICY)
							.setText("" + value);
				}
			} else {
				this.editList.get(sale.PICKING_POLICY).setVisibility(View.GONE);
			}
			if (!SalesBase.getListNameFields().order_policy.getSelection()
					.isEmpty()) {
				String value = SalesBase.getListNameFields().order_policy
						.getSelection().get(obj.getOrder_policy());
				if (value != null) {
					this.editList.get(sale.ORDER_POLICY).setText("" + value);
				}
			} else {
				this.editList.get(sale.ORDER_POLICY).setVisibility(View.GONE);
			}
		}

		if (obj.getPayment_term() != null) {

			this.editList.get(sale.PAYMENT_TERM)
					.setText("" + obj.getPayment_term());
		}
		setListener();
		return view;

	}

	@Override
	protected void updateData() {
	}

	/**
	 * Lets outside code show a new picking-policy code: the label replaces the text only when the
	 * code is known in the selection map.
	 */
	public void changPickingPolicy(String value) {
		if (!SalesBase.getListNameFields().picking_policy.getSelection()
				.isEmpty()) {
			String retour = SalesBase.getListNameFields().picking_policy
					.getSelection().get(value);
			if (retour != null) {
				try {
					editList.get(sale.PICKING_POLICY).setText(retour);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		} else {
			editList.get(sale.PICKING_POLICY).setVisibility(View.GONE);
		}
	}

	/**
	 * Same lookup as changPickingPolicy, applied to the invoice-creation field.
	 */
	public void changeOrderPolicy(String value) {
		if (!SalesBase.getListNameFields().order_policy.getSelection()
				.isEmpty()) {
			String retour = SalesBase.getListNameFields().order_policy
					.getSelection().get(value);
			if (retour != null) {
				editList.get(sale.ORDER_POLICY).setText("" + retour);
			}
		} else {
			editList.get(sale.ORDER_POLICY).setVisibility(View.GONE);
		}
	}

	/**
	 * Setting true enables every field in editList and gives it the primary text colour; false
	 * disables them and greys them with the secondary colour.
	 */
	public void setEditable(Boolean b) {
		Iterator iterator = editList.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, EditText> pairs = (Map.Entry<String, EditText>) iterator
					.next();
			EditText ed = pairs.getValue();
			ed.setEnabled(b);
			if (b) {
				ed.setTextColor(getResources().getColor(R.color.primary_text));
			} else {
				ed.setTextColor(getResources().getColor(R.color.secondary_text));
			}
		}
	}

	/**
	 * The two policy fields open a local pick list built from the selection maps. The payment term
	 * instead asks the server for records of account.payment.term.
	 */
	public void setListener() {
		editList.get(sale.PICKING_POLICY).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						displayList(
								sale.PICKING_POLICY,
								getResources().getString(
										R.string.shippingPolicy),
								SalesBase.getListNameFields().picking_policy
										.getSelection());
					}
				});
		editList.get(sale.ORDER_POLICY).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						displayList(
								sale.ORDER_POLICY,
								getResources().getString(
										R.string.createInvoice),
								SalesBase.getListNameFields().order_policy
										.getSelection());
					}
				});
		editList.get(sale.PAYMENT_TERM).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							JSONObject att = new JSONObject();
							att.put("name", "");
							att.put("args", new JSONArray(
									"[[\"id\", \"not in\", []]])"));
							att.put("operator", "ilike");
							JSONObject arguments = new JSONObject();
							arguments
									.put("lang",
											connection.getmUserContext()
													.getString("lang"));
							// The user's context from the connection goes with the lookup request.
							att.put("context", connection.getmUserContext());

							// The result is tied to the PAYMENT_TERM key, so the chosen record is
							// shown in that field.
							callManyToOne("account.payment.term", att,
									sale.PAYMENT_TERM);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * field must be one of the manager's key strings, picking_policy or order_policy, since the
	 * item-click switch compares it with those literals. Any other key closes the dialog and
	 * changes nothing.
	 */
	private void displayList(final String field, String pTitle,
			HashMap<String, String> tmp) {
		Dialog dFilter;
		selectionValue = new ArrayList<String>();
		selectionKey = new ArrayList<String>();

		Iterator iterator = tmp.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> pairs = (Map.Entry<String, String>) iterator
					.next();
			selectionValue.add(pairs.getValue());
			selectionKey.add(pairs.getKey());

		}
		final ArrayAdapter<String> alst;

		alst = new ArrayAdapter<String>(getActivity(),
				R.layout.drop_down_list_1_item, selectionValue);
		dFilter = new Dialog(getActivity());
		dFilter.setContentView(R.layout.alertdialog_listview);
		dFilter.setTitle(pTitle);
		ListView lv = (ListView) dFilter.findViewById(R.id.filterList);
		lv.setAdapter(alst);
		final Dialog dialog = dFilter;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After filtering, position counts within the narrowed list, so the label is found
				// again in the full selectionValue list to recover the index of its code.
				int idx = selectionValue
						.indexOf(alst.getItem(position));
				String key = selectionKey.get(idx);
				String value = selectionValue.get(idx);
				switch (field) {

				case "picking_policy":
					obj.setPicking_policy(key);
					editList.get(sale.PICKING_POLICY).setText(value);
					break;

				case "order_policy":
					obj.setOrder_policy(key);
					editList.get(sale.ORDER_POLICY).setText(value);
					break;

				default:

					break;
				}
				dialog.dismiss();
			}
		});
		AutoCompleteTextView ed = (AutoCompleteTextView) dFilter
				.findViewById(R.id.edFilter);
		ed.setHint(pTitle);

		// Each keystroke filters the adapter on the text typed so far.
		ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				alst.getFilter().filter(s.toString());
				alst.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The dialog opens only when there is at least one choice; an empty map shows a short
		// toast instead.
		if (tmp.size() >= 1) {

			dFilter.show();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.emptyList),
					Toast.LENGTH_SHORT).show();
		}

	}

}
