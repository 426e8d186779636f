/*
 * Part of the MPAndroidChart stand-in: the entries of a bar chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
