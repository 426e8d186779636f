/*
 * Lets Android's account system add accounts of the app's type by sending the user to the sign-in
 * screen. The nested AuthenticatorService is what the system binds to; it hands over a new
 * authenticator's binder. addAccount makes no account itself: it returns an intent for OdooLogin,
 * and the account is written later by the sign-in flow. Each other request returns null.
 */
package be.branovex.core.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import be.alvato.account.OdooLogin;

/**
 * The authenticator of the app's account type, as Android asks for one: a new account is made by the sign-in
 * screen; the other requests are not offered.
 */
public class OdooAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public OdooAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /** The service that hands the authenticator to Android. */
    public static class AuthenticatorService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // Each bind builds a fresh authenticator on the service's context; the returned binder
            // is what the account system calls into.
            return new OdooAuthenticator(this).getIBinder();
        }
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // Returning KEY_INTENT makes AccountManager start this activity instead of finishing with
        // an account. The create_new_account extra is passed along for the sign-in screen to read.
        result.putParcelable(AccountManager.KEY_INTENT,
                new Intent(mContext, OdooLogin.class).putExtra("create_new_account", true));
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Returns null, as do the requests below: none of them is handled.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
