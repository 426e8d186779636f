package be.beldelix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import be.beldelix.commons.OObject;
import be.beldelix.commons.OObjectSerializer;
import be.beldelix.commons.StringSerializer;

/**
 * Gson for the server's values: a reference is [id, "name"] or false, a text may be false.
 */
public class GsonHelper {

    public static Gson mBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(OObject.class, new OObjectSerializer())
                .registerTypeAdapter(String.class, new StringSerializer())
                .create();
    }
}
