/*
 * Starts screens and composes support and customization requests that are sent through an app the
 * user picks. deviceInformations builds a footer with the app name, version, Android release, SDK
 * level, device maker and model. requestHelpDesk and requestCrmLead each take a subject from
 * resources and pass it with the given content to sendRequest. sendRequest builds a plain-text
 * send intent addressed to the request_email resource and wraps it in a chooser.
 */
package be.branovex.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import be.alvato.R;

public class IntentUtils {

    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * The app's version and the device, appended to a request.
     */
    public static String deviceInformations(Context context) {
        String version = "";
        try {
            // If the package info cannot be read, the version stays empty and the rest of the text
            // is still built.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The two leading line breaks let this text follow a message body directly.
        return "\n\n" + context.getString(R.string.app_name) + " " + version + "\nAndroid " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")\nDevice : " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void requestHelpDesk(Context context, String content) {
        sendRequest(context, context.getString(R.string.title_support), content);
    }

    public static void requestCrmLead(Context context, String content) {
        sendRequest(context, context.getString(R.string.title_customization), content);
    }

    /**
     * Hands the request to the app the user chooses to send it with.
     */
    private static void sendRequest(Context context, String subject, String content) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.request_email)})
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, content);
        // The chooser is titled with the subject, and the user picks the sending app every time.
        context.startActivity(Intent.createChooser(send, subject));
    }
}
