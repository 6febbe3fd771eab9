/*
 * Forwards a click on the toggle's inner button to the whole layout through performClick, so the
 * layout's own click listener runs.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ButtonClickListener2 implements View.OnClickListener {
    private ToggleLayout layout;

    ButtonClickListener2(ToggleLayout layout) {
        this.layout = layout;
    }

    public final void onClick(View view) {
        layout.performClick();
    }
}
