/*
 * Binds the Odoo model "crm.lead" to a context and user through OModel.
 */
package be.alvato.addons.sales.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class CrmLead extends  OModel {

    public CrmLead(Context context, OUser account) {
        super(context, "crm.lead", account);
    }
}
