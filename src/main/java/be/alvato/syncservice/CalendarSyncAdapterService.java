/*
 * Runs a bound Android service whose threaded sync adapter keeps one device calendar in step with
 * calendar events on an Odoo server, in both directions. The adapter checks a stored last-sync
 * time and a user-chosen period before it calls performSync. performSync finds or creates the
 * local calendar and downloads the user's events changed since the last sync, inserting or
 * updating local copies. It then deletes local copies the server no longer returns, sends local
 * deletions, edits and new events to the server, and stores the sync time. The helpers share state
 * that performSync sets first: the resolver, calendar id, model and date field names, and
 * sync-adapter URIs.
 */
package be.alvato.syncservice;

import android.Manifest;
import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;

import be.alvato.R;
import be.branovex.ODomain;
import be.branovex.Odoo;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.rpc.exceptions.OdooSessionExpiredException;
import be.branovex.core.support.OUser;
import be.branovex.core.support.OdooFields;
import be.branovex.core.utils.JSONUtils;
import be.branovex.core.utils.ODateUtils;
import be.branovex.core.utils.notification.ONotificationBuilder;

import com.permissioneverywhere.PermissionEverywhere;
import com.permissioneverywhere.PermissionResponse;
import com.permissioneverywhere.PermissionResultCallback;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CalendarSyncAdapterService extends Service
{
    /**
     * Builder for the ongoing progress notification; showNotification creates it and
     * setProgressNotification reuses it, so showNotification must run first in each sync.
     */
    ONotificationBuilder notificationBuilder;
    public static final String TAG = CalendarSyncAdapterService.class
            .getSimpleName();
    /**
     * Guards the lazy creation in onCreate so that service instances created at the same time end
     * up sharing one adapter.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static final String SYNC_INFO = "Sync_Info"; 
    /** The sync date is stored this much before the sync. */
    private static final long ONE_DAY = DateUtils.DAY_IN_MILLIS;
    /**
     * Static and assigned only in performSync; getCalendars, createCalendar, addEvent and
     * getCalendarUriBase read it, so they need a performSync to have started first.
     */
    private static ContentResolver mContentResolver = null;
    /**
     * Row id of the app's calendar as a string, set by getCalendars or createCalendar; every event
     * query filters on it and every downloaded event is written into it.
     */
    private static String calendarId;
    /**
     * Matched against Calendars.NAME when looking the calendar up, and used as both name and
     * display name when creating it.
     */
    private static final String MEETING_CALENDAR_NAME = "Odoo Agenda";

    /**
     * Single adapter shared by every instance of this service; onBind hands out its binder.
     */
    private static CalendarSyncAdapter mSyncAdapter = null;

    private Context mContext;
    /**
     * Count of events inserted in the current run; performSync resets it and the finish
     * notification reports it.
     */
    private int compteurAjout;
    private Odoo mOdoo;
    private OUser mUser;
    private ODomain domain;
    private OdooFields fields;
    /**
     * Server model and the names of its start and end fields; performSync picks them per server
     * version, and createValues and fromCursor read them to map dates both ways.
     */
    private String modelName, startDate, endDate;
    /**
     * Calendars URI carrying the sync-adapter query parameters, built in performSync.
     */
    private Uri syncAdapterUri;
    /**
     * Events URI carrying the sync-adapter parameters; writes through it may change sync columns
     * such as DIRTY and _SYNC_ID and remove rows outright instead of flagging them.
     */
    private Uri syncAdapterUriEvent;
    /**
     * Shared by parsing and formatting, always with a GMT time zone, so server strings are treated
     * as UTC.
     */
    private final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void onCreate()
    {
        super.onCreate();
        synchronized (sSyncAdapterLock)
        {
            if (mSyncAdapter == null)
            {
                mSyncAdapter = new CalendarSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {

        Log.i(TAG, "Sync Service binded.");

        // The system binds only after onCreate, so the shared adapter already exists here.
        return mSyncAdapter.getSyncAdapterBinder();
    }

    /**
     * Non-static inner class, so it can call the service's performSync and getString; the static
     * mSyncAdapter reference keeps it and its enclosing service alive.
     */
    public class CalendarSyncAdapter extends AbstractThreadedSyncAdapter
    {
        private Context mContext;
        /**
         * Sync period in seconds from the "listpref" preference; stays 0 until the permission
         * callback below runs with a grant.
         */
        private long period;
        /**
         * Raw "dateSync" preference in milliseconds, which updatePreferences writes as the sync
         * time minus one day; 0 means no sync has been recorded.
         */
        private long dateLastSync;

        public CalendarSyncAdapter(Context context, boolean autoInitialize)
        {
            super(context, autoInitialize);
            this.mContext = context;

            // Asks for calendar and contacts permissions through a notification; period and
            // dateLastSync are loaded only when request 101 is granted, so until then both stay 0
            // and onPerformSync takes the path that removes the periodic sync and syncs at once.
            PermissionEverywhere.getPermission(getApplicationContext(), new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 101,
                    getApplicationContext().getString(R.string.app_name),
                    getString(R.string.notification_sync_need_permissions)+" for "+getString(R.string.calendar),
                    R.drawable.ic_odoo_o)
                    .enqueue(new PermissionResultCallback() {
                        @Override
                        public void onComplete(PermissionResponse permissionResponse) {
                            if (permissionResponse.getRequestCode() == 101) {

                                if (permissionResponse.isGranted()) {
 // Recuperer la dernier date de synchro
                                    SharedPreferences sharedPref = mContext.getSharedPreferences(
                                            SYNC_INFO, Context.MODE_PRIVATE);
                                    try {
                                        // getLong throws ClassCastException if the key holds
                                        // another type; the catch falls back to "never synced".
                                        dateLastSync = sharedPref.getLong("dateSync", 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dateLastSync = 0;
                                    }
                                    // Recupere la frequence dans les preferences
                                    String frequency = PreferenceManager.getDefaultSharedPreferences(mContext)
                                            .getString("listpref", "86400"); // en secondes
                                    // The default "86400" gives one day; a value that is not a
                                    // number makes Long.valueOf throw NumberFormatException inside
                                    // this callback.
                                    period = Long.valueOf(frequency);

                                }
                            }
                        }
                    });

        }


        @Override
        public void onPerformSync(Account account, Bundle extras,
                                  String authority, ContentProviderClient provider,
                                  SyncResult syncResult)
        {
            Log.i("Synchro", "Debut synchro calendrier");
            try
            {
// With a period set, the sync is registered as periodic on every run and then performed at once;
// with period 0 the periodic sync is removed and the run is gated on the time since the stored
// sync.
if (period != 0) {
    // set the period pour avoir le bon timer
    ContentResolver.addPeriodicSync(account, authority, new Bundle(), period);

    performSync(mContext, account, extras, authority, provider, syncResult);
}
else
{
    Bundle setting = new Bundle();
    setting.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
    setting.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, false);
    setting.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, false);
    setting.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);
    setting.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, false);
    setting.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
    setting.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, false);

    // removePeriodicSync removes a periodic sync registered for this account and authority with
    // these extras.
    ContentResolver.removePeriodicSync(account, authority, setting);

    // Recuperer la derniere date de synchro

    if (dateLastSync != 0) {

        // Due time is the stored value plus the period in milliseconds; here period is 0, so d is
        // the stored value itself, which lies one day before the last sync, and the current time
        // is past it unless the clock went backwards.
        Date d = new Date(dateLastSync + period * 1000);
        Date currentDate = new Date(System.currentTimeMillis());


        // si on n'a pas atteind l'heure suivante de synchro on en sort
        if (currentDate.before(d)) {
            return;
        } else {
            performSync(mContext, account, extras, authority, provider, syncResult);
        }
    }
    else
        performSync(mContext, account, extras, authority, provider, syncResult);
}

            }
            catch (OperationCanceledException e)
            {
                e.printStackTrace();
            }
        }
    }



    @SuppressLint("NewApi")
    public void performSync(Context context, Account account, Bundle extras,
                            String authority, ContentProviderClient provider,
                            SyncResult syncResult) throws OperationCanceledException
    {

        // Steps below depend on each other's fields: resolver and calendar first, then URIs, then
        // server session, then the download and the push steps.
        mContext = context;
        compteurAjout = 0;
        // Shown before any work because setProgressNotification reuses the builder created here.
        showNotification();
        mContentResolver = context.getContentResolver();

        // getCalendars returns the string "false" when no calendar has the wanted name;
        // createCalendar then inserts one and sets calendarId itself.
        calendarId = getCalendars(MEETING_CALENDAR_NAME);
        if(calendarId.equals("false"))
            createCalendar(account,MEETING_CALENDAR_NAME);

    // Both URIs carry CALLER_IS_SYNCADAPTER plus the account, which the calendar provider requires
    // before it lets a writer set sync columns or delete rows for good.
    syncAdapterUri = asSyncAdapter(
                CalendarContract.Calendars.CONTENT_URI,
                account.name, account.type);
        syncAdapterUriEvent = asSyncAdapter(
                CalendarContract.Events.CONTENT_URI,
                account.name, account.type);


        // Recuperer les info utilisateur

        mOdoo = null;
        mUser = null;

        try
        {
            // Without a server session or user the run ends with an error notification; an
            // exception here is only logged, and a still-null mOdoo then makes the search_read
            // below throw into the final catch.
            mOdoo = Odoo.getOdoo(context);
            mUser = OUser.current(context);
            if(mOdoo == null || mUser == null)
            {
                hideNotification(getString(R.string.errorSynchro));
                return;
            }
            modelName = "calendar.event";
            startDate = "start";
            endDate = "stop";

            // For server version 7 or lower, events are read from crm.meeting with date and
            // date_deadline instead of calendar.event with start and stop.
            if(mOdoo.getOdooVersion().getVersionNumber() <= 7)
            {
                modelName = "crm.meeting";
                startDate = "date";
                endDate = "date_deadline";

            }
        }
             catch (Exception e)
        {
            e.printStackTrace();
        }
      // getLastSync adds back the day subtracted when storing, so the filter uses the previous
      // sync time, formatted as a UTC string.
      Date dateLastModifiedSync = getLastSync();
        String dateLastSync = null;
        if (dateLastModifiedSync!= null)
            dateLastSync = ODateUtils.getUTCDate(dateLastModifiedSync,DATE_TIME_FORMAT);

        // recuperer les event local
        int nbEvents = getLocalEventIds().size();

        // definir le domaine du search read Odoo
        domain = new ODomain();
        // Prefix domain: "|" joins the next two terms with OR (user is an attendee partner, or the
        // owner), and a later write_date term is ANDed with that pair.
        if(mUser != null)
        {
            domain.add("|");
            domain.add("partner_ids", "in", new JSONArray().put(mUser.getPartnerId()));
            domain.add("user_id", "=", mUser.getUserId());
        }
        if (dateLastSync != null)
        {
            // With no local events in the window the date filter is skipped and every matching
            // event is downloaded, which refills an emptied calendar.
            if(nbEvents > 0)
                domain.add("write_date", ">", dateLastSync);
        }
        try
        {
            fields = new OdooFields(new String[]{"id", "user_id", "name", startDate, endDate,
                    "description", "location", "rrule_type", "end_type", "count", "duration",
                    "interval", "end_date", "allday"});
            // search_read answers with an object whose "records" array holds one object per event
            // with the requested fields.
            JSONObject result = mOdoo.search_read(modelName, fields.get(), domain.get() );

            int nbResult = result.getJSONArray("records").length();
            for (int i = 0; i < result.getJSONArray("records").length(); i++)
            {
                setProgressNotification(nbResult, i);
                ODataRow record = JSONUtils.toDataRow(result.getJSONArray("records").getJSONObject(i));
                Log.i("Event: ", record.toString());

                ContentValues calContact = createValues(record);
                // eventExist returns 0 when no row in this calendar has this server id in
                // ORIGINAL_SYNC_ID; the record is then inserted and counted, otherwise the
                // existing row is overwritten.
                int eventLocalOdoo = eventExist(record.getString("id"));
                if (eventLocalOdoo == 0)
                {
                    addEvent(calContact);
                    compteurAjout ++;
                }
                else
                    updateEvent(calContact, eventLocalOdoo);

            }
            // Runs after the download: drop local copies the server no longer returns, send local
            // deletions, send local edits, create local-only events on the server, then store the
            // sync time; an exception anywhere skips the rest, so the stored time advances only
            // after a full pass.
            removeNonExistingRecordsFromLocal();
            removeDeletedEvents();
            updateDirtyEvents();
            createNewLocalEvents();
            updatePreferences();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached after success or after a caught failure; only the early return above skips it.
        hideNotification();

    }

    /**
     * Returns the previous sync time, or null when none is stored, so performSync then sends no
     * write_date filter.
     */
    private Date getLastSync() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                SYNC_INFO, Context.MODE_PRIVATE);

        Long dateSync;

        try {
            dateSync =  sharedPref.getLong("dateSync", 0);
        } catch (Exception e) {
            dateSync = 0L;
        }
        // Example: a sync at time T stores T − 86,400,000 ms; adding ONE_DAY here yields T again.
        if (dateSync != 0)
            return new Date(dateSync + ONE_DAY); // the sync's time, stored one day earlier
        else
            return null;
    }

    /**
     * Stores now minus one day; java.sql.Date only wraps the millisecond value, so getTime returns
     * it unchanged, and commit writes it to disk before returning.
     */
    private void updatePreferences() {

        // Recuperer la date actuelle system moins un jour
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis() - ONE_DAY);
        // mettre à jour la date de synchro dans les preferences
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                SYNC_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("dateSync", date.getTime());
        editor.commit();
    }


    /**
     * Finds the rows to overwrite by ORIGINAL_SYNC_ID taken from the values, which createValues
     * fills with the server id, and writes through the sync-adapter URI.
     */
    private void updateEvent(ContentValues event, int eventId) {
        Log.d("be.alvato.syncservice.CalendarSyncAdapterService", "updateEvent: " + event);
        String[] s = new String[] { event.getAsString(CalendarContract.Events.ORIGINAL_SYNC_ID) };
        // Clears DIRTY so the downloaded version is not sent back to the server by
        // updateDirtyEvents.
        event.put(CalendarContract.Events.DIRTY,0);

        getContentResolver().update(syncAdapterUriEvent, event, CalendarContract.Events.ORIGINAL_SYNC_ID +" =? ", s);
    }

    private void setUnDirty(int eventId) {
        Uri updateEntryUri = ContentUris.withAppendedId(syncAdapterUri, eventId);
        ContentValues newEntryValues = new ContentValues();
        newEntryValues.put(CalendarContract.Events.DIRTY, 0);
        getContentResolver().update(updateEntryUri, newEntryValues, null, null);

    }

    /**
     * Cherche si localement l'evenement ODOO existe
     * @param originalId
     * @return Id local
     */
    private int eventExist(String originalId) {
        String where = "";
        List<String> argsList = new ArrayList<>();
        where += "original_sync_id=?";
        argsList.add(originalId);

        // getEventsWhere adds the calendar filter, so only the app's calendar is searched; the
        // first match's local _ID is returned.
        Cursor cursor = getEventsWhere(where, argsList);

        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
            cursor.close();
            return id;
        }
        cursor.close();

        return 0;
    }


    /**
     * Asks the server which of the local ids it still returns for this user, and deletes local
     * rows whose ids are missing; example: local ids {5, 8, 12} and a reply of 5 and 12 deletes
     * the row for 8.
     */
    private void removeNonExistingRecordsFromLocal() {
        Log.d("be.alvato.syncservice.CalendarSyncAdapterService", "removeNonExistingRecordsFromLocal()");

        HashSet<Integer> localIds = getLocalEventIds();

        // An empty window needs no server request.
        if (localIds.size() == 0)
            return;

        OdooFields fields = new OdooFields(new String[]{"id"});
        ODomain domain = new ODomain();
        domain.add("|");
        domain.add("partner_ids", "in", new JSONArray().put(mUser.getPartnerId()));
        domain.add("user_id", "=", mUser.getUserId());
        // Limits the reply to the ids already held locally, so the set difference below is exactly
        // the vanished events.
        domain.add("id", "in", new ArrayList<Integer>(localIds));
        try {
            JSONObject result = mOdoo.search_read(modelName, fields.get(), domain.get());

            for (int i = 0; i < result.getJSONArray("records").length(); i++)
            {
                JSONObject record = result.getJSONArray("records").getJSONObject(i);
                if (localIds.contains(record.getInt("id")))
                {
                   int recordId = record.getInt("id");
                    localIds.remove(new Integer(recordId));
                }

            }

            if(localIds.size() > 0)
            {
                for (Integer toDeleteId : localIds) {
                    deleteLocalEvent(String.valueOf(toDeleteId));
                }
            }
        } catch (JSONException | OdooSessionExpiredException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Delete local event by odoo id
     * @param originalId
     */
    private void deleteLocalEvent(String originalId) {
        Uri eventUri = syncAdapterUriEvent;
        mContext.getContentResolver().delete(eventUri, CalendarContract.Events.ORIGINAL_SYNC_ID+"="+originalId, null);
    }


    /**
     * For each row flagged DIRTY in the app's calendar, sends its fields to the server under its
     * server id, then clears DIRTY through the sync-adapter URI; if the send fails the flag stays
     * and the row is retried next run.
     */
    private void updateDirtyEvents() {
        Log.d("be.alvato.syncservice.CalendarSyncAdapterService", "updateDirtyEvents()");
        List<String> argsList = new ArrayList<>();
        String where = "";
        where += CalendarContract.Events.DIRTY;
        Cursor cursor = getEventsWhere(where, argsList);
        while (cursor.moveToNext()) {
            displayCursor(cursor);
            int odooEventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_SYNC_ID));
            int localEventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
            JSONObject event = fromCursor(cursor);

            try {
                mOdoo.updateValues(modelName, event, odooEventId);



                Uri updateEntryUri = ContentUris.withAppendedId(syncAdapterUriEvent, localEventId);

                ContentValues newEntryValues = new ContentValues();
                newEntryValues.put(CalendarContract.Events.DIRTY, 0);
                getContentResolver().update(updateEntryUri, newEntryValues, null, null);

            } catch (JSONException | IOException | OdooSessionExpiredException e) {
                e.printStackTrace();
            }

        }
        cursor.close();

    }
    /**
     * Appends " AND calendar_id =?" and its argument, so where must be a full condition and
     * argsList is changed in place; the caller must close the returned cursor.
     */
    private Cursor getEventsWhere(String where, List<String> argsList)
    {
        ContentResolver contentResolver = mContext.getContentResolver();
       where += " AND calendar_id =?";
        argsList.add(calendarId);
        String[] args = argsList.toArray(new String[argsList.size()]);

        Cursor cursor = contentResolver.query(
                Uri.parse("content://com.android.calendar/events"),
                null,
                where, args,
                null);
        return cursor;
    }

    /**
     * Rows the user deleted stay in the provider with DELETED set until a sync adapter removes
     * them; each one is unlinked on the server and then removed locally, and a failed unlink
     * leaves the row for the next run.
     */
    private void removeDeletedEvents() {
        Log.d("be.alvato.syncservice.CalendarSyncAdapterService", "removeDeletedEvents()");
        ContentResolver contentResolver = mContext.getContentResolver();
        List<String> argsList = new ArrayList<>();
        String where = "";
        where += CalendarContract.Events.DELETED;
        Cursor cursor = getEventsWhere(where, argsList);
        while (cursor.moveToNext()) {
            int odooEventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_SYNC_ID));
            int localEventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
            try {
                mOdoo.unlink(modelName, odooEventId);

                Uri deleteUri = ContentUris.withAppendedId(syncAdapterUriEvent, localEventId);

                contentResolver.delete(deleteUri, null, null);
            } catch (JSONException | IOException | OdooSessionExpiredException e) {
                e.printStackTrace();
            }

        }
        cursor.close();
    }


    /**
     * Rows without ORIGINAL_SYNC_ID exist only on the device; each is created on the server and
     * the returned "result" id is stored, so eventExist matches it later and it is not created
     * twice.
     */
    private void createNewLocalEvents() {
        Log.d("be.alvato.syncservice.CalendarSyncAdapterService", "createNewLocalEvents()");
        ContentResolver contentResolver = mContext.getContentResolver();
        List<String> argsList = new ArrayList<>();
        String where = "";
        where += CalendarContract.Events.ORIGINAL_SYNC_ID+" IS NULL";
        Cursor cursor = getEventsWhere(where, argsList);
        while (cursor.moveToNext()) {
            int localEventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
            JSONObject event = fromCursor(cursor);

            try {
                int odooEventId = mOdoo.createNew(modelName, event).getInt("result");

                // Written through the plain Events URI rather than the sync-adapter URI.
                Uri updateEntryUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, localEventId);

                ContentValues newEntryValues = new ContentValues();
                newEntryValues.put(CalendarContract.Events.ORIGINAL_SYNC_ID, odooEventId);
                contentResolver.update(updateEntryUri, newEntryValues, null, null);

            } catch (JSONException | IOException | OdooSessionExpiredException e) {
                e.printStackTrace();
            }

        }
        cursor.close();
    }

    /**
     * Logs every column name and value of the current row, for debugging dirty rows.
     */
    private void displayCursor(Cursor cursor) {
        for (int i =0; i< cursor.getColumnCount();i++)
        {
            Log.d("CalendarSyncAdapterService", "displayCursor "+cursor.getColumnName(i));
            Log.d("CalendarSyncAdapterService", "displayCursor "+cursor.getString(i));
        }
    }

    /**
     * Maps a local row to server fields: title, description and location copied, DTSTART and DTEND
     * millis formatted as UTC strings under the version's field names, and state fixed to "open";
     * an exception leaves the fields put so far.
     */
    private JSONObject fromCursor(Cursor cursor) {
        JSONObject event = new JSONObject();
        try {
            Date dateDebut = new Date(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
            Date dateFin = new Date(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND)));

            event.put("name",cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)));
            event.put("description",cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
            event.put(startDate,ODateUtils.getUTCDate(dateDebut,DATE_TIME_FORMAT));
            event.put(endDate,ODateUtils.getUTCDate(dateFin,DATE_TIME_FORMAT));
            event.put("location",cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION)));
            event.put("state","open");

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return event;
    }

    /**
     * Ids Odoo des evenements locaux de l'agenda, sur un an avant et apres aujourd'hui
     * @return listIds
     */
    private HashSet<Integer> getLocalEventIds() {
        ContentResolver contentResolver = mContext.getContentResolver();
        HashSet<Integer> eventIds = new HashSet<>();
        Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when/").buildUpon();
        long now = new Date().getTime();
        ContentUris.appendId(builder, now - DateUtils.YEAR_IN_MILLIS);
        ContentUris.appendId(builder, now + DateUtils.YEAR_IN_MILLIS);
        Cursor eventCursor = contentResolver.query(builder.build(), null, CalendarContract.Instances.CALENDAR_ID + "=" + calendarId, null,
                CalendarContract.Instances.START_DAY + " ASC, " +
                        CalendarContract.Instances.START_MINUTE + " ASC");
        while (eventCursor.moveToNext()) {
            eventIds.add(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Instances.ORIGINAL_SYNC_ID)));
        }
        eventCursor.close();
        return eventIds;
    }


    /**
     * Get a calendar by name
     * @param calendarName
     * @return calendar Id
     */
    private String getCalendars(String calendarName)
    {
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        Cursor managedCursor = mContentResolver.query(calendars, null, null, null, null);
        String calName = "";
        String calId = "";

        if (managedCursor.moveToFirst())
        {

            int nameColumn=managedCursor.getColumnIndex( CalendarContract.Calendars.NAME );
            int idColumn = managedCursor.getColumnIndex(CalendarContract.Calendars._ID);
            do
            {
                if( managedCursor.getString(nameColumn) != null )
                {
                    calName = managedCursor.getString(nameColumn);
                    Log.i("CalName", calName);
                }

                calId = managedCursor.getString(idColumn);
                if (calName.equals(calendarName))
                    return calId;

                Log.e("Calendar Id : ", calId + " : " + calName);
            } while (managedCursor.moveToNext());

        }
        managedCursor.close();
        return "false";

    }


    /**
     * Si l'agenda ODOO n'existe pas, le créé
     * @param paramAccount compte android
     * @param name nom de l'agenda
     */
    @SuppressLint("NewApi")
    private void createCalendar(Account paramAccount,String name) {
        ContentResolver cr = mContentResolver;
        ContentValues cv = new ContentValues();

        cv.put(CalendarContract.Calendars.ACCOUNT_NAME, paramAccount.name);
        cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, paramAccount.type);
        cv.put(CalendarContract.Calendars.NAME,
                name);

        cv.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE,
                TimeZone.getDefault().getID());
        cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                name);

        cv.put(CalendarContract.Calendars.CALENDAR_COLOR,
                getResources().getColor(R.color.primary) );

        cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,CalendarContract.Calendars.CAL_ACCESS_OWNER);

            cv.put(CalendarContract.Calendars.OWNER_ACCOUNT,paramAccount.name);

        cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        Uri calendarUri = asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, paramAccount.name,
                paramAccount.type);
        Log.i("uricalendar", ""+calendarUri);
        Uri result = cr.insert(calendarUri, cv);
        long calId = Long.parseLong(result.getLastPathSegment());
        // The new row id is the last path segment of the returned URI; storing it lets the rest of
        // performSync use the new calendar.
        calendarId = String.valueOf(calId);

    }

    /**
     * Adds the three query parameters the calendar provider checks to treat a call as coming from
     * the sync adapter of that account.
     */
    static public Uri asSyncAdapter(Uri uri, String account, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }
    private String getCalendarUriBase() {
        Uri calendars = Uri.parse("content://calendar/calendars");
        String calendarUriBase = null;
        Cursor managedCursor = null;
        try {
            managedCursor = mContentResolver.query(calendars, null, null,
                    null, null);

            managedCursor.close();
        } catch (Exception e) {
        }

        if (managedCursor != null) {
            calendarUriBase = "content://calendar/";
        } else {

            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = mContentResolver.query(calendars, null, null,
                        null, null);

                managedCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (managedCursor != null) {
                calendarUriBase = "content://com.android.calendar/";
            }

        }

        return calendarUriBase;
    }

    /**
     * Convertir le record ODOO en ContentVAlues à ajouter
     * @param record
     * @return valeur ajout
     */
    private ContentValues createValues(ODataRow record) {

        // Get the start date from the record
        long startDate1 = convertStringDateToLong(record.getString(startDate));

        long endMillis = 0;
        if (record.getString(endDate) != null) {
             // check date fin
            endMillis = convertStringDateToLong(record.getString(endDate));
        }
        else // if not get the duration
        {
            float dureeFloat = record.getFloat("duration");
            // Example: duration 1.5 hours adds 1.5 × 3,600,000 = 5,400,000 ms to the start.
            endMillis = (long) (startDate1 + dureeFloat * DateUtils.HOUR_IN_MILLIS);

        }
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        cv.put(CalendarContract.Events.TITLE, record.getString("name"));
        cv.put(CalendarContract.Events.ALL_DAY, record.getBoolean("allday"));
        cv.put(CalendarContract.Events.DTSTART, startDate1);
        cv.put(CalendarContract.Events.DTEND, endMillis);

        // Pairs with the 10-minute reminder that addEvent inserts for every new row.
        cv.put(CalendarContract.Events.HAS_ALARM, 1);

        // DTSTART and DTEND are absolute UTC millis, so the device zone only affects how the event
        // is shown.
        cv.put(CalendarContract.Events.EVENT_TIMEZONE,
                TimeZone.getDefault().getID());
        cv.put(CalendarContract.Events.STATUS,
                CalendarContract.Events.STATUS_CONFIRMED);
        cv.put(CalendarContract.Events.ORIGINAL_SYNC_ID,
                record.getString("id"));
        cv.put(CalendarContract.Events._SYNC_ID,
                record.getString("id"));

        cv.put(CalendarContract.Events.DIRTY, 0);
        // si la description existe on l'ajoute
        if(!record.getString("description").equals("false")) // c'est comme ca que ODOO gere null
        {
            cv.put(CalendarContract.Events.DESCRIPTION, record.getString("description"));
        }
        if(!record.getString("location").equals("false"))
        {
            cv.put(CalendarContract.Events.EVENT_LOCATION, record.getString("location"));
        }
        return cv;
    }



    @SuppressLint("NewApi")
    private void addEvent(ContentValues event) {
        Log.d("be.alvato.syncservice.CalendarSyncAdapterService", "addEvent: " + event);

        Uri eventUri = mContentResolver.insert(syncAdapterUriEvent, event);
        Uri remindersUri = Uri.parse(getCalendarUriBase() + "reminders");
        ContentValues values = new ContentValues();
        values.put("event_id", Long.parseLong(eventUri.getLastPathSegment()));
        values.put("method", CalendarContract.Reminders.METHOD_ALERT);
        values.put("minutes", 10); // 10 minutes
        mContentResolver.insert(remindersUri, values);
    }

    /**
     * Convert string date UTC into long
     * @param dateStr
     * @return
     */
    private long convertStringDateToLong(String dateStr) {
        long timestamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date mDate = sdf.parse(dateStr);
            timestamp = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Reverse of convertStringDateToLong: a millisecond count given as text is formatted as a UTC
     * date-time string; text that is not a number makes Long.parseLong throw.
     */
    public String getDateTimeStr(String timestamp) {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * Cancels progress notification 1001 and shows a separate notification 1002 with the finished
     * title and the given text as big text.
     */
    private void hideNotification(String text) {
        ONotificationBuilder.cancelNotification(getApplicationContext(), 1001);

        ONotificationBuilder newBuilder = new ONotificationBuilder(getApplicationContext(), 1002);
        newBuilder.allowVibrate(false);
        newBuilder.withRingTone(false);
        newBuilder.setTitle(getString(R.string.calendar));
        newBuilder.setText(getString(R.string.titleNotificationSynchroFinifh));
        newBuilder.setBigText(text);
        newBuilder.build().show();
    }
    /**
     * Example: three inserted events give "3 " followed by the label_new string; with none, the
     * standard finished text is used.
     */
    private void hideNotification() {
        String text = getString(R.string.titleNotificationSynchroFinifh);
        if (compteurAjout >0 )
        {
            text = String.valueOf(compteurAjout) + " " + getString(R.string.label_new);
        }
       hideNotification(text);
    }
    /**
     * Ongoing notification 1001 with an indeterminate bar until setProgressNotification switches
     * it to counted progress.
     */
    private void showNotification() {

        notificationBuilder = new ONotificationBuilder(getApplicationContext(), 1001);
        notificationBuilder.setTitle(getString(R.string.calendar));
        notificationBuilder.setText(getString(R.string.titleNotificationSynchroStart));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.allowVibrate(false);
        notificationBuilder.withRingTone(false);
        notificationBuilder.setProgress(0,0,true);
        notificationBuilder.build().show();

    }

    /**
     * Example: 20 downloaded records at index 5 show 5 of 20; needs the builder made by
     * showNotification.
     */
    public void setProgressNotification(int quantity,int position)
    {
        notificationBuilder.setProgress(quantity,position,false);
        notificationBuilder.show();
    }
}
