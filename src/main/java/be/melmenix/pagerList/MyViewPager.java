/*
 * Lets a pager sit in a scrolling screen by measuring it as tall as its tallest page.
 */
package be.melmenix.pagerList;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager inside a scrolling detail screen: as tall as its tallest page.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page is measured at the pager's width with no height limit, so it reports its
            // full height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With pages of 300 and 500 pixels the pager is exactly 500 tall; with no pages or zero
        // heights the given spec stays.
        if (height > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
