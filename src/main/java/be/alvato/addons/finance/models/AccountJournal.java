/*
 * Declares the journal model with only a name column. AccountBankStatement and AccountInvoice
 * point at it through their journal_id links.
 */
package be.alvato.addons.finance.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class AccountJournal extends OModel {
    public static final String TAG = "AccountJournal";

    OColumn name = new OColumn("Name", OVarchar.class);

    public AccountJournal(Context context, OUser user){
        super(context, "account.journal", user);
    }
}
