/*
 * Part of the MaterialDesign stand-in (see Button): a round button holding an icon.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ButtonFloat extends RelativeLayout {
    private final ImageView mIcon;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mIcon = new ImageView(context);
        int icon = attrs != null ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "iconDrawable", 0) : 0;
        if (icon != 0) mIcon.setImageResource(icon);
        addView(mIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDrawableIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }


    /** The button stays visible while the list scrolls. */
    public void attachToListView(ListView listView) {
    }
}
