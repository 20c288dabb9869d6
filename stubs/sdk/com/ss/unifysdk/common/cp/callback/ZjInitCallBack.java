package com.ss.unifysdk.common.cp.callback;

/**
 * Stand-in for the unified game SDK (not served by any registry): the result of init.
 */
public interface ZjInitCallBack {
    void onInitSuccess();

    void onInitFail(String errorCode);
}
