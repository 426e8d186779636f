/*
 * Sets up the application at start-up: lifts the main-thread strict-mode checks and initialises
 * the in-app billing helper once per process. inNetwork reports whether an active network is
 * connected.
 */
package be.branovex;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import be.alvato.inapppurchase.helpers.InAppHelper;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Several screens make their server calls on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        InAppHelper.init(this);
    }

    public boolean inNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return network != null && network.isConnected();
    }
}
