/*
 * Holds one sales order's amounts, text fields, order line ids and linked records, and lets it
 * pass between Android components as a Parcelable. writeToParcel writes the nineteen fields in a
 * fixed order. The private Parcel constructor, reached through CREATOR, reads them back in that
 * same order, so the two sequences must always be changed together. The getters and setters give
 * plain field access, except getCreate_date, which passes the stored string through
 * DateHelper.getDate with the device's default time zone id. The detail fragments receive an
 * instance in their arguments bundle, then read and update it.
 */
package be.alvato.addons.sales.quotations;

import android.os.Parcel;
import android.os.Parcelable;

import be.beldelix.DateHelper;
import be.beldelix.commons.OObject;

import java.util.ArrayList;
import java.util.TimeZone;

public class SaleOrder implements Parcelable {
    /**
     * Boxed Float, so an amount can be null. writeValue and readValue carry that null through a
     * parcel, which writeFloat could not do.
     */
    private Float amount_tax, amount_total, amount_untaxed;
    /**
     * Text fields start as empty strings rather than null, so a new order shows "" in toString and
     * in text fields. The Parcel constructor overwrites them with whatever was written, including
     * null if a setter stored null.
     */
    private String client_order_ref = "", commitment_date = "", create_date =  "", date_order = "",
              name = "", note = "", order_policy = "", picking_policy = "", state = "";
    /**
     * Sent through the parcel as a Serializable. It stays null until setOrder_line is called.
     */
    private ArrayList<Integer> order_line;
    /**
     * These linked records are left null by the no-argument constructor, and the detail fragments
     * check for null before displaying them.
     */
    private OObject partner_id, partner_invoice_id, partner_shipping_id, payment_term, pricelist_id,
              shop_id;

    /**
     * Used by the fragments when no order arrives in their arguments. All amounts, order_line and
     * the linked records start as null.
     */
    public SaleOrder() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If the two orders differ,
     * every later read lands on the wrong type. A null written by writeValue comes back as null,
     * so a missing amount stays null.
     */
    private SaleOrder(Parcel in) {
        amount_tax = (Float) in.readValue(Float.class.getClassLoader());
        amount_total = (Float) in.readValue(Float.class.getClassLoader());
        amount_untaxed = (Float) in.readValue(Float.class.getClassLoader());
        client_order_ref = in.readString();
        commitment_date = in.readString();
        create_date = in.readString();
        date_order = in.readString();
        name = in.readString();
        note = in.readString();
        // Unchecked cast. The parcel returns whatever Serializable was written, here the
        // order_line list or null.
        order_line = (ArrayList<Integer>) in.readSerializable();
        order_policy = in.readString();
        // Each linked record is read with OObject's class loader so that its own creator can be
        // found. A null written by writeParcelable comes back as null.
        partner_id = in.readParcelable(OObject.class.getClassLoader());
        partner_invoice_id = in.readParcelable(OObject.class.getClassLoader());
        partner_shipping_id = in.readParcelable(OObject.class.getClassLoader());
        payment_term = in.readParcelable(OObject.class.getClassLoader());
        picking_policy = in.readString();
        pricelist_id = in.readParcelable(OObject.class.getClassLoader());
        shop_id = in.readParcelable(OObject.class.getClassLoader());
        state = in.readString();
    }

    /**
     * Returns what DateHelper.getDate makes of the raw string and the default time zone id, not
     * the raw field itself. toString and writeToParcel use the raw, unconverted value.
     */
    public String getCreate_date() {
        return DateHelper.getDate(create_date, TimeZone.getDefault().getID());
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDate_order() {
        return date_order;
    }

    public void setDate_order(String date_order) {
        this.date_order = date_order;
    }

    public ArrayList<Integer> getOrder_line() {
        return order_line;
    }

    public void setOrder_line(ArrayList<Integer> order_line) {
        this.order_line = order_line;
    }

    public OObject getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(OObject partner_id) {
        this.partner_id = partner_id;
    }

    public String getClient_order_ref() {
        return client_order_ref;
    }

    public void setClient_order_ref(String client_order_ref) {
        this.client_order_ref = client_order_ref;
    }

    public String getCommitment_date() {
        return commitment_date;
    }

    public void setCommitment_date(String commitment_date) {
        this.commitment_date = commitment_date;
    }

    public Float getAmount_tax() {
        return amount_tax;
    }

    public void setAmount_tax(Float amount_tax) {
        this.amount_tax = amount_tax;
    }

    public Float getAmount_total() {
        return amount_total;
    }

    public void setAmount_total(Float amount_total) {
        this.amount_total = amount_total;
    }

    public Float getAmount_untaxed() {
        return amount_untaxed;
    }

    public void setAmount_untaxed(Float amount_untaxed) {
        this.amount_untaxed = amount_untaxed;
    }

    public OObject getPartner_invoice_id() {
        return partner_invoice_id;
    }

    public void setPartner_invoice_id(OObject partner_invoice_id) {
        this.partner_invoice_id = partner_invoice_id;
    }

    public OObject getPartner_shipping_id() {
        return partner_shipping_id;
    }

    public void setPartner_shipping_id(OObject partner_shipping_id) {
        this.partner_shipping_id = partner_shipping_id;
    }

    public OObject getPricelist_id() {
        return pricelist_id;
    }

    public void setPricelist_id(OObject pricelist_id) {
        this.pricelist_id = pricelist_id;
    }

    public OObject getShop_id() {
        return shop_id;
    }

    public void setShop_id(OObject shop_id) {
        this.shop_id = shop_id;
    }

    public String getOrder_policy() {
        return order_policy;
    }

    public void setOrder_policy(String order_policy) {
        this.order_policy = order_policy;
    }

    public String getPicking_policy() {
        return picking_policy;
    }

    public void setPicking_policy(String picking_policy) {
        this.picking_policy = picking_policy;
    }

    public OObject getPayment_term() {
        return payment_term;
    }

    public void setPayment_term(OObject payment_term) {
        this.payment_term = payment_term;
    }

    @Override
    public String toString() {
        // Strings and amounts are quoted, while lists and linked records use their own toString.
        // create_date appears raw here, not converted as in getCreate_date.
        return "SaleOrder{" +
                "amount_tax='" + amount_tax + '\'' +
                ", amount_total='" + amount_total + '\'' +
                ", amount_untaxed='" + amount_untaxed + '\'' +
                ", client_order_ref='" + client_order_ref + '\'' +
                ", commitment_date='" + commitment_date + '\'' +
                ", create_date='" + create_date + '\'' +
                ", date_order='" + date_order + '\'' +
                ", name='" + name + '\'' +
                ", note='" + note + '\'' +
                ", order_line=" + order_line +
                ", order_policy='" + order_policy + '\'' +
                ", partner_id=" + partner_id +
                ", partner_invoice_id=" + partner_invoice_id +
                ", partner_shipping_id=" + partner_shipping_id +
                ", payment_term=" + payment_term +
                ", picking_policy='" + picking_policy + '\'' +
                ", pricelist_id=" + pricelist_id +
                ", shop_id=" + shop_id +
                ", state='" + state + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the layout that the Parcel constructor reads back. To add or move a
        // field, change both places.
        dest.writeValue(amount_tax);
        dest.writeValue(amount_total);
        dest.writeValue(amount_untaxed);
        dest.writeString(client_order_ref);
        dest.writeString(commitment_date);
        dest.writeString(create_date);
        dest.writeString(date_order);
        dest.writeString(name);
        dest.writeString(note);
        dest.writeSerializable(order_line);
        dest.writeString(order_policy);
        // Flag 0 means a plain write. A null field is written as a null marker, and the
        // constructor reads it back as null.
        dest.writeParcelable(partner_id, 0);
        dest.writeParcelable(partner_invoice_id, 0);
        dest.writeParcelable(partner_shipping_id, 0);
        dest.writeParcelable(payment_term, 0);
        dest.writeString(picking_policy);
        dest.writeParcelable(pricelist_id, 0);
        dest.writeParcelable(shop_id, 0);
        dest.writeString(state);
    }

    /**
     * Android finds this static field by name to rebuild SaleOrder instances, such as the one
     * newInstance puts in a fragment's arguments.
     */
    public static final Creator<SaleOrder> CREATOR = new Creator<SaleOrder>() {

        @Override
        public SaleOrder createFromParcel(Parcel in) {
            return new SaleOrder(in);
        }

        @Override
        public SaleOrder[] newArray(int size) {
            return new SaleOrder[size];
        }
    };

}
