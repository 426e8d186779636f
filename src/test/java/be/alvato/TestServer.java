package be.alvato;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import be.branovex.Odoo;
import standin.OdooServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free port with the tests' data file, and points the demo address at it.
 */
public class TestServer {

    public static OdooServer start() throws Exception {
        JsonObject data = new JsonParser().parse(new InputStreamReader(
                TestServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        OdooServer server = new OdooServer(data);
        server.start(0);
        System.setProperty(Odoo.REDIRECT_PROPERTY, "https://demo.myodoo.com " + url(server));
        return server;
    }

    public static String url(OdooServer server) {
        return "http://127.0.0.1:" + server.port();
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
