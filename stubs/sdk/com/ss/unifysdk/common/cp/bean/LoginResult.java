package com.ss.unifysdk.common.cp.bean;

/**
 * Stand-in for the unified game SDK (not served by any registry): the account that logged in.
 */
public class LoginResult {
    public String openId;
    public String access_token;
}
