/*
 * Robolectric tests that open the settings and help screens from the drawer of a signed-in main
 * screen, then check views, toasts, dialogs, sync flags and outgoing share intents. Before each
 * test a fresh main activity is built, and the intent it started during setup is dropped. After
 * that, each test reads only the intents it triggers itself. Navigation goes from fromDrawer
 * through started: each step takes the next intent from the caller's queue, checks its target
 * class, and builds that screen from the same intent. The tests rely on the context and account
 * inherited from the base class.
 */
package be.alvato.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.SignedInTest;
import be.alvato.TestServer;
import be.alvato.about.AboutActivity;
import be.alvato.help.BugReportActivity;
import be.alvato.help.CustomizationActivity;
import be.alvato.help.HelpActivity;
import be.alvato.help.SupportActivity;
import be.alvato.help.TopicFragment;
import be.alvato.inapppurchase.InAppUpgrade;
import be.alvato.inapppurchase.helpers.InAppHelper;
import be.alvato.syncservice.SettingsPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, modules, help and support, reached from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest extends SignedInTest {
    /**
     * Rebuilt before every test; the drawer helpers open entries on this screen and read its queue
     * of started intents.
     */
    private OdooActivity main;

    @Before
    public void signIn() throws Exception {
        main = Robolectric.buildActivity(OdooActivity.class).setup().get();
        // Drops whatever intent setup queued, if any, so the first lookup in a test returns the
        // intent that test caused.
        shadowOf(main).getNextStartedActivity();
    }

    /** Opens the drawer entry with that title; returns the screen it starts. */
    private <T extends Activity> T fromDrawer(int title, Class<T> screen) {
        TestServer.openDrawer(main, context.getString(title));
        // The drawer entry must start its screen from main itself, because that is the queue
        // started reads.
        return started(main, screen);
    }

    /**
     * Takes exactly one intent from the queue of from and fails if there is none. An explicit
     * intent is matched by its component class name; an implicit one is resolved through the
     * package manager first. The screen is then built from that same intent, so any extras reach
     * it, and it is taken through its full setup lifecycle.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        if (intent.getComponent() != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        else assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds a fresh row view and passes it with its position and an id of 0, so the list's
     * item-click listener runs as if the row were tapped. The adapter's own ids are ignored.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * Uses reflection to write true into the private isPremium field of the InAppHelper instance.
     * It throws NoSuchFieldException if that field is renamed, and nothing in this class sets it
     * back.
     */
    private static void setPremium() throws Exception {
        Field premium = InAppHelper.class.getDeclaredField("isPremium");
        premium.setAccessible(true);
        premium.set(InAppHelper.getInstance(), true);
    }

    /** J04, J07 and J08: the settings list; upgrade offline is refused, online it shows the free version; about. */
    @Test
    public void settingsUpgradeAndAbout() throws Exception {
        // Built as an Activity, which the bound on fromDrawer requires.
        SettingsFragment settings = fromDrawer(R.string.drawer_title_settings, SettingsFragment.class);
        ListView list = (ListView) settings.findViewById(R.id.settingsList);
        // The tests below use these positions: 0 opens preferences, 1 upgrade, 2 modules and 3
        // about.
        assertEquals(4, list.getAdapter().getCount());

        android.net.ConnectivityManager connectivity = context.getSystemService(android.net.ConnectivityManager.class);
        // Kept so the real network can be restored after going offline.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the upgrade row must show the network toast and start nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(list, 1);
        assertEquals(context.getString(R.string.toast_network_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Once the network is back, the same click must open the upgrade screen.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(list, 1);
        InAppUpgrade upgrade = started(settings, InAppUpgrade.class);
        assertEquals(context.getString(R.string.label_upgrade_free),
                ((TextView) upgrade.findViewById(R.id.text_upgrade_status)).getText().toString());

        click(list, 3);
        AboutActivity about = started(settings, AboutActivity.class);
        // The expected version comes from the package manager, so it is not written into the test.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertEquals(info.versionName, ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.tvLicense).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        about.findViewById(R.id.bhc_address).performClick();
        // Uri.encode escapes the address text, for example a space becomes %20, so the expected
        // string must be encoded the same way.
        assertEquals("geo:0,0?q=" + android.net.Uri.encode(context.getString(R.string.about_bhc_address)),
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    /** J05: a module switched off leaves the drawer of the open main screen; a module without settings says so. */
    @Test
    public void modules() {
        SettingsFragment settings = fromDrawer(R.string.drawer_title_settings, SettingsFragment.class);
        // The drawer started settings for a result; the request code is kept so it can be handed
        // back by hand below.
        int request = shadowOf(main).getNextStartedActivityForResult().requestCode;
        click((ListView) settings.findViewById(R.id.settingsList), 2);
        ModulesList modules = started(settings, ModulesList.class);
        ListView list = (ListView) modules.findViewById(R.id.settingsList);
        assertEquals(context.getString(R.string.drawer_title_expenses),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.drawer_itemName)).getText().toString());
        // A second row view for position 0 is built so it can be passed back as the recycled
        // convertView.
        View expenses = list.getAdapter().getView(0, null, list);
        ((Switch) expenses.findViewById(R.id.switchActive)).setChecked(false);
        // a row recycled for the next module shows that module's switch and leaves the first one off
        assertTrue(((Switch) list.getAdapter().getView(1, expenses, list).findViewById(R.id.switchActive)).isChecked());
        assertFalse(((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switchActive)).isChecked());
        // Makes starting an activity that cannot be resolved throw. A click that tries to open a
        // missing settings screen then fails the test instead of passing quietly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(list, 0);
        assertEquals(context.getString(R.string.noSettings), ShadowToast.getTextOfLatestToast());

        // back in the open main screen, the drawer follows without a restart
        modules.onBackPressed();
        // The home item finishes settings; its result code is forwarded to main next.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // (Robolectric names the settings' component in the intent after keeping it, so receiveResult finds no match)
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onActivityResult", ClassParameter.from(int.class, request),
                ClassParameter.from(int.class, shadowOf(settings).getResultCode()), ClassParameter.from(Intent.class, null));
        // The drawer is checked in place: no entry's text may equal the expenses title.
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            assertFalse(drawer.getAdapter().getItem(i).toString().equals(context.getString(R.string.drawer_title_expenses)));
        }
    }

    /** J06: saved preferences switch on the contacts and calendar sync of the account. */
    @Test
    public void syncPreferences() {
        SettingsFragment settings = fromDrawer(R.string.drawer_title_settings, SettingsFragment.class);
        click((ListView) settings.findViewById(R.id.settingsList), 0);
        SettingsPreferences preferences = started(settings, SettingsPreferences.class);
        // Written before the click, because this test depends on save reading the stored flags.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("contactSync", true).putBoolean("calendarSync", true).commit();
        preferences.findViewById(R.id.savePrefButton).performClick();
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));
        // A stored dateSync above the default 0 shows that saving recorded a sync time.
        assertTrue(context.getSharedPreferences("Sync_Info", Context.MODE_PRIVATE).getLong("dateSync", 0) > 0);
        assertTrue(preferences.isFinishing());
    }

    /** Leaving the preferences switches on the calendar sync by its own switch, not the notifications one. */
    @Test
    public void syncPreferencesOnBack() {
        // Built directly, without the drawer, since only the back behaviour is under test.
        SettingsPreferences preferences = Robolectric.buildActivity(SettingsPreferences.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("calendarSync", true).commit();
        // Only calendarSync is set, so a passing check means the calendar flag alone decided the
        // result.
        preferences.onBackPressed();
        assertTrue(ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));
    }

    @Test
    public void syncPreferencesWithoutAccount() {
        // The inherited account is removed; the test only asserts that saving still finishes the
        // screen.
        android.accounts.AccountManager.get(context).removeAccountExplicitly(account);
        SettingsPreferences preferences = Robolectric.buildActivity(SettingsPreferences.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("contactSync", true).commit();
        preferences.findViewById(R.id.savePrefButton).performClick();
        assertTrue(preferences.isFinishing());
    }

    /** J09: a help topic shows its text. */
    @Test
    public void helpTopic() {
        HelpActivity help = fromDrawer(R.string.drawer_title_help, HelpActivity.class);
        help.findViewById(R.id.help_topic_how_does_offline_works).performClick();
        // Runs pending main-looper work so the topic fragment is attached before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TopicFragment topic = (TopicFragment) help.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(context.getString(R.string.title_help_offline_works),
                ((TextView) topic.getView().findViewById(R.id.title)).getText().toString());
    }

    /** J10: unpaid, sending a support request leads to the upgrade screen; paid, the form is checked and sent. */
    @Test
    public void supportRequest() throws Exception {
        HelpActivity help = fromDrawer(R.string.drawer_title_help, HelpActivity.class);
        help.findViewById(R.id.help_form_support).performClick();
        SupportActivity support = started(help, SupportActivity.class);
        shadowOf(support).clickMenuItem(R.id.label_action_support_send);
        // While unpaid, send must start the upgrade screen; started checks the class of that
        // intent.
        started(support, InAppUpgrade.class);

        // The flag stays set for the rest of this test.
        setPremium();
        shadowOf(support).clickMenuItem(R.id.label_action_support_send);
        // With an empty name the field shows an error and nothing is started.
        assertNotNull(((EditText) support.findViewById(R.id.edit_support_name)).getError());
        assertNull(shadowOf(support).getNextStartedActivity());
        ((EditText) support.findViewById(R.id.edit_support_name)).setText("Jane");
        ((EditText) support.findViewById(R.id.edit_support_message)).setText("Help me");
        shadowOf(support).clickMenuItem(R.id.label_action_support_send);
        String sent = sentText(support);
        // Company and phone were left empty, so they appear with nothing after their labels;
        // startsWith allows further lines after the message.
        assertTrue(sent.startsWith("Name : Jane\nCompany : \nPhone : \nMessage : Help me"));
        // After a send, the message field is cleared.
        assertEquals("", ((EditText) support.findViewById(R.id.edit_support_message)).getText().toString());
    }

    /**
     * Expects the next intent to be a chooser and returns the EXTRA_TEXT of the intent it wraps.
     * If no intent is wrapped under EXTRA_INTENT, a NullPointerException is thrown.
     */
    private static String sentText(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** J11 and J12: a customisation request and a bug report (an empty report is refused). */
    @Test
    public void customisationAndBugReport() {
        HelpActivity help = fromDrawer(R.string.drawer_title_help, HelpActivity.class);
        help.findViewById(R.id.help_form_customization).performClick();
        CustomizationActivity customization = started(help, CustomizationActivity.class);
        shadowOf(customization).clickMenuItem(R.id.menu_customization_send);
        // Nothing is filled in, so the text shows the form's default platform and business values.
        assertTrue(sentText(customization).startsWith("Plateform : Android\nBusiness : Services"));

        // The same help screen starts the second form, so its queue now holds only the bug report
        // intent.
        help.findViewById(R.id.help_form_bug_report).performClick();
        BugReportActivity bug = started(help, BugReportActivity.class);
        shadowOf(bug).clickMenuItem(R.id.label_action_support_send);
        // An empty description is refused with an error on that field.
        assertNotNull(((EditText) bug.findViewById(R.id.edit_bug_description)).getError());
        ((EditText) bug.findViewById(R.id.edit_bug_description)).setText("The list is empty");
        shadowOf(bug).clickMenuItem(R.id.label_action_support_send);
        assertTrue(sentText(bug).startsWith("Bug report : The list is empty"));
    }
}
