package com.zf3.helpshift.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a refreshed push token (the "token" extra) to the support chat.
 */
public class HelpshiftTokenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HelpshiftWrapper.onReceiveToken(context, intent.getStringExtra("token"));
    }
}
