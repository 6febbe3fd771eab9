/*
 * Long-click listener that runs the element's onLongClick script unless its gesture handler marked
 * the current touch as consumed by a fling or double tap; it always reports the long click as
 * handled.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ScriptLongClickListener implements View.OnLongClickListener
{
    private final String script;
    private MOMLUIElement owner;

    ScriptLongClickListener(MOMLUIElement owner, final String script)
    {
        this.owner = owner;
        this.script = script;
    }

    public final boolean onLongClick(View v) {
        // use event.
        if (!owner.gestureHandler.isConsumed())
            owner.fireEventWithScript("onLongClick", script);

        return true;
    }
}
