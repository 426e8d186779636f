/*
 * Part of the MaterialDesign stand-in (see Button): an indeterminate spinner.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressBarCircularIndetermininate extends RelativeLayout {
    public ProgressBarCircularIndetermininate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A platform ProgressBar spins here; the library draws its own arcs.
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        addView(bar);
    }
}
