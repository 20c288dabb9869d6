package com.zf;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zf3.core.ServiceLocator;

/**
 * The launcher activity: the game's concrete ZActivity.
 */
public class GameActivity extends ZActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ZOhayoo, device info, preferences and memory read these from the ServiceLocator. A
        // second instance, which ZActivity finishes at once, leaves them to the main one.
        if (!main) {
            ServiceLocator.instance().setActivity(this);
            ServiceLocator.instance().setApplication(getApplication());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ZView createView(final RelativeLayout relativeLayout) {
        return new ZView(this);
    }
}
