/*
 * Background sync service for invoices. It builds a sync adapter bound to the AccountInvoice model.
 */
package be.alvato.addons.finance.services;

import android.content.Context;
import android.os.Bundle;

import be.alvato.addons.finance.models.AccountInvoice;
import be.branovex.core.service.OSyncAdapter;
import be.branovex.core.service.OSyncService;
import be.branovex.core.support.OUser;

public class AccountInvoiceSyncService extends OSyncService {

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {
        return new OSyncAdapter(context, AccountInvoice.class, service, true);
    }

    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {
    }
}
