package be.branovex.core.rpc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's version, as its /web/webclient/version_info answers it.
 */
public class OdooVersion {
    private final String serverSerie;
    private final int versionNumber;

    public OdooVersion(JSONObject versionInfo) {
        JSONArray info = versionInfo.optJSONArray("server_version_info");
        serverSerie = versionInfo.optString("server_serie");
        versionNumber = info != null ? info.optInt(0) : (int) Float.parseFloat(serverSerie);
    }

    public OdooVersion(int versionNumber) {
        this.versionNumber = versionNumber;
        serverSerie = versionNumber + ".0";
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public String getServerSerie() {
        return serverSerie;
    }
}
