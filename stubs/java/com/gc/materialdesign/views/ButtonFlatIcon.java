/*
 * Part of the MaterialDesign stand-in (see Button): a flat button with an icon left of its label.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ButtonFlatIcon extends Button {
    public ButtonFlatIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLeft(int drawableRes, int colorRes, int sizePx) {
        Drawable icon = getResources().getDrawable(drawableRes).mutate();
        icon.setTint(getResources().getColor(colorRes));
        icon.setBounds(0, 0, sizePx, sizePx);
        mText.setCompoundDrawables(icon, null, null, null);
    }
}
