package com.ss.unifysdk.common.cp.callback;

/**
 * Stand-in for the unified game SDK (not served by any registry): the result of a payment.
 */
public interface ZjPayCallBack {
    void onPaySuccess();

    void onPayFail(int code, String message);

    void onPayCancel(String message);
}
