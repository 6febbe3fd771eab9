/*
 * Passes every touch on a view to a MOMLUIBaseSeekBar's touch handler.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseSeekBar;

/**
 * Seekbar의 Touch Listener이다.
 * 
 *
 */
public final class SeekBarTouchListener implements OnTouchListener{
    private MOMLUIBaseSeekBar seekBar = null;
    
    /**
     * Seekbar를 받는 생성자이다.
     * @param seekBar
     */
    public SeekBarTouchListener(MOMLUIBaseSeekBar seekBar){
        this.seekBar = seekBar;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    public boolean onTouch(View view, MotionEvent me){
        // Returning true consumes each event, so the view's own touch handling never runs and the
        // seek bar's handler alone decides the response.
        seekBar.touchHandler.onTouchEvent(me);
        return true;
    } 
}
