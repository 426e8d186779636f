/*
 * An entry of the warehouse's right-hand drawer: a name and its icon. An entry with a title is a
 * section header, which opens nothing.
 */
package be.alvato.addons.warehouse;

import android.graphics.drawable.Drawable;

public class DrawerItem {

    private String itemName;
    private Drawable icon;
    private String title;

    public DrawerItem(String itemName, Drawable icon) {
        this.itemName = itemName;
        this.icon = icon;
    }

    public String getItemName() {
        return itemName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
