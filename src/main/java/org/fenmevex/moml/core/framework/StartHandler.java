package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Drives an app start when a local version list exists: 21 for the local list asks the server for
 * its list, 1 (server list downloaded) parses it, 21 for the server list merges both and, when files
 * changed, asks the user whether to update them. Any failure (20, 31, -1) starts the app with the
 * files it has.
 */
final class StartHandler extends Handler {
	private ResourceManager2 manager;

	StartHandler(ResourceManager2 manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		ResVersionInfo info = manager.getResVersionInfo();
		switch (msg.what) {
		case 21:
			if (info.getServerVersionPath().equals(msg.obj)) {
				manager.resVersionManager.saveMobileVersion();
				if (hasPendingUpdates(manager)) {
					manager.confirmAllUpdateDialog();
				} else {
					startView(manager);
				}
			} else {
				manager.startApplication();
			}
			break;
		case 1:
			manager.resVersionManager.startVersionTask(this, 1);
			break;
		default:
			startView(manager);
			break;
		}
	}

	/** True when a listed file is missing locally or flagged for update. */
	static boolean hasPendingUpdates(ResourceManager2 manager) {
		ArrayList paths = new ArrayList();
		manager.resVersionManager.collectResourcePaths(paths);
		for (int i = 0; i < paths.size(); i++) {
			if (manager.resVersionManager.isUpToDate((String) paths.get(i))) {
				return true;
			}
		}
		return false;
	}

	/** Ends the update and lets the view load its start page. */
	static void startView(ResourceManager2 manager) {
		manager.setIsUpdating(false);
		if (manager.listener != null) {
			manager.listener.startLoading();
		}
	}
}
