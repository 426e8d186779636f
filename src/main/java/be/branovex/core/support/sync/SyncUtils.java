/*
 * Asks Android for an immediate, manual sync of an authority for a user's account. The account
 * name is the user's android name, and its type comes from the account_type string. The user is
 * fixed at construction, falling back to the current one; with no user at all, requestSync does
 * nothing.
 */
package be.branovex.core.support.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import be.alvato.R;
import be.branovex.core.support.OUser;

/**
 * Asks Android to sync an authority for a user's account (the current one when none is given).
 */
public class SyncUtils {
    private final Context mContext;
    private final OUser mUser;

    public SyncUtils(Context context, OUser user) {
        mContext = context;
        mUser = user != null ? user : OUser.current(context);
    }

    public void requestSync(String authority) {
        if (mUser == null) return;
        Bundle extras = new Bundle();
        // A manual, expedited request runs now, ignoring settings such as auto-sync being off.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(new Account(mUser.getAndroidName(), mContext.getString(R.string.account_type)),
                authority, extras);
    }
}
