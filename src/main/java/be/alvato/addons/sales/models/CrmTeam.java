/*
 * Binds the server model crm.team for a given user through OModel, declaring a single text column
 * labelled Name.
 */
package be.alvato.addons.sales.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class CrmTeam extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public CrmTeam(Context context, OUser user) {
        super(context, "crm.team", user);
    }
}
