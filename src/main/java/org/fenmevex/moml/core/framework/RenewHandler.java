package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gets 34 when a batch of downloads has finished (or there was nothing to download): records which
 * files are now present, closes the progress display and starts the app.
 */
final class RenewHandler extends Handler {
	private ResourceManager2 manager;

	RenewHandler(ResourceManager2 manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 34) {
			manager.resVersionManager.updateAllVersionInfo();
			if (UpdateProgressActivity.getActivityContext() != null) {
				UpdateProgressActivity.getHandler().sendEmptyMessage(110);
			}
			StartHandler.startView(manager);
		}
	}
}
