/*
 * Starts the MyAlarmReceive service whenever a broadcast reaches this receiver; the incoming
 * intent is not passed on.
 */
package com.galvotia.tufing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Broadcastreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service1 = new Intent(context, MyAlarmReceive.class);
		context.startService(service1);
	}

}
