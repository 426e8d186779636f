/*
 * Looks up a string resource by id through the context's resources.
 */
package be.branovex.core.utils;

import android.content.Context;

public class OResource {

    public static String string(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
