/*
 * Checks with Robolectric the first run without an account. The splash screen starts OdooActivity,
 * which sends the user to the wizard. Paging to the last of its five pages shows Connect and Skip,
 * and Connect starts the sign-in screen for a new account and finishes the wizard.
 */
package be.alvato;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import be.alvato.account.OdooLogin;
import be.alvato.wizard.WizardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** J01: with no account the launcher leads to the wizard; its last page shows Skip and Connect; Connect signs in. */
    @Test
    public void wizardLeadsToSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the started intent without launching it, so each next screen is
        // built by hand from that intent.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(OdooActivity.class.getName(), main.getComponent().getClassName());
        OdooActivity odoo = Robolectric.buildActivity(OdooActivity.class, main).setup().get();
        Intent wizardIntent = shadowOf(odoo).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), wizardIntent.getComponent().getClassName());

        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, wizardIntent).setup().get();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        View connect = wizard.findViewById(R.id.btConnect);
        // Connect is not shown on the first page.
        assertTrue(connect.getVisibility() != View.VISIBLE);
        // Pages are set one by one without animation, ending on the last page, index 4.
        for (int page = 1; page < 5; page++) pager.setCurrentItem(page, false);
        assertEquals(View.VISIBLE, connect.getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.btSkip).getVisibility());

        connect.performClick();
        Intent login = shadowOf(wizard).getNextStartedActivity();
        assertEquals(OdooLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("create_new_account", false));
        assertTrue(wizard.isFinishing());
        // Building the sign-in screen from that intent checks that it starts with the extra
        // without failing.
        Robolectric.buildActivity(OdooLogin.class, login).setup();
    }
}
