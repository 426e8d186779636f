/*
 * Carries a dashboard action's five string attributes between screens as a Parcelable; the parcel
 * constructor reads them back in exactly the order writeToParcel writes them.
 */
package be.alvato.addons.dashboards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action of a dashboard, as the attributes of its element in the board's view.
 */
public class Action implements Parcelable {
    private String name;
    private String string;
    private String view_mode;
    private String context;
    private String domain;

    /**
     * Leaves every attribute null; the class has no setters.
     */
    public Action() {
    }

    /**
     * Reads must keep writeToParcel's order: name, string, view_mode, context, domain. A null
     * written by writeString reads back as null.
     */
    private Action(Parcel in) {
        name = in.readString();
        string = in.readString();
        view_mode = in.readString();
        context = in.readString();
        domain = in.readString();
    }

    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /**
     * No file descriptors among the contents, hence 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(string);
        out.writeString(view_mode);
        out.writeString(context);
        out.writeString(domain);
    }

    public String getName() {
        return name;
    }

    public String getString() {
        return string;
    }

    public String getView_mode() {
        return view_mode;
    }

    public String getContext() {
        return context;
    }

    public String getDomain() {
        return domain;
    }
}
