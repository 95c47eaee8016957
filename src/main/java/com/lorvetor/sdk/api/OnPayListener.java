/*
 * Receives one payment's outcome from AbsSDKPlugin's notifyPay methods, through the listener
 * XwSDK.pay stored.
 */
package com.lorvetor.sdk.api;

import android.os.Bundle;

public interface OnPayListener {
    /**
     * The bundle holds "key_order_id", the game's own order id.
     */
    void onPaySuccess(Bundle bundle);

    void onPayFailed(String msg);

    void onPayCancel();
}
