/*
 * Holds one inventory entry, pairing a product and a stock with a quantity, all set once in the
 * constructor.
 */
package be.alvato.addons.warehouse;

public class InventoryLine {

    private Product product;
    private Stock stock;
    private double quantity;


    public InventoryLine(Product product, Stock stock, double quantity){
        this.product = product;
        this.stock = stock;
        this.quantity = quantity;
    }

    public double getQuantity(){
        return this.quantity;
    }
    public Product getProduct(){
        return this.product;
    }
    public Stock getStock(){
        return this.stock;
    }
    @Override
    public boolean equals(Object o) {
        if (o instanceof InventoryLine) {
            InventoryLine inventoryLine = (InventoryLine) o;
            // Quantity is ignored, so the same product in the same stock matches at any count;
            // this line's own product and stock must be non-null here.
            if (this.product.equals(inventoryLine.product) && this.stock.equals(inventoryLine.stock)) return true;
        }
        return false;
    }
}
