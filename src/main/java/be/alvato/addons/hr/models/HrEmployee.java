/*
 * Binds the server model hr.employee for a given user through OModel, declaring a single text
 * column labelled Name.
 */
package be.alvato.addons.hr.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class HrEmployee extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public HrEmployee(Context context, OUser user) {
        super(context, "hr.employee", user);
    }
}
