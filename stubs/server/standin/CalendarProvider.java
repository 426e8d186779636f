/*
 * Stand-in for the device calendar (no device here): a content provider for com.android.calendar with the
 * calendars, events and reminders tables and the instances/when query that the app uses, kept in memory.
 * Like the platform's provider, a change made by the user (not as a sync adapter) marks an event dirty, and a
 * delete only marks it deleted, for the sync adapter to send and then remove. Runs and tests register it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1, CALENDAR = 2, EVENTS = 3, EVENT = 4, REMINDERS = 5, INSTANCES = 6;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        matcher.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR);
        matcher.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        matcher.addURI(CalendarContract.AUTHORITY, "events/#", EVENT);
        matcher.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        matcher.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, lost with the process; the platform provider
        // keeps its calendar in a file.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, "
                        + "name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, "
                        + "ownerAccount TEXT, sync_events INTEGER, calendar_timezone TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, "
                        + "description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0, "
                        + "hasAlarm INTEGER DEFAULT 0, eventTimezone TEXT, eventStatus INTEGER, original_sync_id TEXT, "
                        + "_sync_id TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER, "
                        + "minutes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static boolean asSyncAdapter(Uri uri) {
        return "true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
    }

    private static String table(int match) {
        // An unmatched URI (-1) lands on calendars here, where the platform provider throws
        // IllegalArgumentException.
        return match <= CALENDAR ? "calendars" : match <= EVENT ? "events" : "reminders";
    }

    private static String where(Uri uri, int match, String selection) {
        if (match != CALENDAR && match != EVENT) return selection;
        String row = "_id = " + ContentUris.parseId(uri);
        return selection == null ? row : "(" + selection + ") AND " + row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int match = matcher.match(uri);
        if (match == INSTANCES) {
            // Only events whose start lies in the range count, with no recurrence expansion or
            // overlap test; the platform lists each occurrence overlapping the range. Day and
            // minute come from UTC here, not the local zone.
            String range = "deleted = 0 AND dtstart >= " + uri.getPathSegments().get(2) + " AND dtstart <= "
                    + uri.getPathSegments().get(3) + (selection != null ? " AND (" + selection + ")" : "");
            return db.rawQuery("SELECT *, _id AS event_id, dtstart AS begin, dtend AS \"end\", "
                    + "dtstart / 86400000 + 2440588 AS startDay, (dtstart % 86400000) / 60000 AS startMinute FROM events WHERE "
                    + range + (sortOrder != null ? " ORDER BY " + sortOrder : ""), args);
        }
        return db.query(table(match), projection, where(uri, match, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        if (match == EVENTS && !asSyncAdapter(uri)) values.put("dirty", 1);
        // Observers get no change notification here, unlike the platform provider.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table(match), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = matcher.match(uri);
        if ((match == EVENTS || match == EVENT) && !asSyncAdapter(uri) && !values.containsKey("dirty")) values.put("dirty", 1);
        return db.update(table(match), values, where(uri, match, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int match = matcher.match(uri);
        if ((match == EVENTS || match == EVENT) && !asSyncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            deleted.put("dirty", 1);
            return db.update("events", deleted, where(uri, match, selection), args);
        }
        return db.delete(table(match), where(uri, match, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type for any URI in this stub; the platform provider gives one per table.
        return null;
    }
}
