package be.alvato;

import android.accounts.Account;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.OdooServer;

/**
 * Tests that start with the server stand-in running and the demo user signed in.
 */
public abstract class SignedInTest {
    protected OdooServer server;
    protected Context context;
    protected Account account;

    @Before
    public void startServerAndSignIn() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        account = TestServer.signIn(context, server);
    }

    @After
    public void stopServer() throws InterruptedException {
        // none of this test's tasks runs into the next one; a task may start another from its work or its result
        for (int round = 0; round < 3; round++) {
            TestServer.awaitBackgroundTasks();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        server.stop();
    }
}
