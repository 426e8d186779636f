/*
 * Exposes model tables through a content provider. The first path segment of a URI names the
 * model, with its dots turned to underscores to give the table. An optional numeric second segment
 * picks one row by _id. Each call opens the current user's database, or the one OSQLite gives for
 * a null name when no user is signed in. It then runs the operation and notifies observers of the
 * URI, so cursors returned by query refresh after inserts, updates and deletes made through this
 * provider. Subclasses supply only the authority.
 */
package be.branovex.core.orm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import be.branovex.core.orm.OSQLite;
import be.branovex.core.support.OUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gives the local table of a model at content://authority/model, for loaders and sync; a query always
 * returns "_id".
 */
public abstract class BaseModelProvider extends ContentProvider {
    private static final int MODEL = 1;
    private static final int ROW = 2;
    protected UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public abstract String authority();

    @Override
    public boolean onCreate() {
        // One segment matches the whole model; two segments with a numeric last one match a single
        // row, which where() then restricts by _id.
        matcher.addURI(authority(), "*", MODEL);
        matcher.addURI(authority(), "*/#", ROW);
        return true;
    }

    private SQLiteDatabase database() {
        OUser user = OUser.current(getContext());
        return OSQLite.get(getContext(), user != null ? user.getAndroidName() : null).getWritableDatabase();
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0).replace('.', '_');
    }

    private String where(Uri uri, String selection) {
        if (matcher.match(uri) != ROW) return selection;
        // The caller's selection is wrapped in parentheses so an OR inside it can't bypass the row
        // condition: "a = 1 OR b = 2" on row 7 becomes (a = 1 OR b = 2) AND _id = 7.
        String row = "_id = " + Long.parseLong(uri.getLastPathSegment());
        return selection == null ? row : "(" + selection + ") AND " + row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // List adapters over cursors need an _id column, so it is put first when a projection
        // lacks it; a null projection already returns every column.
        if (projection != null && !Arrays.asList(projection).contains("_id")) {
            List<String> columns = new ArrayList<>(Arrays.asList(projection));
            columns.add(0, "_id");
            projection = columns.toArray(new String[0]);
        }
        Cursor cursor;
        try {
            cursor = database().query(table(uri), projection, where(uri, selection), selectionArgs, null, null,
                    sortOrder);
        } catch (SQLiteException noTableYet) {
            // Any SQLite error, such as a table not created yet, yields an empty cursor with the
            // requested columns instead of an exception.
            cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null, false);
        // The returned URI is the model URI plus the new row id, which the row pattern matches.
        return uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database().update(table(uri), values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database().delete(table(uri), where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }
}
