package be.alvato;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import be.branovex.ODomain;
import be.branovex.Odoo;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.auth.OdooAccountManager;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.service.OSyncService;
import be.branovex.core.support.OUser;
import be.branovex.core.support.OdooLoginHelper;
import standin.OdooServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free port with the tests' data file, and points the demo address at it.
 */
public class TestServer {

    /** The stand-in started last, whose answers the conditions of await may read. */
    private static OdooServer current;

    public static OdooServer start() throws Exception {
        JsonObject data = new JsonParser().parse(new InputStreamReader(
                TestServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        OdooServer server = new OdooServer(data);
        current = server;
        server.start(0);
        System.setProperty(Odoo.REDIRECT_PROPERTY, "https://demo.myodoo.com " + url(server));
        return server;
    }

    public static String url(OdooServer server) {
        return "http://127.0.0.1:" + server.port();
    }

    /**
     * Signs the demo user in as the sign-in screen does: the account, the user's row and the company.
     */
    public static Account signIn(Context context, OdooServer server) throws Exception {
        OUser user = new OdooLoginHelper(context).login("demo", "demo", "Demo", url(server), false);
        OdooAccountManager.createAccount(context, user);
        ODomain domain = new ODomain();
        domain.add("id", "=", user.getUserId());
        new ResUsers(context, null).quickSyncRecords(domain);
        ODataRow company = new ODataRow();
        company.put("id", user.getCompanyId());
        new ResCompany(context, null).quickCreateRecord(company);
        return new Account(user.getAndroidName(), context.getString(R.string.account_type));
    }

    /**
     * Runs a sync service's adapter as Android's sync manager would after a sync request.
     */
    public static void runSync(Class<? extends OSyncService> service, Account account, String authority) {
        SyncResult result = new SyncResult();
        Robolectric.setupService(service).getAdapter().onPerformSync(account, new Bundle(), authority, null, result);
        if (result.stats.numIoExceptions > 0) throw new AssertionError("the sync failed");
    }

    /**
     * Taps the main screen's drawer entry with that title.
     */
    public static void openDrawer(OdooActivity main, String title) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals(title)) drawer.performItemClick(null, i, 0);
        }
    }

    /**
     * Waits until the background tasks started so far have done their work: the app's tasks run one after the
     * other, so a task queued now runs once they have.
     */
    public static void awaitBackgroundTasks() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("background tasks still running");
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it). The condition
     * is checked while the stand-in answers no call, so it never sees a record that a call has half written.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean holds(Callable<Boolean> condition) throws Exception {
        synchronized (current) {
            return condition.call();
        }
    }
}
