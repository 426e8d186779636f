/*
 * Part of the MPAndroidChart stand-in: a view that keeps its data and draws it plainly: the chart in the
 * view's area over its x labels with its legend below, or the no-data text; it animates its drawing phase
 * from 0 to 1; a tap on an entry shows the marker view over it.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected float mPhase = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription = "";
    private final Legend mLegend = new Legend();
    private boolean mHighlightEnabled;
    private MarkerView mMarker;
    private Entry mHighlighted;
    /** Where each entry was drawn, for the marker. */
    protected final Map<Entry, float[]> mEntryPositions = new LinkedHashMap<>();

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

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setMarkerView(MarkerView marker) {
        mMarker = marker;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void animateXY(int durationX, int durationY) {
        // One phase drives both axes over the longer of the two durations; the library animates x
        // and y apart, each over its own duration.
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
        RectF area = new RectF(text, text, getWidth() - text, getHeight() - text * 4);
        mEntryPositions.clear();
        drawData(canvas, area);
        drawLegend(canvas, getHeight() - text);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        if (!mDescription.isEmpty()) canvas.drawText(mDescription, getWidth() - text, getHeight() - text / 2, mTextPaint);
        float[] at = mHighlighted != null ? mEntryPositions.get(mHighlighted) : null;
        if (mMarker != null && at != null) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mMarker.measure(spec, spec);
            mMarker.layout(0, 0, mMarker.getMeasuredWidth(), mMarker.getMeasuredHeight());
            canvas.save();
            canvas.translate(at[0] + mMarker.getXOffset(), at[1] + mMarker.getYOffset());
            mMarker.draw(canvas);
            canvas.restore();
        }
    }

    /** The legend's forms and labels: each data set's colour and label, or each slice's for a pie. */
    private void drawLegend(Canvas canvas, float baseline) {
        float size = mLegend.getFormSize() * getResources().getDisplayMetrics().density, x = mTextPaint.getTextSize();
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        for (Object item : mData.getDataSets()) {
            DataSet<?> set = (DataSet<?>) item;
            boolean slices = this instanceof PieChart;
            int count = slices ? set.getEntries().size() : 1;
            for (int i = 0; i < count; i++) {
                String label = slices ? mData.getXVals().get(set.getEntries().get(i).getXIndex()) : set.getLabel();
                mPaint.setColor(set.getColor(i));
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + size / 2, baseline - size / 2, size / 2, mPaint);
                else canvas.drawRect(x, baseline - size, x + size, baseline, mPaint);
                canvas.drawText(label, x + size * 1.5f, baseline, mTextPaint);
                x += size * 2.5f + mTextPaint.measureText(label);
            }
        }
    }

    /** A tap highlights the nearest entry, whose marker then shows. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHighlightEnabled || event.getAction() != MotionEvent.ACTION_UP || mEntryPositions.isEmpty()) return true;
        float best = Float.MAX_VALUE;
        for (Map.Entry<Entry, float[]> position : mEntryPositions.entrySet()) {
            float distance = Math.abs(position.getValue()[0] - event.getX());
            if (distance < best) {
                best = distance;
                mHighlighted = position.getKey();
            }
        }
        // Data set 0 is passed every time, whereas the library passes the index of the tapped
        // entry's data set.
        if (mMarker != null) mMarker.refreshContent(mHighlighted, 0);
        invalidate();
        return true;
    }

    /** Draws the data into the area, at the current drawing phase. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** The x label at that index under the area. */
    protected void drawXLabel(Canvas canvas, int index, float x, RectF area) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mData.getXVals().get(index), x, area.bottom + mTextPaint.getTextSize() * 1.2f, mTextPaint);
    }

    /**
     * Writes the chart as a JPEG picture to DCIM/fileName on the external storage and adds it to the gallery.
     */
    public boolean saveToGallery(String fileName, int quality) {
        File directory = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File file = new File(directory, fileName);
        if (!directory.isDirectory() && !directory.mkdirs()) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            getChartBitmap().compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        try {
            getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException noGallery) {
            return false;
        }
        return true;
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
