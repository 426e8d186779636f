/*
 * Background sync service for expense lines. It builds a sync adapter bound to the HrExpense
 * model. Each run asks that adapter for a sync capped at 80 records.
 */
package be.alvato.addons.expense.services;

import android.content.Context;
import android.os.Bundle;

import be.alvato.addons.expense.models.HrExpense;
import be.branovex.core.service.OSyncAdapter;
import be.branovex.core.service.OSyncService;
import be.branovex.core.support.OUser;

public class HrExpenseSyncService extends OSyncService {
    public static final String TAG = "HrExpenseSyncService";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, HrExpense.class, service, true);
    }

    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
        // 80 is the only record limit passed for expense syncs.
        adapter.syncDataLimit(80);
    }
}
