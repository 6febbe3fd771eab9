/*
 * Forwards a click on the inner button to its SelectableButtonLayout, so the layout's own click
 * listener runs.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ButtonClickForwarder implements View.OnClickListener {
	private SelectableButtonLayout layout;

	ButtonClickForwarder(SelectableButtonLayout layout) {
		this.layout = layout;
	}
	
	public void onClick(View v) {
		layout.performClick();
	}
}
