/*
 * A list of Article lines that can travel in a Parcel. writeToParcel writes the line count and
 * then each Article's fields in a fixed order, and getFromParcel reads them back in that same
 * order, so a field added to one must be added at the same position in the other.
 */
package be.alvato.addons.sales.quotations;

import android.os.Parcel;
import android.os.Parcelable;

import be.beldelix.commons.OObject;

import java.util.ArrayList;
import java.util.Collection;

public class ListArticles extends ArrayList<Article> implements Parcelable {

    public ListArticles() {
        super();
    }

    public ListArticles(Collection<? extends Article> collection) {
        super(collection);
    }

    public ListArticles(Parcel in) {
        getFromParcel(in);
    }

    /**
     * Used when the list is read from a Parcel; it rebuilds the list through the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ListArticles createFromParcel(Parcel in) {
            return new ListArticles(in);
        }

        @Override
        public ListArticles[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        // The written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int nb = size();
        parcel.writeInt(nb);
        Article article;

        for (int j=0; j<nb; j++){
            article = get(j);
            parcel.writeInt(article.getId());
            parcel.writeFloat(article.getQuantity());
            parcel.writeFloat(article.getQuantStock());
            parcel.writeFloat(article.getUnitPrice());
            parcel.writeFloat(article.getSubTotal());
            parcel.writeFloat(article.getTotal());
            parcel.writeFloat(article.getDiscount());
            parcel.writeFloat(article.getDelay());
            // isUpdate is packed as one byte, 1 for true, and read back as true for any non-zero
            // value.
            parcel.writeByte((byte) (article.isUpdate() ? 1 : 0));
            parcel.writeParcelable(article.getUom(), 0);
            parcel.writeParcelable(article.getArticle(), 0);
            parcel.writeString(article.getName());
            parcel.writeSerializable(article.getTax());
        }
    }

    public void getFromParcel(Parcel in) {
        // Clears first, so reading into an already filled list replaces its lines instead of
        // appending to them.
        clear();
        Article a;
        int nb;
        nb = in.readInt();
        for (int i=0; i<nb; i++) {
            a = new Article();
            a.setId(in.readInt());
            a.setQuantity(in.readFloat());
            a.setQuantStock(in.readFloat());
            a.setUnitPrice(in.readFloat());
            a.setSubTotal(in.readFloat());
            a.setTotal(in.readFloat());
            a.setDiscount(in.readFloat());
            a.setDelay(in.readFloat());
            a.setUpdate(in.readByte() != 0);
            a.setUom((OObject) in.readParcelable(OObject.class.getClassLoader()));
            a.setArticle((OObject)in.readParcelable(OObject.class.getClassLoader()));
            a.setName(in.readString());
            // The tax list comes back through Java serialization and is cast without a type check.
            a.setTax((ArrayList<OObject>) in.readSerializable());
            add(a);
        }
    }
}
