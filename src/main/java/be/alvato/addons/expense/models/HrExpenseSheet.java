/*
 * Gives the `hr.expense.sheet` server model a local handle for the sheet calls made by HrExpense.
 */
package be.alvato.addons.expense.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.support.OUser;

public class HrExpenseSheet extends OModel {

    public HrExpenseSheet(Context context, OUser user) {
        super(context, "hr.expense.sheet", user);
    }

}
