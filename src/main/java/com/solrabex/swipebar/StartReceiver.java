/*
 * On any broadcast it receives, starts the AutoStarter activity, with FLAG_ACTIVITY_NEW_TASK
 * because a receiver has no task of its own.
 */
package com.solrabex.swipebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launchIntent = new Intent(context,AutoStarter.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchIntent);
		}
}
