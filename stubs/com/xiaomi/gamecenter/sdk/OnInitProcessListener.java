/* Stand-in for the Xiaomi game center SDK (sign-in and billing service): not the real SDK. */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> methodList, int loginType);
}
