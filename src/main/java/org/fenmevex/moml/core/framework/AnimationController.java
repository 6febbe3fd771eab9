/*
 * Collects animation requests for one view and plays them together as a single AnimationSet. The
 * public add methods turn each request into AnimationStep entries on the queue, with rotate steps
 * placed at the front; start then drains the queue through applyAction and configure, which build
 * the Android animation for each step, attach an AnimationCallback and add it to the set, then
 * start the set on the last configured view. The set is created once with shareInterpolator false,
 * so each child keeps its own interpolator; start clears the queue but not the set.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class AnimationController {
	/**
	 * Steps waiting for the next start; applyQueue converts them in order and then clears the
	 * list.
	 */
	private ArrayList<AnimationStep> queue = null;
	
	private AnimationSet animationSet = null;
	
	private AlphaAnimation alphaAnimation = null;
	private TranslateAnimation translateAnimation = null;
	private ScaleAnimation scaleAnimation = null;
	private RotateAnimation rotateAnimation = null;
	private EdgeAnimation polyAnimation = null;
	
	/**
	 * Overwritten by every configure that gets past its null checks, so start runs the whole set
	 * on the view of the last applied step.
	 */
	private View targetView = null;
	
	/**
	 * Shared by all rotate steps: addRotate overwrites it and applyAction reads it only at start,
	 * so two rotates queued before one start both use the second pivot.
	 */
	private float pivotX;
	private float pivotY;
	
	private AnimationListener animationListener = new AnimationSetListener();
	
	public AnimationController() {
		init();
		resetAll();
		clearView();
	}
	
	private void init() {
		if (animationSet != null) {
			animationSet = null;
			queue = null;
		}
		
		queue = new ArrayList<AnimationStep>();
		animationSet = new AnimationSet(false);
		animationSet.setAnimationListener(animationListener);
		
	}
	
	private void resetAll() {
		resetAlpha();
		resetTranslate();
		resetScale();
		resetRotate();
	}
	
	private void clearView() {
		if (targetView != null) {
			targetView.clearAnimation();
		}
	}
	
	
	private void resetAlpha() {
		if (alphaAnimation != null) {
			alphaAnimation = null;
		}
	}
	private void resetTranslate() {
		if (translateAnimation != null) {
			translateAnimation = null;
		}		
	}
	private void resetScale() {
		if (scaleAnimation != null) {
			scaleAnimation = null;
		}
	}
	private void resetRotate() {
		if (rotateAnimation != null) {
			rotateAnimation = null;
		}
	}
	
	private void resetPoly() {
		if (polyAnimation != null) {
			polyAnimation = null;
		}
	}
	
	
	/**
	 * Dispatches on the step kind; an unknown kind builds nothing. Alpha steps keep their start
	 * and end opacity in the fromX and toX slots, as queueAlpha enqueues them.
	 */
	private void applyAction(AnimationStep action) {
		
		if (action.kind.equals("alpha")) {
			resetAlpha();
			alphaAnimation = new AlphaAnimation(
					action.fromX,
					action.toX
					);			
			configure(action.view,
					action.type,
					alphaAnimation,
					action.repeatCount,
					action.repeatMode,
					action.interpolator,
					action.duration,
					action.script);
		} else if (action.kind.equals("scale")) {
			resetScale();
			
			// Types 13 and 14 carry only two factors from computeScaleFactor in fromX and toX, so
			// the same pair is used for both axes.
			if (action.type != 14 && action.type != 13) {
				// The four-argument ScaleAnimation scales about the view's top-left corner.
				scaleAnimation = new ScaleAnimation(
						action.fromX,
						action.toX,
						action.fromY,
						action.toY
						);
			} else {
				// 縦横同じ倍率
				scaleAnimation = new ScaleAnimation(
						action.fromX,
						action.toX,
						action.fromX,
						action.toX
						);				
			}			
			configure(action.view,
					action.type,
					scaleAnimation,
					action.repeatCount,
					action.repeatMode,
					action.interpolator,
					action.duration,
					action.script);
		} else if (action.kind.equals("translate")) {
			resetTranslate();
			translateAnimation = new TranslateAnimation(
					action.fromX,
					action.toX,
					action.fromY,
					action.toY
					);			
			configure(action.view,
					action.type,
					translateAnimation,
					action.repeatCount,
					action.repeatMode,
					action.interpolator,
					action.duration,
					action.script);
		} else if (action.kind.equals("rotate")) {
			resetRotate();
			// Always starts at 0 degrees; with the four-argument constructor the pivot is in
			// absolute pixels of the view.
			rotateAnimation = new RotateAnimation(
					0,
					action.angle,
					pivotX,
					pivotY
					);
			configure(action.view,
					action.type,
					rotateAnimation,
					action.repeatCount,
					action.repeatMode,
					action.interpolator,
					action.duration,
					action.script);
		} else if (action.kind.equals("poly")) {
			resetPoly();
			
			polyAnimation = new EdgeAnimation(
					action.type,
					action.edge,
					action.point1X,
					action.point1Y,
					action.point2X,
					action.point2Y,
					action.point3X,
					action.point3Y,
					action.point4X,
					action.point4Y
					);
			configure(action.view,
					action.type,
					polyAnimation,
					action.repeatCount,
					action.repeatMode,
					action.interpolator,
					action.duration,
					action.script);
		}
		
		Interpolator tmpInterpolator = action.interpolator;
		refreshSet();
		
		
	}

	/**
	 * Runs in queue order, so rotates, pushed to the front by enqueue, are added to the set first.
	 */
	private void applyQueue() {
		if (queue == null) {
			return;
		}
		for (int i = 0, limit = queue.size(); i < limit; i++) {
			applyAction(
					queue.get(i)
				);
		}
		queue.clear();
	}
	/**
	 * アニメーションのセットアップを行う.
	 */
	private void configure(View target,
						   int type,
						   Animation anim,
						   int repeatCount,
						   int repeatMode,
						   Interpolator interpolator,
						   int duration,
						   ScriptObject scObj
						   ) {		
		// A step for a null view is dropped without changing targetView.
		if (target == null || anim == null || animationSet == null) {
			return;
		}		
		targetView = target;
		
		ScriptObject s = scObj;
		anim.setDuration(duration);
		anim.setRepeatCount(repeatCount);
		anim.setRepeatMode(repeatMode);
		anim.setInterpolator(interpolator);
		// Each child gets its own callback bound to its type, script and view; steps enqueued with
		// a null script get a callback that does nothing on end.
		anim.setAnimationListener(new AnimationCallback(type, s, target));
		animationSet.addAnimation(anim);
		
	}

	private void refreshSet() {
		if (animationSet == null) {
			return;
		}
	}

	/**
	 * If the target has no parent, the queue is still drained into the set but nothing starts
	 * until a later start call finds one.
	 */
	public final void start() {
		applyQueue();		
		if (animationSet != null && 
				targetView != null && targetView.getParent() != null) {
			((View)targetView.getParent()).invalidate();
			targetView.startAnimation(animationSet);


		}
		
	}

	/**
	 * Marks an element visible before queueing; whether it fades in or out comes only from type in
	 * queueAlpha.
	 */
	public final void addFade(View target,
							  int type,
							  int repeatCount,
							  int repeatMode,
							  Interpolator interpolator,
							  int duration,
							  ScriptObject cb
							  ) {
		if (target instanceof MOMLUIElement) {
			((MOMLUIElement)target).setMomlVisibility("visible");
		}
		queueAlpha(target,
				type,
				repeatCount,
				repeatMode,
				interpolator,
				duration,
				cb);
	}
	/**
	 * Same steps as addFade, so the fade-out starts from a shown view.
	 */
	public final void addFadeOut(View target,
								 int type,
								 int repeatCount,
								 int repeatMode,
								 Interpolator interpolator,
								 int duration,
								 ScriptObject cb
								 ) {

		if (target instanceof MOMLUIElement) {
			((MOMLUIElement)target).setMomlVisibility("visible");
		}
		queueAlpha(target,
				type,
				repeatCount,
				repeatMode,
				interpolator,
				duration,
				cb);
	}
	
	private void queueAlpha(View target,
							int type,
							int repeatCount,
							int repeatMode,
							Interpolator interpolator,
							int duration,
							ScriptObject cb
							) {
		
		// A type other than 1, 2 or 3 queues an alpha going from 0 to 0.
		final float CLEAR_VALUE = 0.0f;
		float fromValue = CLEAR_VALUE;
		float toValue = CLEAR_VALUE;
		
		switch (type) {
			case 1:
				// フェードアウト
				fromValue = 1.0f;
				toValue = 0.0f;
				break;
			case 2:
				// フェードイン
				fromValue = 0.0f;
				toValue = 1.0f;
				break;
			// Type 3 uses the same 1 to 0 values as fade-out type 1.
			case 3:
				fromValue = 1.0f;
				toValue = 0.0f;
				break;

		}
		// Slot order after the kind is angle, fromX, toX, fromY, toY, as applyAction reads them.
		enqueue(new AnimationStep("alpha",
					0.0f,
					fromValue,
					toValue,
					0.0f,
					0.0f,
					target,type,
					repeatCount,
					repeatMode,
					interpolator,
					duration,
					cb
					));
	}

	public final void addTransform(View target,
			int type,
			float x1,
			float y1,
			float x2,
			float y2,
			int repeatCount,
			int repeatMode,
			Interpolator interpolator,
			int duration,
			ScriptObject cb
			) {
		queueTransform(target,type,x1,y1,x2,y2,repeatCount,repeatMode,interpolator,duration,cb);
	}	
	
	/**
	 * Identical to addTransform; the direction lies only in the type code.
	 */
	public final void addTransformOut(View target,
								 int type,
								 float x1,
								 float y1,
								 float x2,
								 float y2,
								 int repeatCount,
								 int repeatMode,
								 Interpolator interpolator,
								 int duration,
								 ScriptObject cb
								 ) {
		queueTransform(target,type,x1,y1,x2,y2,repeatCount,repeatMode,interpolator,duration,cb);
	}
	
	private void queueTransform(View target,
			int type,
			float x1,
			float y1,
			float x2,
			float y2,
			int repeatCount,
			int repeatMode,
			Interpolator interpolator,
			int duration,
			ScriptObject cb
			) {


		float fromXDelta = 0.0f;
		float fromYDelta = 0.0f;
		float toXDelta = 0.0f;
		float toYDelta = 0.0f;
		
		float fromScaleX = 0.0f;
		float fromScaleY = 0.0f;
		float toScaleX = 0.0f;
		float toScaleY = 0.0f;

		float[] a2b = null;
		MOMLUIFrameLayout layout = null;
		// Types 11 to 14 read momlRect, so they need a MOMLUIFrameLayout target; 15 and 16 do not
		// use it.
		if (target instanceof MOMLUIFrameLayout) {
			layout = (MOMLUIFrameLayout)target;
		}
		
		switch (type) {
			// Moves from the current place by (x1, y1) and scales from momlRect entries 2 and 3
			// toward (x2, y2).
			case 11:
			case 13:
				fromXDelta = 0.0f;
				fromYDelta = 0.0f;
				
				toXDelta = x1;
				toYDelta = y1;
				
				fromScaleX = layout.momlRect[2];
				fromScaleY = layout.momlRect[3];
				
				toScaleX = x2;
				toScaleY = y2;
				break;
			// Mirror of 11 and 13: starts offset by (x1, y1) at (x2, y2) and returns to zero
			// offset and the momlRect entries.
			case 12:
			case 14:
				if (target instanceof MOMLUIElement) {
					((MOMLUIElement)target).setMomlVisibility("visible");
				}
				fromXDelta = x1;
				fromYDelta = y1;
				
				toXDelta = 0.0f;
				toYDelta = 0.0f;
				
				fromScaleX = x2;
				fromScaleY = y2;
				
				toScaleX = layout.momlRect[2];
				toScaleY = layout.momlRect[3];
				break;
			case 15:
				// Translate のみ
				fromXDelta = 0.0f;
				fromYDelta = 0.0f;
				
				toXDelta = x1;
				toYDelta = y1;
				break;
			// Reverse of 15, coming back from (x1, y1) to zero offset.
			case 16:
				fromXDelta = x1;
				fromYDelta = y1;
				
				toXDelta = 0.0f;
				toYDelta = 0.0f;
				break;		
		}

		// For 13 and 14, x2 is a percentage: 50 gives a scale from 1.0 to 0.5 for 13 and from 0.5
		// to 1.0 for 14. A value of exactly 100 adds no scale step.
		if (type == 14 ||
				type == 13) {
			a2b = computeScaleFactor(
					type,
					x2
					);
			if (a2b != null) {
				// Scale steps get a null script, so only the translate step's callback runs the
				// action script and hides the view.
				enqueue(new AnimationStep("scale",
						0.0f,
						a2b[0],
						a2b[1],
						0.0f,
						0.0f,
						target,type,
						repeatCount,
						repeatMode,
						interpolator,
						duration,
						null
						));
			}
		} else if (type == 12 ||
				type == 11) {
			// For example, type 11 with momlRect entry 2 at 200 and x2 at 100 gives scaleX 100 /
			// 200 = 0.5, animated from 1.0 to 0.5; type 12 with the same numbers animates from 0.5
			// to 1.0.
			a2b = computeScale(type,
					fromScaleX,
					fromScaleY,
					toScaleX,
					toScaleY);			
			if (a2b != null) {
				enqueue(new AnimationStep("scale",
						0.0f,
						a2b[0],
						a2b[1],
						a2b[2],
						a2b[3],
						target,type,
						repeatCount,
						repeatMode,
						interpolator,
						duration,
						null
						));
			}
		}
		
		// Queued for every transform type, even when both offsets are zero, and always after any
		// scale step.
		enqueue(new AnimationStep("translate",
				0.0f,
				fromXDelta,
				toXDelta,
				fromYDelta,
				toYDelta,
				target,type,
				repeatCount,
				repeatMode,
				interpolator,
				duration,
				cb
				));
	}

	/**
	 * Returns fromX, toX, fromY, toY: types 11 and 15 animate from 1 to the ratio, 12 and 16 from
	 * the ratio to 1; only 11 and 12 call it here.
	 */
	private static float[] computeScale(int type,
							float x1,
							float y1,
							float x2,
							float y2) {
		final float CLEAR_VALUE = 1.0f;
		float scaleX = CLEAR_VALUE;
		float scaleY = CLEAR_VALUE;
		float ret[] = null;
		switch (type) {
			case 11:
			case 15:
				scaleX = x2 / x1;
				scaleY = y2 / y1;
				ret = new float[4];
				ret[0] = 1.0f;
				ret[1] = scaleX;
				ret[2] = 1.0f;
				ret[3] = scaleY;
				break;
			case 12:
			case 16:
				scaleX = x1 / x2;
				scaleY = y1 / y2;
				ret = new float[4];
				ret[0] = scaleX;
				ret[1] = 1.0f;
				ret[2] = scaleY;
				ret[3] = 1.0f;				
				break;
		
		}
		// Both ratios exactly 1, or a type outside the switch leaving them at 1, means no scale
		// step.
		if (scaleX == 1.0f && scaleY == 1.0f) {
			return null;
		}
		return ret;
	}

	/**
	 * Turns a percentage into a factor (50 gives 0.5). Returns null for a value of exactly 100 or
	 * for a type other than 13 or 14.
	 */
	private static float[] computeScaleFactor(int type,
			float x1) {
			float ret[] = null;

			if (x1 == 100.0f) {
				return null;
			}
			switch (type) {
				case 13:
					ret = new float[2];
					ret[0] = 1.0f;
					ret[1] = x1 * 0.01f;
					break;
				case 14:
					ret = new float[2];
					ret[0] = x1 * 0.01f;
					ret[1] = 1.0f;
					break;
			}
			return ret;
	}
	
	public final void addRotate(View target, 
			int type,
			int ang,
			float pivotX, 
			float pivotY,
			int repeatCount,
			int repeatMode,
			Interpolator interpolator,
			int duration,
			ScriptObject cb) {
		
		// A null target returns before the shared pivot is touched.
		if (target == null) {
			return;
		}
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		enqueue(new AnimationStep("rotate",
				ang,
				0.0f,
				0.0f,
				0.0f,
				0.0f,
				target,type,
				repeatCount,
				repeatMode,
				interpolator,
				duration,
				cb
				));
	}
	
	public final void addPoly(View target,
			int type,
			String edges,
			float p_1_x,
			float p_1_y,
			float p_2_x,
			float p_2_y,
			float p_3_x,
			float p_3_y,
			float p_4_x,
			float p_4_y,
			
			int repeatCount,
			int repeatMode,
			Interpolator interpolator,
			int duration,
			ScriptObject cb
			) {
		queuePoly(target,
				type,
				edges,
				p_1_x,
				p_1_y,
				p_2_x,
				p_2_y,
				p_3_x,
				p_3_y,
				p_4_x,
				p_4_y,
				repeatCount,
				repeatMode,
				interpolator,
				duration,
				cb);
	}
	
	private void queuePoly(View target,
			int type,
			String edges,
			float p_1_x,
			float p_1_y,
			float p_2_x,
			float p_2_y,
			float p_3_x,
			float p_3_y,
			float p_4_x,
			float p_4_y,
			
			int repeatCount,
			int repeatMode,
			Interpolator interpolator,
			int duration,
			ScriptObject cb
			) {
		
		// Poly steps use the constructor with eight point coordinates followed by the edge string;
		// EdgeAnimation receives them in applyAction.
		enqueue(new AnimationStep(
				"poly",
				p_1_x,
				p_1_y,
				p_2_x,
				p_2_y,
				p_3_x,
				p_3_y,
				p_4_x,
				p_4_y,
				edges,
				target,type,
				repeatCount,
				repeatMode,
				interpolator,
				duration,
				cb
				));
	}
	/**
	 * Each rotate is inserted at index 0, so rotates end up before all other steps and in reverse
	 * order: queuing translate T, rotate A, rotate B gives [B, A, T].
	 */
	private void enqueue(AnimationStep step) {
		// 回転は先頭に積む
		if (step.kind.equals("rotate") ) {
			queue.add(0, step);
		} else {
			queue.add(step);
		}
		
	}
	
	
}
