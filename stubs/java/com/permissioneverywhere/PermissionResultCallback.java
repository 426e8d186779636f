/*
 * Part of the PermissionEverywhere stand-in.
 */
package com.permissioneverywhere;

public interface PermissionResultCallback {
    void onComplete(PermissionResponse permissionResponse);
}
