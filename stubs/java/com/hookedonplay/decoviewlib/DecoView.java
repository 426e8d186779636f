/*
 * Stand-in for DecoView (no registry serves it): a view that draws its series as arcs on a full-circle
 * track, on the scale 0..max of each, in the order added. Adding a series tells its listeners at once that it is at its initial value.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> mSeries = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int addSeries(SeriesItem item) {
        mSeries.add(item);
        for (SeriesItem.SeriesItemListener listener : item.getListeners()) {
            listener.onSeriesItemAnimationProgress(1.0f, item.getInitialValue());
        }
        invalidate();
        return mSeries.size() - 1;
    }

    public void deleteAll() {
        mSeries.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        RectF track = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        for (SeriesItem item : mSeries) {
            mPaint.setColor(item.getColor());
            canvas.drawArc(track, -90 + 360 * item.getMin() / item.getMax(),
                    360 * (item.getInitialValue() - item.getMin()) / item.getMax(), false, mPaint);
        }
    }
}
