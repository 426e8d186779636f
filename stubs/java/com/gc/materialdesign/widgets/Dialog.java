/*
 * Part of the MaterialDesign stand-in: the app declares a field of this type and never makes one.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;

public class Dialog extends android.app.Dialog {
    public Dialog(Context context) {
        super(context);
    }
}
