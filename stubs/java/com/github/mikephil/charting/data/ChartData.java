/*
 * Part of the MPAndroidChart stand-in: the x labels and the data sets of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> mXVals;
    private final List<T> mDataSets;

    /**
     * Nothing is checked against the x labels here; the library throws when a data set has more
     * entries than x labels.
     */
    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) count += set.getEntries().size();
        return count;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) for (Entry e : set.getEntries()) min = Math.min(min, e.getVal());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) for (Entry e : set.getEntries()) max = Math.max(max, e.getVal());
        return max;
    }
}
