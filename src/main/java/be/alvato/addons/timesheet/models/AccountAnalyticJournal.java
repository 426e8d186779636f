/*
 * Declares a model for the server model account.analytic.journal that holds one varchar column
 * labelled Journal Name, and is built for a given context and user.
 */
package be.alvato.addons.timesheet.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class AccountAnalyticJournal extends OModel {
    public static final String TAG = "AccountAnalyticJournal";

    OColumn name = new OColumn("Journal Name", OVarchar.class);

    public AccountAnalyticJournal(Context context, OUser user) {
        super(context, "account.analytic.journal", user);
    }
}
