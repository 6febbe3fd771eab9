package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

/**
 * "Download all resources?" after a fresh install: yes downloads every listed file, then starts the
 * app; no starts the app at once, and ResourceManager2.getResource downloads each listed file when
 * it is first used.
 */
final class AllUpdateClickListener implements DialogInterface.OnClickListener {
	private ResourceManager2 manager;

	AllUpdateClickListener(ResourceManager2 manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			manager.allResourceUpdate();
		} else {
			StartHandler.startView(manager);
		}
	}
}
