/*
 * Part of the PermissionEverywhere stand-in: the answer to a request; granted means the first permission is.
 */
package com.permissioneverywhere;

import android.content.pm.PackageManager;

public class PermissionResponse {
    private final int[] mGrantResults;
    private final int mRequestCode;

    public PermissionResponse(String[] permissions, int[] grantResults, int requestCode) {
        mGrantResults = grantResults;
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public boolean isGranted() {
        return mGrantResults.length > 0 && mGrantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
