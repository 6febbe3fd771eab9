package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

/**
 * "Resources changed, update now?" at start: yes downloads the changed and missing files, no starts
 * the app now (they stay flagged and are fetched when first used).
 */
final class ConfirmAllUpdateClickListener implements DialogInterface.OnClickListener {
	private ResourceManager2 manager;

	ConfirmAllUpdateClickListener(ResourceManager2 manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			manager.renewAllResources();
		} else {
			StartHandler.startView(manager);
		}
	}
}
