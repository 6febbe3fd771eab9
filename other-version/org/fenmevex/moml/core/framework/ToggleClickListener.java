/*
 * Flips the toggle's selected state, which also rebuilds the button background, then runs the host
 * control's onClick action read from its attributes.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private ToggleItem owner;

    ToggleClickListener(ToggleItem owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        if (owner.toggle.selected) {
            owner.toggle.setSelected(false);
        } else {
            owner.toggle.setSelected(true);
        }

        owner.host.runAction(owner.host.getAttrValue("onClick"));
    }
}
