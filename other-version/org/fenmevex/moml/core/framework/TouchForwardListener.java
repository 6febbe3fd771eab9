/*
 * Replays each touch on the label onto the toggle's button, so pressing the text presses the
 * button. Returning false leaves the event to the label's own handling as well.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwardListener implements View.OnTouchListener {
    private ToggleLayout layout;

    TouchForwardListener(ToggleLayout layout) {
        this.layout = layout;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        layout.button.dispatchTouchEvent(event);
        return false;
    }
}
