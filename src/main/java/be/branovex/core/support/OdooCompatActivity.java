package be.branovex.core.support;

import android.support.v7.app.AppCompatActivity;

import be.branovex.core.tools.permissions.DevicePermissionHelper;

/**
 * Base of the app's AppCompat screens; it hands the answers to permission requests to the helper that asked.
 */
public class OdooCompatActivity extends AppCompatActivity {
    private DevicePermissionHelper mPermissionHelper;

    public void setPermissionHelper(DevicePermissionHelper helper) {
        mPermissionHelper = helper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionHelper != null) mPermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
