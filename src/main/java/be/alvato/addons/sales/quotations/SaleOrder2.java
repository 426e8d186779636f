/*
 * Declares the same text, order line and linked-record fields as SaleOrder, but without amounts,
 * parcel support or setters. Through the methods shown, every text field reads as an empty string,
 * and order_line and the six linked records read as null.
 */
package be.alvato.addons.sales.quotations;

import be.beldelix.commons.OObject;

import java.util.ArrayList;

public class SaleOrder2 {
    /**
     * There are no setters, so the shown methods leave these at their empty-string defaults. The
     * getters therefore return "" rather than null.
     */
    private String
              client_order_ref   = "",
              commitment_date    =  "",
              create_date        = "",
              date_order         = "",
              name               = "",
              note               = "",
              order_policy       = "",
              picking_policy     = "",
              state              = "";
    private ArrayList<Integer> order_line;

    /**
     * These have no initialiser and stay null through the shown methods, so callers must check for
     * null before reading an id or name.
     */
    private OObject
              partner_id,
              partner_invoice_id,
              partner_shipping_id,
              payment_term,
              pricelist_id,
              shop_id;

    public SaleOrder2() {
    }

    public String getClient_order_ref() {
        return client_order_ref;
    }

    public String getCommitment_date() {
        return commitment_date;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getDate_order() {
        return date_order;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public ArrayList<Integer> getOrder_line() {
        return order_line;
    }

    public String getOrder_policy() {
        return order_policy;
    }

    public OObject getPartner_id() {
        return partner_id;
    }

    public OObject getPartner_invoice_id() {
        return partner_invoice_id;
    }

    public OObject getPartner_shipping_id() {
        return partner_shipping_id;
    }

    public OObject getPayment_term() {
        return payment_term;
    }

    public String getPicking_policy() {
        return picking_policy;
    }

    public OObject getPricelist_id() {
        return pricelist_id;
    }

    public OObject getShop_id() {
        return shop_id;
    }

    public String getState() {
        return state;
    }
}
