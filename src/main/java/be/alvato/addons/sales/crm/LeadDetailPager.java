/*
 * Shows and edits one CRM lead inside a two-page pager, and converts it to an opportunity.
 * onCreateView wires the header views. It then either loads the record from the server by the
 * idOERP argument and fills the header, or hides the stage field and builds an empty pager. In
 * both cases it also starts a lookup for a business-card image. The two page fragments from
 * getFragments feed CollectObjFragm, which combines them with the header fields and the stage
 * picked in displayList into the LeadEdition that the validate button saves. The shared flags
 * editMode and lostStatus decide how the fields are enabled and whether the convert menu item
 * shows.
 */
package be.alvato.addons.sales.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.addons.sales.DetailPagerFragment;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.StatusFiltre;
import be.melmenix.pagerList.MyViewPager;
import be.branovex.base.addons.ir.feature.OFileManager;
import be.branovex.core.orm.OValues;
import be.branovex.core.rpc.exceptions.OdooSessionExpiredException;
import be.branovex.core.support.OdooCompatActivity;
import be.beldelix.Base64Helper;
import be.beldelix.GsonHelper;
import be.beldelix.commons.AsyncResponse;

import com.gc.materialdesign.views.ButtonFloat;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes inherited state (idOERP, objLead, stage, editMode, lostStatus, connection, the
 * header views and the pager) that the methods below share.
 */
public class LeadDetailPager extends DetailPagerFragment {

	/**
	 * Built in onCreateView around the inflated view; its MODEL string is passed to the detail
	 * loader as the model name.
	 */
	protected LeadModelManager sale;
	/**
	 * Stage choices for the picker dialog; onCreateView replaces this empty list with the lead
	 * stages from SalesBase before any dialog can open.
	 */
	ArrayList<StatusFiltre> listStage = new ArrayList<StatusFiltre>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listStage = SalesBase.getListStatLead();
		View view = inflater.inflate(R.layout.sale_details, container, false);
		setHasOptionsMenu(true);
		connection = SalesBase.getmOdoo();
		
		// Type "lead" makes the manager's domain select lead records, and the view lets it find
		// the page EditTexts.
		sale = new LeadModelManager("lead", view);
		sale.setModel("crm.lead");

		// Get EditText
		edname = (EditText) view.findViewById(R.id.edObjet);

		dateCreat = (TextView) view.findViewById(R.id.tvDateCreat);

		btValidate = (ButtonFloat) view.findViewById(R.id.btValEdit);
		edState = (EditText) view.findViewById(R.id.edState);
		edDescription = (EditText) view.findViewById(R.id.edNote);

		// Find View by Id
		mViewPager = (MyViewPager) view.findViewById(R.id.pagerLead);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

		Bundle bundle = getArguments();
		if (bundle != null) {

			// Bundle.getInt returns 0 when the key is absent, so a bundle without idOERP loads
			// record 0.
			idOERP = bundle.getInt("idOERP");
			// A record counts as lost when the caller's status equals the cancel stage name of
			// either leads or opportunities; that later hides the convert menu item.
			String status = bundle.getString("status");
			if (status != null) {
				if (status.equals(SalesBase.getCancelStatLead())) {
					lostStatus = true;
				}
				if (status.equals(SalesBase.getCancelStatOpp())) {
					lostStatus = true;
				}
			}
			// Loads the record asynchronously; the callback parses the JSON into objLead with
			// Gson, fills the header, and sets the stage text only when stage_id is present.
			new Information_detail(new AsyncResponse() {
				@Override
				public void processFinish(Object output) {
					JSONObject jObj = ((JSONObject) output);
					objLead = GsonHelper.mBuilder().fromJson(jObj.toString(), Lead.class);
					dateCreat.setText(objLead.getCreate_date());
					edname.setText(objLead.getName());
					edDescription.setText(objLead.getDescription());
					if (objLead.getStage_id() != null) {
						fillStateTv(objLead.getStage_id() + "");
					}
				}
			}).execute(new String[]{idOERP + "", sale.MODEL});

		} else {
			// With no arguments there is no record to show, so the stage field is hidden and the
			// pager is built at once from whatever objLead currently holds.
			edState.setVisibility(View.GONE);
			initPager();
		}
		// When press the button validate
		setListener();

		connection = SalesBase.getmOdoo();
		// The file manager needs the hosting activity as an OdooCompatActivity; a card tap asks it
		// for a camera capture to crop, and the result comes back through onActivityResult.
		mFileManager = new OFileManager((OdooCompatActivity) this.getActivity());
		ivButtonCard = (ImageView) view.findViewById(R.id.ivCard);
		ivButtonCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFileManager.requestForFile(OFileManager.RequestType.CAPTURE_FOR_CROP);
			}
		});

		// Runs in both branches to find a stored card image for idOERP; objEnabled then gets the
		// same argument EditTextable would pass for the current mode.
		new CallCV().execute();
		objEnabled(!editMode);
		return view;
	}

	/**
	 * Get the image attachment for the card visite
	 */
	private OFileManager mFileManager;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored silently, while a null result from a successful
		// one shows a toast. Only image files are used: the file is kept as Base64 in mAttachment,
		// and the card view loses its tint, is stretched to full width at the card height and
		// shows the picked file. Other file types change nothing.
		if (resultCode == Activity.RESULT_OK) {
			OValues values = mFileManager.handleResult(requestCode, resultCode, data);
			if (values != null) {
				if (values.toDataRow().getString("file_type").contains("image")) {
					mAttachment = Base64Helper.fileUriToBase64(Uri.parse(values.toDataRow().getString("file_uri")), getActivity().getContentResolver());
					ivButtonCard.setColorFilter(null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.visitor_card_height));
					lp.setMargins(0, 0, 0, 0);
					ivButtonCard.setLayoutParams(lp);
					ivButtonCard.setScaleType(ImageView.ScaleType.FIT_XY);
					ivButtonCard.setImageURI(Uri.parse(values.toDataRow().getString("file_uri")));
				}
			} else {
				Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	
	
	/**
	 * Permit to used the fragment
	 */
	protected LeadDetail1 fragm1;
	protected LeadDetail2 fragm2;

	@Override
	protected List<Fragment> getFragments() {

		// Both pages start from the same objLead and the current editMode. The references are kept
		// because CollectObjFragm and EditTextable call into them, and list order sets page order.
		fragm1 = LeadDetail1.newInstance(objLead);
		fragm1.setEditMode(editMode);
		fragm2 = LeadDetail2.newInstance(objLead);
		fragm2.setEditMode(editMode);

		List<Fragment> fList = new ArrayList<Fragment>();
		fList.add(fragm1);
		fList.add(fragm2);

		return fList;
	}

	/**
	 * Catch All the Information of the Fragment, add the obj on objLeadEdition
	 * for make the edition
	 */
	@Override
	protected void CollectObjFragm() {

		// A fresh LeadEdition on each call, so nothing from an earlier collection carries over.
		objLeadEdition = new LeadEdition();

		// Take Information of the Activity
		objLeadEdition.setName(edname.getText() + "");

		// Take Information of the Fragment1
		Lead fragObj1 = fragm1.getObj();

		// Categories go out as one Odoo many2many command 6, which replaces the whole set; ids 3
		// and 5 become [[6,false,[3,5]]]. A null list leaves categories out of the edition.
		if (fragObj1.getCateg_ids() != null) {
			JSONArray jIds = new JSONArray(fragObj1.getCateg_ids());

			JSONArray subListIds = new JSONArray();
			subListIds.put(6);
			subListIds.put(false);
			subListIds.put(jIds);

			JSONArray listIds = new JSONArray();
			listIds.put(subListIds);

			objLeadEdition.setCateg_ids(listIds);
		}

		// Priority is sent as text, so a priority of 2 becomes "2".
		objLeadEdition.setPriority("" + fragObj1.getPrior());

		if (fragObj1.getUser_id() != null) {
			objLeadEdition.setUser_id(fragObj1.getUser_id().getId());
		}

		// stage is set only after a pick in the stage dialog. Its id must then parse as an int, or
		// parseInt throws. lostStatus is recomputed from the stage name and cleared first, so
		// choosing a normal stage brings the convert item back.
		if (stage != null) {
			objLeadEdition.setStage_id(Integer.parseInt(stage.getId()));
			lostStatus = false;
			if (stage.getName().equals(SalesBase.getCancelStatLead())) {
				lostStatus = true;
			}
			if (stage.getName().equals(SalesBase.getCancelStatOpp())) {
				lostStatus = true;
			}
		}
		
		objLeadEdition.setPartner_name(fragObj1.getPartner_name());
		if (fragObj1.getSection_id() != null) {
			objLeadEdition.setSection_id(fragObj1.getSection_id().getId());
		}
		objLeadEdition.setContact_name(fragObj1.getContact_name());
		objLeadEdition.setFunction(fragObj1.getFunction());

		// Take Information of the Fragment2
		Lead fragObj2 = fragm2.getObj();
		// Many2one values are sent as bare ids, and each one is skipped when null.
		if (fragObj2.getPartner_id() != null) {
			objLeadEdition.setPartner_id(fragObj2.getPartner_id().getId());
		}

		objLeadEdition.setPhone(fragObj2.getPhone());
		objLeadEdition.setMobile(fragObj2.getMobile());
		objLeadEdition.setFax(fragObj2.getFax());
		objLeadEdition.setEmail_from(fragObj2.getEmail_from());

		objLeadEdition.setStreet(fragObj2.getStreet());
		objLeadEdition.setZip(fragObj2.getZip());
		objLeadEdition.setCity(fragObj2.getCity());
		if (fragObj2.getCountry_id() != null) {
			objLeadEdition.setCountry_id(fragObj2.getCountry_id().getId());
		}

		// Take the note of the Activity
		objLeadEdition.setDescription(edDescription.getText() + "");
	}

	/**
	 * When press the button validate execute the leadEdit if in edition Mode
	 */
	public void setListener() {

		// A valid tap in edit mode saves through LeadEdit before the mode flips, while in view
		// mode it only switches into edit mode. If checkRequirements fails, the mode stays as it
		// is.
		btValidate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkRequirements()) {
					if (editMode) {
						new LeadEdit().execute();
					}
					EditTextable(editMode);
				}
			}
		});

		// Tapping the stage field opens the filterable stage picker.
		edState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				displayList();
			}
		});
	}

	/**
	 * reload the fragments on editable if the buttonValidate is clic
	 */
	public void EditTextable(Boolean editable) {

		// switch in edition mode and vice-vers
		editMode = !editable;

		// Called with the current editMode, so it toggles. With editMode true, editMode becomes
		// false, btToOpp shows and both pages get setEditable(false). btToOpp is assigned in
		// onCreateOptionsMenu, which must have run first.
		objEnabled(editable);
		btToOpp.setVisible(editable);
		
		// A lost record never shows the convert item, whatever the mode.
		if (lostStatus) {
			btToOpp.setVisible(false);
		}

		fragm1.setEditable(!editable);
		fragm2.setEditable(!editable);
	}


	/**
	 * Create the menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from the activity or an earlier inflate from piling up before
		// this fragment's menu is inflated.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_sales_lead2opp, menu);

		// Get Item Button
		btToOpp = menu.findItem(R.id.menuToOpp);

		Drawable drawable = btToOpp.getIcon();
		// mutate gives this item its own drawable, so the white tint does not also change the same
		// icon where it is shared.
		drawable = drawable.mutate();
		drawable.setColorFilter(
				getResources().getColor(R.color.white_T80),
				PorterDuff.Mode.SRC_IN
		);
		btToOpp.setIcon(drawable);

		if (lostStatus) {
			btToOpp.setVisible(false);
		}

		// Returning true marks the click as handled.
		btToOpp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				updateItemSelected(item);
				return true;
			}
		});
		
		changMenu();
	}

	/**
	 * When is selected the convert2opp, ask for confirmation
	 */
	protected void updateItemSelected(MenuItem item) {
		// Only the convert item opens the confirmation dialog. Both buttons share listener, which
		// tells them apart by the button id.
		switch (item.getItemId()) {
		case R.id.menuToOpp:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

			alertDialog.setTitle(getResources().getString(R.string.toOpp));

			alertDialog.setPositiveButton(getResources().getString(R.string.action_agree), listener);

			alertDialog.setNegativeButton(getResources().getString(R.string.action_cancel), listener);

			alertDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * The Listener accepted or not the covert2opportunity call a asynchTask
	 */
	protected DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE: a refusal only
			// shows a toast, and acceptance starts the conversion.
			if (which == -2) {
				Toast.makeText(getActivity(), getResources().getString(R.string.leadNoTransf), Toast.LENGTH_SHORT).show();
			}
			if (which == -1) {
				new CallLead2Opportunity().execute();
			}
		}
	};

	/**
	 * Manage Convert Lead to Opp Request
	 */
	public class CallLead2Opportunity extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Makes two server calls in order. The first creates a
				// crm.lead2opportunity.partner wizard with action nothing and an empty opportunity
				// list, and the second calls action_apply on the new wizard id. Both calls carry a
				// context naming this lead, so lead 42 gives active_id 42 and active_ids [42].
				connection = SalesBase.getmOdoo();
				JSONObject jObj = new JSONObject();
				jObj.put("name", "convert");
				jObj.put("opportunity_ids", new JSONArray("[[6, false, []]])"));
				jObj.put("action", "nothing");
				JSONObject context = new JSONObject();
				// The user context object from the connection is filled in place with the lead
				// keys and then used for both calls.
				JSONObject cont = connection.getmUserContext();

				cont.put("active_id", idOERP);
				cont.put("active_ids", new JSONArray("[" + idOERP + "]"));
				cont.put("active_model", "crm.lead");
				cont.put("default_type", "lead");
				cont.put("needaction_menu_ref", "crm.menu_crm_opportunities");
				cont.put("search_disable_custom_filters", true);
				cont.put("stage_type", "lead");

				context.put("context", cont);

				JSONObject analyze1 = connection.call_kw("crm.lead2opportunity.partner", "create", new JSONArray("[" + jObj.toString() + "]"), context);
				// The create call returns the new wizard id under result. It is sent back as a
				// one-element id list followed by the context.
				int contactId = analyze1.getInt("result");

				connection.call_kw("crm.lead2opportunity.partner", "action_apply", new JSONArray("[[" + contactId + "]," + cont.toString() + "]"));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// On success the same record id is handed to an OppDetailPager that replaces this
			// screen; on failure only a toast appears.
			if (result) {
				Toast.makeText(getActivity(), getResources().getString(R.string.leadTransf), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("idOERP", idOERP);

				Fragment fragment;
				fragment = new OppDetailPager();
				((OdooActivity) getActivity()).loadFragment(fragment, false, intent.getExtras());
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.leadNoTransf), Toast.LENGTH_SHORT).show();
			}

		}

	}
	
	/**
	 * Finds the business-card image among the lead's attachments and shows it on the card button.
	 */
	public class CallCV extends AsyncTask<Void, Void, Void> {

		/**
		 * Base64 data of the chosen attachment. It stays null when nothing matches or the search
		 * fails, which leaves the card view unchanged.
		 */
		String carteVisite;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject args = new JSONObject();
			connection = SalesBase.getmOdoo();
			try {
				// The domain keeps attachments whose res_id is idOERP and res_model is crm.lead.
				// Repeated accumulate calls gather the four field names into one fields array.
				args.accumulate("domain", new JSONArray("[[\"res_id\",\"=\"," + idOERP + "],[\"res_model\",\"=\",\"crm.lead\"]]"));
				JSONObject jFields = new JSONObject();
				jFields.accumulate("fields", "index_content");
				jFields.accumulate("fields", "datas");
				jFields.accumulate("fields", "id");
				jFields.accumulate("fields", "description");

				JSONObject response = connection.search_read("ir.attachment", jFields, args);
				int rec = response.getInt("length");

				// The first match wins and its id goes to idLink. A match is a record whose
				// index_content is exactly "image", or, when index_content is null, one whose
				// description contains "imageCV".
				for (int i = 0; i < rec; i++) {
					JSONObject capsVisite = response.getJSONArray("records").getJSONObject(i);
					if(!capsVisite.isNull("index_content")){
						if (capsVisite.getString("index_content").equals("image")) {
							carteVisite = capsVisite.getString("datas");
							idLink = capsVisite.getInt("id");
							break;
						}
					}else if(capsVisite.getString("description").contains("imageCV")){
						carteVisite = capsVisite.getString("datas");
						idLink = capsVisite.getInt("id");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OdooSessionExpiredException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Fragment.getResources throws IllegalStateException once the fragment is detached;
			// catching it means a late result does nothing.
			try {
				if (carteVisite != null) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.visitor_card_height));

					lp.setMargins(0, 0, 0, 0);
					ivButtonCard.setLayoutParams(lp);
					ivButtonCard.setScaleType(ImageView.ScaleType.FIT_XY);
					ivButtonCard.setImageBitmap(Base64Helper.getBitmapImage(getActivity(), carteVisite));
				}
			} catch (java.lang.IllegalStateException e) {
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Show the stage list in a filterable dialog
	 */
	public void displayList( ){
		
		// The adapter filters listStage by each item's toString text.
		final ArrayAdapter<StatusFiltre> finalFilterAdapter = new ArrayAdapter<StatusFiltre>(getActivity(), R.layout.drop_down_list_1_item, listStage);
		
		final Dialog dialog = new Dialog(getActivity());

		// Include the list view layout
		dialog.setContentView(R.layout.alertdialog_listview);
		// Set dialog title
		dialog.setTitle(getResources().getString(R.string.state));
		
		
		
		final ListView listView = (ListView) dialog.findViewById(R.id.filterList);
		listView.setAdapter(finalFilterAdapter);
		// getItem reads from the adapter rather than from listStage, so after filtering the
		// position maps to the item actually shown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OOitemSelected(finalFilterAdapter.getItem(position));
				dialog.dismiss();
			}
		});

		final AutoCompleteTextView filterEdit = (AutoCompleteTextView) dialog.findViewById(R.id.edFilter);
		filterEdit.setHint(getResources().getString(R.string.state));
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters, so typing narrows the list.
				finalFilterAdapter.getFilter().filter(s.toString());
				finalFilterAdapter.notifyDataSetChanged();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// An empty stage list shows a toast instead of an empty dialog.
		if (listStage.size() >= 1) {
			dialog.show();
		} else {
			Toast.makeText(getActivity(), "" + getResources().getString(R.string.emptyList), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Do Something when one element of the list is selected
	 */
	public void OOitemSelected(StatusFiltre obj){
		// Kept for CollectObjFragm, which sends its id as the new stage at the next save.
		stage = obj;
		
		fillStateTv( obj.getName());
	}

	@Override
	public void fillStateTv( String idState ){
		
		// Hands display to the parent along with the lead stage list and the lead cancel name.
		// Here only the lead cancel name sets lostStatus, and nothing here clears it. onCreateView
		// passes the stage_id value as text, while the picker passes a stage name.
		fillStateTv( idState, SalesBase.getListStatLead(), SalesBase.getCancelStatLead());
		if(idState.equals(SalesBase.getCancelStatLead())){
			lostStatus = true;
		}
	}
	
	/**
	 * Left empty; the detail load is started from onCreateView.
	 */
	@Override
	public void callInformationDetail() {}

	/**
	 * Empty hook called at the end of onCreateOptionsMenu; subclasses can override it to adjust
	 * the menu.
	 */
	public void changMenu() {}
}
