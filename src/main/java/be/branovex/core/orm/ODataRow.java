/*
 * Holds one record as a map in insertion order, with lenient readers that convert whatever form a
 * value arrives in. The typed getters accept numbers, booleans and numeric strings. On null or
 * unparsable values they fall back to 0, 0f or false rather than throwing. keys and values return
 * new lists, and getPrimaryBundleData packs the two ids for passing between screens.
 */
package be.branovex.core.orm;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One record: column to value, in the order the values were put. Server values keep their JSON form
 * (false when unset, [id, "name"] for a many2one); local rows keep SQLite's.
 */
public class ODataRow {
    protected final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public ODataRow() {
    }

    public ODataRow(ODataRow source) {
        // Copies the entries but not the values themselves, so a JSONArray value is shared with
        // the source.
        values.putAll(source.values);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Integer getInt(String key) {
        Object value = values.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        // A server false for an empty field reads as 0, and true reads as 1.
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        try {
            // Parsing as a double first lets "3.7" give 3 and "12.0" give 12; "abc" gives 0, as
            // does a missing key.
            return value == null ? 0 : (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Float getFloat(String key) {
        Object value = values.get(key);
        if (value instanceof Number) return ((Number) value).floatValue();
        try {
            // As with getInt, a missing or unparsable value gives 0f.
            return value == null ? 0f : Float.parseFloat(value.toString());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public Boolean getBoolean(String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        // Strings count as true only for "true" in any letter case or "1"; null and anything else,
        // "yes" included, give false.
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public Collection<String> keys() {
        return new ArrayList<>(values.keySet());
    }

    public List<Object> values() {
        return new ArrayList<>(values.values());
    }

    /**
     * The row as the extras of a details screen: at least its local "_id" and server "id".
     */
    public Bundle getPrimaryBundleData() {
        Bundle data = new Bundle();
        // getInt never returns null, so a row without ids still gives 0 for each.
        data.putInt("_id", getInt("_id"));
        data.putInt("id", getInt("id"));
        return data;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
