package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Keeps BatteryInfo's intent current and runs its script callback on every battery change.
 */
final class BatteryReceiver extends BroadcastReceiver {
	BatteryInfo owner;

	BatteryReceiver(BatteryInfo info) {
		owner = info;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.batteryIntent = intent;
		if (owner.callbackPath != null) {
			new Handler().post(new BatteryCallbackTask(this));
		}
	}
}
