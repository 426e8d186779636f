/*
 * Shows a three-button dialog asking for a store rating. Rate and No thanks both store true under
 * "dontshowagain" through the caller's editor. Rate then opens the app's store page through a
 * market URI. Remind later just closes the dialog and stores nothing.
 */
package be.melmenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import be.alvato.R;

/**
 * Asks the user to rate the app in the store; the answer is kept so that a refusal is not asked again.
 */
public class AppRater {

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_rate_app)
                .setMessage(R.string.message_rate_app)
                .setPositiveButton(R.string.label_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously before the store opens, so the flag is saved
                        // even if the user leaves the app right away.
                        editor.putBoolean("dontshowagain", true).commit();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (android.content.ActivityNotFoundException e) {
                            // With no app to handle the market URI, the store page does not open,
                            // but the flag is already stored.
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton(R.string.label_remind_later, null)
                .setNegativeButton(R.string.label_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
