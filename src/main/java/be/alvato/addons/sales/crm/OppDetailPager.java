/*
 * Pager for an existing opportunity, built on the lead pager: it swaps in opportunity stages and
 * fields, puts the opportunity page first, and merges that page's values into the edited record.
 * The conversion menu item opens a dialog prefilled with the lead's partner. Tapping the customer
 * field fetches partners in the background and shows their reformatted names in a filterable list,
 * where a pick updates NewCustom. Confirming while a partner is set loads the quotation screen
 * with that partner's id and name. NewCustom and ediCustom are shared by the dialog, the list
 * callback and the quotation step, so the dialog must exist before a pick.
 */
package be.alvato.addons.sales.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.quotations.QuotationCreate;
import be.beldelix.StringHelper;
import be.beldelix.commons.AsyncResponse;
import be.beldelix.commons.FetchOObjects;
import be.beldelix.commons.OObject;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OppDetailPager extends LeadDetailPager {


    /**
     * Partner that the quotation will be created for; it is filled from the lead when the dialog
     * opens or from the partner list.
     */
    protected OObject NewCustom;
    /**
     * Shared by both dialog buttons: cancel only shows a toast, and agree creates the quotation
     * only when a partner has been chosen.
     */
    protected DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE)
                Toast.makeText(getActivity(), getResources().getString(R.string.OppNoTransf), Toast.LENGTH_SHORT).show();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (NewCustom != null) {
                    isWin = won.isChecked();
                    createQuotation();

                }
            }
        }
    };
    protected boolean isWin;
    protected OppDetailFragment fragm0;
    protected CheckBox won;
    protected MaterialEditText ediCustom;

    /**
     * Super runs first, so the stage list and field manager it set up are replaced afterwards with
     * the opportunity versions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listStage = SalesBase.getListStatOpp();
        sale = new LeadModelManager("opportunity", rootView);
        return rootView;
    }

    /**
     * The order of this list sets the page order; each page receives the current editMode before
     * it is created.
     */
    @Override
    protected List<Fragment> getFragments() {
        fragm0 = OppDetailFragment.newInstance(objLead);
        fragm0.setEditMode(editMode);
        fragm1 = LeadDetail1.newInstance(objLead);
        fragm1.setEditMode(editMode);
        fragm2 = LeadDetail2.newInstance(objLead);
        fragm2.setEditMode(editMode);
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(fragm0);
        fList.add(fragm1);
        fList.add(fragm2);
        return fList;
    }

    @Override
    public void EditTextable(Boolean b) {
        super.EditTextable(b);
        // The first page gets the opposite flag to the one passed in, and the convert button is
        // shown only when the flag is true.
        fragm0.setEditable(!b);
        btToOpp.setVisible(b);
    }

    @Override
    protected void CollectObjFragm() {
        // The parent copies the other pages first; this step then adds the values from the
        // opportunity page.
        super.CollectObjFragm();
        Lead temp0 = fragm0.getObj();
        objLeadEdition.setPlanned_revenue(temp0.getPlanned_revenue());
        objLeadEdition.setProbability(temp0.getProbability());
        objLeadEdition.setTitle_action(temp0.getTitle_action());
        // A date equal to "0-0-0" is skipped, so the edited record keeps its existing date.
        if (!temp0.getDate_action().equals("0-0-0")) {
            objLeadEdition.setDate_action(temp0.getDate_action());
        }
        if (!temp0.getDate_deadline().equals("0-0-0")) {
            objLeadEdition.setDate_deadline(temp0.getDate_deadline());
        }
    }

    @Override
    public void changMenu() {
        btToOpp.setIcon(getResources().getDrawable(R.drawable.ic_action_quotation));
        // change color
        Drawable icon = btToOpp.getIcon();
        // mutate() gives this icon its own state, so the tint does not change other users of the
        // same drawable.
        icon.mutate().setColorFilter(getResources().getColor(R.color.white_T80), PorterDuff.Mode.SRC_IN);
        btToOpp.setIcon(icon);
        // The convert button shows only when SalesBase reports the sale module as installed.
        btToOpp.setVisible(SalesBase.isSaleInstalled());
    }

    //set listener
    @Override
    public void setListener() {
        //set listener
        btValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing opportunity is only ever edited here; validation failure leaves both
                // the record and the edit state unchanged.
                if (checkRequirements()) {
                    if (editMode) {
                        new LeadEdit().execute();
                    }
                    EditTextable(editMode);
                }
            }
        });
        //set listener
        edState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayList();
            }
        });
    }

    @Override
    protected void updateItemSelected(MenuItem item) {
        // Only the convert menu item is handled; the dialog is rebuilt on each tap, so ediCustom
        // and won always point to the latest dialog's views.
        if (item.getItemId() == R.id.menuToOpp) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.label_convert_to_quotation));
            builder.setPositiveButton(getResources().getString(R.string.action_agree), listener);
            builder.setNegativeButton(getResources().getString(R.string.action_cancel), listener);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.sale_convert_to_quot, null);
            builder.setView(view);
            ediCustom = (MaterialEditText) view.findViewById(R.id.edCustomer);

            String temp = "";
            // A lead without a partner leaves the field empty and keeps any earlier NewCustom.
            if (objLead != null && objLead.getPartner_id() != null) {
                temp = objLead.getPartner_id().getName();
                NewCustom = objLead.getPartner_id();
            }

            if (!temp.isEmpty()) {
                ediCustom.setText(temp);
            }

            ediCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject name = new JSONObject();
                        name.put("name", "");
                        // The search sends an empty name with an ilike operator, together with the
                        // user context, and the result fills the partner list.
                        name.put("args", new JSONArray("[[\"id\", \"not in\", []]])"));
                        name.put("operator", "ilike");
                        JSONObject newContext = new JSONObject();
                        newContext.put("lang", connection.getmUserContext().getString("lang"));
                        name.put("context", connection.getmUserContext());
                        String model = "res.partner";
                        callManyToOne(model, name, sale.PARTNER_ID);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
            won = (CheckBox) view.findViewById(R.id.markWon);
            // The won box is hidden, so isWin is read from a checkbox the user cannot change.
            won.setVisibility(View.GONE);
            builder.create().show();
        }
    }

    @Override
    public void fillStateTv(String state0) {
        fillStateTv(state0, SalesBase.getListStatOpp(), SalesBase.getCancelStatOpp());
        // Marks the opportunity as lost when its state is the cancel stage.
        if (state0.equals(SalesBase.getCancelStatOpp())) lostStatus = true;
    }

    public void callManyToOne(String model, JSONObject kwargs, String widget) {
        final String modelName = model;
        // The title is the part after the first dot, capitalised: "res.partner" gives "Partner".
        final String title = StringHelper.capitalizeString(model.split("\\.")[1]);
        final String field = widget;
        connection = SalesBase.getmOdoo();
        AsyncResponse callbackNotify = new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                // Runs when the fetch finishes; an empty result shows a toast and no list.
                ArrayList<OObject> res = ((ArrayList<OObject>) result);
                if (res.isEmpty()) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_LONG).show();
                } else
                    displayList(res, title, field);
            }
        };
        FetchOObjects nameList = new FetchOObjects(connection, kwargs, callbackNotify);
        //call the thread
        nameList.execute(modelName);
    }

    public void displayList(ArrayList<OObject> oobjects, String title, String field) {
        ArrayList<OObject> okList = oobjects;
        // Partner entries are renamed from their string form: "Acme, John" splits into two parts
        // and becomes "John (Acme)", while any other split keeps only the last part.
        if (field.equals(sale.PARTNER_ID)) {
            title = getResources().getString(R.string.listPartnerTitle);
            okList = new ArrayList<OObject>();
            String[] tempSplit;
            for (int i = 0; i < oobjects.size(); i++) {
                tempSplit = (oobjects.get(i).toString()).split(", ");
                OObject alteredOobject = new OObject();
                // Only the id and the new name are copied into each new entry.
                alteredOobject.setId(oobjects.get(i).getId());
                if (tempSplit.length == 2) {
                    String okName = tempSplit[1] + " (" + tempSplit[0] + ")";
                    alteredOobject.setName(okName);

                } else {
                    String okName = tempSplit[tempSplit.length - 1];
                    alteredOobject.setName(okName);
                }
                okList.add(alteredOobject);
            }
        }
        final ArrayAdapter<OObject> finalFilterAdapter = new ArrayAdapter<OObject>(getActivity(), R.layout.drop_down_list_1_item, okList);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.alertdialog_listview);
        dialog.setTitle(title);
        ListView fillterList = (ListView) dialog.findViewById(R.id.filterList);
        fillterList.setAdapter(finalFilterAdapter);
        fillterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OObject listSelectedData = finalFilterAdapter.getItem(position);
                // The raw field key is passed on, so the pick reaches OOitemSelected before the
                // dialog closes.
                OOitemSelected(listSelectedData, field);
                dialog.dismiss();
            }
        });
        AutoCompleteTextView filterText = (AutoCompleteTextView) dialog.findViewById(R.id.edFilter);
        filterText.setHint(title);
        filterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering uses the adapter's built-in filter on each item's string form.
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
        // Checks the list before any renaming; an empty list shows a toast and no dialog.
        if (oobjects.size() >= 1)
            dialog.show();
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.emptyList), Toast.LENGTH_SHORT).show();
        }
    }

    public void OOitemSelected(OObject item, String field) {
        switch (field) {
            case "partner_id":
                // Matches only the literal key "partner_id"; after updating the field text it
                // falls into default, which just breaks.
                NewCustom = item;
                ediCustom.setText(item.getName());
            default:
                break;
        }
    }

    public void createQuotation() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject context = SalesBase.getmOdoo().getmUserContext();
                    // Re-checks NewCustom because it is only read when the task runs.
                    if (NewCustom != null) {
                        Intent intent = new Intent();
                        // QuotationCreate receives the partner only through these two extras.
                        intent.putExtra("idCustomer", NewCustom.getId());
                        intent.putExtra("nameCustomer", NewCustom.getName());
                        QuotationCreate f = new QuotationCreate();
                        ((OdooActivity) getActivity()).loadFragment(f, false, intent.getExtras());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.noPartner), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // Any exception here is printed and swallowed.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

            }
        }.execute();
    }
}
