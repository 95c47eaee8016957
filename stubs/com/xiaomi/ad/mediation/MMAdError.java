/* Stand-in for the Xiaomi mediation ad SDK: not the real SDK. */
package com.xiaomi.ad.mediation;

public class MMAdError {
    public int errorCode;
    public int externalErrorCode;
    public String errorMessage;
}
