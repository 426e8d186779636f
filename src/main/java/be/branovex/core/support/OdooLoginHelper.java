package be.branovex.core.support;

import android.content.Context;

import be.branovex.Odoo;

/**
 * Signs a user in to a server.
 */
public class OdooLoginHelper {

    public OdooLoginHelper(Context context) {
    }

    /**
     * The signed-in user, or null when the server refuses the login. The callers' last argument is not used.
     */
    public OUser login(String username, String password, String database, String url, boolean unused)
            throws Exception {
        OUser user = new Odoo(url).authenticate(username, password, database);
        if (user != null) user.setPassword(password);
        return user;
    }
}
