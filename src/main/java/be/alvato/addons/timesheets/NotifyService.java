/*
 * Posts an ongoing notification, titled with the timesheets drawer title and showing the sign-in
 * success text, each time the service is started, and cancels it when the service is destroyed.
 */
package be.alvato.addons.timesheets;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import be.alvato.R;
import be.branovex.core.utils.notification.ONotificationBuilder;

/**
 * While the user is signed in, keeps a notification saying so.
 */
public class NotifyService extends Service {
    private static final int NOTIFICATION_ID = 1003;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new ONotificationBuilder(this, NOTIFICATION_ID).setTitle(getString(R.string.drawer_title_timesheets))
                .setText(getString(R.string.signinSuccess)).setOngoing(true).build().show();
        // START_STICKY asks the system to restart the service if it is killed, and the restart
        // runs onStartCommand again, which reposts the notification.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ONotificationBuilder.cancelNotification(this, NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
