/*
 * Part of the PermissionEverywhere stand-in: checks the permissions and answers the callback at once.
 */
package com.permissioneverywhere;

import android.content.Context;

public class PermissionRequest {
    private final Context mContext;
    private final String[] mPermissions;
    private final int mRequestCode;

    PermissionRequest(Context context, String[] permissions, int requestCode) {
        mContext = context;
        mPermissions = permissions;
        mRequestCode = requestCode;
    }

    public void enqueue(PermissionResultCallback callback) {
        int[] results = new int[mPermissions.length];
        for (int i = 0; i < mPermissions.length; i++) results[i] = mContext.checkSelfPermission(mPermissions[i]);
        // The callback runs before enqueue returns; the library answers later, after the user's
        // choice.
        callback.onComplete(new PermissionResponse(mPermissions, results, mRequestCode));
    }
}
