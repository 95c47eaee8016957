/*
 * Receives the outcome of a permission request made through PermissionActivity.
 */
package com.lorvetor.sdk.permission;

public interface OnPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
