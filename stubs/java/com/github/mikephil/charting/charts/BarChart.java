/*
 * Part of the MPAndroidChart stand-in: one bar per x index, its height by value from the zero line.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        float min = Math.min(0, mData.getYMin()), max = Math.max(0, mData.getYMax());
        if (max == min) max = min + 1;
        int count = Math.max(1, mData.getXVals().size());
        float slot = area.width() / count;
        float zero = area.bottom - area.height() * (0 - min) / (max - min);
        mPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            // Every bar of a set takes its first colour, and sets overlap in one slot; the library
            // cycles colours per bar and groups sets side by side.
            mPaint.setColor(set.getColor(0));
            for (BarEntry entry : set.getEntries()) {
                float left = area.left + slot * entry.getXIndex() + slot * 0.15f;
                float top = zero - area.height() * entry.getVal() / (max - min) * mPhase;
                canvas.drawRect(left, Math.min(top, zero), left + slot * 0.7f, Math.max(top, zero), mPaint);
                if (set.isDrawValuesEnabled()) canvas.drawText(String.valueOf(entry.getVal()), left + slot * 0.35f, top - 4, mTextPaint);
                mEntryPositions.put(entry, new float[]{left + slot * 0.35f, top});
            }
        }
        for (int i = 0; i < mData.getXVals().size(); i++) drawXLabel(canvas, i, area.left + slot * (i + 0.5f), area);
    }
}
