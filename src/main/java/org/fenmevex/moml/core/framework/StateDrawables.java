/*
 * Builds StateListDrawable selectors from supplied images. A StateListDrawable shows the first
 * added state set that matches the view's current state, and a minus sign marks a state that must
 * be absent. The order of the addState calls therefore decides which image wins when several sets
 * match.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class StateDrawables {
    /**
     * The second argument is shown whenever the view is pressed or focused. The first argument is
     * the fallback for every other state and is added last, because an empty state set matches
     * anything. With a null first argument, no entry matches those other states.
     */
    public static StateListDrawable buildPressSelector(Drawable normal, Drawable pressed) {
    	Drawable images[] = {normal, pressed};
    	StateListDrawable drawable = new StateListDrawable();
    	
        drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, images[1]);
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, images[1]);
        drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, images[1]);
        
        if (normal != null)
        	drawable.addState(new int[]{}, images[0]);
        
        return drawable;
    }

    /**
     * Keyed on focused, selected and pressed only; the six sets cover all eight combinations.
     * Unpressed: neither state gives the first argument, exactly one of focused or selected gives
     * the third, both give the fourth. Pressed: unselected gives the second, selected the fourth.
     * Enabled state is not consulted.
     */
    public static StateListDrawable buildCheckSelector(Drawable unselectedEnable, Drawable selectedEnable,
    		Drawable unselectedDisable, Drawable selectedDisable) {
        Drawable images[] = {unselectedEnable, selectedEnable, unselectedDisable, selectedDisable};
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, images[0]);
        drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, images[2]);
        drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, images[2]);
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, images[3]);
        
        drawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed}, images[1]);
        drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, images[3]);

        return drawable;
    }
    
    /**
     * Enabled views match the first eight sets. In an unfocused window, checked picks the third
     * argument and unchecked the first. Otherwise pressed or focused picks the fourth or second,
     * and anything else the third or first. Views without state_enabled fall to the window-focus
     * sets; for example, checked in a focused window gives the fourth argument.
     */
    public static StateListDrawable buildFocusSelector(Drawable offDisable, Drawable onDisable, Drawable offEnable, Drawable onEnable) {
        Drawable images[] = {offDisable, onDisable, offEnable, onEnable};
        StateListDrawable drawable = new StateListDrawable();
        
        drawable.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_window_focused, android.R.attr.state_enabled}, images[2]);
        drawable.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_window_focused, android.R.attr.state_enabled}, images[0]);
        drawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed, android.R.attr.state_enabled}, images[3]);
        drawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed, android.R.attr.state_enabled}, images[1]);
        drawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled}, images[3]);
        drawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled}, images[1]);
        drawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled}, images[0]);
        drawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, images[2]);
        drawable.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_window_focused}, images[2]);
        drawable.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_window_focused}, images[0]);
        drawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_window_focused}, images[3]);
        drawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_window_focused}, images[1]);
        drawable.addState(new int[]{-android.R.attr.state_checked}, images[0]);
        drawable.addState(new int[]{android.R.attr.state_checked}, images[2]);

        return drawable;
    }
}
