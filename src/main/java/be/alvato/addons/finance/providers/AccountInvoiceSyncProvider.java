/*
 * Serves invoice rows through the AccountInvoice authority and adds a live-search path. A
 * live-search query first runs against the local table. Only when that returns no rows and the
 * selection mentions partner_name does it ask the server for invoices by partner name. Those
 * results come back in an in-memory cursor.
 */
package be.alvato.addons.finance.providers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import be.alvato.addons.finance.models.AccountInvoice;
import be.branovex.ODomain;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.provider.BaseModelProvider;
import be.branovex.core.support.OdooFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountInvoiceSyncProvider extends BaseModelProvider {
    public static final String TAG = "AccountInvoiceSyncProvider";

    public static final int LIVE_SEARCHABLE = 116;

    @Override
    public String authority() {
        return AccountInvoice.AUTHORITY;
    }

    @Override
    public boolean onCreate() {
        String path = new AccountInvoice(getContext(), null)
                .getModelName().toLowerCase(Locale.getDefault());
        matcher.addURI(authority(), path + "/live_searchable", LIVE_SEARCHABLE);
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cr = null;
        switch (matcher.match(uri)) {
            case LIVE_SEARCHABLE:
                String filter = null;
                // A model built with a null user supplies the base URI, so the local query runs on
                // the plain invoice table instead of the live_searchable URI.
                AccountInvoice model = new AccountInvoice(getContext(), null);
                cr = super.query(model.uri(), projection, selection, selectionArgs, sortOrder);
                if (cr.getCount() <= 0) {
                    if (selectionArgs != null && selectionArgs.length > 0)
                        filter = selectionArgs[selectionArgs.length - 1];
                    if (filter != null && selection.contains("partner_name")) {
                        List<ODataRow> records = getRecords(filter, model, projection);
                        if (records.size() > 0) {
                            List<String> columns = new ArrayList<>();
                            columns.addAll(records.get(0).keys());
                            columns.add("_id");
                            // Columns come from the first record's keys plus _id, and every row's
                            // values are added in that same key order.
                            MatrixCursor matrixCursor = new MatrixCursor(columns.toArray(new String[columns.size()]));
                            for (ODataRow row : records) {
                                List<Object> rowValues = row.values();
                                // Each row gets 0 as its _id value, matching the column added
                                // last.
                                rowValues.add(0);
                                matrixCursor.addRow(rowValues);
                            }
                            return matrixCursor;
                        }
                    }
                }
                break;
            default:
                cr = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return cr;
    }

    public List<ODataRow> getRecords(String input, OModel model, String[] projection) {
        List<ODataRow> records = new ArrayList<>();
        try {
            OdooFields fields = new OdooFields(projection);
            ODomain domain = new ODomain();
            // =ilike with a leading % matches partner names ending in the input, ignoring case.
            // For example, the input acme matches Big Acme but not Acme Corp.
            domain.add("partner_id.name", "=ilike", "%" + input);
            records.addAll(model.getServerDataHelper().searchRecords(fields, domain, 10));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return records;
    }
}
