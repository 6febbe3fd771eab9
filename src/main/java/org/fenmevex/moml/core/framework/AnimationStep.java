package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Interpolator;

import org.fenmevex.moml.framework.pub.core.ScriptObject;

/**
 * One queued step of an AnimationController: its kind ("alpha", "scale", "translate", "rotate"
 * or "poly"), the values for that kind, the target view and the timing.
 */
final class AnimationStep {
	final String kind;
	
	float angle;
	float fromX;
	float toX;
	float fromY;
	float toY;
	
	String edge;
	float point1X;
	float point1Y;
	float point2X;
	float point2Y;
	float point3X;
	float point3Y;
	float point4X;
	float point4Y;
	
	final View view;
	final int type;
	final int repeatCount;
	final int repeatMode;
	final Interpolator interpolator;
	final int duration;
	final ScriptObject script;

	/**
	 * alpha keeps its range in fromX/toX, rotate its angle in angle.
	 */
	AnimationStep(String kind,
			float angle,
			float fromX,
			float toX,
			float fromY,
			float toY,
			View view, int type,
			int repeatCount,
			int repeatMode,
			Interpolator interpolator,
			int duration,
			ScriptObject script) {
		this.kind = kind;
		this.angle = angle;
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.view = view;
		this.type = type;
		this.repeatCount = repeatCount;
		this.repeatMode = repeatMode;
		this.interpolator = interpolator;
		this.duration = duration;
		this.script = script;
	}

	/**
	 * A poly step: four points and the edge string for EdgeAnimation.
	 */
	AnimationStep(String kind,
			float point1X, float point1Y,
			float point2X, float point2Y,
			float point3X, float point3Y,
			float point4X, float point4Y,
			String edge,
			View view, int type,
			int repeatCount,
			int repeatMode,
			Interpolator interpolator,
			int duration,
			ScriptObject script) {
		this(kind, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, view, type, repeatCount, repeatMode, interpolator, duration, script);
		this.point1X = point1X;
		this.point1Y = point1Y;
		this.point2X = point2X;
		this.point2Y = point2Y;
		this.point3X = point3X;
		this.point3Y = point3Y;
		this.point4X = point4X;
		this.point4Y = point4Y;
		this.edge = edge;
	}
}
