package com.zf3.helpshift.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a push message (the intent's extras) to the support chat.
 */
public class HelpshiftMessagingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HelpshiftWrapper.onReceiveMessage(context, intent.getExtras());
	}
}
