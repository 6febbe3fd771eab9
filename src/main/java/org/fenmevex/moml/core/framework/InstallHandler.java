package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Drives a fresh install: 1 (server list downloaded and copied to the local list) parses it, 21
 * asks the user whether to download all listed files now. Any failure (20, 31, -1) starts the app
 * without local files.
 */
final class InstallHandler extends Handler {
	private ResourceManager2 manager;

	InstallHandler(ResourceManager2 manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			manager.resVersionManager.startVersionTask(this, 0);
			break;
		case 21:
			if (StartHandler.hasPendingUpdates(manager)) {
				manager.allUpdateDialog();
			} else {
				StartHandler.startView(manager);
			}
			break;
		default:
			StartHandler.startView(manager);
			break;
		}
	}
}
