package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

/**
 * "Resources changed, update now?" at start: yes downloads the changed and missing files, then
 * starts the app; no starts the app at once with the files it has: a missing one is downloaded when
 * it is first used, a changed one keeps its old copy and stays flagged, so the next start asks again.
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
