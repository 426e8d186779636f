/*
 * Carries one stock move line read from the server, as MoveLineDetailFragment builds it from a
 * stock.move record plus the product's barcode. The constructor sets ten identifying and display
 * values. Begin quantity, picture, unit of measure and source location stay at 0 or null until
 * their setters run. Equality rests on move_line_id alone.
 */
package be.alvato.addons.warehouse;

public class MoveLine {
	
	/**
	 * MoveLineDetailFragment fills this with the picking id taken from the record's picking_id
	 * pair.
	 */
	int purchase_id;
	/**
	 * Whole number read from the record's product_uos_qty with getInt, so any fractional part of
	 * that quantity is dropped.
	 */
	int product_uos_numerique;
	int product_id;
	int location_dest_id;
	int move_line_id;
	String date;
	String state;
	String nameDestianation;
	String nameProduct;
	String codeEAN;
	int product_begin_qte;
	String productPicture;
	String product_uom;

	int product_uom_id;

	int location_id;


	public MoveLine(int purchase_id, int product_uos_numerique, int product_id, int location_dest_id, int move_line_id, String date,String state,String nameDestianation, String nameProduct,String codeEAN){
		
		this.purchase_id = purchase_id;
		this.product_uos_numerique = product_uos_numerique;
		this.product_id = product_id;
		this.location_dest_id = location_dest_id;
		this.move_line_id = move_line_id;
		this.date = date;
		this.state = state;
		this.nameDestianation = nameDestianation;
		this.nameProduct = nameProduct;
		this.codeEAN = codeEAN;
	}

	public int getProduct_uos_numerique() {
		return product_uos_numerique;
	}
	
	public void setProduct_uos_numerique(int product_uos_numerique) {
		this.product_uos_numerique = product_uos_numerique;
	}
	
	public int getProduct_id() {
		return product_id;
	}
	
	public int getLocation_dest_id() {
		return location_dest_id;
	}

	public String getState() {return state;}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof MoveLine) {
			MoveLine theLigne = (MoveLine) o;
			// Two lines with the same move_line_id are equal even if every other field differs, so
			// lookups by equals match on the server record id.
			if (move_line_id == theLigne.move_line_id) return true;
		}
		return false;
	}
	
	public int getMove_line_id() {
		return move_line_id;
	}

	public String getNameDestianation() {
		return nameDestianation;
	}
	
	public String getNameProduct() {
		return nameProduct;
	}
	
	
	
	@Override
	public String toString() {
		// The text leaves out codeEAN, begin quantity, picture, unit of measure and source
		// location.
		return "MoveLine [purchase_id=" + purchase_id
				+ ", product_uos_numerique=" + product_uos_numerique
				+ ", product_id=" + product_id + ", location_dest_id="
				+ location_dest_id + ", move_line_id=" + move_line_id
				+ ", date=" + date + ", state=" + state + ", nameDestianation="
				+ nameDestianation + ", nameProduct=" + nameProduct + "]";
	}
	
	
	public String getCodeEAN() {
		return codeEAN;
	}

	public int getProduct_begin_qte() {
		return product_begin_qte;
	}

	public void setProduct_begin_qte(int product_begin_qte) {
		this.product_begin_qte = product_begin_qte;
	}

	public int getLocation_id() {return location_id;}

	public void setLocation_id(int location_id) {this.location_id = location_id;}

	public String getProductPicture() {
		return productPicture;
	}

	public void setProductPicture(String productPicture) {
		this.productPicture = productPicture;
	}


	public String getProduct_uom() {
		return product_uom;
	}

	public void setProduct_uom(String product_uom) {this.product_uom = product_uom;}

	public int getProduct_uom_id() {return product_uom_id;}

	public void setProduct_uom_id(int product_uom_id) {this.product_uom_id = product_uom_id;}
}
