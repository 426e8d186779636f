/*
 * Maps one server model onto a per-account SQLite table and moves records between the two. Columns
 * come by reflection from the OColumn fields of the subclass and its superclasses, filtered by the
 * user's server version. The first getColumns call also makes sure the table has those columns,
 * and database access goes through it first. Local writes set _is_dirty for the next sync.
 * storeServerRecords pulls records in: it first fetches missing many2one targets, turns each [id,
 * name] pair into a local _id, fills computed columns, then updates by server id or inserts.
 * serverValue turns local values back into the server's form.
 */
package be.branovex.core.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import be.branovex.ODomain;
import be.branovex.Odoo;
import be.branovex.core.orm.annotation.Odoo.Functional;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OBoolean;
import be.branovex.core.rpc.OdooVersion;
import be.branovex.core.rpc.exceptions.OModuleNotExistException;
import be.branovex.core.support.OUser;
import be.branovex.core.utils.OCursorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One server model kept in a local SQLite table: the local key is "_id", the server's "id"; a many2one is kept
 * as the local "_id" of the related record. Columns are the subclass's OColumn fields, read when first needed.
 */
public class OModel {
    /**
     * uri() appends "/" and the lower-cased model name, so res.partner gives the path
     * /res.partner.
     */
    public static final String BASE_AUTHORITY = "be.alvato.core.provider.content";
    private final Context mContext;
    private final OUser mUser;
    private String mModelName;
    private String mDefaultNameColumn = "name";
    /**
     * Cached by getColumns; null until its first call.
     */
    private List<OColumn> mColumns;

    public OModel(Context context, String modelName, OUser user) {
        mContext = context;
        mModelName = modelName;
        // Passing null means OUser.current, so models built with null in helpers still use that
        // user's database.
        mUser = user != null ? user : OUser.current(context);
    }

    /**
     * The model of that class for the given user, through its (Context, OUser) constructor.
     */
    public static OModel get(Context context, Class<? extends OModel> type, OUser user) {
        try {
            // getConstructor finds only public constructors, so every model used as a many2one
            // target needs a public (Context, OUser) one.
            return type.getConstructor(Context.class, OUser.class).newInstance(context, user);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " has no (Context, OUser) constructor", e);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public OUser getUser() {
        return mUser;
    }

    public OdooVersion getOdooVersion() {
        // An unknown version counts as 0.
        return new OdooVersion(mUser != null && mUser.getVersionNumber() != null ? mUser.getVersionNumber() : 0);
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String name) {
        mModelName = name;
    }

    public String getDefaultNameColumn() {
        return mDefaultNameColumn;
    }

    public void setDefaultNameColumn(String column) {
        mDefaultNameColumn = column;
    }

    public String getTableName() {
        // For example, res.partner becomes res_partner.
        return mModelName.replace('.', '_');
    }

    public Uri uri() {
        return buildURI(BASE_AUTHORITY);
    }

    public Uri buildURI(String authority) {
        // Unlike the table name, the path keeps the dots.
        return Uri.parse("content://" + authority + "/" + mModelName.toLowerCase());
    }

    public String authority() {
        return uri().getAuthority();
    }

    public ServerDataHelper getServerDataHelper() {
        // A new helper for each call. When Odoo.getOdoo gives null, the helper's calls return
        // null, false or 0 instead of failing.
        return new ServerDataHelper(this, Odoo.getOdoo(mContext));
    }

    /**
     * The columns for the user's server version, read from the subclass's fields.
     */
    public synchronized List<OColumn> getColumns() {
        if (mColumns != null) return mColumns;
        List<OColumn> columns = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Walks from the subclass up to OModel, excluding OModel itself; a name already taken by a
        // subclass field hides the same name in a superclass.
        for (Class<?> type = getClass(); type != OModel.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != OColumn.class || Modifier.isStatic(field.getModifiers())
                        || names.contains(field.getName()) || !forThisVersion(field)) continue;
                field.setAccessible(true);
                try {
                    OColumn column = (OColumn) field.get(this);
                    // A field left null is not a column.
                    if (column == null) continue;
                    // The column's name is the Java field name, not its label: is_expense_manager,
                    // not "Expense Manager".
                    column.setName(field.getName());
                    Functional functional = field.getAnnotation(Functional.class);
                    if (functional != null) column.setFunctional(functional.method(), functional.depends());
                    columns.add(column);
                    names.add(field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The list stays for the model's lifetime, so fields are read once per instance;
        // ensureTable then adds any columns the table lacks.
        mColumns = columns;
        OSQLite.get(mContext, accountName()).ensureTable(getTableName(), columns);
        return columns;
    }

    private boolean forThisVersion(Field field) {
        // A field with no annotation from Odoo.api fits every version. One with such annotations
        // fits only when one is named "v" plus the user's version, e.g. v13 for version 13. With
        // no known version, an annotated field is dropped.
        boolean annotated = false;
        Integer version = mUser != null ? mUser.getVersionNumber() : null;
        for (Annotation annotation : field.getAnnotations()) {
            Class<?> type = annotation.annotationType();
            if (type.getEnclosingClass() == be.branovex.core.orm.annotation.Odoo.api.class) {
                annotated = true;
                if (version != null && type.getSimpleName().equals("v" + version)) return true;
            }
        }
        return !annotated;
    }

    public OColumn getColumn(String name) {
        for (OColumn column : getColumns()) if (column.getName().equals(name)) return column;
        return null;
    }

    private String accountName() {
        return mUser != null ? mUser.getAndroidName() : null;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Called for its side effect: the table and its columns exist before any query.
        getColumns();
        return OSQLite.get(mContext, accountName()).getWritableDatabase();
    }

    public void notifyDataChange() {
        // Observers of uri() are told of every change; false asks for no network sync.
        mContext.getContentResolver().notifyChange(uri(), null, false);
    }

    public ODataRow browse(int _id) {
        return browse(null, _id);
    }

    public ODataRow browse(String[] columns, int _id) {
        // A null columns array reads every column.
        List<ODataRow> rows = select(columns, "_id = ?", new String[]{String.valueOf(_id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public ODataRow select(int _id) {
        return browse(_id);
    }

    public List<ODataRow> select(String[] columns, String selection, String[] args) {
        List<ODataRow> rows = new ArrayList<>();
        try (Cursor cursor = getWritableDatabase().query(getTableName(), columns, selection, args, null, null, null)) {
            while (cursor.moveToNext()) rows.add(OCursorUtils.toDatarow(cursor));
        }
        return rows;
    }

    public int selectRowId(int serverId) {
        List<ODataRow> rows = select(new String[]{"_id"}, "id = ?", new String[]{String.valueOf(serverId)});
        // -1 when no local row has that server id.
        return rows.isEmpty() ? -1 : rows.get(0).getInt("_id");
    }

    /**
     * Inserts a local row, to be created on the server by the next sync; returns its "_id", or -1.
     */
    public int insert(OValues values) {
        // Only known columns, plus id and write_date, are kept; defaults then fill the columns the
        // caller left out.
        ContentValues row = contentValues(values);
        for (OColumn column : getColumns()) {
            if (!row.containsKey(column.getName()) && column.getDefaultValue() != null) {
                put(row, column.getName(), column.getDefaultValue());
            }
        }
        // A new row always starts dirty, whatever columns it has.
        row.put("_is_dirty", 1);
        long id = getWritableDatabase().insert(getTableName(), null, row);
        notifyDataChange();
        // SQLite's -1 on failure is returned as is.
        return (int) id;
    }

    /**
     * Updates a local row; a change of a server column is sent by the next sync.
     */
    public int update(int _id, OValues values) {
        return update(_id, values, true);
    }

    /**
     * Updates a local row; with markDirty false (for values that the server itself holds) the next sync does not
     * send them.
     */
    public int update(int _id, OValues values, boolean markDirty) {
        ContentValues row = contentValues(values);
        // The row becomes dirty if any given key is a non-local column. A change to local columns
        // alone, or to id or write_date, leaves _is_dirty as it was, never resetting it.
        for (String key : values.keys()) {
            OColumn column = getColumn(key);
            if (markDirty && column != null && !column.isLocal()) row.put("_is_dirty", 1);
        }
        // The number of rows changed, 0 when no row has that _id; observers are told either way.
        int count = getWritableDatabase().update(getTableName(), row, "_id = ?", new String[]{String.valueOf(_id)});
        notifyDataChange();
        return count;
    }

    public int count(String selection, String[] args) {
        try (Cursor cursor = getWritableDatabase().query(getTableName(), new String[]{"count(*)"}, selection, args,
                null, null, null)) {
            // 0 if no row comes back.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public int sum(String column, String selection, String[] args) {
        try (Cursor cursor = getWritableDatabase().query(getTableName(), new String[]{"sum(" + column + ")"},
                selection, args, null, null, null)) {
            // The total is read as an int; a selection with no rows sums to NULL, which reads as
            // 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public boolean isEmptyTable() {
        return count(null, null) == 0;
    }

    private ContentValues contentValues(ODataRow values) {
        ContentValues row = new ContentValues();
        for (String key : values.keys()) {
            // Keys that are not columns are dropped, except id and write_date, which every table
            // has; so _id or _is_dirty given in values never reaches the row.
            if (getColumn(key) != null || key.equals("id") || key.equals("write_date")) put(row, key, values.get(key));
        }
        return row;
    }

    /**
     * The server answers false for an empty field of any type but a boolean; in such a column it is stored empty.
     */
    private static Object emptied(OColumn column, Object value) {
        // For example, false in a text column becomes null, while false in a boolean column, or in
        // a column with no type, stays false.
        boolean typed = column != null && column.getType() != null && column.getType() != OBoolean.class;
        return typed && Boolean.FALSE.equals(value) ? null : value;
    }

    private static void put(ContentValues row, String key, Object value) {
        // Booleans are stored as 1 or 0 and non-Integer numbers as doubles, so a Long becomes a
        // real. Anything else, a JSONArray included, is stored as its text.
        if (value == null) row.putNull(key);
        else if (value instanceof Boolean) row.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof Integer) row.put(key, (Integer) value);
        else if (value instanceof Number) row.put(key, ((Number) value).doubleValue());
        else row.put(key, value.toString());
    }

    /**
     * The server fields this model reads and writes.
     */
    public String[] getServerColumns() {
        List<String> names = new ArrayList<>();
        // id and write_date are always requested, because storeServerRecords matches and stores
        // rows by them.
        names.add("id");
        names.add("write_date");
        for (OColumn column : getColumns()) if (!column.isLocal()) names.add(column.getName());
        return names.toArray(new String[0]);
    }

    /**
     * Stores server records locally (a new row or the row with the same server id) and returns their local rows.
     */
    public List<ODataRow> storeServerRecords(JSONArray records) {
        // Related records are fetched first, so relatedRowId below usually finds full rows rather
        // than inserting name-only stubs.
        fetchRelatedRecords(records);
        List<ODataRow> stored = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            OValues values = new OValues();
            // optInt gives 0 when the record has no id.
            values.put("id", record.optInt("id"));
            if (record.has("write_date")) values.put("write_date", record.opt("write_date"));
            for (OColumn column : getColumns()) {
                // Local columns, and fields absent from the record, are left out, so an update
                // keeps their stored values.
                if (column.isLocal() || !record.has(column.getName())) continue;
                Object value = emptied(column, record.opt(column.getName()));
                // A many2one [7, "Name"] is stored as the local _id of server record 7; any value
                // that is not an array stores null.
                values.put(column.getName(), column.isManyToOne() ? relatedRowId(column, value) : value);
            }
            // Computed columns run after the server values. Each gets only its depends fields,
            // emptied as above; a failed call stores null.
            for (OColumn column : getColumns()) {
                if (column.getFunctionalMethod() == null) continue;
                OValues depends = new OValues();
                for (String name : column.getFunctionalDepends()) {
                    if (record.has(name)) depends.put(name, emptied(getColumn(name), record.opt(name)));
                }
                values.put(column.getName(), callFunctional(column, depends));
            }
            ContentValues row = contentValues(values);
            // A stored server record is marked clean, replacing any dirty flag the local row had.
            row.put("_is_dirty", 0);
            // Matching by server id means a record that appears twice in the array updates the
            // same row.
            int _id = selectRowId(record.optInt("id"));
            if (_id > 0) {
                getWritableDatabase().update(getTableName(), row, "_id = ?", new String[]{String.valueOf(_id)});
            } else {
                _id = (int) getWritableDatabase().insert(getTableName(), null, row);
            }
            // The row is read back, so it holds SQLite's forms, such as 1 instead of true.
            stored.add(browse(_id));
        }
        // Observers are told once per batch; an empty array sends no notification.
        if (records.length() > 0) notifyDataChange();
        return stored;
    }

    Object callFunctional(OColumn column, OValues values) {
        try {
            // The method must be public, take one OValues, and exist on this model's class or a
            // superclass. Any reflective failure, including an exception thrown inside the method,
            // gives null.
            return getClass().getMethod(column.getFunctionalMethod(), OValues.class).invoke(this, values);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Stores the records that the many2one values point to and that are not local yet, read from the server.
     */
    private void fetchRelatedRecords(JSONArray records) {
        for (OColumn column : getColumns()) {
            // For each server many2one column, the distinct related ids that are not yet local are
            // collected across all records.
            if (!column.isManyToOne() || column.isLocal()) continue;
            OModel related = get(mContext, column.getRelatedModel(), mUser);
            List<Integer> missing = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                // A value of false has no array and is skipped.
                JSONArray pair = records.optJSONObject(i).optJSONArray(column.getName());
                if (pair != null && !missing.contains(pair.optInt(0)) && related.selectRowId(pair.optInt(0)) < 0) {
                    missing.add(pair.optInt(0));
                }
            }
            if (missing.isEmpty()) continue;
            ODomain domain = new ODomain();
            domain.add("id", "in", missing);
            // One request, with domain id in the missing ids and no limit; storing those records
            // may in turn fetch their own related records.
            related.getServerDataHelper().syncRecords(domain, 0);
        }
    }

    /**
     * The local "_id" of a many2one value [id, "name"], stored first as a row with its name when absent.
     */
    private Object relatedRowId(OColumn column, Object value) {
        if (!(value instanceof JSONArray)) return null;
        JSONArray pair = (JSONArray) value;
        OModel related = get(mContext, column.getRelatedModel(), mUser);
        int _id = related.selectRowId(pair.optInt(0));
        if (_id > 0) return _id;
        // When the related record is not local, a stub row is inserted with its server id and, if
        // the related model has its name column, the name from the pair. The stub's _is_dirty
        // takes the table default of 0.
        ContentValues row = new ContentValues();
        row.put("id", pair.optInt(0));
        if (related.getColumn(related.getDefaultNameColumn()) != null) {
            row.put(related.getDefaultNameColumn(), pair.optString(1));
        }
        return (int) related.getWritableDatabase().insert(related.getTableName(), null, row);
    }

    /**
     * The server value of a local value: false when unset; for a many2one the related record's server id, or
     * null (the value is not sent) when that record is not known locally.
     */
    public Object serverValue(OColumn column, Object value) {
        if (column.isManyToOne()) {
            // An unset many2one, whether null or a stored false, is sent as false.
            if (value == null || value instanceof Boolean) return false;
            // The local value is parsed as an _id, so text that is not a number throws
            // NumberFormatException.
            ODataRow related = get(mContext, column.getRelatedModel(), mUser).browse(Integer.parseInt(value.toString()));
            // A related row that was never synced has server id 0 and gives null.
            return related == null || related.getInt("id") == 0 ? null : related.getInt("id");
        }
        // Only null becomes false; 0 and empty strings are sent as they are.
        return value == null ? false : value;
    }

    /**
     * Fetches the server record of the row's "id", stores it locally and returns the local row, or null.
     */
    public ODataRow quickCreateRecord(ODataRow serverRow) {
        ODomain domain = new ODomain();
        domain.add("id", "=", serverRow.getInt("id"));
        // Limit 1 reads at most one record. null covers a failed call; an empty list means the
        // server returned no record.
        List<ODataRow> rows = getServerDataHelper().syncRecords(domain, 1);
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    public void quickSyncRecords(ODomain domain) {
        // Limit 0 reads every record matching the domain; the stored rows are not returned.
        getServerDataHelper().syncRecords(domain, 0);
    }

    public boolean hasAccessRight() throws OModuleNotExistException {
        return getServerDataHelper().hasAccessRight();
    }
}
