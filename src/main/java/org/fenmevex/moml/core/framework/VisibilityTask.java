/*
 * Effect callback that applies a visibility change around an animation and posts the visibility
 * event when the animation ends. setArgs stores the target values and returns the task.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class VisibilityTask implements EffectController {

    private MOMLUIElement owner;

    VisibilityTask(MOMLUIElement owner)
    {
        this.owner = owner;
    }

    private int visibilityValue;
    private String visibleValue;
    private boolean pending;

    public EffectController setArgs(int visibilityValue1, String visibleValue1, boolean pending1)
    {
        this.visibilityValue = visibilityValue1;
        this.visibleValue = visibleValue1;
        this.pending = pending1;
        return this;
    }

    @Override
    public final void onAnimationEnd()
    {
        // start to show
        if (!pending)
        {
            owner.setPreVisibility(owner, visibilityValue, visibilityValue, visibilityValue);
            owner.setAttrValue("visible", visibleValue);
        }
        owner.postVisibilityEvent(visibleValue);

        // The view is unregistered from the effect engine whether or not the change was applied
        // early.
        ViewEffectEngine.unregisterView(owner);
    }

    @Override
    public final void onAnimationStart() {
        // Any value other than View.VISIBLE (0) is applied when the animation starts, and pending
        // then stops onAnimationEnd from applying it again; showing is applied only at the end.
        if (visibilityValue != 0)
        {
            owner.setVisibility(View.INVISIBLE);
            owner.setPreVisibility(owner, visibilityValue, visibilityValue, visibilityValue);
            owner.setAttrValue("visible", visibleValue);
            pending = true;
        }
    }
}
