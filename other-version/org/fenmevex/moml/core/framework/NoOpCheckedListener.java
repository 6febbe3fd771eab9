/*
 * Checked-change listener with an empty body; CheckBoxItem uses it so that toggling the check box
 * triggers nothing.
 */
package org.fenmevex.moml.core.framework;

import android.widget.CompoundButton;

final class NoOpCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
    }
}
