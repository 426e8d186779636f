/*
 * Shows and edits a lead's contact and address fields inside a fragment. newInstance packs the
 * lead into the fragment arguments, and onCreateView reads it back. onCreateView inflates the
 * layout, gets the edit fields from LeadModelManager and fills them from the lead. It then looks
 * up the contact rows and only after that applies the edit mode and wires the listeners, since
 * both of those use the rows. updateData copies the edited text back into the lead. In read-only
 * mode the phone, mobile, email and address rows start dial, mail or map intents built from the
 * current field text.
 */
package be.alvato.addons.sales.crm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import be.alvato.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadDetail2 extends CreateDetailAbstract {

	protected LinearLayout llPhone, llMobile, llFax, llEmail, llAddress;
	
	/**
	 * Stores the lead under the "lead" key, which onCreateView reads back; a null lead is allowed
	 * and becomes a new empty Lead there.
	 */
	public static final LeadDetail2 newInstance(Lead obj) {
		LeadDetail2 f = new LeadDetail2();
    	Bundle bdl = new Bundle();
    	bdl.putParcelable("lead", obj);
    	f.setArguments(bdl);
    	return f;
	}

	@Override
	public View onCreateView(LayoutInflater li, ViewGroup vg,
			Bundle savedInstanceState) {
		view = li.inflate(R.layout.sales_detail_part2, vg, false);

		sale = new LeadModelManager("lead", view);
		editList = sale.initEditText2();
		
		obj = getArguments().getParcelable("lead");
		if (obj == null){
			obj = new Lead();
			editList.get(sale.PARTNER_ID).setText("");
		}
		
		// Concatenating a null partner yields the text "null", so that case is turned into an
		// empty field; country gets the same treatment below.
		String strPartner = obj.getPartner_id() + "";
		if(strPartner.equals("null")) strPartner = "";
		editList.get(sale.PARTNER_ID).setText(strPartner + "");
		editList.get(sale.PHONE).setText(obj.getPhone() + "");
		editList.get(sale.MOBILE).setText(obj.getMobile() + "");
		editList.get(sale.FAX).setText(obj.getFax() + "");
		editList.get(sale.FAX).setVisibility(View.GONE);
		editList.get(sale.EMAIL_FROM).setText(obj.getEmail_from() + "");

		String street = obj.getStreet();
		String street2 = obj.getStreet2();
		
		// Street and street2 are shown joined by a space in one field, e.g. "Main St" and "Box 4"
		// give "Main St Box 4"; updateData writes that joined text back only through setStreet.
		if(!(street2.isEmpty())){
			street = street + " " +street2;
		}	
		editList.get(sale.STREET).setText(street + "");
		editList.get(sale.ZIP).setText(obj.getZip() + "");
		editList.get(sale.CITY).setText(obj.getCity() + "");

		String strCountry = obj.getCountry_id() + "";
		if(strCountry.equals("null")) strCountry = "";
		editList.get(sale.COUNTRY_ID).setText(strCountry + "");
		
		// These row lookups must come before setEditable and setListener, which both use the rows.
		llPhone = (LinearLayout) view.findViewById(R.id.llPhone);
		llMobile = (LinearLayout) view.findViewById(R.id.llMobile);
		llFax = (LinearLayout) view.findViewById(R.id.llFax);
		llEmail = (LinearLayout) view.findViewById(R.id.llMail);
		llAddress = (LinearLayout) view.findViewById(R.id.llAddress);
		
		View website = view.findViewById(R.id.llWebsite);
		website.setVisibility(View.GONE);

		setEditable(editMode);
		setListener();
		return view;
	}
	
	@Override
	protected void updateData(){
		if (obj == null){
			obj = new Lead();
		}
		obj.setPhone(editList.get(sale.PHONE).getText()+"");
		obj.setMobile(editList.get(sale.MOBILE).getText()+"");
		obj.setFax(editList.get(sale.FAX).getText()+"");
		obj.setEmail_from(editList.get(sale.EMAIL_FROM).getText()+"");
		obj.setStreet(editList.get(sale.STREET).getText()+"");
		obj.setZip(editList.get(sale.ZIP).getText()+"");
		obj.setCity(editList.get(sale.CITY).getText()+"");
	}
	
	/**
	 * Enables or disables every edit field and sets its colour, primary text when editable and
	 * secondary text when not.
	 */
	public void setEditable(Boolean bool){
		Set<Entry<String, EditText>> set = editList.entrySet();
		Iterator<Entry<String, EditText>> iterator = set.iterator();
		while(iterator.hasNext()) {
			
	         Map.Entry me = iterator.next();
	         EditText et = (EditText) me.getValue();
	         et.setEnabled(bool);
	         if (bool){
	        	 et.setTextColor(getResources().getColor(R.color.primary_text));
	         }else{
	        	 et.setTextColor(getResources().getColor(R.color.secondary_text));
	         }
	    }
		// The contact rows only react to clicks while the fields are read-only
		llAddress.setEnabled(!bool);
		llMobile.setEnabled(!bool);	
		llPhone.setEnabled(!bool);	
		llFax.setEnabled(!bool);
		llEmail.setEnabled(!bool);
	}
	
	public void setListener(){
		// The country field opens a many-to-one picker over res.country, passing an options string
		// with the user's language in the context and a limit of 0.
		editList.get(sale.COUNTRY_ID).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String options = "{context: {lang:\""
							+ connection.getmUserContext().getString("lang") + "\"}, limit: 0}";

					callManyToOne("res.country", "null", options, sale.COUNTRY_ID);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// The partner picker gets a domain object with an empty name, an "id not in []" argument,
		// the ilike operator and the full user context; a JSONException while building it only
		// prints a stack trace, so no picker opens.
		editList.get(sale.PARTNER_ID).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					JSONObject domain = new JSONObject();

					domain.put("name", "");
					JSONArray array = new JSONArray("[[\"id\", \"not in\", []]]"+"");
					domain.put("args",array);
					domain.put("operator","ilike");

					JSONObject context = new JSONObject();
					context.put("lang", connection.getmUserContext().getString("lang"));
					domain.put("context", connection.getmUserContext());

					callManyToOne("res.partner", domain,sale.PARTNER_ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		llPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number does nothing; otherwise the dialer gets a tel: URI, and a
				// missing dialer app shows a toast instead of throwing.
				if (editList.get(sale.PHONE).length() > 0){
					Uri number = Uri.parse("tel:" +editList.get(sale.PHONE).getText());
					Intent i = new Intent( Intent.ACTION_DIAL, number);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), R.string.error_app_missing, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		llMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editList.get(sale.MOBILE).length() > 0){
					Uri number = Uri.parse("tel:" +editList.get(sale.MOBILE).getText());
					Intent i = new Intent( Intent.ACTION_DIAL, number);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), R.string.error_app_missing, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		llEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty address does nothing; otherwise a mailto: URI is wrapped in a chooser
				// titled with the chooseMail string.
				if (editList.get(sale.EMAIL_FROM).length() > 0){
					String url = "mailto:"+editList.get(sale.EMAIL_FROM).getText();
					Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(Intent.createChooser(intent,getString(R.string.chooseMail)));
				}
			}
		});

		llAddress.setOnClickListener(mapListener);
	
	}
	
	private View.OnClickListener mapListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hasAddress()){
				// Example: street "Main St", zip "1000", city "Brussels" and country "Belgium"
				// give "geo:0,0?q=Main St+1000+Brussels+Belgium"; empty parts still leave their
				// plus signs in place.
				String addr = "geo:0,0?q=" 
						+ editList.get(sale.STREET).getText()+"+"
						+ editList.get(sale.ZIP).getText()+"+"
						+ editList.get(sale.CITY).getText()+"+"
						+ editList.get(sale.COUNTRY_ID).getText();
						
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(addr)));
				} catch (ActivityNotFoundException e) {
					Toast toast = Toast.makeText(getActivity(), R.string.error_app_missing, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	};
	
	/**
	 * Returns false only when street, city, zip and country are all empty, so any single filled
	 * field is enough for the map listener to launch.
	 */
	public boolean hasAddress(){
		if (editList.get(sale.STREET).getText().toString().isEmpty()
			&& editList.get(sale.CITY).getText().toString().isEmpty()
			&& editList.get(sale.ZIP).getText().toString().isEmpty()
			&& editList.get(sale.COUNTRY_ID).getText().toString().isEmpty()
				){ return false; } else { return true; }
	}
}
