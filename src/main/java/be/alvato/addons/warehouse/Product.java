/*
 * A product as the warehouse screens show it: name, ids, reference, barcode, image, prices, stock and
 * unit. Two products are the same when their product ids match; the name is what a list shows.
 */
package be.alvato.addons.warehouse;

public class Product {

    private String name;
    private int productId;
    /**
     * An Integer, so it stays null unless the template-id constructor sets it.
     */
    private Integer productTemplateId;
    private String reference;
    private String ean13;
    /**
     * Starts empty, and setImage turns null into empty, so getImage never returns null.
     */
    private String image = "";
    private double buyPrice;
    private double salePrice;
    private double quantity;
    private String uom;
    private String type;

    public Product() {
    }

    /**
     * Sets the reference from defaultCode, while the template id and barcode stay null; unboxing a
     * null id throws a NullPointerException.
     */
    public Product(String name, String defaultCode, Integer id) {
        this.name = name;
        this.reference = defaultCode;
        this.productId = id;
    }

    public Product(String name, String defaultCode, Integer id, String imageBase64) {
        this(name, defaultCode, id);
        setImage(imageBase64);
    }

    /**
     * Carries the template id and barcode, and leaves the reference null.
     */
    public Product(String name, Integer productId, Integer templateId, String barcode) {
        this.name = name;
        this.productId = productId;
        this.productTemplateId = templateId;
        this.ean13 = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Integer getProductTemplateId() {
        return productTemplateId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getEan13() {
        return ean13;
    }

    public void setEan13(String ean13) {
        this.ean13 = ean13;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image == null ? "" : image;
    }

    public double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Only productId decides, so records with different names but the same id are equal, and a
        // null or non-Product argument never is.
        return o instanceof Product && ((Product) o).productId == productId;
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both use productId alone.
        return productId;
    }

    @Override
    public String toString() {
        // The text an ArrayAdapter row or an autocomplete suggestion shows; it is null when no
        // name was given.
        return name;
    }
}
