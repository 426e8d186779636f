/*
 * Checks and requests Android runtime permissions on behalf of an OdooCompatActivity. A request
 * first asks the platform whether any of the permissions needs a rationale. If one does, the
 * listener hears onPermissionRationale and nothing is requested. Otherwise the listener is kept,
 * the helper registers itself with the activity, and the system request goes out with
 * REQUEST_CODE. The activity must then pass the result to onRequestPermissionsResult, which
 * reports granted only when every result is granted.
 */
package be.branovex.core.tools.permissions;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import be.branovex.core.support.OdooCompatActivity;

/**
 * Runtime permissions for a screen: the answer to a request reaches the listener through the screen.
 */
public class DevicePermissionHelper {
    public interface PermissionGrantListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionRationale();
    }

    /**
     * Ties the system's answer back to this helper; results carrying any other code are ignored.
     */
    public static final int REQUEST_CODE = 9876;
    private final OdooCompatActivity mActivity;
    /**
     * Replaced only when a request is actually sent, not when a rationale is reported.
     */
    private PermissionGrantListener mListener;

    public DevicePermissionHelper(OdooCompatActivity activity) {
        mActivity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestToGrantPermission(PermissionGrantListener listener, String... permissions) {
        for (String permission : permissions) {
            // The first permission that needs a rationale ends the call, so none of the
            // permissions are requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                listener.onPermissionRationale();
                return;
            }
        }
        mListener = listener;
        mActivity.setPermissionHelper(this);
        ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
    }

    /** The answer to the request, handed on by the screen. */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mListener == null) return;
        // An empty result array counts as denied. Otherwise each entry must be granted: results
        // {GRANTED, DENIED} give false and onPermissionDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) mListener.onPermissionGranted();
        else mListener.onPermissionDenied();
    }
}
