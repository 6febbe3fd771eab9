/*
 * Gesture listener for a UI element that turns flings, touch-downs and double taps into the
 * element's script attributes and runs them. A consumed flag, set when a fling or double-tap
 * handler fires, is read by ScriptLongClickListener to suppress the long click. onDown clears the
 * flag for each new touch unless a double tap is in progress.
 */
package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener
{
    private MOMLUIElement owner;
    /**
     * True between the down and the up of a double tap whose element has an onDoubleClick handler;
     * it stops onDown from clearing consumed.
     */
    private boolean doubleTapping;
    private boolean consumed;

    GestureHandler(MOMLUIElement owner)
    {
        this.owner = owner;
    }

    final boolean isConsumed() {
        return consumed;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        //判断向左，向右，向上还是向下滑动
        new StringBuilder("onFling e1:(").append(e1.getX()).append(", ").append(e1.getY()).append(") e2:(").append(e2.getX()).append(", ").append(e2.getY()).append("velocity:(").append(velocityX).append(", ").append(velocityY).append(")");

        try
        {
            String eventHandlerScript = null;
            // Horizontal is tested before vertical, so a diagonal fling that passes both tests
            // counts as left or right. Example: x going from 300 to 100 at velocityX -500 moves
            // 200 > 120 at speed 500 > 200, which gives onFlickLeft.
            if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f)
            {
                eventHandlerScript = "onFlickLeft";
            } else if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200.0f
                    )
            {
                eventHandlerScript = "onFlickRight";
            } else if (e1.getY() - e2.getY() > 120.0f && Math.abs(velocityY) > 200.0f
                    )
            {
                eventHandlerScript = "onFlickUp";
            } else if (e2.getY() - e1.getY() > 120.0f && Math.abs(velocityY) > 200.0f
                    )
            {
                eventHandlerScript = "onFlickDown";
            }

            // When no direction matched, the name is null; any exception from this lookup or from
            // the action is swallowed below.
            String eventHandler = owner.getAttrValue(eventHandlerScript);

            if (eventHandler != null && eventHandler.length() > 0)
            {
                consumed = true; // 일단 묶어준다.
                owner.runAction(eventHandler);
            }

        } catch (Exception e)
        {
            // nothing to do
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // A new touch clears consumed, except the second down of a double tap, which has already
        // set it.
        if (!doubleTapping)
            consumed = false;

        String eventHandler = owner.getAttrValue("onTouchIn");
        if (eventHandler != null && eventHandler.length() > 0)
        {
            owner.fireEventWithScript("onTouchIn", eventHandler);
        }
        // Returning true reports the down as handled.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Marks the double tap so the next onDown keeps consumed, when onDoubleClick is set.
        String eventHandler = owner.getAttrValue("onDoubleClick");
        doubleTapping = eventHandler != null && eventHandler.length() > 0;
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        String eventHandler = owner.getAttrValue("onDoubleClick");
        if (eventHandler != null && eventHandler.length() > 0) {
            // The down of the second tap sets consumed early, so a long click during that tap is
            // ignored; the up fires onDoubleClick and ends the double tap.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                consumed = true;
                doubleTapping = true;
            }
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                consumed = true;
                owner.fireEventWithScript("onDoubleClick", eventHandler);
                doubleTapping = false;
            }
        }
        return super.onDoubleTapEvent(e);
    }
}
