/*
 * Stand-in for support-v13's FragmentPagerAdapter (no registry serves support-v13): a pager adapter whose
 * pages are platform android.app.Fragment objects, kept attached to the FragmentManager once made.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mManager;
    private FragmentTransaction mTransaction;

    public FragmentPagerAdapter(FragmentManager manager) {
        mManager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) mTransaction = mManager.beginTransaction();
        // Unlike support-v13, which tags pages "android:switcher:" with the container id and
        // getItemId(position), this stub keys each page on its position.
        String tag = "pager:" + container.getId() + ":" + position;
        Fragment fragment = mManager.findFragmentByTag(tag);
        if (fragment != null) {
            mTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mTransaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) mTransaction = mManager.beginTransaction();
        mTransaction.detach((Fragment) object);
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
