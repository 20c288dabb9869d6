package com.zf;

import android.content.Intent;

/**
 * Turns an intent that reaches the game activity into an application event for the view. A
 * subclass of ZActivity installs one through setUpIntentInterpreter.
 */
public abstract class AbstractIntentInterpreter {
    public abstract int processIntent(Intent intent);
}
