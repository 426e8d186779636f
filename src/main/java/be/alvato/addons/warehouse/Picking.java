/*
 * Holds one stock movement line: a product, its source and destination stocks, a quantity, an
 * integer writing value and the id of the server stock move. After construction only the writing
 * value and the stock move id can change.
 */
package be.alvato.addons.warehouse;

public class Picking {

	private Product product;
	private Stock source, dest;
	private double quantity;
	private int writing;
	private int stockMoveId;

	/**
	 * This constructor leaves stockMoveId at 0 until setStockMoveId is called.
	 */
	public Picking(Product product, Stock source, Stock dest, double quantity,
			int writing) {
		this.product = product;
		this.source = source;
		this.dest = dest;
		this.quantity = quantity;
		this.writing = writing;
	}

	public Picking(Product product, Stock source, Stock dest, double quantity,
			int writing, int stockMoveId) {
		this.product = product;
		this.source = source;
		this.dest = dest;
		this.quantity = quantity;
		this.writing = writing;
		this.stockMoveId = stockMoveId;
	}

	public int getStockMoveId() {
		return stockMoveId;
	}

	public void setStockMoveId(int stockMoveId) {
		this.stockMoveId = stockMoveId;
	}

	public double getQuantity() {
		return quantity;
	}

	public Product getProduct() {
		return product;
	}

	public Stock getSource() {
		return source;
	}

	public Stock getDest() {
		return dest;
	}

	public int getWriting() {
		return writing;
	}

	public void setWriting(int writing) {
		this.writing = writing;
	}

	/**
	 * Two lines are equal when product, source and destination match; quantity, writing and
	 * stockMoveId are ignored, so list lookups such as indexOf find a line for the same product
	 * and route whatever its amount.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Picking) {
			Picking op = (Picking) o;
			if (this.product.equals(op.product)) {
				if (this.source.equals(op.source)) {
					if (this.dest.equals(op.dest)) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
