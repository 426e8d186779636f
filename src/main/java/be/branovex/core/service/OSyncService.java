package be.branovex.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import be.branovex.core.support.OUser;

/**
 * A sync service: the system binds it and runs the subclass's adapter, which the subclass sets up for each run.
 */
public abstract class OSyncService extends Service {
    private OSyncAdapter mAdapter;

    public abstract OSyncAdapter getSyncAdapter(OSyncService service, Context context);

    public abstract void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user);

    public OSyncAdapter getAdapter() {
        if (mAdapter == null) mAdapter = getSyncAdapter(this, getApplicationContext());
        return mAdapter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getAdapter().getSyncAdapterBinder();
    }
}
