/*
 * Maps the server model account.analytic.account into the OModel layer with a single varchar
 * column labelled Name, bound to the context and user passed to the constructor.
 */
package be.alvato.addons.timesheet.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class AccountAnalyticAccount extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public AccountAnalyticAccount(Context context, OUser user) {
        super(context, "account.analytic.account", user);
    }
}
