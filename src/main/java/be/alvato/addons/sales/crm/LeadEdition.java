/*
 * Holds one lead's values in fields named after the server's fields; each setter stores one value
 * and nothing is validated. References and numbers are boxed, so a value never set stays null and
 * can be told apart from 0. The setters take primitives, so a value once set cannot be made null
 * again. Only the tags can be read back.
 */
package be.alvato.addons.sales.crm;

import org.json.JSONArray;

/**
 * The values of a crm.lead to create or write, under the server's field names; an unset reference is left out.
 * The tags are sent by the caller as a command list.
 */
public class LeadEdition {
    private String name;
    /**
     * Being transient, the tags are left out by any serialization that honours the modifier; the
     * caller reads them through getCateg_ids instead.
     */
    private transient JSONArray categ_ids;
    private String priority;
    /**
     * Null until setUser_id is called; the same holds for every Integer and Float field.
     */
    private Integer user_id;
    private Integer stage_id;
    private String partner_name;
    private Integer section_id;
    private String contact_name;
    private String function;
    private Integer partner_id;
    private String phone;
    private String mobile;
    private String fax;
    private String email_from;
    private String street;
    private String zip;
    private String city;
    private Integer country_id;
    private String description;
    /**
     * Float rather than float, so an unset revenue stays null instead of 0.0.
     */
    private Float planned_revenue;
    private Integer probability;
    private String title_action;
    /**
     * Dates are kept as the text the caller gives; no format is checked here.
     */
    private String date_action;
    private String date_deadline;

    public void setName(String name) {
        this.name = name;
    }

    public void setCateg_ids(JSONArray categ_ids) {
        this.categ_ids = categ_ids;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Autoboxes to Integer; passing 0 sets the field to 0, not back to unset.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setStage_id(int stage_id) {
        this.stage_id = stage_id;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public void setSection_id(int section_id) {
        this.section_id = section_id;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setEmail_from(String email_from) {
        this.email_from = email_from;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlanned_revenue(float planned_revenue) {
        this.planned_revenue = planned_revenue;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public void setTitle_action(String title_action) {
        this.title_action = title_action;
    }

    public void setDate_action(String date_action) {
        this.date_action = date_action;
    }

    public void setDate_deadline(String date_deadline) {
        this.date_deadline = date_deadline;
    }

    public JSONArray getCateg_ids() {
        return categ_ids;
    }
}
