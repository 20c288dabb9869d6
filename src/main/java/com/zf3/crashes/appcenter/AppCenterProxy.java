/*
 * Holds an app secret given at construction, under a fixed "AppCenter" tag.
 */
package com.zf3.crashes.appcenter;

public class AppCenterProxy
{ private static final String TAG = "AppCenter";
    private String m_userId;
    private final String m_appSecret;

    public AppCenterProxy(String secret, String uuid)
    {
        this.m_appSecret = secret;
    }

}
