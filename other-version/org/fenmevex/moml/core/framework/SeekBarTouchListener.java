/*
 * Sends every touch on the attached view on to the seek bar's touchTarget. It returns true so the
 * touch counts as consumed and the view's own touch handling does not run.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseSeekBar;

public final class SeekBarTouchListener implements OnTouchListener {
    private MOMLUIBaseSeekBar bar;

    public SeekBarTouchListener(MOMLUIBaseSeekBar bar) {
        this.bar = bar;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        bar.touchTarget.onTouchEvent(event);
        return true;
    }
}
