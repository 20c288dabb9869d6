package com.zf3.threads;

/**
 * Runs work on the UI thread or on the game (GL) thread.
 */
public interface IThreadManager {
    void runOnUIThread(Runnable runnable);

    void runOnGameThread(Runnable runnable);
}
