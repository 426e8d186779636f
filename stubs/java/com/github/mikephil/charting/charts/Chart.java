/*
 * Part of the MPAndroidChart stand-in: a view that keeps its data and draws it plainly: the chart in the
 * view's area over its x labels, or the no-data text; it animates its drawing phase from 0 to 1.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected float mPhase = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription = "";

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(T data) {
        if (data == null) return;
        mData = data;
        invalidate();
        requestLayout();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(animation -> {
            mPhase = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = mTextPaint.getTextSize();
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            if (!mNoDataTextDescription.isEmpty()) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + text * 1.5f, mTextPaint);
            }
            return;
        }
        RectF area = new RectF(text, text, getWidth() - text, getHeight() - text * 2);
        drawData(canvas, area);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        if (!mDescription.isEmpty()) canvas.drawText(mDescription, getWidth() - text, getHeight() - text / 2, mTextPaint);
    }

    /** Draws the data into the area, at the current drawing phase. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** The x label at that index under the area. */
    protected void drawXLabel(Canvas canvas, int index, float x, RectF area) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mData.getXVals().get(index), x, area.bottom + mTextPaint.getTextSize() * 1.2f, mTextPaint);
    }

    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() != null) getBackground().draw(canvas);
        else canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
