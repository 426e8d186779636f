/*
 * First page of the opportunity pager. It shows and edits the planned revenue, probability, next
 * action title and date, and deadline of one lead passed in its arguments. onCreateView inflates
 * the layout, gets the fields from LeadModelManager keyed by field name, fills them from the lead
 * or leaves them blank, and makes the two date fields open a picker. updateData writes the fields
 * back onto the same lead object, taking the dates from the dates map rather than from the field
 * text.
 */
package be.alvato.addons.sales.crm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import be.alvato.R;
import be.alvato.addons.sales.MyDate;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class OppDetailFragment extends CreateDetailAbstract {

    public OppDetailFragment() {
    }

    /**
     * This is the only shown way to pass the lead; a null lead is allowed and makes onCreateView
     * start from a new, empty one.
     */
    public static final OppDetailFragment newInstance(Lead obj) {
        OppDetailFragment f = new OppDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("lead", obj);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_detail_part3, container, false);
        setHasOptionsMenu(true);
        sale = new LeadModelManager("opportunity", view);
        editList = sale.initEditText0();
        dates = new HashMap<String, MyDate>();
        // editMode has to be set through setEditMode before the view is created, as the pager does
        // when it builds its pages.
        setEditable(editMode);
        obj = getArguments().getParcelable("lead");

        // With no lead, a blank one is made and the revenue field is cleared; the date code after
        // this branch runs in both cases, so these default dates are replaced by ones built from
        // the blank lead.
        if (obj == null) {
            obj = new Lead();
            editList.get(sale.PLANNED_REVENUE).setText("");
            dates.put(sale.DATE_ACTION, new MyDate());
            dates.put(sale.DATE_DEADLINE, new MyDate());
        } else {
            editList.get(sale.PLANNED_REVENUE).setText(obj.getPlanned_revenue() + "");
            editList.get(sale.PROBABILITY).setText(obj.getProbability() + "");
        }
        editList.get(sale.DATE_ACTION).setText("" + new MyDate().getDate(obj.getDate_action()));
        // The map holds the date objects that the picker edits; the text field only displays them.
        dates.put(sale.DATE_ACTION, new MyDate(obj.getDate_action() + ""));
        editList.get(sale.TITLE_ACTION).setText(obj.getTitle_action() + "");
        editList.get(sale.DATE_DEADLINE).setText("" + new MyDate().getDate(obj.getDate_deadline()));
        dates.put(sale.DATE_DEADLINE, new MyDate(obj.getDate_deadline() + ""));
        setListener();
        return view;
    }

    /**
     * Each date field passes its own map key to editDate, so the picked value lands in the
     * matching map entry.
     */
    public void setListener() {
        // listener touch
        editList.get(sale.DATE_ACTION).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDate(getResources().getString(R.string.DateNextAction), sale.DATE_ACTION);
            }
        });

        editList.get(sale.DATE_DEADLINE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editDate(getResources().getString(R.string.DateDeadline), sale.DATE_DEADLINE);
            }
        });
    }

    /**
     * Affects every field in editList; read-only fields are disabled and drawn in the secondary
     * text colour.
     */
    public void setEditable(Boolean b) {
        for (Map.Entry<String, EditText> entry : editList.entrySet()) {
            EditText entryVal = entry.getValue();
            entryVal.setEnabled(b);
            if (b) {
                entryVal.setTextColor(getResources().getColor(R.color.primary_text));
            } else {
                entryVal.setTextColor(getResources().getColor(R.color.secondary_text));
            }
        }
    }

    @Override
    protected void updateData() {
        // -1 and NaN mean no valid input, and revenue is stored only when above -1: "12,5" becomes
        // 12.5 and is saved, "-3" gets the minimum error, and "abc" becomes NaN and gets the
        // provide-value error.
        Float pRev = -1f;
        int proba = -1;
        if (obj == null) obj = new Lead();
        String f = editList.get(sale.PLANNED_REVENUE).getText() + "";
        String p = editList.get(sale.PROBABILITY).getText() + "";


        if (!f.isEmpty()) {
            try {
                pRev = Float.parseFloat(f.replace(',', '.'));
            } catch (NumberFormatException e) {
                pRev = Float.NaN;
            }
            if (pRev > -1) {
                obj.setPlanned_revenue(pRev);
            } else {
                editList.get(sale.PLANNED_REVENUE).setError(getResources().getString(
                        Float.isNaN(pRev) ? R.string.error_provide_value : R.string.revenueMin));
            }
        }
        if (!p.isEmpty()) {

            proba = Integer.parseInt((p + ""));
            // The accepted range is 0 to 100: 150 gets the max error and -5 the min error, and in
            // both cases the lead keeps its previous probability.
            if (proba > -1 && proba < 101) {
                obj.setProbability(proba);
            } else if (proba > 100) {
                editList.get(sale.PROBABILITY).setError(getResources().getString(R.string.ProbaMax));
            } else {
                editList.get(sale.PROBABILITY).setError(getResources().getString(R.string.ProbaMin));
            }
        }
        // Dates are stored from the string form of the map entries, so picker edits are saved
        // without parsing the displayed text.
        obj.setDate_action(dates.get(sale.DATE_ACTION) + "");
        obj.setTitle_action(editList.get(sale.TITLE_ACTION).getText() + "");
        obj.setDate_deadline(dates.get(sale.DATE_DEADLINE) + "");
    }
}
