/*
 * Part of the MPAndroidChart stand-in: slices by absolute value, labelled with their x labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = mData.getDataSets().get(0);
        float total = 0;
        for (Entry entry : set.getEntries()) total += Math.abs(entry.getVal());
        if (total == 0) return;
        float size = Math.min(area.width(), area.height());
        RectF pie = new RectF(area.centerX() - size / 2, area.centerY() - size / 2, area.centerX() + size / 2, area.centerY() + size / 2);
        float angle = -90;
        mPaint.setStyle(Paint.Style.FILL);
        for (Entry entry : set.getEntries()) {
            float sweep = 360 * Math.abs(entry.getVal()) / total * mPhase;
            mPaint.setColor(set.getColor(entry.getXIndex()));
            // Slices are drawn whole, with no centre hole and no turning by touch; the library's
            // pie draws a hole by default and rotates when dragged.
            canvas.drawArc(pie, angle, sweep, true, mPaint);
            double middle = Math.toRadians(angle + sweep / 2);
            float x = (float) (pie.centerX() + Math.cos(middle) * size / 3), y = (float) (pie.centerY() + Math.sin(middle) * size / 3);
            int color = mTextPaint.getColor();
            if (set.getValueTextColor() != null) mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mData.getXVals().get(entry.getXIndex()), x, y, mTextPaint);
            if (set.isDrawValuesEnabled()) canvas.drawText(String.valueOf(entry.getVal()), x, y + mTextPaint.getTextSize(), mTextPaint);
            mTextPaint.setColor(color);
            mEntryPositions.put(entry, new float[]{x, y});
            angle += sweep;
        }
    }
}
