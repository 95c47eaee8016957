/* Stand-in for MiLink's Global: not the real SDK. Preferences are the Context's own. */
package com.mi.milink.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

public class Global {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return sContext.getSharedPreferences(name, mode);
    }
}
