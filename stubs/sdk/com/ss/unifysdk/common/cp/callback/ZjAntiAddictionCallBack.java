package com.ss.unifysdk.common.cp.callback;

/**
 * Stand-in for the unified game SDK (not served by any registry): an anti-addiction limit that was reached.
 */
public interface ZjAntiAddictionCallBack {
    void onTriggerAntiAddiction(String message, int type, String extra);
}
