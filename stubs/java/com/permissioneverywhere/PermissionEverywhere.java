/*
 * Stand-in for PermissionEverywhere (no registry serves it): asks for runtime permissions from anywhere.
 * This version answers at once: granted when every permission is held, denied otherwise (it shows no
 * notification to ask for them).
 */
package com.permissioneverywhere;

import android.content.Context;

public class PermissionEverywhere {

    public static PermissionRequest getPermission(Context context, String[] permissions, int requestCode,
                                                  String notificationTitle, String notificationText, int iconRes) {
        return new PermissionRequest(context, permissions, requestCode);
    }
}
