/*
 * Part of the MPAndroidChart stand-in: the slices of a pie, with the colour of their value text.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private Integer mValueTextColor;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public Integer getValueTextColor() {
        return mValueTextColor;
    }
}
