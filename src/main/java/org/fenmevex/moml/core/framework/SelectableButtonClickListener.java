/*
 * Toggles the selected state of a SelectableButtonHost's layout on click and then fires the host
 * element's onClick event, so handlers see the new state.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class SelectableButtonClickListener implements View.OnClickListener {
	private SelectableButtonHost owner;

	SelectableButtonClickListener(SelectableButtonHost owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		boolean selected = owner.layout.selected;
		
		if(selected) {
			owner.layout.setSelected(false);
		} else {
			owner.layout.setSelected(true);
		}
		owner.host.fireEvent("onClick");
	}
}
