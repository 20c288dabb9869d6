package com.ss.unifysdk.common.cp.callback;

/**
 * Stand-in for the unified game SDK (not served by any registry): the player's real-name state.
 */
public interface ZjCheckRealNameCallBack {
    void onState(int state);
}
