/*
 * Part of the ERP server stand-in: the workflow methods that the app's addons call, each changing the stored
 * records as its name says.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

class Workflows {

    static void register(OdooServer server) {
        server.register("res.users", "has_group", (s, uid, args, kwargs) -> {
            for (com.google.gson.JsonElement entry : s.data.getAsJsonArray("users")) {
                if (entry.getAsJsonObject().get("uid").getAsInt() == uid) {
                    JsonArray groups = entry.getAsJsonObject().has("groups")
                            ? entry.getAsJsonObject().getAsJsonArray("groups") : new JsonArray();
                    return new JsonPrimitive(groups.contains(args.get(0)));
                }
            }
            return new JsonPrimitive(false);
        });
    }
}
