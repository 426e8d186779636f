/*
 * Syncs one model class from the sync thread. It resolves the account's user, lets the owning
 * service prepare the run, then pushes dirty rows before fetching server records, so local edits
 * reach the server before its data is stored locally. Fetched records are read newest first by
 * write_date, capped by the adapter's data limit, and their count is added to the sync's entries.
 * A failure anywhere in the push or fetch counts as one I/O exception. Model observers are
 * notified in every case once the model was obtained.
 */
package be.branovex.core.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import be.branovex.Odoo;
import be.branovex.core.auth.OdooAccountManager;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.support.OUser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs one model with the server: local changes are sent first, then the server's records are stored.
 */
public class OSyncAdapter extends AbstractThreadedSyncAdapter {
    private final Class<? extends OModel> mModelClass;
    private final OSyncService mService;
    /**
     * Passed as the search_read limit; syncDataLimit sets it and returns the adapter for chaining.
     */
    private int mSyncDataLimit = 0;

    public OSyncAdapter(Context context, Class<? extends OModel> model, OSyncService service,
                        boolean autoInitialize) {
        super(context, autoInitialize);
        mModelClass = model;
        mService = service;
    }

    public OSyncAdapter syncDataLimit(int limit) {
        mSyncDataLimit = limit;
        return this;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        OUser user = OdooAccountManager.getDetails(getContext(), account.name);
        // An account with no stored details ends the sync without touching its stats.
        if (user == null) return;
        // The service hook runs before any server call, even when the connection below turns out
        // to be unavailable.
        mService.performDataSync(this, extras, user);
        Odoo odoo = Odoo.getOdoo(getContext());
        if (odoo == null) {
            // A missing server connection is counted as an I/O error, which the sync framework
            // treats as a soft error.
            syncResult.stats.numIoExceptions++;
            return;
        }
        OModel model = OModel.get(getContext(), mModelClass, user);
        try {
            pushLocalChanges(odoo, model, syncResult);
            JSONArray records = odoo.search_read(model.getModelName(),
                    new JSONObject().put("fields", new JSONArray(java.util.Arrays.asList(model.getServerColumns()))),
                    null, 0, mSyncDataLimit, "write_date", "DESC").getJSONArray("records");
            // storeServerRecords returns a collection whose size is counted as the entries synced.
            syncResult.stats.numEntries += model.storeServerRecords(records).size();
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
        }
        model.notifyDataChange();
    }

    private void pushLocalChanges(Odoo odoo, OModel model, SyncResult syncResult) throws Exception {
        // Rows flagged _is_dirty = 1 hold local changes not yet sent to the server.
        for (ODataRow row : model.select(null, "_is_dirty = 1", null)) {
            JSONObject values = new JSONObject();
            for (OColumn column : model.getColumns()) {
                // Local-only columns are left out of what is sent, and each value is converted by
                // the model into the form the server takes.
                if (!column.isLocal()) values.put(column.getName(), model.serverValue(column, row.get(column.getName())));
            }
            android.content.ContentValues done = new android.content.ContentValues();
            done.put("_is_dirty", 0);
            // A server id of 0 means the row was never on the server, so it is created and the id
            // from the response's result is written back; otherwise the existing record is
            // updated.
            if (row.getInt("id") == 0) {
                JSONObject response = odoo.createNew(model.getModelName(), values);
                done.put("id", response.getInt("result"));
                syncResult.stats.numInserts++;
            } else {
                odoo.updateValues(model.getModelName(), values, row.getInt("id"));
                syncResult.stats.numUpdates++;
            }
            // The dirty flag is cleared only after the server call returned, so a row whose call
            // throws stays dirty for the next sync; the exception also stops the loop, leaving the
            // later rows dirty.
            model.getWritableDatabase().update(model.getTableName(), done, "_id = ?",
                    new String[]{String.valueOf(row.getInt("_id"))});
        }
    }
}
