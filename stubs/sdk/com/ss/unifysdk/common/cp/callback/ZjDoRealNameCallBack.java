package com.ss.unifysdk.common.cp.callback;

/**
 * Stand-in for the unified game SDK (not served by any registry): the result of real-name verification.
 */
public interface ZjDoRealNameCallBack {
    void onVerifiedSuccess(int age);

    void onVerifiedFail(int code, String message, boolean canPlay);
}
