/*
 * Reads the cursor's current row into an ODataRow keyed by column name, choosing each value's Java
 * type from the column's SQLite storage type.
 */
package be.branovex.core.utils;

import android.database.Cursor;

import be.branovex.core.orm.ODataRow;

public class OCursorUtils {

    /**
     * Every column of the cursor's current row, with SQLite's value types.
     */
    public static ODataRow toDatarow(Cursor cursor) {
        ODataRow row = new ODataRow();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row.put(cursor.getColumnName(i), cursor.getInt(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.put(cursor.getColumnName(i), cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    // A SQL NULL is stored as false rather than null, so callers test for false to
                    // find an empty column.
                    row.put(cursor.getColumnName(i), false);
                    break;
                // Text columns, and any type not matched above, are read as strings.
                default:
                    row.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        return row;
    }
}
