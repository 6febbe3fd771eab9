/*
 * Slides a view into or out of place by a whole parent width or height, and maps direction words
 * to the indexes that play expects. Showing starts off-screen and ends at the view's own position;
 * hiding starts there and ends off-screen.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SlideEffect implements EffectPlayer {

	
		
	private static String[] directionNames = new String[] {
		
		"left", 
		"right", 
		"up", 
		"down"		
		
	};	

	/** Direction indexes, in directionNames' order. */
	private enum Direction { LEFT, RIGHT, UP, DOWN }

	@Override
	public final void play(View view, boolean show, int duration, int direction, final EffectController callback) {

	    // Offsets below are fractions of the parent's size, so 1 means one full parent width or
	    // height.
	    int type = Animation.RELATIVE_TO_PARENT;

	    float valueStart, valueEnd; 
	    float yStart, yEnd;
	    
		valueStart = 0;
		valueEnd = 0;
		yStart = 0;
		yEnd = 0;


	    if (show) {

			// Show with LEFT starts one parent width to the right and moves left to 0; UP starts
			// below and moves up.
			if (direction == Direction.LEFT.ordinal()) {
				valueStart = 1;
			} else if (direction == Direction.RIGHT.ordinal()) {
				valueStart = -1;
			} else if (direction == Direction.UP.ordinal()) {
				yStart = 1;
			} else if (direction == Direction.DOWN.ordinal()) {
				yStart = -1;
			}
			
			
			
	    	
	    } else {
	    	// Hide moves away in the named direction, e.g. LEFT ends one width to the left.
	    	if (direction == Direction.LEFT.ordinal()) {
				valueEnd = -1;
			} else if (direction == Direction.RIGHT.ordinal()) {
				valueEnd = 1;
			} else if (direction == Direction.UP.ordinal()) {
				yEnd = -1;
			} else if (direction == Direction.DOWN.ordinal()) {
				yEnd = 1;
			}
				    	
	    }
	    
	    
	    
	    // An unknown index leaves all four offsets at 0, so the view stays put for the duration.
	    Animation outAnim = new TranslateAnimation(type, valueStart, type, valueEnd,
	    		   type, yStart, type, yEnd);
	    
	    outAnim.setDuration(duration);
	    
	    // Starts slow and speeds up toward the end.
	    outAnim.setInterpolator(new AccelerateInterpolator());
	    
	    
	    
	    outAnim.setAnimationListener(new EffectAnimationListener(callback));
	    
	    view.startAnimation(outAnim);
	}
	
	
	/**
	 * 방향 문자열 파싱  
	 * @param directionString	direction 문자열 
	 * @return
	 */
	public static int parseDirection(String directionString) {
		
		
		// Unrecognised or null strings default to LEFT, index 0.
		int direction = Direction.LEFT.ordinal();
		
		if (directionNames[Direction.LEFT.ordinal()].equals(directionString)) {
			direction = Direction.LEFT.ordinal();
		} else if (directionNames[Direction.RIGHT.ordinal()].equals(directionString)) {
			direction = Direction.RIGHT.ordinal();
		} else if (directionNames[Direction.UP.ordinal()].equals(directionString)) {
			direction = Direction.UP.ordinal();
		} else if (directionNames[Direction.DOWN.ordinal()].equals(directionString)) {
			direction = Direction.DOWN.ordinal();
		}
		
		return direction;
	}
	
}
