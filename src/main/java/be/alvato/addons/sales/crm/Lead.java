/*
 * Holds one CRM lead's fields as a plain Android Parcelable so it can travel in a Bundle between
 * screens. Text fields start as empty strings, while the OObject references and categ_ids start as
 * null and the numbers as zero, until a setter or the parcel constructor fills them. writeToParcel
 * and the private Parcel constructor must stay in step, because they handle the same fields in the
 * same order. CREATOR is how Android reaches that constructor when it rebuilds a Lead. Two getters
 * do more than return a field: getCreate_date reformats the stored date for the device time zone,
 * and getPriority turns the stored priority text into a number.
 */
package be.alvato.addons.sales.crm;

import android.os.Parcel;
import android.os.Parcelable;

import be.beldelix.DateHelper;
import be.beldelix.commons.OObject;

import java.util.ArrayList;
import java.util.TimeZone;

public class Lead implements Parcelable {
    /**
     * Stored as received. Only getCreate_date passes it through DateHelper; toString and
     * writeToParcel use the raw value.
     */
    private String create_date = "";
    /**
     * References to related records, null until set. They are written with writeParcelable, which
     * also carries a null through the parcel and back.
     */
    private OObject section_id;
    private OObject user_id;
    private OObject partner_id;
    private OObject country_id;
    private OObject state_id;
    private OObject stage_id;
    private String date_action = "";
    private String title_action = "";
    /**
     * Kept as a float and sent with writeFloat and readFloat, unlike planned_cost, which is held
     * as text.
     */
    private float planned_revenue;
    private int probability;
    /**
     * Priority is kept as text: getPriority parses it and getPrior returns it unchanged. An empty
     * string stands for no priority.
     */
    private String priority = "";
    private String partner_address_name = "";
    private String partner_name = "";
    private String street = "";
    private String street2 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String email_from = "";
    private String phone = "";
    private String planned_cost = "";
    private String mobile = "";
    private String partner_address_email = "";
    private String description = "";
    private String user_email = "";
    private String payment_mode = "";
    private String opt_out = "";
    private String contact_name = "";
    private String title = "";
    private String name = "";
    private String function = "";
    private String fax = "";
    private String date_deadline = "";
    /**
     * Category ids, null until set. The whole list goes through the parcel as one Serializable and
     * comes back as an ArrayList.
     */
    private ArrayList<Integer> categ_ids;

    /**
     * Rebuilds a Lead by reading values in exactly the order writeToParcel wrote them. A Parcel
     * carries no field names, so a reordered or missing read would shift every later value into
     * the wrong field.
     */
    private Lead(Parcel in) {
        // readSerializable returns a Serializable, which is cast here to a raw ArrayList. A null
        // list written by writeToParcel comes back as null.
        categ_ids = (ArrayList) in.readSerializable();
        city = in.readString();
        contact_name = in.readString();
        // The OObject class loader lets the parcel find the OObject class when it recreates the
        // nested parcelable.
        country_id = in.readParcelable(OObject.class.getClassLoader());
        create_date = in.readString();
        date_action = in.readString();
        date_deadline = in.readString();
        description = in.readString();
        email_from = in.readString();
        fax = in.readString();
        function = in.readString();
        mobile = in.readString();
        name = in.readString();
        opt_out = in.readString();
        partner_address_email = in.readString();
        partner_address_name = in.readString();
        partner_id = in.readParcelable(OObject.class.getClassLoader());
        partner_name = in.readString();
        payment_mode = in.readString();
        phone = in.readString();
        planned_cost = in.readString();
        // The typed reads, readFloat for revenue and readInt for probability, sit at the same
        // positions where writeToParcel used writeFloat and writeInt.
        planned_revenue = in.readFloat();
        priority = in.readString();
        probability = in.readInt();
        section_id = in.readParcelable(OObject.class.getClassLoader());
        stage_id = in.readParcelable(OObject.class.getClassLoader());
        state = in.readString();
        state_id = in.readParcelable(OObject.class.getClassLoader());
        street = in.readString();
        street2 = in.readString();
        title = in.readString();
        title_action = in.readString();
        user_email = in.readString();
        user_id = in.readParcelable(OObject.class.getClassLoader());
        zip = in.readString();
    }

    /**
     * Empty lead: the strings stay empty, the references and categ_ids stay null and the numbers
     * stay zero. LeadDetail1 builds one when no lead was passed in.
     */
    public Lead() {

    }

    /**
     * Android calls createFromParcel to rebuild a Lead from a Bundle or Intent, and newArray to
     * size arrays of leads. The Parcelable contract requires this field to be named CREATOR.
     */
    public static final Parcelable.Creator<Lead> CREATOR = new Parcelable.Creator<Lead>() {
        public Lead createFromParcel(Parcel in) {
            return new Lead(in);
        }

        public Lead[] newArray(int size) {
            return new Lead[size];
        }
    };

    public ArrayList<Integer> getCateg_ids() {
        return categ_ids;
    }

    /**
     * The list is stored as given, not copied. CallCateg in LeadDetail1 later turns its toString
     * into the id array for a name_get call.
     */
    public void setCateg_ids(ArrayList categ_ids) {
        this.categ_ids = categ_ids;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public OObject getCountry_id() {
        return country_id;
    }

    public void setCountry_id(OObject country_id) {
        this.country_id = country_id;
    }

    /**
     * Passes the stored create_date and the ID of the device's default time zone to
     * DateHelper.getDate, so the returned text depends on the device setting while the stored
     * value stays unchanged.
     */
    public String getCreate_date() {
        return DateHelper.getDate(create_date, TimeZone.getDefault().getID());
    }

    public String getDate_action() {
        return date_action;
    }

    public void setDate_action(String date_action) {
        this.date_action = date_action;
    }

    public String getDate_deadline() {
        return date_deadline;
    }

    public void setDate_deadline(String date_deadline) {
        this.date_deadline = date_deadline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail_from() {
        return email_from;
    }

    public void setEmail_from(String email_from) {
        this.email_from = email_from;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpt_out() {
        return opt_out;
    }

    public void setOpt_out(String opt_out) {
        this.opt_out = opt_out;
    }

    public String getPartner_address_email() {
        return partner_address_email;
    }

    public void setPartner_address_email(String partner_address_email) {
        this.partner_address_email = partner_address_email;
    }

    public String getPartner_address_name() {
        return partner_address_name;
    }

    public void setPartner_address_name(String partner_address_name) {
        this.partner_address_name = partner_address_name;
    }

    public OObject getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(OObject partner_id) {
        this.partner_id = partner_id;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlanned_cost() {
        return planned_cost;
    }

    public void setPlanned_cost(String planned_cost) {
        this.planned_cost = planned_cost;
    }

    public float getPlanned_revenue() {
        return planned_revenue;
    }

    public void setPlanned_revenue(float planned_revenue) {
        this.planned_revenue = planned_revenue;
    }

    /**
     * Parses the stored text: an empty string gives 0 and "3" gives 3. Text that is not a whole
     * number makes Integer.parseInt throw NumberFormatException, and a null stored through
     * setPriority throws on isEmpty.
     */
    public int getPriority() {
        if (priority.isEmpty())
            return 0;
        else
            return Integer.parseInt(priority);
    }

    /**
     * Returns the stored priority text without parsing it, including an empty string.
     */
    public String getPrior() {
        return priority;
    }

    /**
     * Takes text rather than a number. LeadDetail1 stores an empty string for zero stars, which
     * getPriority later reads as 0.
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getProbability() {
        return probability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public OObject getSection_id() {
        return section_id;
    }

    public void setSection_id(OObject section_id) {
        this.section_id = section_id;
    }

    public OObject getStage_id() {
        return stage_id;
    }

    public void setStage_id(OObject stage_id) {
        this.stage_id = stage_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public OObject getState_id() {
        return state_id;
    }

    public void setState_id(OObject state_id) {
        this.state_id = state_id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_action() {
        return title_action;
    }

    public void setTitle_action(String title_action) {
        this.title_action = title_action;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public OObject getUser_id() {
        return user_id;
    }

    public void setUser_id(OObject user_id) {
        this.user_id = user_id;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // Debug text listing every field with its raw value, including the unformatted create_date
        // and null references printed as null.
        return "CRMLeadObj{" +
                "categ_ids=" + categ_ids +
                ", city='" + city + '\'' +
                ", contact_name='" + contact_name + '\'' +
                ", country_id=" + country_id +
                ", create_date='" + create_date + '\'' +
                ", date_action='" + date_action + '\'' +
                ", date_deadline='" + date_deadline + '\'' +
                ", description='" + description + '\'' +
                ", email_from='" + email_from + '\'' +
                ", fax='" + fax + '\'' +
                ", function='" + function + '\'' +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", opt_out='" + opt_out + '\'' +
                ", partner_address_email='" + partner_address_email + '\'' +
                ", partner_address_name='" + partner_address_name + '\'' +
                ", partner_id='" + partner_id + '\'' +
                ", partner_name='" + partner_name + '\'' +
                ", payment_mode='" + payment_mode + '\'' +
                ", phone='" + phone + '\'' +
                ", planned_cost='" + planned_cost + '\'' +
                ", planned_revenue='" + planned_revenue + '\'' +
                ", priority=" + priority +
                ", probability='" + probability + '\'' +
                ", section_id=" + section_id +
                ", stage_id=" + stage_id +
                ", state='" + state + '\'' +
                ", state_id='" + state_id + '\'' +
                ", street='" + street + '\'' +
                ", street2='" + street2 + '\'' +
                ", title='" + title + '\'' +
                ", title_action='" + title_action + '\'' +
                ", user_email='" + user_email + '\'' +
                ", user_id=" + user_id +
                ", zip='" + zip + '\'' +
                '}';
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order that the Parcel constructor reads them, so a field
     * added here needs a matching read at the same position there. The flags argument is not used,
     * and nested OObjects are written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Comes first because the constructor's first read is readSerializable.
        dest.writeSerializable(categ_ids);
        dest.writeString(city);
        dest.writeString(contact_name);
        dest.writeParcelable(country_id, 0);
        dest.writeString(create_date);
        dest.writeString(date_action);
        dest.writeString(date_deadline);
        dest.writeString(description);
        dest.writeString(email_from);
        dest.writeString(fax);
        dest.writeString(function);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(opt_out);
        dest.writeString(partner_address_email);
        dest.writeString(partner_address_name);
        dest.writeParcelable(partner_id, 0);
        dest.writeString(partner_name);
        dest.writeString(payment_mode);
        dest.writeString(phone);
        dest.writeString(planned_cost);
        dest.writeFloat(planned_revenue);
        dest.writeString(priority);
        dest.writeInt(probability);
        dest.writeParcelable(section_id, 0);
        dest.writeParcelable(stage_id, 0);
        dest.writeString(state);
        dest.writeParcelable(state_id, 0);
        dest.writeString(street);
        dest.writeString(street2);
        dest.writeString(title);
        dest.writeString(title_action);
        dest.writeString(user_email);
        dest.writeParcelable(user_id, 0);
        dest.writeString(zip);
    }

}
