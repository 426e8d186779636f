/*
 * Binds the server model account.payment.term for a given user through OModel, declaring a single
 * text column labelled Name.
 */
package be.alvato.addons.finance.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class AccountPaymentTerm extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public AccountPaymentTerm(Context context, OUser user) {
        super(context, "account.payment.term", user);
    }
}
