/*
 * Copies values between org.json objects or arrays and ODataRow rows or lists, key by key or index
 * by index, without converting nested values.
 */
package be.branovex.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import be.branovex.core.orm.ODataRow;

/**
 * Conversions between JSON values and rows; values keep their JSON form.
 */
public class JSONUtils {

    public static ODataRow toDataRow(JSONObject record) {
        ODataRow row = new ODataRow();
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns JSONObject.NULL for an explicit JSON null, so such keys are kept with
            // that marker instead of being dropped.
            row.put(key, record.opt(key));
        }
        return row;
    }

    public static JSONObject toJSONObject(ODataRow row) {
        JSONObject object = new JSONObject();
        for (String key : row.keys()) {
            try {
                object.put(key, row.get(key));
            } catch (JSONException e) {
                // A value JSONObject rejects, such as a NaN or infinite double, surfaces as an
                // unchecked exception, so callers need no try block.
                throw new IllegalArgumentException(e);
            }
        }
        return object;
    }

    public static List<?> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.opt(i));
        return list;
    }
}
