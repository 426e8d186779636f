/*
 * Sets text, images and visibility on a child view found by id under a parent, so callers skip the
 * lookup and the cast.
 */
package be.branovex.core.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class OControls {

    /**
     * Each helper casts the lookup result without checking, so the id must name a view of the
     * right type under the parent.
     */
    public static void setText(View parent, int viewId, String text) {
        ((TextView) parent.findViewById(viewId)).setText(text);
    }

    public static void setText(View parent, int viewId, int stringRes) {
        ((TextView) parent.findViewById(viewId)).setText(stringRes);
    }

    public static void setImage(View parent, int viewId, int drawableRes) {
        ((ImageView) parent.findViewById(viewId)).setImageResource(drawableRes);
    }

    public static void setImage(View parent, int viewId, Bitmap bitmap) {
        ((ImageView) parent.findViewById(viewId)).setImageBitmap(bitmap);
    }

    public static void setVisible(View parent, int viewId) {
        parent.findViewById(viewId).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike INVISIBLE, GONE also frees the space the view took in the layout.
     */
    public static void setGone(View parent, int viewId) {
        parent.findViewById(viewId).setVisibility(View.GONE);
    }
}
