/*
 * Holds a server record reference as an id and a display name. It is built from the server's
 * two-element [id, "name"] array, from a Parcel, or empty with id -1 and name "". Identity is the
 * id alone: equals and hashCode ignore the name, so references with the same id and different
 * names are equal. toString gives the name.
 */
package be.beldelix.commons;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;

/**
 * A record reference as the server gives it: [id, "name"]; an id of -1 means none.
 */
public class OObject implements Parcelable, Serializable {
    private int id = -1;
    private String name = "";

    public OObject() {
    }

    public OObject(JSONArray idNamePair) throws JSONException {
        id = idNamePair.getInt(0);
        // getString on index 1 throws JSONException when the array has fewer than two elements, so
        // a bare [id] cannot be turned into a reference.
        name = idNamePair.getString(1);
    }

    /**
     * The fields must be read in the same order writeToParcel writes them: id, then name.
     */
    private OObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<OObject> CREATOR = new Creator<OObject>() {
        @Override
        public OObject createFromParcel(Parcel in) {
            return new OObject(in);
        }

        @Override
        public OObject[] newArray(int size) {
            return new OObject[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OObject && ((OObject) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
    }
}
