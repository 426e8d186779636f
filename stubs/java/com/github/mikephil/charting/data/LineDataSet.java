/*
 * Part of the MPAndroidChart stand-in: the entries of a line, drawn filled below or not.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private boolean mDrawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
}
