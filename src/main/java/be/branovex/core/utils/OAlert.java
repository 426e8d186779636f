/*
 * Shows a message in a dialog whose only button, OK, just closes it.
 */
package be.branovex.core.utils;

import android.app.AlertDialog;
import android.content.Context;

public class OAlert {

    public static void showWarning(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
