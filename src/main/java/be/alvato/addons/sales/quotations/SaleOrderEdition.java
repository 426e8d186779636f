/*
 * Plain holder for the values of a sale order being edited: the partner, address, payment-term,
 * pricelist and shop ids, the picking policy, the customer reference, the order date, the note and
 * the ids of the order lines.
 */
package be.alvato.addons.sales.quotations;

import java.util.ArrayList;

public class SaleOrderEdition {

	/**
	 * The Integer ids stay null until they are set, so a caller can tell a value never chosen from
	 * a real id.
	 */
	private Integer partner_id;
	private Integer partner_invoice_id;
	private Integer partner_shipping_id;
	private Integer payment_term;
	/**
	 * The text fields start as empty strings, not null.
	 */
	private String picking_policy ="";
	private Integer pricelist_id;
	private Integer shop_id;
	private String client_order_ref="";
	private String date_order="";
	private String note="";
	/**
	 * Starts as an empty list. The getter hands back this same list, so changes the caller makes
	 * to it show up here.
	 */
	private ArrayList<Integer> order_line=new ArrayList<Integer>();

	public String getClient_order_ref() {
		return client_order_ref;
	}

	public void setClient_order_ref(String client_order_ref) {
		this.client_order_ref = client_order_ref;
	}

	public String getDate_order() {
		return date_order;
	}

	public void setDate_order(String date_order) {
		this.date_order = date_order;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public ArrayList<Integer> getOrder_line() {
		return order_line;
	}

	public void setOrder_line(ArrayList<Integer> order_line) {
		this.order_line = order_line;
	}

	public Integer getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(Integer partner_id) {
		this.partner_id = partner_id;
	}

	public Integer getPartner_invoice_id() {
		return partner_invoice_id;
	}

	public void setPartner_invoice_id(Integer partner_invoice_id) {
		this.partner_invoice_id = partner_invoice_id;
	}

	public Integer getPartner_shipping_id() {
		return partner_shipping_id;
	}

	public void setPartner_shipping_id(Integer partner_shipping_id) {
		this.partner_shipping_id = partner_shipping_id;
	}

	public Integer getPayment_term() {
		return payment_term;
	}

	public void setPayment_term(Integer payment_term) {
		this.payment_term = payment_term;
	}

	public String getPicking_policy() {
		return picking_policy;
	}

	public void setPicking_policy(String picking_policy) {
		this.picking_policy = picking_policy;
	}

	public Integer getPricelist_id() {
		return pricelist_id;
	}

	public void setPricelist_id(Integer pricelist_id) {
		this.pricelist_id = pricelist_id;
	}

	public Integer getShop_id() {
		return shop_id;
	}

	public void setShop_id(Integer shop_id) {
		this.shop_id = shop_id;
	}
}
