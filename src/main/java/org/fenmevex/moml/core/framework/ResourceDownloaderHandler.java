package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Counts the results of a ResUpdateTask batch (33 saved, 31 or -1 failed): each one advances the
 * progress notifier, and after the last one the batch's callback gets 34.
 */
final class ResourceDownloaderHandler extends Handler {
	private ResUpdateTask owner;

	ResourceDownloaderHandler(ResUpdateTask owner) {
		super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		owner.completedCount++;
		if (UpdateProgressActivity.getActivityContext() != null) {
			UpdateProgressActivity.getHandler().sendEmptyMessage(1);
		}
		if (owner.completedCount == owner.connectorCount && owner.callback != null) {
			owner.callback.sendEmptyMessage(34);
		}
	}
}
