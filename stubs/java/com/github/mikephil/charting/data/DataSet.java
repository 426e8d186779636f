/*
 * Part of the MPAndroidChart stand-in: a labelled list of entries with its colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> mEntries;
    private final String mLabel;
    private int[] mColors = {Color.rgb(140, 234, 255)};
    private boolean mDrawValues = true;

    public DataSet(List<E> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<E> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors = new int[]{color};
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setDrawValues(boolean drawValues) {
        mDrawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
