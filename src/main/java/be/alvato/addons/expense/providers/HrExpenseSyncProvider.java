/*
 * Content provider for expense sync. Its authority is taken from HrExpense, so the two always
 * match.
 */
package be.alvato.addons.expense.providers;

import be.alvato.addons.expense.models.HrExpense;
import be.branovex.core.orm.provider.BaseModelProvider;

public class HrExpenseSyncProvider extends BaseModelProvider {

    public static final String TAG = "HrExpenseSyncProvider";

    @Override
    public String authority() {
        return HrExpense.AUTHORITY;
    }

}
