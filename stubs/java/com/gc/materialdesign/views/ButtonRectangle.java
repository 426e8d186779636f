/*
 * Part of the MaterialDesign stand-in (see Button).
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonRectangle extends Button {
    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
