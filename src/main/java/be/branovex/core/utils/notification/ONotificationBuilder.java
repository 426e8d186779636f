/*
 * Wraps NotificationCompat.Builder so one notification can be configured with chained setters,
 * turned into a Notification by build and posted under its id by show. On API 26 and later, build
 * rebuilds the result with the fixed channel, and show creates that channel before posting. Calls
 * must go build then show, because show posts whatever build last produced. Once a notification
 * has been built, setProgress rebuilds it at once, so a following show posts the new progress.
 */
package be.branovex.core.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import be.alvato.R;

/**
 * A status-bar notification identified by its id: built once, shown again to update it.
 */
public class ONotificationBuilder {
    /**
     * Channel id shared by every notification this class builds; show names the channel after the
     * app.
     */
    private static final String CHANNEL = "alvato";
    private final Context mContext;
    private final int mId;
    private final NotificationCompat.Builder mBuilder;
    /**
     * Null until build runs. Because show posts this object, setter changes reach the screen only
     * after a rebuild.
     */
    private Notification mNotification;

    public ONotificationBuilder(Context context, int notificationId) {
        mContext = context;
        mId = notificationId;
        // The small icon is set from the start because the platform does not post a notification
        // without one.
        mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_odoo_o);
    }

    public ONotificationBuilder setTitle(String title) {
        mBuilder.setContentTitle(title);
        return this;
    }

    public ONotificationBuilder setText(String text) {
        mBuilder.setContentText(text);
        return this;
    }

    public ONotificationBuilder setBigText(String text) {
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        return this;
    }

    public ONotificationBuilder setOngoing(boolean ongoing) {
        mBuilder.setOngoing(ongoing);
        return this;
    }

    public ONotificationBuilder setAutoCancel(boolean autoCancel) {
        mBuilder.setAutoCancel(autoCancel);
        return this;
    }

    public ONotificationBuilder allowVibrate(boolean vibrate) {
        // setDefaults replaces the default flags with vibration alone; passing false changes
        // nothing.
        if (vibrate) mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        return this;
    }

    public ONotificationBuilder withRingTone(boolean ringTone) {
        if (ringTone) mBuilder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        return this;
    }

    public ONotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
        mBuilder.setProgress(max, progress, indeterminate);
        // Only an already built notification is rebuilt here, so repeated progress updates need
        // just show. Before the first build, build picks the progress up anyway.
        if (mNotification != null) build();
        return this;
    }

    public ONotificationBuilder build() {
        mNotification = mBuilder.build();
        if (Build.VERSION.SDK_INT >= 26) {
            // recoverBuilder turns the compat result back into a platform builder so the channel
            // id can be set. On API 26 and later, a notification without a channel is not shown.
            mNotification = Notification.Builder.recoverBuilder(mContext, mNotification).setChannelId(CHANNEL).build();
        }
        return this;
    }

    public void show() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so repeated calls to show are fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting again under the same id replaces the notification already shown, which is how
        // updates appear.
        manager.notify(mId, mNotification);
    }

    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
