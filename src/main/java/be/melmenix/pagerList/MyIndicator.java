/*
 * Builds one icon tab per page of a ViewPager and keeps the tabs in step with it. setViewPager
 * reads the icons from the adapter, which must implement IconPagerAdapter, and registers the
 * indicator as the pager's page listener. Each page change then dims every tab but the current one
 * and is passed on to the optional listener from setOnPageChangeListener.
 */
package be.melmenix.pagerList;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Tabs of icons over a pager whose adapter gives them (IconPagerAdapter): a tap selects the page, the
 * selected tab is opaque.
 */
public class MyIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;

    public MyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        // The adapter must already be set on the pager and implement IconPagerAdapter, or this
        // cast fails.
        IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(adapter.getIconResId(i));
            tab.setPadding(12, 12, 12, 12);
            tab.setOnClickListener(v -> mPager.setCurrentItem(page));
            // Zero width with weight 1 makes all tabs share the row equally.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setGravity(Gravity.CENTER);
        // Highlights the page already showing, since no selection event comes for it.
        select(pager.getCurrentItem());
    }

    private void select(int page) {
        // The current tab is fully opaque and the others are at 40 percent.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setAlpha(i == page ? 1f : 0.4f);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
