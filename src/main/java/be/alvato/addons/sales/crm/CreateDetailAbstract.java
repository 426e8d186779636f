/*
 * Base fragment for creating or editing a lead, which lets the user pick related Odoo records and
 * write each choice into the lead `obj` and its form field. The `callManyToOne` and
 * `callUpdateCategorie` methods fetch records with async tasks. `displayList` reshapes the records
 * for the given key and shows them in a filterable picker dialog, and `OOitemSelected` stores the
 * chosen record. Choosing a partner starts `FillFieldsPartner`, which copies that partner's
 * contact data into the form. Selected categories are drawn as image chips by `fillCategTv`, which
 * also copies their ids back into the lead. A subclass must set `obj`, `editList`, `dates`,
 * `categories` and `sale` before these helpers run, because they dereference them without null
 * checks.
 */
package be.alvato.addons.sales.crm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.alvato.addons.sales.MyDate;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.TextViewSolid;
import be.branovex.Odoo;
import be.branovex.core.rpc.exceptions.OVersionException;
import be.beldelix.StringHelper;
import be.beldelix.commons.AsyncResponse;
import be.beldelix.commons.FetchOObjects;
import be.beldelix.commons.FetchOObjectsWithArgs;
import be.beldelix.commons.OObject;

import com.gc.materialdesign.widgets.Dialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateDetailAbstract extends Fragment {

	protected View view;
	public static final String LEAD = "lead";
	protected static int idOERP;
	protected static String ID = "id";
	protected Lead obj;
	/**
	 * Set when the class loads, but every method below reassigns it from `SalesBase.getmOdoo()`
	 * before use, so calls always go through the current connection.
	 */
	protected static Odoo connection = SalesBase.getmOdoo();

	protected int posPriority = 3;
	protected Drawable background;

	protected ArrayList<OObject> categories;
	/**
	 * Raw cache of the categories fetched from the server; null means not fetched yet, and
	 * `NewCateg` appends newly created categories to it.
	 */
	protected ArrayList listCateg;
	protected ArrayList<OObject> priority;
	protected HashMap<String, EditText> editList;
	protected HashMap<String, MyDate> dates;
	protected Dialog dialog;
	protected LeadModelManager sale;

	protected JSONObject jObject;
	protected JSONObject jFields;

	protected boolean editMode = false;

	/**
	 * Must copy the form's current values into `obj`; `getObj` calls it before returning the lead.
	 */
	protected abstract void updateData();

	public void setEditMode(boolean b) {
		editMode = b;
	}

	/**
	 * Creates a category on the server from the name in `params[0]` and adds it both to the
	 * selected categories and to the cached list. It then redraws the chips on the UI thread.
	 */
	public class NewCateg extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String ret = params[0];

			try {
				// `name_create` takes a positional argument list holding only the new name.
				JSONArray jarray = new JSONArray().put(ret);
				connection = SalesBase.getmOdoo();
				// the category model name differs depending on the version
				String nameCreate;
				// Servers at version 9 or later use a different category model from older ones.
				if (connection.getOdooVersion().getVersionNumber() >= 9)
					nameCreate = "crm.lead.tag";
				else
					nameCreate = "crm.case.categ";

				JSONObject result = connection.call_kw(nameCreate,
						"name_create", jarray);
				JSONArray jdata = result.getJSONArray("result");

				// Two separate `OObject` instances are built from the same result, so the
				// selection list and the cache never share an entry. On any exception the error is
				// only printed, and `onPostExecute` still redraws the chips.
				OObject categ = new OObject(jdata);
				categories.add(categ);
				listCateg.add(new OObject(jdata));

			} catch (JSONException | IOException | OVersionException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			fillCategTv();
		}

	}

	/**
	 * Reads the single `res.partner` record whose id matches the lead's partner and fills the
	 * contact fields with it. The Boolean parameter and the `person` field are not read here.
	 */
	public class FillFieldsPartner extends
			AsyncTask<Boolean, Void, Void> {

		JSONObject jresult;
		Odoo connection;
		public boolean person;

		public FillFieldsPartner() {
			this.connection = SalesBase.getmOdoo();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				JSONObject jFields = new JSONObject();
				JSONObject kwargs = new JSONObject();

				jFields.accumulate("fields", sale.PHONE);
				jFields.accumulate("fields", sale.MOBILE);
				jFields.accumulate("fields", sale.FAX);
				jFields.accumulate("fields", "email");
				jFields.accumulate("fields", sale.STREET);
				jFields.accumulate("fields", sale.STREET2);
				jFields.accumulate("fields", sale.ZIP);
				jFields.accumulate("fields", sale.CITY);
				jFields.accumulate("fields", sale.COUNTRY_ID);
				// Builds a one-condition domain; for partner id 42 it becomes `[["id","=",42]]`.
				kwargs.accumulate("domain", new JSONArray(
						"[[\"" + "id" + "\",\"=\"," + obj.getPartner_id().getId() + "]]"));

				// Offset 0 and limit 1, so at most one record is requested.
				jresult = connection.search_read("res.partner", jFields,
						kwargs, 0, 1, null, null);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// `jresult` stays null when the request threw, and then the form is left unchanged.
			if (jresult == null) return;
			try {
				JSONObject jdata = jresult.getJSONArray("records").getJSONObject(0);

				// Odoo sends boolean false for empty fields, and `getString` turns it into the
				// text "false", so that text means the field has no value.
				if (!jdata.getString(sale.PHONE).equals("false"))
					editList.get(sale.PHONE).setText(jdata.getString(sale.PHONE));
				else editList.get(sale.PHONE).setText("");
				
				if (!jdata.getString(sale.MOBILE).equals("false"))
					editList.get(sale.MOBILE).setText(jdata.getString(sale.MOBILE));
				else editList.get(sale.MOBILE).setText("");

				if (!jdata.getString(sale.FAX).equals("false"))
					editList.get(sale.FAX).setText(jdata.getString(sale.FAX));
				else editList.get(sale.FAX).setText("");

				// The partner's `email` goes into the lead's `EMAIL_FROM` field.
				if (!jdata.getString("email").equals("false"))
					editList.get(sale.EMAIL_FROM).setText(jdata.getString("email"));
				else editList.get(sale.EMAIL_FROM).setText("");

				// Street and street2 are joined without a separator, so "Main St 1" and "Box 3"
				// give "Main St 1Box 3". When only one of them is set, that one is used.
				String data = "";
				if (!jdata.getString(sale.STREET).equals("false")){
					data += jdata.getString(sale.STREET);
					if(!jdata.getString(sale.STREET2).equals("false"))
						data += jdata.getString(sale.STREET2);
				}else if(!jdata.getString(sale.STREET2).equals("false"))
					data += jdata.getString(sale.STREET2);
				
				editList.get(sale.STREET).setText(data);

				// This field has no else branch, so a zip already in the form stays when the
				// partner has none.
				if (!jdata.getString(sale.ZIP).equals("false"))
					editList.get(sale.ZIP).setText(jdata.getString(sale.ZIP));

				if (!jdata.getString(sale.CITY).equals("false"))
					editList.get(sale.CITY).setText(jdata.getString(sale.CITY));
				else editList.get(sale.CITY).setText("");

				// A many2one value comes as an `[id, name]` array. The local `obj` hides the
				// fragment's field, which is why the lead is reached through
				// `CreateDetailAbstract.this.obj`.
				if(!jdata.getString(sale.COUNTRY_ID).equals("false")){
					JSONArray countr = jdata.getJSONArray(sale.COUNTRY_ID);
					OObject obj = new OObject();
					obj.setId((Integer) countr.get(0));
					obj.setName(countr.get(1).toString());

					CreateDetailAbstract.this.obj.setCountry_id(obj);

					editList.get(sale.COUNTRY_ID).setText(
							CreateDetailAbstract.this.obj.getCountry_id()
							.toString());
				}else{
					CreateDetailAbstract.this.obj.setCountry_id(null);
					editList.get(sale.COUNTRY_ID).setText("");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog title is the third dot-separated part of the model name, so "crm.lead.tag" gives
	 * "Tag". The fetch runs only while `listCateg` is null, and later calls reuse the cached list.
	 */
	public void callUpdateCategorie(String model, String args, String kwargs,
			final String key) {
		connection = SalesBase.getmOdoo();

		final String title = StringHelper
				.capitalizeString(model.split("\\.")[2]);
		if (listCateg == null) {
			new FetchOObjectsWithArgs(connection, new AsyncResponse() {

				@Override
				public void processFinish(Object output) {
					listCateg = (ArrayList) output;
					displayList(listCateg, title, key);
				}
			}).execute(model, args, kwargs);
		} else
			displayList(listCateg, title, key);
	}

	/**
	 * Lists only the currently selected categories; the key "delCateg" makes a pick remove that
	 * category.
	 */
	public void callDellCategorie() {
		if (!categories.isEmpty())
			displayList(categories, getResources().getString(R.string.DelCateg),
					"delCateg");
	}

	/**
	 * The title is the second part of the model name, so "res.partner" gives "Partner". The
	 * results are fetched with extra args and kwargs.
	 */
	public void callManyToOne(String model, String args, String kwargs,
			final String key) {
		connection = SalesBase.getmOdoo();

		final String title = StringHelper
				.capitalizeString(model.split("\\.")[1]);

		new FetchOObjectsWithArgs(connection, new AsyncResponse() {

			@Override
			public void processFinish(Object output) {
				ArrayList<OObject> list = (ArrayList<OObject>) output;
				displayList(list, title, key);
			}
		}).execute(model, args, kwargs);

	}

	/**
	 * Fetches with a JSON query. An empty result shows a "Loading failed" toast instead of opening
	 * the dialog.
	 */
	public void callManyToOne(String model, JSONObject jsObject, final String key) {
		final String title = StringHelper
				.capitalizeString(model.split("\\.")[1]);
		connection = SalesBase.getmOdoo();

		new FetchOObjects(connection, jsObject, new AsyncResponse() {

			@Override
			public void processFinish(Object output) {
				ArrayList<OObject> list = (ArrayList<OObject>) output;
				if (list.isEmpty())
					Toast.makeText(getActivity(), "Loading failed",
							Toast.LENGTH_LONG).show();
				else
					displayList(list, title, key);
			}
		}).execute(model);
	}

	/**
	 * Fetches without a query. An empty result reaches `displayList`, which shows the empty-list
	 * toast.
	 */
	public void callManyToOne(String model, final String key) {

		connection = SalesBase.getmOdoo();
		final String title = StringHelper
				.capitalizeString(model.split("\\.")[1]);

		new FetchOObjects(connection, new AsyncResponse() {

			@Override
			public void processFinish(Object output) {
				ArrayList<OObject> list = (ArrayList<OObject>) output;
				displayList(list, title, key);
			}
		}).execute(model);

	}

	/**
	 * Some keys replace the title and reshape the list before the dialog is built. The
	 * `PARTNER_ID` and `SECTION_ID` keys build new `OObject`s that keep the original ids.
	 */
	public void displayList(ArrayList<OObject> list, String title,
			final String key) {

		if (key.equals(sale.USER_ID))
			title = getResources().getString(R.string.listUserTitle);
		if (key.equals(sale.COUNTRY_ID))
			title = getResources().getString(R.string.listCountryTitle);

		ArrayList<OObject> updatedlist = list;

		// Keeps only the text after the last "/", so "Sales/Europe" is shown as "Europe".
		if (key.equals(sale.SECTION_ID)) {
			title = getResources().getString(R.string.listUserTitle);
			updatedlist = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				String[] split = list.get(i).toString().split("/");
				OObject toAdd = new OObject();
				toAdd.setId(list.get(i).getId());
				toAdd.setName(split[split.length - 1]);

				updatedlist.add(toAdd);
			}
		}

		// Turns "Parent, Child" into "Child (Parent)". A name with no ", " is kept as is, and one
		// with more than one ", " keeps only its last part.
		if (key.equals(sale.PARTNER_ID)) {
			// we take the parent name if it exist
			title = getResources().getString(R.string.listPartnerTitle);
			updatedlist = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				String[] split = list.get(i).toString().split(", ");
				OObject toAdd = new OObject();
				toAdd.setId(list.get(i).getId());

				// if they have a parent
				if (split.length == 2)
					toAdd.setName(split[1] + " (" + split[0] + ")");
				else
					toAdd.setName(split[split.length - 1]); // without parent

				updatedlist.add(toAdd);
			}
		}

		// Puts an entry with the sentinel id -1 first, for creating a new category. It then adds
		// only those fetched categories whose id is not already among the selected ones.
		if (key.equals(sale.CATEG_IDS)) {
			title = getResources().getString(R.string.listCategTitle);

			updatedlist = new ArrayList<>();

			OObject toAdd = new OObject();
			toAdd.setId(-1);
			toAdd.setName(getResources().getString(R.string.itemNewCateg));

			updatedlist.add(toAdd);

			for (int i = 0; i < list.size(); i++) {

				boolean find = false;
				for (int j = 0; j < categories.size(); j++)
					if (list.get(i).getId() == categories.get(j).getId()) {
						find = true;
						break;
					}
				if (find == false)
					updatedlist.add(list.get(i));

			}

		}

		// `ArrayAdapter` filtering matches on each item's `toString`.
		final ArrayAdapter finalFilterAdapter = new ArrayAdapter<>(
				getActivity(), R.layout.drop_down_list_1_item, updatedlist);

		final android.app.Dialog dialog = new android.app.Dialog(getActivity());

		dialog.setContentView(R.layout.alertdialog_listview);
		dialog.setTitle(title);

		final ListView listPicker = (ListView) dialog
				.findViewById(R.id.filterList);
		listPicker.setAdapter(finalFilterAdapter);
		listPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The item is taken from the adapter, not from `updatedlist`, so the position is
				// still correct after the list has been filtered.
				OObject item = (OObject) finalFilterAdapter.getItem(position);
				OOitemSelected(item, key);
				dialog.dismiss();
			}
		});

		AutoCompleteTextView editSearch = (AutoCompleteTextView) dialog
				.findViewById(R.id.edFilter);
		editSearch.setHint(title);

		editSearch.addTextChangedListener(new TextWatcher() {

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

		// For `CATEG_IDS` the list always holds at least the sentinel, so that dialog always
		// opens.
		if (updatedlist.size() >= 1)
			dialog.show();
		else
			Toast.makeText(getActivity(),
					getResources().getString(R.string.emptyList),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Dispatches on the key. Keys not listed in the switch change nothing.
	 */
	public void OOitemSelected(OObject obj, String key) {

		switch (key) {
		case "user_id":
			this.obj.setUser_id(obj);
			editList.get(key).setText(obj.getName());
			break;

		case "section_id":
			this.obj.setSection_id(obj);
			String[] sep = obj.getName().split("/");
			editList.get(key).setText(sep[sep.length - 1]);
			break;

		case "country_id":
			this.obj.setCountry_id(obj);
			editList.get(key).setText(obj.getName());
			break;

		case "partner_id":
			this.obj.setPartner_id(obj);
			// The fetch runs in the background, so the contact fields are overwritten later, when
			// the partner data arrives.
			new FillFieldsPartner().execute(false);
			editList.get(key).setText(obj.getName());
			break;

		case "categ_ids":
			// The sentinel opens a name prompt. Its Ok button starts `NewCateg`, which redraws the
			// chips only after the server replies.
			if (obj.getId() == -1) {
				final EditText input = new EditText(getActivity());

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setView(input);
				builder.setTitle(getResources().getString(R.string.newCateg));
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new NewCateg().execute(input.getText() + "");
							}
						});

				builder.show();

			} else {
				// There is no duplicate check here, because `displayList` already left out the
				// categories that are selected.
				categories.add(obj);
				fillCategTv();
			}
			break;

		case "delCateg":
			// The item came from `categories` itself, so the same instance is found and removed.
			categories.remove(obj);
			fillCategTv();
			break;
		}

		return;
	}

	public LeadModelManager getSale() {
		return sale;
	}

	/**
	 * Refreshes `obj` from the form before handing it out.
	 */
	public Lead getObj() {
		updateData();
		return obj;
	}

	/**
	 * Writes the picked date into the `MyDate` stored under `key` and shows it in that key's
	 * field; both maps must contain the key.
	 */
	public void editDate(String title, final String key) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final DatePicker picker = new DatePicker(getActivity());
		picker.setCalendarViewShown(false);
		builder.setView(picker);

		builder.setTitle(title);
		builder.setPositiveButton(
				getResources().getString(R.string.action_agree),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dates.get(key).setDay(picker.getDayOfMonth());
						// `DatePicker` months start at zero, so March comes back as 2 and is
						// stored as 3.
						dates.get(key).setMonth(picker.getMonth() + 1);
						dates.get(key).setYear(picker.getYear());
						editList.get(key).setText(
								dates.get(key).getDate(
										dates.get(key).toString()));
					}

				});

		builder.show();
	}

	/**
	 * Draws each selected category's name as a `TextView`, turns it into a bitmap and puts it over
	 * the name as an `ImageSpan`. The unspanned trailing space separates the chips.
	 */
	public void fillCategTv() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ArrayList<Integer> newArray = new ArrayList<Integer>();
		boolean noCategory = true;
		for (OObject categ : categories) {
			newArray.add(categ.getId());

			String text = categ.toString();
			TextViewSolid normaltxt = new TextViewSolid(getActivity());
			TextView str = normaltxt.createTextView(text);
			BitmapDrawable imag = (BitmapDrawable) TextViewSolid.convertViewToDrawable(str);
			imag.setBounds(0, 0, imag.getIntrinsicWidth(),
					imag.getIntrinsicHeight());

			builder.append(categ.toString() + " ");
			// The span covers the name just appended, without its trailing space. For "Hot" on an
			// empty builder, the text "Hot " has length 4 and the span runs from 0 to 3.
			builder.setSpan(new ImageSpan(imag), builder.length()
					- (categ.toString().length() + 1), builder.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			noCategory = false;
		}

		editList.get(sale.CATEG_IDS).setText(builder);
		if (noCategory == true)
			editList.get(sale.CATEG_IDS).setText("");

		// Replaces the lead's category ids with the displayed ones, in display order, so `obj`
		// matches the chips after every add or remove.
		obj.setCateg_ids(newArray);
	}
	
}
