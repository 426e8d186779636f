/*
 * Stand-in for the ERP server (none can be had here): a small JSON-RPC server on 127.0.0.1 that speaks the
 * server's web protocol as be.branovex.Odoo uses it, reports version 12.0, keeps the records of a JSON data
 * file in memory and does the real work of the generic ORM calls, with domains evaluated.
 * Start: java -cp <class path> standin.OdooServer <port> <data.json>
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class OdooServer {
    /** An answer the client gets as a JSON-RPC error. */
    public static class RpcError extends RuntimeException {
        final int code;
        final String name;

        RpcError(int code, String name, String message) {
            super(message);
            this.code = code;
            this.name = name;
        }
    }

    final JsonObject data;
    final Map<String, TreeMap<Integer, JsonObject>> records = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, ModelMethod> methods = new HashMap<>();
    private final Map<String, Computation> computations = new HashMap<>();
    private HttpServer http;

    /** A workflow method of a model: it gets the call's args and kwargs and answers the result. */
    public interface ModelMethod {
        JsonElement call(OdooServer server, int uid, JsonArray args, JsonObject kwargs);
    }

    /** The server's own work on a record that a call created (created true) or wrote, for the calling user. */
    public interface Computation {
        void compute(OdooServer server, int uid, JsonObject record, boolean created);
    }

    public OdooServer(JsonObject data) {
        this.data = data;
        JsonObject stored = data.has("records") ? data.getAsJsonObject("records") : new JsonObject();
        for (Map.Entry<String, JsonElement> model : stored.entrySet()) {
            TreeMap<Integer, JsonObject> table = table(model.getKey());
            for (JsonElement record : model.getValue().getAsJsonArray()) {
                JsonObject values = record.getAsJsonObject();
                table.put(values.get("id").getAsInt(), values);
            }
        }
        Workflows.register(this);
    }

    public void register(String model, String method, ModelMethod body) {
        methods.put(model + "." + method, body);
    }

    public void compute(String model, Computation body) {
        computations.put(model, body);
    }

    private void computed(int uid, String model, int id, boolean created) {
        Computation computation = computations.get(model);
        if (computation != null) computation.compute(this, uid, table(model).get(id), created);
    }

    public static void main(String[] args) throws IOException {
        OdooServer server = new OdooServer(new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getAsJsonObject());
        server.start(Integer.parseInt(args[0]));
        System.out.println("ERP server stand-in on http://127.0.0.1:" + server.port());
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public TreeMap<Integer, JsonObject> table(String model) {
        return records.computeIfAbsent(model, k -> new TreeMap<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        String sessionId = null;
        try {
            JsonObject request = new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject();
            response.add("id", request.get("id"));
            JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null && cookie.startsWith("session_id=")) sessionId = cookie.substring(11).split(";")[0];
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                if (path.equals("/web/session/authenticate")) {
                    sessionId = UUID.randomUUID().toString();
                    response.add("result", authenticate(params, sessionId));
                    exchange.getResponseHeaders().add("Set-Cookie", "session_id=" + sessionId + "; Path=/");
                } else {
                    response.add("result", dispatch(path, params, sessionId));
                }
            }
        } catch (RpcError e) {
            response.add("error", error(e.code, e.name, e.getMessage()));
        } catch (RuntimeException e) {
            response.add("error", error(200, e.getClass().getName(), String.valueOf(e.getMessage())));
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject error(int code, String name, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", code == 100 ? "Odoo Session Expired" : "Odoo Server Error");
        JsonObject details = new JsonObject();
        details.addProperty("name", name);
        details.addProperty("message", message);
        error.add("data", details);
        return error;
    }

    private JsonElement authenticate(JsonObject params, String sessionId) {
        String db = str(params.get("db"));
        if (!data.getAsJsonArray("databases").contains(new JsonPrimitive(db))) {
            throw new RpcError(200, "odoo.exceptions.AccessDenied", "Database " + db + " does not exist");
        }
        for (JsonElement entry : data.getAsJsonArray("users")) {
            JsonObject user = entry.getAsJsonObject();
            if (str(user.get("login")).equals(str(params.get("login")))
                    && str(user.get("password")).equals(str(params.get("password")))) {
                int uid = user.get("uid").getAsInt();
                sessions.put(sessionId, uid);
                return sessionInfo(uid, db);
            }
        }
        throw new RpcError(200, "odoo.exceptions.AccessDenied", "Access denied");
    }

    private JsonObject sessionInfo(int uid, String db) {
        JsonObject user = table("res.users").get(uid);
        JsonObject info = new JsonObject();
        info.addProperty("uid", uid);
        info.addProperty("db", db);
        info.addProperty("name", user != null ? str(user.get("name")) : "");
        info.addProperty("username", user != null ? str(user.get("login")) : "");
        info.addProperty("partner_id", user != null && user.has("partner_id") ? user.get("partner_id").getAsInt() : 0);
        info.addProperty("company_id", user != null && user.has("company_id") ? user.get("company_id").getAsInt() : 0);
        JsonObject context = new JsonObject();
        context.addProperty("lang", "en_US");
        // The context's language and time zone are fixed here for every user, while the real
        // server takes them from the user's own lang and tz settings.
        context.addProperty("tz", "Europe/Brussels");
        context.addProperty("uid", uid);
        info.add("user_context", context);
        info.add("server_version_info", versionInfo().get("server_version_info"));
        return info;
    }

    private static JsonObject versionInfo() {
        JsonObject version = new JsonObject();
        version.addProperty("server_version", "12.0");
        version.add("server_version_info", new Gson().toJsonTree(new Object[]{12, 0, 0, "final", 0, ""}));
        version.addProperty("server_serie", "12.0");
        version.addProperty("protocol_version", 1);
        return version;
    }

    private JsonElement dispatch(String path, JsonObject params, String sessionId) {
        if (path.equals("/web/webclient/version_info")) return versionInfo();
        if (path.equals("/web/database/list")) return data.getAsJsonArray("databases");
        Integer uid = sessionId != null ? sessions.get(sessionId) : null;
        if (uid == null) throw new RpcError(100, "odoo.http.SessionExpiredException", "Session expired");
        if (path.equals("/web/session/get_session_info")) return sessionInfo(uid, str(params.get("db")));
        if (path.equals("/web/action/load")) {
            JsonObject actions = data.has("actions") ? data.getAsJsonObject("actions") : new JsonObject();
            String id = str(params.get("action_id"));
            if (!actions.has(id)) throw new RpcError(200, "ValueError", "No action " + id);
            return actions.get(id);
        }
        String model = str(params.get("model"));
        if (path.equals("/web/dataset/search_read")) {
            return searchRead(model, params.get("domain"), params.get("fields"), intOf(params.get("offset")),
                    intOf(params.get("limit")), params.get("sort"));
        }
        if (path.startsWith("/web/dataset/call_kw")) {
            JsonArray args = params.has("args") ? params.getAsJsonArray("args") : new JsonArray();
            JsonObject kwargs = params.has("kwargs") && params.get("kwargs").isJsonObject()
                    ? params.getAsJsonObject("kwargs") : new JsonObject();
            return callKw(uid, model, str(params.get("method")), args, kwargs);
        }
        throw new RpcError(404, "werkzeug.exceptions.NotFound", "No route " + path);
    }

    // ---- The generic ORM calls ----

    boolean modelExists(String model) {
        return records.containsKey(model) || (data.has("fields") && data.getAsJsonObject("fields").has(model))
                || (data.has("views") && data.getAsJsonObject("views").has(model));
    }

    JsonObject fieldsOf(String model) {
        JsonObject fields = data.has("fields") ? data.getAsJsonObject("fields") : new JsonObject();
        return fields.has(model) ? fields.getAsJsonObject(model) : new JsonObject();
    }

    String relation(String model, String field) {
        JsonObject meta = fieldsOf(model);
        if (!meta.has(field)) return null;
        JsonObject description = meta.getAsJsonObject(field);
        return description.has("relation") ? str(description.get("relation")) : null;
    }

    boolean isMany2one(String model, String field) {
        JsonObject meta = fieldsOf(model);
        return meta.has(field) && "many2one".equals(str(meta.getAsJsonObject(field).get("type")));
    }

    JsonElement callKw(int uid, String model, String method, JsonArray args, JsonObject kwargs) {
        ModelMethod workflow = methods.get(model + "." + method);
        if (!modelExists(model) && workflow == null) throw new RpcError(200, "KeyError", "Unknown model " + model);
        if (workflow != null) return workflow.call(this, uid, args, kwargs);
        switch (method) {
            case "search_read":
                return searchRead(model, arg(args, kwargs, 0, "domain"), arg(args, kwargs, 1, "fields"),
                        intOf(arg(args, kwargs, 2, "offset")), intOf(arg(args, kwargs, 3, "limit")),
                        arg(args, kwargs, 4, "order")).get("records");
            case "search": {
                JsonArray ids = new JsonArray();
                for (JsonObject record : search(model, arg(args, kwargs, 0, "args"), intOf(arg(args, kwargs, 1, "offset")),
                        intOf(arg(args, kwargs, 2, "limit")), arg(args, kwargs, 3, "order"))) ids.add(record.get("id"));
                return ids;
            }
            case "search_count":
                return new JsonPrimitive(search(model, arg(args, kwargs, 0, "args"), 0, 0, null).size());
            case "read": {
                JsonArray result = new JsonArray();
                for (int id : ids(args.get(0))) {
                    if (table(model).containsKey(id)) result.add(read(model, table(model).get(id), arg(args, kwargs, 1, "fields")));
                }
                return result;
            }
            case "create": {
                JsonObject values = args.get(0).getAsJsonObject().deepCopy();
                JsonObject context = kwargs.has("context") && kwargs.get("context").isJsonObject()
                        ? kwargs.getAsJsonObject("context") : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : context.entrySet()) {
                    String field = entry.getKey().startsWith("default_") ? entry.getKey().substring(8) : null;
                    if (field != null && !values.has(field)) values.add(field, entry.getValue());
                }
                JsonObject defaults = data.has("defaults") && data.getAsJsonObject("defaults").has(model)
                        ? data.getAsJsonObject("defaults").getAsJsonObject(model) : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
                    if (!values.has(entry.getKey())) values.add(entry.getKey(), entry.getValue());
                }
                int id = create(model, values);
                computed(uid, model, id, true);
                return new JsonPrimitive(id);
            }
            case "write":
                for (int id : ids(args.get(0))) {
                    write(model, id, args.get(1).getAsJsonObject());
                    computed(uid, model, id, false);
                }
                return new JsonPrimitive(true);
            case "unlink":
                for (int id : ids(args.get(0))) table(model).remove(id);
                return new JsonPrimitive(true);
            case "name_get": {
                JsonArray result = new JsonArray();
                for (int id : ids(args.get(0))) result.add(pair(model, id));
                return result;
            }
            case "name_search": {
                JsonArray domain = new JsonArray();
                JsonElement extra = arg(args, kwargs, 1, "args");
                if (extra != null && extra.isJsonArray()) domain.addAll(extra.getAsJsonArray());
                String name = str(arg(args, kwargs, 0, "name"));
                if (!name.isEmpty()) {
                    JsonElement operator = arg(args, kwargs, 2, "operator");
                    domain.add(new Gson().toJsonTree(new Object[]{"name", operator != null ? str(operator) : "ilike", name}));
                }
                JsonArray result = new JsonArray();
                JsonElement limit = arg(args, kwargs, 3, "limit");
                for (JsonObject record : search(model, domain, 0, limit != null ? intOf(limit) : 100, null)) {
                    result.add(pair(model, record.get("id").getAsInt()));
                }
                return result;
            }
            case "name_create": {
                JsonObject values = new JsonObject();
                values.add("name", args.get(0));
                return pair(model, create(model, values));
            }
            case "default_get": {
                // Only the data file's defaults come back here; unlike the real server, default_
                // keys in the call's context are ignored by default_get, although create below
                // does apply them.
                JsonObject defaults = data.has("defaults") && data.getAsJsonObject("defaults").has(model)
                        ? data.getAsJsonObject("defaults").getAsJsonObject(model) : new JsonObject();
                JsonObject result = new JsonObject();
                for (JsonElement field : args.get(0).getAsJsonArray()) {
                    if (defaults.has(str(field))) result.add(str(field), defaults.get(str(field)));
                }
                return result;
            }
            case "fields_get":
                return fieldsGet(model, arg(args, kwargs, 0, "allfields"));
            case "check_access_rights":
                // Access is granted here for any model and any operation, while the real server
                // checks the user's access rights and either raises an access error or answers
                // false.
                return new JsonPrimitive(true);
            case "message_post": {
                JsonElement body = arg(args, kwargs, 1, "body");
                int message = 0;
                for (int id : ids(args.get(0))) message = postMessage(uid, model, id, str(body));
                return new JsonPrimitive(message);
            }
            case "onchange": {
                // Nothing is computed here and an empty value map comes back, while the real
                // server runs the model's onchange methods and returns the changed field values.
                JsonObject result = new JsonObject();
                result.add("value", new JsonObject());
                return result;
            }
            case "fields_view_get": {
                // The one view stored for the model comes back whatever view id or view type the
                // call asks for, unlike the real server, which picks the view by them.
                JsonObject views = data.has("views") ? data.getAsJsonObject("views") : new JsonObject();
                if (!views.has(model)) throw new RpcError(200, "ValueError", "No view of " + model);
                return views.get(model);
            }
            case "read_group":
                return readGroup(model, arg(args, kwargs, 0, "domain"), arg(args, kwargs, 1, "fields"),
                        arg(args, kwargs, 2, "groupby"));
            default:
                throw new RpcError(200, "AttributeError", "The model " + model + " has no method " + method);
        }
    }

    /** The declared fields (all, or those asked for), each with its type and label. */
    private JsonObject fieldsGet(String model, JsonElement asked) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> field : fieldsOf(model).entrySet()) {
            String name = field.getKey();
            boolean wanted = asked == null || asked.isJsonNull() || (asked.isJsonArray() ? asked.getAsJsonArray().size() == 0
                    || asked.getAsJsonArray().contains(new JsonPrimitive(name)) : str(asked).equals(name));
            if (!wanted) continue;
            JsonObject description = field.getValue().getAsJsonObject().deepCopy();
            if (!description.has("string")) {
                String label = name.replace('_', ' ');
                description.addProperty("string", Character.toUpperCase(label.charAt(0)) + label.substring(1));
            }
            result.add(name, description);
        }
        return result;
    }

    private static JsonElement arg(JsonArray args, JsonObject kwargs, int index, String name) {
        if (kwargs.has(name)) return kwargs.get(name);
        return index < args.size() ? args.get(index) : null;
    }

    static String str(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static int intOf(JsonElement value) {
        return value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber() ? 0 : value.getAsInt();
    }

    static List<Integer> ids(JsonElement value) {
        List<Integer> ids = new ArrayList<>();
        if (value.isJsonArray()) for (JsonElement id : value.getAsJsonArray()) ids.add(id.getAsInt());
        else ids.add(value.getAsInt());
        return ids;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Posts a message on a record, written by the user's partner. */
    public int postMessage(int uid, String model, int id, String body) {
        if (!table(model).containsKey(id)) throw new RpcError(200, "odoo.exceptions.MissingError", "Record " + model + "," + id + " does not exist");
        JsonObject message = new JsonObject();
        message.addProperty("model", model);
        message.addProperty("res_id", id);
        message.addProperty("body", "<p>" + body + "</p>");
        message.addProperty("date", now());
        message.addProperty("message_type", "comment");
        JsonObject user = table("res.users").get(uid);
        if (user != null && user.has("partner_id")) message.add("author_id", user.get("partner_id"));
        return create("mail.message", message);
    }

    public JsonArray pair(String model, int id) {
        JsonArray pair = new JsonArray();
        pair.add(id);
        JsonObject record = table(model).get(id);
        pair.add(record == null ? "" : record.has("display_name") ? str(record.get("display_name")) : str(record.get("name")));
        return pair;
    }

    public int create(String model, JsonObject values) {
        TreeMap<Integer, JsonObject> table = table(model);
        // The new id is one above the highest id present, so deleting the last record lets its id
        // be handed out again; the real server takes ids from a database sequence, which does not
        // reuse them.
        int id = table.isEmpty() ? 1 : table.lastKey() + 1;
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("create_date", now());
        table.put(id, record);
        write(model, id, values);
        return id;
    }

    public void write(String model, int id, JsonObject values) {
        JsonObject record = table(model).get(id);
        if (record == null) throw new RpcError(200, "odoo.exceptions.MissingError", "Record " + model + "," + id + " does not exist");
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonArray() && isMany2one(model, entry.getKey())) value = value.getAsJsonArray().get(0);
            else if (value.isJsonArray() && value.getAsJsonArray().size() > 0 && value.getAsJsonArray().get(0).isJsonArray()) {
                value = commands(model, entry.getKey(), record.get(entry.getKey()), value.getAsJsonArray());
            }
            record.add(entry.getKey(), value);
        }
        record.addProperty("write_date", now());
    }

    /** Applies x2many commands: (0, _, values) create, (1, id, values) write, (2, id) delete, (3, id) unlink,
     *  (4, id) link, (5) clear, (6, _, ids) replace. */
    private JsonArray commands(String model, String field, JsonElement current, JsonArray commands) {
        JsonArray ids = current != null && current.isJsonArray() ? current.getAsJsonArray().deepCopy() : new JsonArray();
        String related = relation(model, field);
        for (JsonElement element : commands) {
            JsonArray command = element.getAsJsonArray();
            int code = command.get(0).getAsInt();
            JsonElement id = command.size() > 1 ? command.get(1) : JsonNull.INSTANCE;
            if (code == 0 && related != null) ids.add(create(related, command.get(2).getAsJsonObject()));
            else if (code == 1 && related != null) write(related, id.getAsInt(), command.get(2).getAsJsonObject());
            else if (code == 2 || code == 3) {
                ids.remove(id);
                if (code == 2 && related != null) table(related).remove(id.getAsInt());
            } else if (code == 4 && !ids.contains(id)) ids.add(id);
            else if (code == 5) ids = new JsonArray();
            else if (code == 6) ids = command.get(2).getAsJsonArray().deepCopy();
        }
        return ids;
    }

    public JsonObject read(String model, JsonObject record, JsonElement fields) {
        JsonObject result = new JsonObject();
        List<String> names = new ArrayList<>();
        if (fields != null && fields.isJsonArray() && fields.getAsJsonArray().size() > 0) {
            for (JsonElement field : fields.getAsJsonArray()) names.add(str(field));
        } else {
            names.addAll(record.keySet());
            for (String field : fieldsOf(model).keySet()) if (!names.contains(field)) names.add(field);
        }
        if (!names.contains("id")) names.add(0, "id");
        for (String name : names) {
            if (!knownField(model, name)) continue;
            JsonElement value = record.get(name);
            if (name.equals("display_name") && value == null) value = record.get("name");
            if (value == null || value.isJsonNull()) {
                result.add(name, new JsonPrimitive(false));
            } else if (isMany2one(model, name) && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                result.add(name, pair(relation(model, name), value.getAsInt()));
            } else {
                result.add(name, value);
            }
        }
        return result;
    }

    /** A model knows the fields that the data file declares, those of its records and the magic ones; as the
     *  server does, a read leaves unknown fields out. */
    boolean knownField(String model, String field) {
        if (fieldsOf(model).has(field)) return true;
        if (field.equals("id") || field.equals("display_name") || field.equals("create_date") || field.equals("write_date")) return true;
        for (JsonObject record : table(model).values()) if (record.has(field)) return true;
        return false;
    }

    public JsonObject searchRead(String model, JsonElement domain, JsonElement fields, int offset, int limit,
                                 JsonElement sort) {
        if (!modelExists(model)) throw new RpcError(200, "KeyError", "Unknown model " + model);
        List<JsonObject> all = search(model, domain, 0, 0, sort);
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && (limit <= 0 || i < offset + limit); i++) page.add(read(model, all.get(i), fields));
        JsonObject result = new JsonObject();
        result.add("records", page);
        result.addProperty("length", all.size());
        return result;
    }

    public List<JsonObject> search(String model, JsonElement domain, int offset, int limit, JsonElement order) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : table(model).values()) {
            if (domain == null || !domain.isJsonArray() || matches(model, record, domain.getAsJsonArray())) found.add(record);
        }
        if ((order == null || str(order).isEmpty()) && data.has("orders") && data.getAsJsonObject("orders").has(model)) {
            order = data.getAsJsonObject("orders").get(model);
        }
        if (order != null && !str(order).isEmpty()) {
            Comparator<JsonObject> comparator = null;
            for (String part : str(order).split(",")) {
                String[] words = part.trim().split("\\s+");
                String field = words[0];
                Comparator<JsonObject> next = (a, b) -> compare(a.get(field), b.get(field));
                if (words.length > 1 && words[1].equalsIgnoreCase("desc")) next = next.reversed();
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            found.sort(comparator);
        }
        int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
        return offset >= found.size() ? new ArrayList<>() : new ArrayList<>(found.subList(offset, end));
    }

    // ---- Domains ----

    public boolean matches(String model, JsonObject record, JsonArray domain) {
        Iterator<JsonElement> tokens = domain.iterator();
        boolean result = true;
        while (tokens.hasNext()) result &= term(model, record, tokens);
        return result;
    }

    private boolean term(String model, JsonObject record, Iterator<JsonElement> tokens) {
        JsonElement token = tokens.next();
        if (token.isJsonPrimitive()) {
            switch (token.getAsString()) {
                case "&": {
                    boolean a = term(model, record, tokens);
                    return term(model, record, tokens) && a;
                }
                case "|": {
                    boolean a = term(model, record, tokens);
                    return term(model, record, tokens) || a;
                }
                case "!":
                    return !term(model, record, tokens);
                default:
                    throw new RpcError(200, "ValueError", "Invalid domain term " + token);
            }
        }
        JsonArray leaf = token.getAsJsonArray();
        return leaf(model, record, str(leaf.get(0)), str(leaf.get(1)), leaf.get(2));
    }

    private boolean leaf(String model, JsonObject record, String path, String operator, JsonElement expected) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            String field = path.substring(0, dot);
            String related = relation(model, field);
            JsonElement id = record.get(field);
            if (related == null || id == null || !id.isJsonPrimitive() || !id.getAsJsonPrimitive().isNumber()) {
                return false;
            }
            JsonObject target = table(related).get(id.getAsInt());
            return target != null && leaf(related, target, path.substring(dot + 1), operator, expected);
        }
        JsonElement value = record.get(path.equals("display_name") && !record.has(path) ? "name" : path);
        if (value != null && value.isJsonArray() && !operator.endsWith("in") && value.getAsJsonArray().size() > 0
                && value.getAsJsonArray().get(0).isJsonPrimitive()) {
            for (JsonElement each : value.getAsJsonArray()) if (leaf(model, singleton(path, each), path, operator, expected)) return true;
            return false;
        }
        if (operator.endsWith("like") && isMany2one(model, path) && value != null && !value.isJsonNull()) {
            value = pair(relation(model, path), value.getAsInt()).get(1);
        }
        boolean unset = value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                && !value.getAsBoolean());
        switch (operator) {
            case "=":
            case "==":
                return isFalse(expected) ? unset : !unset && compare(value, expected) == 0;
            case "!=":
            case "<>":
                return isFalse(expected) ? !unset : unset || compare(value, expected) != 0;
            case "<":
                return !unset && compare(value, expected) < 0;
            case ">":
                return !unset && compare(value, expected) > 0;
            case "<=":
                return !unset && compare(value, expected) <= 0;
            case ">=":
                return !unset && compare(value, expected) >= 0;
            case "in":
            case "not in": {
                boolean found = false;
                for (JsonElement candidate : expected.getAsJsonArray()) {
                    if (value != null && value.isJsonArray()) found |= value.getAsJsonArray().contains(candidate);
                    else found |= unset ? isFalse(candidate) : compare(value, candidate) == 0;
                }
                return operator.equals("in") == found;
            }
            case "like":
                return !unset && str(value).contains(str(expected));
            case "ilike":
                return !unset && str(value).toLowerCase().contains(str(expected).toLowerCase());
            case "not ilike":
                return unset || !str(value).toLowerCase().contains(str(expected).toLowerCase());
            case "=like":
            case "=ilike": {
                String pattern = str(expected).replace("_", ".").replace("%", ".*");
                String text = str(value);
                if (operator.equals("=ilike")) {
                    pattern = pattern.toLowerCase();
                    text = text.toLowerCase();
                }
                return !unset && text.matches(pattern);
            }
            default:
                // Operators not handled above, such as not like, =? or child_of, end in this error
                // here, though the real server supports them.
                throw new RpcError(200, "ValueError", "Invalid operator " + operator);
        }
    }

    private static JsonObject singleton(String field, JsonElement value) {
        JsonObject record = new JsonObject();
        record.add(field, value);
        return record;
    }

    private static boolean isFalse(JsonElement value) {
        return value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                && !value.getAsBoolean());
    }

    static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) return b == null || b.isJsonNull() ? 0 : -1;
        if (b == null || b.isJsonNull()) return 1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isBoolean()) {
            return Boolean.compare(a.getAsBoolean(), b.getAsJsonPrimitive().isBoolean() ? b.getAsBoolean() : !str(b).isEmpty());
        }
        return str(a).compareTo(str(b));
    }

    // ---- read_group: sums of the numeric fields per value of the first group-by field ----

    private JsonArray readGroup(String model, JsonElement domain, JsonElement fields, JsonElement groupBy) {
        String group = groupBy.isJsonArray() ? str(groupBy.getAsJsonArray().get(0)) : str(groupBy);
        // Only the first group-by field is used, and a granularity suffix such as :month is cut
        // off, so dates group by exact value here; the real server buckets such a field by the
        // period named.
        String field = group.split(":")[0];
        Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
        for (JsonObject record : search(model, domain, 0, 0, new JsonPrimitive(field))) {
            JsonElement value = record.get(field);
            if (value != null && isMany2one(model, field) && value.isJsonPrimitive()) value = pair(relation(model, field), value.getAsInt());
            if (value == null || value.isJsonNull()) value = new JsonPrimitive(false);
            JsonObject row = groups.get(value.toString());
            if (row == null) {
                row = new JsonObject();
                row.add(group, value);
                row.addProperty(field + "_count", 0);
                JsonArray domainOfGroup = new JsonArray();
                domainOfGroup.add(new Gson().toJsonTree(new Object[]{field, "=", value.isJsonArray() ? value.getAsJsonArray().get(0) : value}));
                // The group's domain here holds only the group term, whereas the real server also
                // joins in the domain the read_group call was given.
                row.add("__domain", domainOfGroup);
                groups.put(value.toString(), row);
            }
            row.addProperty(field + "_count", row.get(field + "_count").getAsInt() + 1);
            for (JsonElement name : fields.getAsJsonArray()) {
                String measure = str(name).split(":")[0];
                JsonElement amount = record.get(measure);
                if (measure.equals(field) || amount == null || !amount.isJsonPrimitive() || !amount.getAsJsonPrimitive().isNumber()) continue;
                double sum = row.has(measure) ? row.get(measure).getAsDouble() : 0;
                row.addProperty(measure, sum + amount.getAsDouble());
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject row : groups.values()) result.add(row);
        return result;
    }
}
