package com.ss.unifysdk.common.cp.callback;

/**
 * Stand-in for the unified game SDK (not served by any registry): how the game is to exit.
 */
public interface ZjExitCallBack {
    void onChannelExit();

    void onGameExit();
}
