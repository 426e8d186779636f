/*
 * Replaces whatever occupies the activity's fragment_container with a given fragment, optionally
 * recording the swap on the back stack. Instances come from get, which wraps the activity passed
 * in.
 */
package be.branovex.core.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import be.alvato.R;

/**
 * Shows fragments in the activity's fragment_container.
 */
public class OFragmentUtils {
    private final AppCompatActivity mActivity;

    private OFragmentUtils(AppCompatActivity activity) {
        mActivity = activity;
    }

    public static OFragmentUtils get(AppCompatActivity activity, Bundle savedInstanceState) {
        return new OFragmentUtils(activity);
    }

    public void startFragment(Fragment fragment, boolean addToBackStack, Bundle args) {
        // Arguments are attached before the transaction, while the fragment is not yet added.
        if (args != null) fragment.setArguments(args);
        android.support.v4.app.FragmentTransaction transaction = mActivity.getSupportFragmentManager()
                .beginTransaction().replace(R.id.fragment_container, fragment);
        // With a back-stack entry, Back restores the replaced fragment; without one, the replaced
        // fragment is simply removed.
        if (addToBackStack) transaction.addToBackStack(null);
        // commit schedules the change rather than running it at once, and it throws if the
        // activity has already saved its state.
        transaction.commit();
    }
}
