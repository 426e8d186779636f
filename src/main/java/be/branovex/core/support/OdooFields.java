/*
 * Collects field names in a JSON array and wraps them as the fields entry of a request object; a
 * null array leaves the list empty. get builds a new wrapper on each call around the same array,
 * so names added later also appear in objects returned earlier.
 */
package be.branovex.core.support;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field names to read from the server; no names reads every field.
 */
public class OdooFields {
    private final JSONArray fields = new JSONArray();

    public OdooFields(String[] fields) {
        if (fields != null) addAll(fields);
    }

    public void addAll(String[] names) {
        for (String name : names) fields.put(name);
    }

    public JSONArray getArray() {
        return fields;
    }

    public JSONObject get() {
        try {
            return new JSONObject().put("fields", fields);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
