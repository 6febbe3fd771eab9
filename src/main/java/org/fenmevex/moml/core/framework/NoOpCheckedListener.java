/*
 * Checked-change listener that ignores every change; CheckBoxControl installs it when centering
 * its check box.
 */
package org.fenmevex.moml.core.framework;

import android.widget.CompoundButton;

final class NoOpCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) { 

	}
}
