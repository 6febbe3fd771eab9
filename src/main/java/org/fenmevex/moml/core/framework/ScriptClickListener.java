/*
 * Turns a click into an "onClick" event that runs the given script on the owning element, and
 * drops the click while that element's event lock reports locked.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ScriptClickListener implements View.OnClickListener {
	private MOMLUIElement owner;
	private final String script;

	ScriptClickListener(MOMLUIElement element, String script) {
		this.owner = element;
		this.script = script;
	}

	public final void onClick(View view) {
		if (owner.eventLock.isLocked()) {
			return;
		}
		owner.fireEventWithScript("onClick", script);
	}
}
