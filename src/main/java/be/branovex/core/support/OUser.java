/*
 * Holds one signed-in account's connection and identity details, built from an authenticate answer
 * or restored from a Bundle. toBundle and fromBundle use the same keys and store every number as a
 * string, so a bundle written by one reads back through the other. The password is kept only in
 * this object: it is transient and never put in the bundle, so a restored user has none until
 * setPassword.
 */
package be.branovex.core.support;

import android.content.Context;
import android.os.Bundle;

import be.branovex.core.auth.OdooAccountManager;

import org.json.JSONObject;

/**
 * A signed-in account of a server: where it is, who the user is and the server's version.
 */
public class OUser {
    private String name, username, host, database, androidName;
    private Integer userId, versionNumber;
    private int partnerId, companyId;
    private transient String password;

    public static OUser current(Context context) {
        return OdooAccountManager.getActiveUser(context);
    }

    /**
     * The user that a /web/session/authenticate answer describes.
     */
    public static OUser fromSession(JSONObject session, String host, String database, String login, int version) {
        OUser user = new OUser();
        user.host = host;
        user.database = database;
        user.username = login;
        // A missing uid, partner_id or company_id becomes 0 through optInt, and a missing name
        // falls back to the login.
        user.userId = session.optInt("uid");
        user.name = session.optString("name", login);
        user.partnerId = session.optInt("partner_id");
        user.companyId = session.optInt("company_id");
        user.versionNumber = version;
        user.androidName = login + "[" + database + "]@" + host.replaceFirst("^[a-z]+://", "");
        return user;
    }

    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putString("name", name);
        data.putString("username", username);
        data.putString("host", host);
        data.putString("database", database);
        data.putString("android_name", androidName);
        // Numbers are written as text and parsed back in fromBundle; a null userId or
        // versionNumber is written as the text null.
        data.putString("user_id", String.valueOf(userId));
        data.putString("version_number", String.valueOf(versionNumber));
        data.putString("partner_id", String.valueOf(partnerId));
        data.putString("company_id", String.valueOf(companyId));
        return data;
    }

    /**
     * Expects a bundle written by toBundle; a missing or non-numeric number entry makes the
     * parsing below throw NumberFormatException.
     */
    public static OUser fromBundle(Bundle data) {
        OUser user = new OUser();
        user.name = data.getString("name");
        user.username = data.getString("username");
        user.host = data.getString("host");
        user.database = data.getString("database");
        user.androidName = data.getString("android_name");
        user.userId = Integer.valueOf(data.getString("user_id"));
        user.versionNumber = Integer.valueOf(data.getString("version_number"));
        user.partnerId = Integer.parseInt(data.getString("partner_id"));
        user.companyId = Integer.parseInt(data.getString("company_id"));
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getHost() {
        return host;
    }

    public String getDatabase() {
        return database;
    }

    public String getAndroidName() {
        return androidName;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getVersionNumber() {
        return versionNumber;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getCompanyId() {
        return companyId;
    }

}
