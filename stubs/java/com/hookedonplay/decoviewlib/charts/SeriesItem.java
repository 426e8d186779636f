/*
 * Stand-in for DecoView's series (no registry serves DecoView): a coloured arc from min to a value on a
 * min..max range, with listeners told of its progress.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {
    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int mColor;
    private final float mMin, mMax, mInitial;
    private final List<SeriesItemListener> mListeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        mColor = builder.mColor;
        mMin = builder.mMin;
        mMax = builder.mMax;
        mInitial = builder.mInitial;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        mListeners.add(listener);
    }

    public List<SeriesItemListener> getListeners() {
        return mListeners;
    }

    public int getColor() {
        return mColor;
    }

    public float getMin() {
        return mMin;
    }

    public float getMax() {
        return mMax;
    }

    public float getInitialValue() {
        return mInitial;
    }

    public static class Builder {
        private final int mColor;
        private float mMin = 0, mMax = 100, mInitial = 0;

        public Builder(int color) {
            mColor = color;
        }

        public Builder setRange(float min, float max, float initial) {
            if (min >= max) throw new IllegalArgumentException("The minimum must be below the maximum");
            if (initial < min || initial > max) throw new IllegalArgumentException("The initial value must lie in the range");
            mMin = min;
            mMax = max;
            mInitial = initial;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
