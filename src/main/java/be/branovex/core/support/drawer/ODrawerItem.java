/*
 * Describes one drawer entry built through chained setters. The key is fixed at construction, and
 * getKey and getKey_ return that same value. toString gives the title, so an ArrayAdapter over
 * these items shows their titles.
 */
package be.branovex.core.support.drawer;

import android.support.v4.app.Fragment;

/**
 * One entry of the navigation drawer: the fragment it opens, or none for an entry that starts a screen.
 */
public class ODrawerItem {
    private final String key;
    private String title;
    private int icon;
    private Fragment instance;
    private boolean purchasable;

    public ODrawerItem(String key) {
        this.key = key;
    }

    public ODrawerItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ODrawerItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public ODrawerItem setInstance(Fragment instance) {
        this.instance = instance;
        return this;
    }

    /**
     * Unlike the other setters it returns nothing, so it has to be called apart from a chain.
     */
    public void setPurchasable() {
        purchasable = true;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public String getKey() {
        return key;
    }

    public String getKey_() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Fragment getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        return title;
    }
}
