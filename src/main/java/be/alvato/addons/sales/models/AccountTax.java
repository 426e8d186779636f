/*
 * Binds the Odoo model "account.tax" to a context and user through OModel.
 */
package be.alvato.addons.sales.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class AccountTax extends OModel {

    public AccountTax(Context context, OUser user) {
        super(context, "account.tax", user);
    }
}
