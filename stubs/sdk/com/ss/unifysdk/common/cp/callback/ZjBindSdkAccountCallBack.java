package com.ss.unifysdk.common.cp.callback;

/**
 * Stand-in for the unified game SDK (not served by any registry): the result of binding a role.
 */
public interface ZjBindSdkAccountCallBack {
    void onBindSuccess();

    void onBindFail(String message);
}
