/*
 * Converts OObjects to and from Gson JSON as a pair: serialize writes an id of -1 as the boolean
 * false and any other object as a two-element array of id then name, while deserialize reads that
 * same array form back and returns null for every non-array value, so false read back gives null.
 */
package be.beldelix.commons;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Because the method write in Odoo is quite strict to the objects we can give as arguments, we are serializing
 * OObjects according to different rules
 *
 */
public class OObjectSerializer implements JsonSerializer<OObject>, JsonDeserializer<OObject> {
    @Override
    public JsonElement serialize(final OObject oo, final Type type, final JsonSerializationContext context) {
        if (oo.getId() == -1) {
            return new JsonPrimitive(false);
        } else {
            JsonArray jarray = new JsonArray();
            // Id comes first and name second, e.g. id 7 named "Stock" becomes [7,"Stock"], the
            // order deserialize relies on.
            jarray.add(new JsonPrimitive(oo.getId()));
            jarray.add(new JsonPrimitive(oo.getName()));
            return jarray;
        }
    }

    @Override
    public OObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if (json.isJsonArray()) {
            OObject oo = new OObject();
            oo.setId(json.getAsJsonArray().get(0).getAsInt());
            oo.setName(json.getAsJsonArray().get(1).getAsString());
            return oo;
        } else {
            return null;
        }
    }
}
