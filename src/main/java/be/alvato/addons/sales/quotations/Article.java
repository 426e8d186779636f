/*
 * Holds one order line as a Parcelable so it can pass between screens. Its amounts are kept as
 * floats, and its product and unit as OObject references. The subtotal is only recomputed when
 * calcSubTot is called, and identity is the id alone. Taxes are stored as a list of ids, whichever
 * form they are given in.
 */
package be.alvato.addons.sales.quotations;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import be.beldelix.commons.OObject;

/**
 * A sale order line: its product, quantity, unit of measure, price, discount, taxes and description. An id of -1
 * is a line not yet on the server; a line read from the server is written back as an update.
 */
public class Article implements Parcelable {
    /**
     * Stays -1 until the line has a server id. equals and hashCode use this value, so all lines
     * still at -1 are equal, and a list's indexOf or remove finds the first of them.
     */
    private int id = -1;
    private float quantity, quantStock, unitPrice, subTotal, total, discount, delay;
    private boolean update;
    /**
     * Both references start as empty objects, so toString meets a null product only if setArticle
     * is given one.
     */
    private OObject uom = new OObject();
    private OObject article = new OObject();
    private String name = "";
    private ArrayList<Integer> tax = new ArrayList<>();

    public Article() {
    }

    public Article(int id) {
        this.id = id;
    }

    /**
     * A new line for a product: the product reference and the description both take the display
     * name, and the id stays -1.
     */
    public Article(int productId, String displayName) {
        article.setId(productId);
        article.setName(displayName);
        name = displayName;
    }

    private Article(Parcel in) {
        id = in.readInt();
        quantity = in.readFloat();
        quantStock = in.readFloat();
        unitPrice = in.readFloat();
        subTotal = in.readFloat();
        total = in.readFloat();
        discount = in.readFloat();
        delay = in.readFloat();
        update = in.readByte() != 0;
        // OObject's class loader is passed so the nested parcelables can be created; they are read
        // as uom, then article, the order they were written.
        uom = in.readParcelable(OObject.class.getClassLoader());
        article = in.readParcelable(OObject.class.getClassLoader());
        name = in.readString();
        // The tax list goes through setTax, so it is rebuilt as a new list of ids.
        setTax((ArrayList<?>) in.readSerializable());
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeFloat(quantity);
        out.writeFloat(quantStock);
        out.writeFloat(unitPrice);
        out.writeFloat(subTotal);
        out.writeFloat(total);
        out.writeFloat(discount);
        out.writeFloat(delay);
        out.writeByte((byte) (update ? 1 : 0));
        out.writeParcelable(uom, 0);
        out.writeParcelable(article, 0);
        out.writeString(name);
        out.writeSerializable(tax);
    }

    /** Marks a line read from the server: it is written back as an update. */
    public void artfromOdoo() {
        update = true;
    }

    /** The line's amount: quantity times unit price, less the discount in percent. */
    public void calcSubTot() {
        // Must be called again after quantity, price or discount change, since no setter does it,
        // and total is left untouched. Example: 3 at 10.0 with a 20 percent discount gives 30 − 6
        // = 24.0.
        subTotal = quantity * unitPrice - quantity * unitPrice * discount / 100;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getQuantStock() {
        return quantStock;
    }

    public void setQuantStock(float quantStock) {
        this.quantStock = quantStock;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public OObject getUom() {
        return uom;
    }

    public void setUom(OObject uom) {
        this.uom = uom;
    }

    public OObject getArticle() {
        return article;
    }

    public void setArticle(OObject article) {
        this.article = article;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getTax() {
        // The stored list itself is returned, so changes to it change the line.
        return tax;
    }

    /** The tax ids; taxes given as references are kept by their ids. */
    public void setTax(ArrayList<?> taxes) {
        // Always starts a fresh list; null input leaves it empty. An element that is neither an
        // OObject nor an Integer throws ClassCastException.
        tax = new ArrayList<>();
        if (taxes == null) return;
        for (Object each : taxes) tax.add(each instanceof OObject ? ((OObject) each).getId() : (Integer) each);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Article && ((Article) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Shows the product's name, or the line's own description when the product reference is
        // null.
        return article != null ? article.getName() : name;
    }
}
