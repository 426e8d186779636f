package be.branovex;

import org.json.JSONArray;

/**
 * Positional arguments of a server method call, in the order they are added.
 */
public class OArguments {
    private final JSONArray args = new JSONArray();

    public void add(Object value) {
        args.put(value instanceof java.util.Collection ? new JSONArray((java.util.Collection<?>) value) : value);
    }

    public JSONArray get() {
        return args;
    }

    public JSONArray getArray() {
        return args;
    }
}
