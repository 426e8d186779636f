/*
 * Holds the details of one remote instance: its URL, database name, currency, company name, client
 * id and four role flags, each with a getter and setter. fillFromJSON loads them in one pass from
 * a JSON object whose keys differ from the field names.
 */
package be.branovex;

import org.json.JSONObject;

public class OdooInstance {
	/**
	 * Defaults of false and the empty string mean getters never return null unless a setter is
	 * given null.
	 */
	Boolean is_register_user = false;
	Boolean is_customer = false;
	Boolean is_admin = false;
	Boolean is_saas = false;
	String instance_url = "";
	String database_name = "";
	String currency = "";
	String company_name = "";
	String client_id = "";

	public OdooInstance() {
	}

	public Boolean isRegisterUser() {
		return is_register_user;
	}

	public void setIsRegisterUser(Boolean val) {
		is_register_user = val;
	}

	public Boolean isCustomer() {
		return is_customer;
	}

	public void setIsCustomer(Boolean val) {
		is_customer = val;
	}

	public Boolean isAdmin() {
		return is_admin;
	}

	public void setIsAdmin(Boolean val) {
		is_admin = val;
	}

	public Boolean isSaas() {
		return is_saas;
	}

	public void setIsSaas(Boolean val) {
		is_saas = val;
	}

	public String getInstanceUrl() {
		return instance_url;
	}

	public void setInstanceUrl(String val) {
		instance_url = val;
	}

	public String getDatabaseName() {
		return database_name;
	}

	public void setDatabaseName(String val) {
		database_name = val;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String val) {
		currency = val;
	}

	public String getCompanyName() {
		return company_name;
	}

	public void setCompanyName(String val) {
		company_name = val;
	}

	public String getClientId() {
		return client_id;
	}

	public void setClientId(String val) {
		client_id = val;
	}

	/**
	 * Fields are set in this order, and org.json throws when a key is missing or its value cannot
	 * be converted, so a missing "currency" leaves client id, URL, saas and admin updated while
	 * the last four fields keep their earlier values.
	 */
	public void fillFromJSON(JSONObject json) {
		try {
			setClientId(json.getString("uuid"));
			setInstanceUrl(json.getString("url"));
			setIsSaas(json.getBoolean("is_saas"));
			setIsAdmin(json.getBoolean("is_admin"));
			setCurrency(json.getString("currency"));
			setDatabaseName(json.getString("db_name"));
			setIsCustomer(json.getBoolean("is_customer"));
			setCompanyName(json.getString("company_name"));
			setIsRegisterUser(json.getBoolean("is_registered_user"));
		} catch (Exception ex) {
			// The failure is only printed and not rethrown, so callers cannot tell a partial fill
			// from a complete one.
			ex.printStackTrace();
		}
	}
}
