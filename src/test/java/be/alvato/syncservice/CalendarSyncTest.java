/*
 * Checks two-way sync of meetings between the server's calendar.event records and the device
 * calendar, under Robolectric. Before each test, calendar and contacts permissions are granted and
 * CalendarProvider is registered under the calendar authority, so resolver calls made here and by
 * the adapter reach it. meeting creates one-hour server records, sync runs a fresh adapter of
 * CalendarSyncAdapterService for the inherited account, and deviceEvents reads back what the
 * device holds. Each test seeds the server, syncs, changes one side, syncs again and checks both
 * sides.
 */
package be.alvato.syncservice;

import android.Manifest;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import be.alvato.SignedInTest;
import be.alvato.TestServer;
import standin.CalendarProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J55: meetings go both ways between the server and the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest extends SignedInTest {
    /**
     * One hour in milliseconds (60 × 60 × 1000), the unit of the start times below.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Without this registration, queries on CalendarContract.AUTHORITY would find no provider
        // and deviceEvents could not read anything.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /**
     * Formats epoch milliseconds as a UTC "yyyy-MM-dd HH:mm:ss" string, the form the tests put
     * into and compare with the server's start and stop fields; for example, 0 gives "1970-01-01
     * 00:00:00".
     */
    private static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * Creates a server meeting lasting exactly one hour from start, with a single partner, and
     * returns the id that server.create gives, which the tests use to look the record up later.
     */
    private int meeting(String name, int userId, int partnerId, long start) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("user_id", userId);
        // Gson writes the int array as a JSON list, so partner 5 is sent as [5].
        values.put("partner_ids", new int[]{partnerId});
        values.put("start", utc(start));
        values.put("stop", utc(start + HOUR));
        return server.create("calendar.event", new Gson().toJsonTree(values).getAsJsonObject());
    }

    /** Runs the calendar service's adapter as Android's sync manager would. */
    private void sync() throws Exception {
        Field adapter = CalendarSyncAdapterService.class.getDeclaredField("mSyncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null); // the service keeps its adapter for the process; each test has its own application
        // adapter.get(null) on the next line relies on this service setup having filled the static
        // field again after it was cleared.
        Robolectric.setupService(CalendarSyncAdapterService.class);
        ((AbstractThreadedSyncAdapter) adapter.get(null)).onPerformSync(account, new Bundle(),
                CalendarContract.AUTHORITY, null, new SyncResult());
    }

    /**
     * Maps each live event's title to the value in its first column, which the tests then pass to
     * withAppendedId as the row id; two events with the same title would keep only the last one
     * read.
     */
    private Map<String, Long> deviceEvents() {
        Map<String, Long> events = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, "deleted = 0", null, null)) {
            while (cursor.moveToNext()) events.put(cursor.getString(cursor.getColumnIndex("title")), cursor.getLong(0));
        }
        return events;
    }

    @Test
    public void meetingsBothWays() throws Exception {
        long now = System.currentTimeMillis();
        // Board (user 2, partner 5) and lunch (user 9, partner 3) are expected on the device; the
        // third meeting, user 9 with partner 4, is expected to stay off it.
        int board = meeting("Board meeting", 2, 5, now + 24 * HOUR);
        int lunch = meeting("Client lunch", 9, 3, now + 48 * HOUR);
        meeting("Someone else's call", 9, 4, now + 24 * HOUR);
        sync();
        Map<String, Long> events = deviceEvents();
        assertEquals(2, events.size());
        assertTrue(events.containsKey("Board meeting") && events.containsKey("Client lunch"));

        ContentResolver resolver = context.getContentResolver();
        ContentValues dentist = new ContentValues();
        dentist.put("calendar_id", 1);
        dentist.put("title", "Dentist");
        dentist.put("dtstart", now + 72 * HOUR);
        dentist.put("dtend", now + 73 * HOUR);
        // Dentist is a device-only event 72 hours ahead in calendar 1, which the next sync should
        // create on the server.
        resolver.insert(CalendarContract.Events.CONTENT_URI, dentist);
        ContentValues moved = new ContentValues();
        moved.put("title", "Client lunch moved");
        resolver.update(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                events.get("Client lunch")), moved, null, null);
        resolver.delete(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                events.get("Board meeting")), null, null);
        sync();

        // After the second sync, the device delete must have removed the board record, the rename
        // must have reached the lunch record, and Dentist must be a new record.
        assertFalse(server.table("calendar.event").containsKey(board));
        assertEquals("Client lunch moved", server.table("calendar.event").get(lunch).get("name").getAsString());
        // lastEntry takes the entry with the greatest key, which the test treats as the record the
        // sync just created.
        JsonObject created = server.table("calendar.event").lastEntry().getValue();
        assertEquals("Dentist", created.get("name").getAsString());
        // The device's millisecond start must come back as the same UTC string that utc produces.
        assertEquals(utc(now + 72 * HOUR), created.get("start").getAsString());
        // Dentist and the renamed lunch remain; the deleted board meeting does not.
        assertEquals(2, deviceEvents().size());
    }

    /** With a weekly sync, a meeting changed since the last sync comes down; one the user no longer sees leaves the
     *  device only, not the server. */
    @Test
    public void weeklySyncAndMeetingsNoLongerShown() throws Exception {
        long now = System.currentTimeMillis();
        // 604800 seconds is 7 × 24 × 3600, one week.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("listpref", "604800").commit();
        int board = meeting("Board meeting", 2, 5, now + 24 * HOUR);
        int lunch = meeting("Client lunch", 9, 3, now + 48 * HOUR);
        sync();
        assertEquals(2, deviceEvents().size());

        Thread.sleep(1000); // write dates count in seconds
        server.write("calendar.event", board, new Gson().fromJson("{\"name\": \"Board meeting moved\"}", JsonObject.class));
        // Partner 4 is the partner of the meeting the first test expects to stay off the device,
        // so this change should remove lunch from the device.
        server.write("calendar.event", lunch, new Gson().fromJson("{\"partner_ids\": [4]}", JsonObject.class));
        sync();
        Map<String, Long> events = deviceEvents();
        // Only the renamed board meeting remains on the device.
        assertEquals(1, events.size());
        assertTrue(events.containsKey("Board meeting moved"));
        // The lunch record must still exist on the server: removing a meeting from the device is
        // not sent back as a delete.
        assertTrue(server.table("calendar.event").containsKey(lunch));
    }
}
