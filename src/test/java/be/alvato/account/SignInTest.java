/*
 * Signs in through the sign-in screen and through the wizard against a test server started before
 * each test and stopped after. fillIn builds the sign-in screen for a new account, types the three
 * fields and taps sign in. The tests then wait on the main looper with TestServer.await until the
 * screen finishes or shows an error. assertSignedInAndSynced checks what a good sign-in leaves
 * behind, then opens the main screen.
 */
package be.alvato.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.TestServer;
import be.alvato.wizard.WizardActivity;
import be.branovex.base.addons.res.ResCompany;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.support.OUser;
import standin.OdooServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private OdooServer server;

    @Before
    public void startServer() throws Exception {
        // TestServer.start also points the demo address at this server, which the wizard's Skip
        // depends on.
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private OdooLogin fillIn(String url, String user, String password) {
        // The extra marks a sign-in that creates a new account, as the wizard's Connect sends it.
        OdooLogin login = Robolectric.buildActivity(OdooLogin.class,
                new Intent().putExtra("create_new_account", true)).setup().get();
        ((EditText) login.findViewById(R.id.edtSelfHostedURL)).setText(url);
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        // The click starts the sign-in in the background; its result reaches the screen later
        // through the main looper.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private static void assertSignedInAndSynced(android.app.Activity screen) {
        // The next screen must be the main one; with no started activity this line throws.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OdooActivity.class.getName(), next.getComponent().getClassName());
        OUser user = OUser.current(RuntimeEnvironment.getApplication());
        assertEquals("Demo User", user.getName());
        // Checks the user's row stored on the device as well as the signed-in user.
        assertEquals("Demo User", ResUsers.myUser(RuntimeEnvironment.getApplication()).getString("name"));
        // The company's currency, read from data synced at sign-in, is the euro in the tests'
        // data.
        assertEquals("€", ResCompany.getCurrency(RuntimeEnvironment.getApplication()).getString("symbol"));
        // The main screen must then open without error for the new account.
        Robolectric.buildActivity(OdooActivity.class, next).setup();
    }

    /** J03: the user's own server; its one database is taken. */
    @Test
    public void ownServer() throws Exception {
        final OdooLogin login = fillIn(TestServer.url(server), "demo", "demo");
        // isFinishing turns true once the sign-in succeeded and the screen closed.
        TestServer.await(login::isFinishing);
        assertSignedInAndSynced(login);
    }

    @Test
    public void wrongPasswordStaysWithAnError() throws Exception {
        final OdooLogin login = fillIn(TestServer.url(server), "demo", "wrong");
        final TextView error = (TextView) login.findViewById(R.id.txvLoginError);
        // The error label only becomes visible once the server has refused the login.
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.error_invalid_login), error.getText().toString());
        // A refused login leaves no signed-in user.
        assertNull(OUser.current(login));
    }

    @Test
    public void emptyFieldIsRefused() {
        OdooLogin login = fillIn(TestServer.url(server), "", "demo");
        // The empty user field is refused at once, before any call, so no waiting is needed and
        // nothing is started.
        assertNotNull(((EditText) login.findViewById(R.id.edtUserName)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** J02: the wizard's Skip signs in to the demo account, pointed at the stand-in. */
    @Test
    public void demoAccount() throws Exception {
        // The wizard is built with no intent, as the launcher path would open it.
        final WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        wizard.findViewById(R.id.btSkip).performClick();
        // Skip signs in in the background, so the test waits for the wizard to finish.
        TestServer.await(wizard::isFinishing);
        assertSignedInAndSynced(wizard);
    }
}
