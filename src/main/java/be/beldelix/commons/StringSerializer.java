/*
 * Maps Strings between Java and JSON for Gson so that an empty string and false stand for each
 * other, while any non-empty string and any string primitive pass through unchanged.
 */
package be.beldelix.commons;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes an empty String as the boolean false and deserializes non-string values (such as false) as an empty String
 *
 */
public class StringSerializer implements JsonSerializer<String>, JsonDeserializer<String> {
    @Override
    public JsonElement serialize(final String p, final Type type, final JsonSerializationContext context) {
        if (p.isEmpty()) {
            return new JsonPrimitive(false);
        } else {
            return new JsonPrimitive(p);
        }
    }

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsJsonPrimitive throws if the element is an array or object, so only primitives such
        // as numbers and booleans fall back to an empty string.
        if (json.getAsJsonPrimitive().isString()) {
            return json.getAsString();
        } else {
            return "";
        }
    }
}
