/*
 * Stand-in for support-v13's FragmentStatePagerAdapter (no registry serves support-v13): a pager adapter whose
 * pages are platform android.app.Fragment objects, removed when they leave the pager.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mManager;
    private FragmentTransaction mTransaction;

    public FragmentStatePagerAdapter(FragmentManager manager) {
        mManager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) mTransaction = mManager.beginTransaction();
        // Unlike support-v13, this stub keeps no saved fragment states and no list of existing
        // fragments, so each page is made anew through getItem.
        Fragment fragment = getItem(position);
        mTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) mTransaction = mManager.beginTransaction();
        mTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitNowAllowingStateLoss();
            mTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
