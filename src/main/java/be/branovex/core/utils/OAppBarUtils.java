package be.branovex.core.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import be.alvato.R;

public class OAppBarUtils {

    /**
     * Makes the layout's toolbar the screen's action bar, with a home button when asked.
     */
    public static void setAppBar(AppCompatActivity activity, boolean withHomeButton) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(withHomeButton);
        activity.getSupportActionBar().setHomeButtonEnabled(withHomeButton);
    }
}
