/*
 * Serves bank statement rows through the sync authority of AccountBankStatement and adds one extra
 * URI pattern to the base provider's matcher.
 */
package be.alvato.addons.finance.providers;

import android.database.Cursor;
import android.net.Uri;

import be.alvato.addons.finance.models.AccountBankStatement;
import be.branovex.core.orm.provider.BaseModelProvider;

import java.util.Locale;

public class AccountBankStatementSyncProvider extends BaseModelProvider {
    public static final String TAG = "AccountBankStatementSyncProvider";

    public static final int LIVE_SEARCHABLE_ACCOUNT = 116;

    @Override
    public String authority() {
        return AccountBankStatement.AUTHORITY;
    }

    @Override
    public boolean onCreate() {
        // The path is the lower-cased model name, so the extra pattern is
        // account.bank.statement/live_searchable_customer under the statement authority.
        String path = new AccountBankStatement(getContext(), null).
                getModelName().toLowerCase(Locale.getDefault());
        matcher.addURI(authority(), path + "/live_searchable_customer", LIVE_SEARCHABLE_ACCOUNT);
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cr = null;
        switch (matcher.match(uri)) {
            // A match on the extra pattern returns null, so only other URIs reach the base query.
            case LIVE_SEARCHABLE_ACCOUNT:
                break;
            default:
                cr = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return cr;
    }
}
