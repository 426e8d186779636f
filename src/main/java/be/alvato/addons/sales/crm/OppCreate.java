/*
 * Screen for creating an opportunity: it reuses the opportunity pager but starts with no record id
 * and with editing on, and on validation either creates the record or edits it.
 */
package be.alvato.addons.sales.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OppCreate extends OppDetailPager {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the parent builds its view, so every page starts empty and editable.
        idOERP = -1;
        editMode = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setListener() {
        //set listener
        btValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRequirements()) {
                    // Both -1 and 0 mean no saved record, so the create task runs; otherwise the
                    // edit task runs only in edit mode.
                    if (idOERP == -1 || idOERP == 0) {
                        new OppCreate().execute();
                    } else {
                        if (editMode) {
                            new LeadEdit().execute();
                        }
                    }
                    EditTextable(editMode);
                }
            }
        });
    }

    @Override
    public void changMenu() {
        super.changMenu();
        // Overrides the visibility the parent set from the sale-module check.
        btToOpp.setVisible(false);
    }
}
