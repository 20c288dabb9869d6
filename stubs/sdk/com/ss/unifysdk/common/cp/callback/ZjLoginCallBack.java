package com.ss.unifysdk.common.cp.callback;

import com.ss.unifysdk.common.cp.bean.LoginResult;

/**
 * Stand-in for the unified game SDK (not served by any registry): the result of a login.
 */
public interface ZjLoginCallBack {
    void onLoginSuccess(LoginResult loginResult);

    void onLoginFail(int code, String message);

    void onLoginCancel(String message);
}
