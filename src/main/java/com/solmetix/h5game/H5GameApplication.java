/*
 * Starts the SDK as the process starts, before any activity, as XwSDK requires.
 */
package com.solmetix.h5game;

import android.app.Application;

import com.lorvetor.sdk.api.XwSDK;

public class H5GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XwSDK.onApplicationCreate(this);
    }
}
