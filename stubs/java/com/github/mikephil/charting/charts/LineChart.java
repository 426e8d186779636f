/*
 * Part of the MPAndroidChart stand-in: each data set as points joined in x order, filled below when asked.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        float min = Math.min(0, mData.getYMin()), max = Math.max(mData.getYMax(), min + 1);
        int count = Math.max(1, mData.getXVals().size() - 1);
        for (int i = 0; i < mData.getXVals().size(); i++) drawXLabel(canvas, i, area.left + area.width() * i / count, area);
        for (LineDataSet set : mData.getDataSets()) {
            Path line = new Path();
            float firstX = 0, lastX = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry entry = set.getEntries().get(i);
                float x = area.left + area.width() * entry.getXIndex() / count;
                float y = area.bottom - area.height() * (entry.getVal() - min) / (max - min) * mPhase;
                if (i == 0) {
                    line.moveTo(x, y);
                    firstX = x;
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
                mEntryPositions.put(entry, new float[]{x, y});
                if (set.isDrawValuesEnabled()) canvas.drawText(String.valueOf(entry.getVal()), x, y - 4, mTextPaint);
            }
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(3);
            mPaint.setStyle(Paint.Style.STROKE);
            // Only the line, fill and value texts are drawn here; the library also draws a circle
            // at each point, plus axes and grid lines.
            canvas.drawPath(line, mPaint);
            if (set.isDrawFilledEnabled() && !set.getEntries().isEmpty()) {
                line.lineTo(lastX, area.bottom);
                line.lineTo(firstX, area.bottom);
                line.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setAlpha(85);
                canvas.drawPath(line, mPaint);
            }
        }
    }
}
