/*
 * Requests Android runtime permissions for a caller and reports the outcome through one listener.
 * The static entry point stores the permission list, the force flag and the listener in static
 * fields. It starts this activity only if some permission is still missing. The activity reads
 * those fields when it is created, asks the system, and then either reports grant or denial and
 * clears the fields, or, in force mode, shows a toast and asks again three seconds later through
 * the main-thread handler. The static fields must be set before the activity starts, so it only
 * works when launched through checkAndRequestPermissions.
 */
package com.lorvetor.sdk.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.lorvetor.sdk.h.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The pending request is kept in static fields because the launching Intent carries no extras.
     * A second call before the first one finishes overwrites all three values.
     */
    private static String[] sPermissions;
    private static boolean sIsForce;
    private static OnPermissionListener sOnPermissionListener;
    /**
     * Results that arrive with any other request code are treated as not granted.
     */
    private static int REQUEST_PERMISSION_CODE = 0x0010;

    /**
     * Every message, whatever its what value, runs the permission request again. It drives the
     * delayed retry in force mode.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            requestPermissions();
        }
    };

    /**
     * Returns with no callback at all when activity, permissions or listener is null. When the
     * device or the app's target SDK is below M, permissions were granted at install, so the
     * listener is told "granted" at once and no activity starts.
     */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, boolean isForce, OnPermissionListener listener) {
        if (activity == null || permissions == null || listener == null) {
            return;
        }

        int target_version = PackageUtils.getPackageInfo(activity).applicationInfo.targetSdkVersion;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || target_version < Build.VERSION_CODES.M) {
            listener.onPermissionGranted();
            return;
        }
        sPermissions = permissions;
        sIsForce = isForce;
        sOnPermissionListener = listener;
        // An empty permissions array gives an empty list, so the listener is told "granted"
        // immediately without launching the activity.
        List<String> notGrantedPermissions = getNotGrantedPermissions(activity, permissions);
        if (notGrantedPermissions.size() > 0) {
            activity.startActivity(new Intent(activity, PermissionActivity.class));
        } else {
            sOnPermissionListener.onPermissionGranted();
        }
    }

    /**
     * Keeps the input order. A permission listed twice and not granted appears twice in the
     * result.
     */
    public static List<String> getNotGrantedPermissions(Context context, String... permissions) {
        List<String> notGrantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }
        return notGrantedPermissions;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    private void requestPermissions() {
        // No request is kept when the system restores this activity in a new process.
        if (sPermissions == null) {
            finish();
            return;
        }
        // Checking again here means permissions granted while a retry was waiting are not asked
        // for again. For example, if three were requested and one is now granted, only the other
        // two are requested.
        List<String> notGrantedPermissions = getNotGrantedPermissions(this, sPermissions);
        if (notGrantedPermissions.size() > 0) {
            String[] notGrantedPermissionArray = notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]);
            ActivityCompat.requestPermissions(this, notGrantedPermissionArray, REQUEST_PERMISSION_CODE);
        } else {
            sOnPermissionListener.onPermissionGranted();
            sPermissions = null;
            sOnPermissionListener = null;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending retry so that requestPermissions cannot run after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean shouldFinish = false;
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Empty results mean the request was cut short, which counts as denied. So does one
            // denied entry.
            shouldFinish = grantResults.length > 0;
            // For example, results {GRANTED, DENIED} start shouldFinish as true, and the second
            // entry sets it to false.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    shouldFinish = false;
                    break;
                }
            }
        }

        if (shouldFinish) {
            sOnPermissionListener.onPermissionGranted();
            sPermissions = null;
            sOnPermissionListener = null;
            finish();
        } else {
            // In force mode the activity stays open and asks again 3000 ms after each refusal. The
            // listener hears nothing until every permission is granted.
            if (sIsForce) {
                Toast.makeText(this, "应用缺少必要的权限，需要您再次授权", Toast.LENGTH_LONG).show();
                mHandler.sendEmptyMessageDelayed(0, 3000);
            } else {
                // Without force, a single refusal ends the flow with a denial callback and clears
                // the pending request.
                sOnPermissionListener.onPermissionDenied();
                sPermissions = null;
                sOnPermissionListener = null;
                finish();
            }
        }
    }
}
