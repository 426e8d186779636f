/*
 * Reads the server's major version from the first element of server_version_info when that array
 * is present. Otherwise it parses server_serie as a float and truncates it, so "12.0" gives 12.
 */
package be.branovex.core.rpc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's version, as its /web/webclient/version_info answers it.
 */
public class OdooVersion {
    private final int versionNumber;

    public OdooVersion(JSONObject versionInfo) {
        JSONArray info = versionInfo.optJSONArray("server_version_info");
        versionNumber = info != null ? info.optInt(0) : (int) Float.parseFloat(versionInfo.optString("server_serie"));
    }

    public OdooVersion(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

}
