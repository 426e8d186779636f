/*
 * Serves a fixed list of fragments as pager pages, with the tab icon for each page read by the
 * same index.
 */
package be.melmenix.pagerList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The sales lists as pages, each with its tab icon.
 */
public class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    private final List<? extends Fragment> mFragments;
    private final int[] mIcons;

    public PagerAdapter(FragmentManager manager, List<? extends Fragment> fragments, int[] icons) {
        super(manager);
        mFragments = fragments;
        mIcons = icons;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getIconResId(int index) {
        // The icons array lines up with the fragment list and must be at least as long.
        return mIcons[index];
    }
}
