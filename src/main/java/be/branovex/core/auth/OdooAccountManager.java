/*
 * Stores and reads signed-in users as Android accounts of the app's account type. AccountManager
 * holds the password, and the user's details go into the account's user data. createAccount writes
 * the whole OUser bundle, while getDetails reads back only the KEYS entries and rebuilds an OUser
 * from them. Accounts are matched by their Android name, and the first account found counts as the
 * active user.
 */
package be.branovex.core.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import be.alvato.R;
import be.branovex.core.support.OUser;

/**
 * The app's Android accounts, one a signed-in user, whose details are kept in the account's data.
 */
public class OdooAccountManager {
    /**
     * The user-data keys that getDetails reads back; a value stored under any other key is not
     * restored.
     */
    private static final String[] KEYS = {"name", "username", "host", "database", "android_name", "user_id",
            "version_number", "partner_id", "company_id"};

    public static Account[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type));
    }

    /**
     * Creates the account of a user that {@link be.branovex.core.support.OdooLoginHelper} has just signed in.
     */
    public static boolean createAccount(Context context, OUser user) {
        Account account = new Account(user.getAndroidName(), context.getString(R.string.account_type));
        // Returns false when AccountManager does not add it, for instance when an account of that
        // name already exists.
        return AccountManager.get(context).addAccountExplicitly(account, user.getPassword(), user.toBundle());
    }

    public static OUser getDetails(Context context, String androidName) {
        for (Account account : getAccounts(context)) {
            if (account.name.equals(androidName)) {
                AccountManager manager = AccountManager.get(context);
                Bundle data = new Bundle();
                // getUserData gives a String, so every value, numbers included, reaches fromBundle
                // as a string or null.
                for (String key : KEYS) data.putString(key, manager.getUserData(account, key));
                return OUser.fromBundle(data);
            }
        }
        return null;
    }

    public static OUser getActiveUser(Context context) {
        Account[] accounts = getAccounts(context);
        // With no account of the type there is no active user.
        return accounts.length == 0 ? null : getDetails(context, accounts[0].name);
    }

    public static String getPassword(Context context, OUser user) {
        for (Account account : getAccounts(context)) {
            if (account.name.equals(user.getAndroidName())) return AccountManager.get(context).getPassword(account);
        }
        return null;
    }
}
