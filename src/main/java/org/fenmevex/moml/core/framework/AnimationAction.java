/*
 * Holds the settings of one named animation action. Every init method first stores the shared
 * name, type code, interpolator name, duration and script through setBase, then fills only its own
 * group: initBounds the from/to coordinates and repeat settings, initRotate the angle and pivot,
 * initPoly the edge string and four points. Fields of the other groups keep whatever they held
 * before, so reading them for a different type gives defaults or values from an earlier init.
 * AnimationActionList and AnimationManager read the package-private type, side and point fields
 * directly rather than through getters.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.core.ScriptObject;

public final class AnimationAction {
	
	private String name;
	
	/**
	 * Package-private so AnimationActionList can read it directly; AnimationManager.applyAction
	 * dispatches on this code.
	 */
	int type;
	
	private float fromX;
	private float fromY;
	private float toX;
	private float toY;
	
	private int angle;
	private float pivotX;
	private float pivotY;
	
	private String interpolatorName;
	
	private int duration;
	
	private ScriptObject script;

	private int repeatCount;
	/**
	 * Starts as RESTART and is switched to REVERSE only by parseDirection; nothing sets it back,
	 * so an instance reinitialized after a reverse direction stays REVERSE.
	 */
	private int repeatMode = Animation.RESTART;
	
	/**
	 * Set only by initPoly and read directly by AnimationManager for types 31 to 34.
	 */
	String side;
	int x1;
	int y1;
	int x2;
	int y2;
	int x3;
	int y3;
	int x4;
	int y4;
	

	public AnimationAction() {
		
	}
		
	private void setBase(final String name,
			final int type,			
			final String interpolatorName,
			final int duration,
			final ScriptObject script
			) {
		this.name = name;
		this.type = type;
		this.interpolatorName = interpolatorName;
		this.duration = duration;
		this.script = script;
	}

	/**
	 * The reserved argument is accepted but never stored.
	 */
	public final void initBounds(final String name,
							final int type,							
							final float fromX,
							final float fromY,
							final float toX,
							final float toY,
							final int reserved,
							final String direction,
							final String interpolator,
							final int duration,
							final ScriptObject script
							) {
		setBase(name, type, interpolator, duration, script);
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;

		// Only this init method resets the repeat count; initRotate and initPoly leave it
		// unchanged.
		this.repeatCount = 0;		
		this.parseDirection(direction);
	}
	
	public final void initRotate(final String name,
			  final int type,
			  final int angle,
			  final float pivotX,
			  final float pivotY,
			  final String interpolator,
			  final int duration,
			  final ScriptObject script
			  ) {
		setBase(name, type, interpolator, duration, script);
		this.angle = angle;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public final void initPoly(final String name,
						  final int type,
						  final String edges,
						  final int p_1_x,
						  final int p_1_y,
						  final int p_2_x,
						  final int p_2_y,
						  final int p_3_x,
						  final int p_3_y,
						  final int p_4_x,
						  final int p_4_y,
						  final String interpolator,
						  final int duration,
						  final ScriptObject script					  
						  ) {
		
		setBase(name, type, interpolator, duration, script);
		this.side = edges;
		this.x1 = p_1_x;
		this.y1 = p_1_y;
		this.x2 = p_2_x;
		this.y2 = p_2_y;
		this.x3 = p_3_x;
		this.y3 = p_3_y;
		this.x4 = p_4_x;
		this.y4 = p_4_y;
	}

	
	public final String getName() {
		return this.name;
	}
	
	public final int getType() {
		return this.type;
	}
	public final float getFromX() {
		return this.fromX;
	}
	public final float getFromY() {
		return this.fromY;
	}
	public final float getToX() {
		return this.toX;
	}
	public final float getToY() {
		return this.toY;
	}
	public final int getAngle() {
		return this.angle;
	}

	public final float getPivotX() {
		return this.pivotX;
	}
	public final float getPivotY() {
		return this.pivotY;
	}
	public final String getInterpolatorName() {
		return this.interpolatorName;
	}
	public final int getDuration() {
		return this.duration;
	}
	public final ScriptObject getScript() {
		return this.script;
	}
	public final int getRepeatCount() {
		return this.repeatCount;
	}
	public final int getRepeatMode() {
		return this.repeatMode;
	}

	private void parseDirection(String direction) {
		// Constant-first comparison, so a null direction simply keeps the current mode.
		if ("reverse".equals(direction)) { 
			this.repeatMode = Animation.REVERSE;
		}
	}

}
