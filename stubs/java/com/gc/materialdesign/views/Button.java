/*
 * Stand-in for the MaterialDesign library's views (no registry serves the app's modified copy of it): plain
 * Android views with the members the app calls. A button shows the android:text of its XML.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class Button extends RelativeLayout {
    protected final TextView mText;

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(24, 12, 24, 12);
        int text = attrs != null ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0) : 0;
        if (text != 0) mText.setText(text);
        else if (attrs != null) mText.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CharSequence getText() {
        return mText.getText();
    }
}
