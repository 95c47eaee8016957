/*
 * Reports one finished step: whether it succeeded and a message.
 */
package com.lorvetor.sdk.api;

public interface OnEventChainListener {
    void onExecute(boolean isSuccess, String msg);
}
