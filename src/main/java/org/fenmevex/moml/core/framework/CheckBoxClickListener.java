/*
 * Reports every click on a check box as an "onClick" event fired on the owning control's parent
 * element.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class CheckBoxClickListener implements View.OnClickListener {
	private CheckBoxControl owner;

	CheckBoxClickListener(final CheckBoxControl owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		this.owner.parent.fireEvent("onClick");
	}
}
