/*
 * Speaks JSON-RPC 2.0 over HTTP POST to one server. It keeps the session id from Set-Cookie and
 * the user context from authenticate for later calls. getOdoo caches one signed-in instance per
 * account in a static map. request does the transport. result and resultOf unwrap the "result"
 * member and turn errors into exceptions. call_kw returns the raw response, and createNew, unlink
 * and updateValues check it through checkSession. request is synchronized, so the request counter
 * and session id change one call at a time.
 */
package be.branovex;

import android.content.Context;

import be.branovex.core.auth.OdooAccountManager;
import be.branovex.core.rpc.OdooVersion;
import be.branovex.core.rpc.exceptions.OVersionException;
import be.branovex.core.rpc.exceptions.OdooSessionExpiredException;
import be.branovex.core.support.OUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON-RPC client of one ERP server, over the server's web protocol, with the session kept in a cookie.
 */
public class Odoo {
    /**
     * Points a server address at another one: "from to" pairs separated by commas, read from the system
     * property "odoo.redirect" (runs and tests point fixed addresses at the server stand-in with it).
     */
    public static final String REDIRECT_PROPERTY = "odoo.redirect";
    /**
     * Keyed by the account's Android name. Nothing here removes entries, so a connection stays
     * cached for the life of the process.
     */
    private static final Map<String, Odoo> connections = new HashMap<>();

    private final String mHost;
    /**
     * Null until a response sets the session cookie; once set, it is sent with every later
     * request.
     */
    private String mSessionId;
    private int mRequestId = 0;
    private OUser mUser;
    /**
     * Empty until authenticate copies the server's user_context. It is sent as "context" by
     * search_read and call_kw.
     */
    private JSONObject mUserContext = new JSONObject();
    private OdooVersion mVersion;

    public Odoo(String host) {
        mHost = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * The signed-in connection of the current account, or null when there is none or it cannot sign in.
     */
    public static synchronized Odoo getOdoo(Context context) {
        OUser user = OUser.current(context);
        if (user == null) return null;
        Odoo odoo = connections.get(user.getAndroidName());
        if (odoo == null) {
            try {
                odoo = new Odoo(user.getHost());
                // A refused login returns null without caching, so the next getOdoo call tries to
                // sign in again.
                if (odoo.authenticate(user.getUsername(), OdooAccountManager.getPassword(context, user),
                        user.getDatabase()) == null) return null;
                connections.put(user.getAndroidName(), odoo);
            } catch (IOException | JSONException e) {
                return null;
            }
        }
        return odoo;
    }


    static String address(String host) {
        String redirect = System.getProperty(REDIRECT_PROPERTY, "");
        for (String pair : redirect.split(",")) {
            String[] parts = pair.trim().split("\\s+");
            if (parts.length == 2 && host.startsWith(parts[0])) return parts[1] + host.substring(parts[0].length());
        }
        return host;
    }

    /**
     * Posts one JSON-RPC call and returns the whole response.
     */
    public synchronized JSONObject request(String path, JSONObject params) throws IOException, JSONException {
        // The JSON-RPC id increases by one per call on this instance, starting at 1.
        JSONObject payload = new JSONObject().put("jsonrpc", "2.0").put("method", "call")
                .put("params", params).put("id", ++mRequestId);
        HttpURLConnection connection = (HttpURLConnection) new URL(address(mHost) + path).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        if (mSessionId != null) connection.setRequestProperty("Cookie", "session_id=" + mSessionId);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getHeaderField gives a single Set-Cookie value, which is used only when it begins with
        // session_id=. For "session_id=abc; Path=/" the stored id is "abc".
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null && cookie.startsWith("session_id=")) {
            mSessionId = cookie.substring("session_id=".length()).split(";")[0];
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws IOException on HTTP error statuses, so such replies surface as
        // IOException and their body is not read.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        } finally {
            connection.disconnect();
        }
        // A body that is not JSON makes this constructor throw JSONException.
        return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * The call's result; a JSON-RPC error becomes an IOException, an expired session its own exception.
     */
    private Object result(String path, JSONObject params) throws IOException, JSONException,
            OdooSessionExpiredException {
        JSONObject response = request(path, params);
        JSONObject error = response.optJSONObject("error");
        if (error != null) {
            // Error code 100 is treated as an expired session. Other errors prefer the more
            // detailed message under "data", falling back to the top-level message.
            if (error.optInt("code") == 100) throw new OdooSessionExpiredException(error.optString("message"));
            JSONObject data = error.optJSONObject("data");
            throw new IOException(data != null ? data.optString("message", error.optString("message"))
                    : error.optString("message"));
        }
        return response.opt("result");
    }

    /**
     * Folds the session-expiry exception into IOException for public methods that declare only
     * IOException and JSONException.
     */
    private Object resultOf(String path, JSONObject params) throws IOException, JSONException {
        try {
            return result(path, params);
        } catch (OdooSessionExpiredException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public JSONObject versionInfo() throws IOException, JSONException {
        return (JSONObject) resultOf("/web/webclient/version_info", new JSONObject());
    }

    public JSONArray getDatabases() throws IOException, JSONException {
        return (JSONArray) resultOf("/web/database/list", new JSONObject());
    }

    /**
     * Signs in; returns the user, or null when the server refuses the login.
     */
    public OUser authenticate(String login, String password, String database) throws IOException, JSONException {
        // The version is fetched before logging in, so a version_info failure aborts with an
        // exception, and getOdooVersion works even after a refused login.
        mVersion = new OdooVersion(versionInfo());
        JSONObject params = new JSONObject().put("db", database).put("login", login)
                .put("password", password).put("context", new JSONObject());
        JSONObject response = request("/web/session/authenticate", params);
        JSONObject session = response.optJSONObject("result");
        // Anything other than a result object with an integer uid, including an error response,
        // counts as refused and gives null instead of throwing.
        if (session == null || !(session.opt("uid") instanceof Integer)) return null;
        mUserContext = session.optJSONObject("user_context");
        if (mUserContext == null) mUserContext = new JSONObject();
        mUser = OUser.fromSession(session, mHost, database, login, mVersion.getVersionNumber());
        return mUser;
    }

    /**
     * Throws until authenticate has fetched the version.
     */
    public OdooVersion getOdooVersion() throws OVersionException {
        if (mVersion == null) throw new OVersionException("The server's version is not known");
        return mVersion;
    }

    public OUser getmUser() {
        return mUser;
    }

    public JSONObject getmUserContext() {
        return mUserContext;
    }

    /**
     * The caller's kwargs object is changed in place, and a "context" already in it takes
     * precedence over the user context.
     */
    private JSONObject withContext(JSONObject kwargs) throws JSONException {
        JSONObject values = kwargs != null ? kwargs : new JSONObject();
        if (!values.has("context")) values.put("context", mUserContext);
        return values;
    }

    /**
     * fields and domain are wrapper objects, {"fields": [...]} and ODomain.get()'s {"domain":
     * [...]}, and only their inner arrays are sent.
     */
    public JSONObject search_read(String model, JSONObject fields, JSONObject domain, int offset, int limit,
                                  String sortField, String sortOrder) throws IOException, JSONException {
        JSONObject params = new JSONObject().put("model", model)
                .put("fields", fields != null ? fields.optJSONArray("fields") : new JSONArray())
                .put("domain", domain != null ? domain.optJSONArray("domain") : new JSONArray())
                .put("offset", offset).put("limit", limit).put("context", mUserContext);
        // sortField "date" with sortOrder "desc" sends sort "date desc"; with no order, only the
        // field name is sent.
        if (sortField != null) params.put("sort", sortField + (sortOrder != null ? " " + sortOrder : ""));
        return (JSONObject) resultOf("/web/dataset/search_read", params);
    }

    /**
     * Unlike the paged overload, this one sends no offset, limit or sort, and lets
     * OdooSessionExpiredException reach the caller.
     */
    public JSONObject search_read(String model, JSONObject fields, JSONObject domain) throws IOException,
            JSONException, OdooSessionExpiredException {
        JSONObject params = new JSONObject().put("model", model)
                .put("fields", fields != null ? fields.optJSONArray("fields") : new JSONArray())
                .put("domain", domain != null ? domain.optJSONArray("domain") : new JSONArray())
                .put("context", mUserContext);
        return (JSONObject) result("/web/dataset/search_read", params);
    }

    public JSONObject call_kw(String model, String method, JSONArray args) throws IOException, JSONException {
        return call_kw(model, method, args, null);
    }

    public JSONObject call_kw(String model, String method, JSONArray args, JSONObject kwargs) throws IOException,
            JSONException {
        JSONObject params = new JSONObject().put("model", model).put("method", method)
                .put("args", args != null ? args : new JSONArray()).put("kwargs", withContext(kwargs));
        // Returns the whole response, errors included, so callers must check its "error" member
        // themselves or go through checkSession.
        return request("/web/dataset/call_kw/" + model + "/" + method, params);
    }

    public JSONObject callMethod(String model, String method, JSONObject args, int id) throws IOException,
            JSONException {
        // Builds args as [[id]] or [[id], args], so the method runs on one record with an optional
        // extra argument.
        JSONArray arguments = new JSONArray().put(new JSONArray().put(id));
        if (args != null) arguments.put(args);
        return call_kw(model, method, arguments);
    }

    public JSONObject callActionLoad(int actionId) throws JSONException, IOException {
        return (JSONObject) resultOf("/web/action/load", new JSONObject().put("action_id", actionId));
    }

    public JSONObject createNew(String model, JSONObject values) throws IOException, JSONException,
            OdooSessionExpiredException {
        JSONObject response = call_kw(model, "create", new JSONArray().put(values));
        checkSession(response);
        return response;
    }

    public void unlink(String model, int id) throws JSONException, IOException, OdooSessionExpiredException {
        checkSession(call_kw(model, "unlink", new JSONArray().put(new JSONArray().put(id))));
    }

    public void updateValues(String model, JSONObject values, int id) throws JSONException, IOException,
            OdooSessionExpiredException {
        checkSession(call_kw(model, "write", new JSONArray().put(new JSONArray().put(id)).put(values)));
    }

    /**
     * Unlike result, this reads only the top-level error message and never the detailed message
     * under "data".
     */
    private static void checkSession(JSONObject response) throws OdooSessionExpiredException, IOException {
        JSONObject error = response.optJSONObject("error");
        if (error == null) return;
        if (error.optInt("code") == 100) throw new OdooSessionExpiredException(error.optString("message"));
        throw new IOException(error.optString("message"));
    }
}
