/*
 * Reuses the lead detail pager as a form for a new lead. It forces an unsaved, editable state
 * before the parent builds the view, labels the action bar, and hides the btToOpp menu item.
 */
package be.alvato.addons.sales.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alvato.R;

public class LeadCreate extends LeadDetailPager {

    public LeadCreate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Both values are set before super.onCreateView, so they are already in place while the
        // parent builds the view. An id of -1 is one of the two values that the validate click
        // treats as not yet created.
        idOERP = -1;
        editMode = true;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setSubtitle(getString(R.string.leadcreate));
        return view;
    }

    @Override
    public void setListener() {
        btValidate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens unless checkRequirements passes. An idOERP of -1 or 0 runs the
                // create task; any other id runs LeadEdit, but only while editMode is true.
                if (checkRequirements()) {
                    if (idOERP == -1 || idOERP == 0)
                        new LeadCreate().execute();
                    else {
                        if (editMode == true)
                            new LeadEdit().execute();
                    }
                    EditTextable(editMode);
                }

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void changMenu() {
        // Hide the menu for Create new Lead
        btToOpp.setVisible(false);

    }

}
