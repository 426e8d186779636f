/*
 * Drives the attendance screens and the home-screen widget under Robolectric against the test
 * server inherited from SignedInTest. Each test checks the visible result (the fragment shown, a
 * toast, the widget's texts) and the records the server holds. openTimesheets builds the main
 * activity and waits until the drawer choice has shown either the sign-in or the sign-out
 * fragment. openAttendance and signOutForm first seed an open attendance, so the screen opens on
 * sign-out without a sign-in through the UI. Widget checks read the TextViews of the view that
 * ShadowAppWidgetManager renders for a widget id.
 */
package be.alvato.addons.timesheets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.SignedInTest;
import be.alvato.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance from the drawer: state, sign in, sign out with the hours booked; the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class TimesheetsTest extends SignedInTest {

    /**
     * findFragmentById returns null before the first transaction commits, and instanceof on null
     * is false, so the awaits that poll this helper simply keep waiting.
     */
    private static Fragment shown(OdooActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private OdooActivity openTimesheets() throws Exception {
        OdooActivity main = Robolectric.buildActivity(OdooActivity.class).setup().get();
        TestServer.openDrawer(main, context.getString(R.string.drawer_title_timesheets));
        // Either fragment ends the wait because the attendance state is loaded asynchronously and
        // which fragment appears depends on the employee's attendance_state on the server; each
        // caller then asserts the one it expects.
        TestServer.await(() -> shown(main) instanceof SigninFragment || shown(main) instanceof SignoutFragment);
        return main;
    }

    /**
     * JUnit runs this before every test; without it an attendance left in the static field by an
     * earlier test in the same JVM could change the outcome of the screens' checks in the next
     * one.
     */
    @org.junit.Before
    public void noAttendanceYet() {
        TimesheetsFragment.last_date = null; // the process's last attendance, kept by the screens
    }

    /**
     * Employee 1 is the only employee these tests read or change; its attendance_state is checked
     * after each action to confirm the change reached the server.
     */
    private JsonObject employee() {
        return server.table("hr.employee").get(1);
    }

    /** J23, J24 and J25: signed out, the user signs in; the state is kept; signing out books the hours on a project. */
    @Test
    public void signInThenOut() throws Exception {
        // The notification preference is switched on before the screen opens so that the sign-in
        // starts NotifyService, which is asserted right after the sign-in.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notification", true).commit();
        OdooActivity first = openTimesheets();
        assertTrue(shown(first) instanceof SigninFragment);
        shown(first).getView().findViewById(R.id.btSignin).performClick();
        TestServer.await(() -> shown(first) instanceof SignoutFragment);
        assertEquals(context.getString(R.string.signinSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("checked_in", employee().get("attendance_state").getAsString());
        // getNextStartedService takes the oldest service start the shadow recorded, so
        // NotifyService must be the first service this activity started.
        assertEquals(NotifyService.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The widget is created after the sign-in, so its first read already finds the open
        // attendance; that is why the awaited text is the sign-in action.
        int widget = widgets.createWidget(TimesheetsWidget.class, R.layout.timesheets_widget);
        TestServer.await(() -> context.getString(R.string.btSignIn).equals(lastAction(widgets, widget)));
        // A new activity is built instead of reusing the first one, so the sign-out fragment must
        // come from the state read back, not from the earlier screen.
        OdooActivity main = openTimesheets();
        assertTrue(shown(main) instanceof SignoutFragment);
        View signout = shown(main).getView();
        signout.findViewById(R.id.btSignout).performClick();
        // With no project and no description, the click is refused at once with a toast, so it is
        // read without waiting.
        assertEquals(context.getString(R.string.toast_complete_all_fields), ShadowToast.getTextOfLatestToast());

        pickProject(main, signout);
        ((EditText) signout.findViewById(R.id.etDescription)).setText("Mock-ups");
        signout.findViewById(R.id.btSignout).performClick();
        TestServer.await(() -> shown(main) instanceof SigninFragment);
        assertEquals(context.getString(R.string.signoutSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("checked_out", employee().get("attendance_state").getAsString());
        // The analytic line table holds nothing else in this test, so its first entry is the line
        // this sign-out booked.
        JsonObject line = server.table("account.analytic.line").firstEntry().getValue();
        assertEquals("Mock-ups", line.get("name").getAsString());
        // Project 2 is the row at position 1 that pickProject clicks, the one shown as Website
        // redesign.
        assertEquals(2, line.get("project_id").getAsInt());
        // Only the sign of the booked hours is checked, because the time between sign-in and
        // sign-out in a test run is close to zero and varies from run to run.
        assertTrue(line.get("unit_amount").getAsDouble() >= 0);
        // the sign-out's broadcast carries its own action, not the sign-in's
        TestServer.await(() -> context.getString(R.string.btSignout).equals(lastAction(widgets, widget)));
    }

    private static String lastAction(ShadowAppWidgetManager widgets, int widget) {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.tvLastAction)).getText().toString();
    }

    /** An attendance open on the server since the given time (GMT). */
    private void openAttendance(String checkIn) {
        // The attendance gets a check_in and no check_out, and the employee is marked checked_in
        // by hand, so both records agree that an attendance is open.
        JsonObject attendance = new JsonObject();
        attendance.addProperty("employee_id", 1);
        attendance.addProperty("check_in", checkIn);
        server.create("hr.attendance", attendance);
        employee().addProperty("attendance_state", "checked_in");
    }

    private void pickProject(OdooActivity main, View signout) throws Exception {
        signout.findViewById(R.id.tvSelectedAnalytic).performClick();
        // Clicking the project label starts ProjectProjectActivity for a result; Robolectric only
        // records that start, so the recorded intent is used to build that activity here.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ProjectProjectActivity projects = Robolectric.buildActivity(ProjectProjectActivity.class, pick).setup().get();
        ListView list = (ListView) projects.findViewById(R.id.settingsList);
        // The project list fills from the server asynchronously; the seeded data holds two
        // projects.
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        // Picking position 1 selects the second project, after which the list activity must be
        // finishing with its result set.
        list.performItemClick(null, 1, 0);
        assertTrue(projects.isFinishing());
        // The result is handed back to the main activity by hand, which fills the sign-out form's
        // project label checked next.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(projects).getResultIntent());
        assertEquals("Website redesign", ((TextView) signout.findViewById(R.id.tvSelectedAnalytic)).getText().toString());
    }

    /** A sign-in the server answers with an error says so; one before the last attendance is refused. */
    @Test
    public void signInRefused() throws Exception {
        JsonObject earlier = new JsonObject();
        earlier.addProperty("employee_id", 1);
        earlier.addProperty("check_in", "2026-01-01 08:00:00");
        earlier.addProperty("check_out", "2026-01-01 09:00:00");
        // A closed attendance on a past date gives the sign-in a last attendance to be compared
        // with.
        server.create("hr.attendance", earlier);
        OdooActivity main = openTimesheets();
        // Removing employee 1 makes the server answer the sign-in with an error; the removed
        // record is kept so it can be put back later.
        JsonObject employee = server.table("hr.employee").remove(1);
        shown(main).getView().findViewById(R.id.btSignin).performClick();
        TestServer.awaitBackgroundTasks();
        // The sign-in runs as a background task, so both the background tasks and the main looper
        // are drained before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The server error is told with the same signinBefore text as the date check, and the
        // screen stays on sign-in.
        assertEquals(context.getString(R.string.signinBefore), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof SigninFragment);

        server.table("hr.employee").put(1, employee);
        earlier = server.table("hr.attendance").firstEntry().getValue();
        earlier.addProperty("check_in", "2099-01-01 08:00:00");
        // The seeded attendance is moved to a far future date, so the current time falls before
        // its check_out and the second sign-in must be refused by the date check.
        earlier.addProperty("check_out", "2099-01-01 09:00:00");
        OdooActivity again = openTimesheets();
        shown(again).getView().findViewById(R.id.btSignin).performClick();
        TestServer.awaitBackgroundTasks();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.signinBefore), ShadowToast.getTextOfLatestToast());
        // The attendance table still holds only the seeded record, so the refused sign-in created
        // nothing.
        assertEquals(1, server.table("hr.attendance").size());
    }

    /** The sign-out screen for an attendance open since the given time, with a project and a description. */
    private View signOutForm(String checkIn) throws Exception {
        openAttendance(checkIn);
        OdooActivity main = openTimesheets();
        View signout = shown(main).getView();
        pickProject(main, signout);
        ((EditText) signout.findViewById(R.id.etDescription)).setText("Mock-ups");
        return signout;
    }

    /** A minimal amount that is no number is refused; a sign-out the server answers with an error books nothing. */
    @Test
    public void signOutRefused() throws Exception {
        View signout = signOutForm("2026-01-01 08:00:00");
        ((EditText) signout.findViewById(R.id.etMinimalAccountAmount)).setText(".");
        signout.findViewById(R.id.btSignout).performClick();
        assertEquals(context.getString(R.string.toast_complete_all_fields), ShadowToast.getTextOfLatestToast());

        ((EditText) signout.findViewById(R.id.etMinimalAccountAmount)).setText("0.25");
        // Deleting the employee makes the sign-out call fail on the server; the empty analytic
        // line table afterwards shows that no hours were booked when it failed.
        server.table("hr.employee").remove(1);
        signout.findViewById(R.id.btSignout).performClick();
        TestServer.await(() -> context.getString(R.string.signoutBefore).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("account.analytic.line").isEmpty());
    }

    /** A sign-out time before the sign-in is refused before the server is called. */
    @Test
    public void signOutBeforeSignIn() throws Exception {
        // A check_in far in the future puts the current sign-out time before the sign-in.
        View signout = signOutForm("2099-01-01 08:00:00");
        signout.findViewById(R.id.btSignout).performClick();
        TestServer.await(() -> context.getString(R.string.signoutBefore).equals(ShadowToast.getTextOfLatestToast()));
        // The employee's state on the server is unchanged after the refusal.
        assertEquals("checked_in", employee().get("attendance_state").getAsString());
    }

    /** On version 10 and later the widget's reload shows the last sign-in from check_in and check_out. */
    @Test
    public void widgetReloadShowsTheOpenAttendance() throws Exception {
        openAttendance("2026-12-18 08:00:00");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widget = widgets.createWidget(TimesheetsWidget.class, R.layout.timesheets_widget);
        // the first read has ended once its progress is hidden, which comes after the action is shown
        TestServer.await(() -> context.getString(R.string.btSignIn).equals(lastAction(widgets, widget))
                && widgets.getViewFor(widget).findViewById(R.id.pbLoad).getVisibility() == View.GONE);
        // a reset of the connection, received by a new instance of the widget, reads it again; the stand-in answers
        // no call while the test holds it, so the widget's own thread cannot finish the read before the check
        synchronized (server) {
            context.sendBroadcast(new Intent("be.alvato.android.broadcast.RESET_CONNECTION").setPackage(context.getPackageName()));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Progress must be visible while the server is held, which shows the reset started a
            // new read in the new widget instance.
            assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.pbLoad).getVisibility());
        }
        // Once the lock is released, the read can complete and hide the progress again.
        TestServer.await(() -> widgets.getViewFor(widget).findViewById(R.id.pbLoad).getVisibility() == View.GONE);
        // The account field must not show the connection-failure text, so the reload did reach the
        // server.
        org.junit.Assert.assertNotEquals(context.getString(R.string.tvImpossibleConnection), text(widgets, widget, R.id.tvAccount));
        assertEquals(context.getString(R.string.btSignIn), lastAction(widgets, widget));
    }

    /** On version 10 and later the widget's reload after a sign-out shows it, its check_out and the project of the
     *  user's newest timesheet line. */
    @Test
    public void widgetReloadShowsTheSignOut() throws Exception {
        JsonObject older = new JsonObject();
        older.addProperty("name", "Planning");
        older.addProperty("project_id", 1);
        older.addProperty("user_id", 2);
        // An older line on project 1 is seeded, so the reload has to pick the newest line, the one
        // the sign-out books on project 2.
        server.create("account.analytic.line", older);
        openAttendance("2026-12-18 08:00:00");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widget = widgets.createWidget(TimesheetsWidget.class, R.layout.timesheets_widget);
        TestServer.await(() -> context.getString(R.string.btSignIn).equals(lastAction(widgets, widget)));
        OdooActivity main = openTimesheets();
        View signout = shown(main).getView();
        pickProject(main, signout);
        ((EditText) signout.findViewById(R.id.etDescription)).setText("Mock-ups");
        signout.findViewById(R.id.btSignout).performClick();
        TestServer.await(() -> context.getString(R.string.btSignout).equals(lastAction(widgets, widget)));
        int[] texts = {R.id.tvLastAction, R.id.tvHour, R.id.tvAccount};
        for (int text : texts) ((TextView) widgets.getViewFor(widget).findViewById(text)).setText(""); // the broadcast's
        // The three texts were just emptied, so the project name that the wait below looks for can
        // only come from this reload and not from the sign-out broadcast.
        widgets.getViewFor(widget).findViewById(R.id.ivReload).performClick();
        TestServer.await(() -> "Website redesign".equals(text(widgets, widget, R.id.tvAccount)));
        java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        String checkOut = server.table("hr.attendance").lastEntry().getValue().get("check_out").getAsString();
        // check_out is stored as GMT text; it is parsed as GMT and formatted in the default time
        // zone, e.g. "2026-12-18 10:30:00" GMT in a GMT+1 zone is expected as "18/12/2026 11:30".
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(gmt.parse(checkOut)), text(widgets, widget, R.id.tvHour));
        // After the reload the last action shows the sign-out title string, not the btSignout text
        // the broadcast had set.
        assertEquals(context.getString(R.string.tvTitleSignout), lastAction(widgets, widget));
    }

    private static String text(ShadowAppWidgetManager widgets, int widget, int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** J26: the widget shows the state, follows a sign-in, and its body opens the timesheets. */
    @Test
    public void widget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(TimesheetsWidget.class, R.layout.timesheets_widget);
        // No attendance is seeded here, so the widget's first read shows the firstAction string in
        // its account field.
        TestServer.await(() -> context.getString(R.string.firstAction)
                .equals(((TextView) widgets.getViewFor(id).findViewById(R.id.tvAccount)).getText().toString()));

        OdooActivity main = openTimesheets();
        shown(main).getView().findViewById(R.id.btSignin).performClick();
        TestServer.await(() -> context.getString(R.string.btSignIn)
                .equals(((TextView) widgets.getViewFor(id).findViewById(R.id.tvLastAction)).getText().toString()));

        // linearLayout1 is the widget's body; idling the main looper after the click lets the
        // resulting activity start, which the application's shadow records.
        widgets.getViewFor(id).findViewById(R.id.linearLayout1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimesheetsWidget.ACTION_TIMESHEETS_WIDGET_CALL, opened.getAction());
        // Built from the widget's intent, the main activity goes straight to the timesheets and,
        // after the sign-in above, shows the sign-out fragment.
        OdooActivity fromWidget = Robolectric.buildActivity(OdooActivity.class, opened).setup().get();
        TestServer.await(() -> shown(fromWidget) instanceof SignoutFragment);
    }
}
