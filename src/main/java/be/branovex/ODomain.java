/*
 * Builds a domain by appending leaves and operators in call order, so a prefix operator must be
 * added before the leaves it joins. For example, add("|") followed by two leaves gives ["|", [a],
 * [b]].
 */
package be.branovex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * A server search domain in prefix notation: leaves [column, operator, value] and the operators "|", "&", "!".
 */
public class ODomain {
    private final JSONArray domain = new JSONArray();

    public void add(String column, String operator, Object value) {
        domain.put(new JSONArray().put(column).put(operator)
                .put(value instanceof Collection ? new JSONArray((Collection<?>) value) : value));
    }

    public void add(String operator) {
        domain.put(operator);
    }

    public JSONArray getArray() {
        return domain;
    }

    public JSONObject get() {
        try {
            return new JSONObject().put("domain", domain);
        } catch (JSONException e) {
            // put with a fixed non-null key and an array value does not fail in practice, so the
            // checked exception is turned into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
