/*
 * Queues script-requested animations on UI frames. Each public method resolves a target frame
 * through the UI manager and turns its arguments into an AnimationAction. The action is appended
 * to a lazily created AnimationActionList, shared by all calls on this object. Fly, show and hide
 * go through runAnimation. Rotate and poly build their own actions and pass them to
 * submitAnimation. Move and moveIn first change the frame's layout and then fly it back in from
 * where it was. The first queued action schedules an AnimationRunTask that receives this object.
 * After clearAnimator drops the list, the next action creates a new list and schedules a new task.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.AnimationAction;
import org.fenmevex.moml.core.framework.AnimationActionList;
import org.fenmevex.moml.core.framework.AnimationRunTask;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class MOMLAnimation extends BaseObject {
	public static final String CLASS_NAME = MOMLAnimation.class.getName();
	
	/**
	 * Null until the first action is queued and again after clearAnimator, so it is read and
	 * replaced through initAnimator and the static accessors below.
	 */
	private AnimationActionList animator = null;	
	/**
	 * Static cache shared by every instance; it is filled on the first getObjectApiInfo call and
	 * reused afterwards.
	 */
	public static ObjectApiInfo objApiInfo;
	
	@Override
	public String getDefaultName() {
		return "animation";
	}
	
	/**
	 * Builds the API description once and returns the cached one on later calls. The number passed
	 * for each method is its parameter count without the CallContext. For example, show has six
	 * parameters and registers 5, and the two flyIn overloads register 8 and 7.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		ObjectApiInfo objApiInfo = MOMLAnimation.objApiInfo;
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("animation", "1.1.2", "1.0.2", "", MOMLAnimation.class.getSuperclass());
			MOMLAnimation.objApiInfo = objApiInfo;
			objApiInfo.registerMethod("flyIn", null, true, 7, "1.0.4", "1.0.2", "");
			objApiInfo.registerMethod("flyIn", null, true, 8, "1.0.4", "1.0.2", "1.0.4");
			objApiInfo.registerMethod("flyOut", null, true, 7, "1.0.4", "1.0.2", "");
			objApiInfo.registerMethod("flyOut", null, true, 8, "1.0.4", "1.0.2", "1.0.4");
			objApiInfo.registerMethod("hide", null, true, 5, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("move", null, true, 6, "1.1.5", "1.1.5", "");
			objApiInfo.registerMethod("moveIn", null, true, 8, "1.1.5", "1.1.5", "");
			objApiInfo.registerMethod("moveOut", null, true, 8, "1.1.5", "1.1.5", "");
			objApiInfo.registerMethod("polyIn", null, true, 7, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("polyIn", null, true, 12, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("polyOut", null, true, 7, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("polyOut", null, true, 12, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("rotate", null, true, 7, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("show", null, true, 5, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("stop", null, true, 1, "1.0.2", "1.0.2", "");
		}
		return objApiInfo;
	}

	public MOMLAnimation(MOMLContext momlContext) {
		super(momlContext);
	}

	/**
	 * Passes zero bounds and lets direction choose the animation type; runAnimation adds the
	 * default play mode "restart".
	 */
	public void show(CallContext context, String targetId, String direction, String interpolator, int repeatCount, String scriptString) {
		runAnimation(context, targetId, "show", direction, 0, 0, 0, 0, interpolator, repeatCount, scriptString);
	}
	
	public void hide(CallContext context, String targetId, String direction, String interpolator, int repeatCount, String scriptString) {
		runAnimation(context, targetId, "hide", direction, 0, 0, 0, 0, interpolator, repeatCount, scriptString);
	}
	
	/**
	 * The width and height overloads map to direction "out" or "in". The angle overloads below use
	 * "outs" or "ins" instead.
	 */
	public void flyOut(CallContext context, String targetId, float deltaX, float deltaY, float targetWidth, float targetHeight, String interpolator, int repeatCount, String scriptString) {
		runAnimation(context, targetId, "fly", "out", deltaX, deltaY, targetWidth, targetHeight, interpolator, repeatCount, scriptString);
	}

	public void flyIn(CallContext context, String targetId, float deltaX, float deltaY, float targetWidth, float targetHeight, String interpolator, int repeatCount, String scriptString) {
		runAnimation(context, targetId, "fly", "in", deltaX, deltaY, targetWidth, targetHeight, interpolator, repeatCount, scriptString);
	}

	/**
	 * The angle is narrowed to float and travels in the targetWidth slot, with targetHeight set to
	 * 0.
	 */
	public void flyOut(CallContext context, String targetId, float deltaX, float deltaY, double angle, String interpolator, int repeatCount, String scriptString) {
		runAnimation(context, targetId, "fly", "outs", deltaX, deltaY, (float) angle, 0, interpolator, repeatCount, scriptString);
	}

	public void flyIn(CallContext context, String targetId, float deltaX, float deltaY, double angle, String interpolator, int repeatCount, String scriptString) {
		runAnimation(context, targetId, "fly", "ins", deltaX, deltaY, (float) angle, 0, interpolator, repeatCount, scriptString);
	}

	/**
	 * Does nothing unless the target resolves and has a "relative" real layout type. The script
	 * built here is prefixed to the caller's script, so its assignments come before the caller's
	 * own statements.
	 */
	public void moveOut(CallContext context, String targetId, int fromLeft, int fromTop, int toLeft, int toTop, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null && layoutView.getRealLayoutType().equals("relative")) {
			// Only the left and top of momlRect are read; the new width and height come straight
			// from toLeft and toTop.
			float[] arr = layoutView.momlRect;
			float oldLeft = arr[0];
			float oldTop = arr[1];
			
			String showScript1 = targetId + ".visible=true;";
			// The offsets are added as floats, so the script holds decimal text. For example,
			// oldLeft 10 and fromLeft 5 give ".left=15.0;", while ".width=" gets the int text,
			// such as "200".
			String showScript2 = showScript1 + targetId + ".left=" + (oldLeft + fromLeft) + ";";
			String showScript3 = showScript2 + targetId + ".top=" + (oldTop + fromTop) + ";";
			String showScript4 = showScript3 + targetId + ".width=" + toLeft + ";";
			String showScript5 = showScript4 + targetId + ".height=" + toTop + ";";
			
			String showScript = showScript5 + scriptString;
			
			flyOut(context, targetId, fromLeft, fromTop, toLeft, toTop, interpolator, repeatCount, showScript);
		}
	}
	
	/**
	 * Unresolved targets are ignored. This only calls clearAnimation on the view and leaves any
	 * actions already in the animator list in place.
	 */
	public void stop(CallContext context, String targetId) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null) {
			layoutView.clearAnimation();
		}
	}
	
	// Applies the new frame at once, then animates back in from the old position and size.
	private void moveFrame(CallContext context, MOMLUIFrameLayout target, float fromHorizontal, float fromVertical, float toHorizontal, float toVertical, String interpolator, int repeatCount, String scriptString) {
		// The old values are read before the setters below change the layout. flyIn needs the
		// original indexes 2 and 3 to animate back to.
		float oldLeft = target.momlRect[0];
		float oldTop = target.momlRect[1];
		float oldRight = target.momlRect[2];
		float oldBottom = target.momlRect[3];
		
		UIFrameManager uiManager = getMomlContext().getUIManager();
		// The layout setters run between beginUpdate and endUpdate. Each setter is skipped when
		// its value would not change: a zero offset, or a width or height equal to the current
		// one.
		uiManager.beginUpdate();
		
		// For example, oldLeft 100 and fromHorizontal -40 set left to "60.0", and the flyIn below
		// then gets deltaX 40.
		if (fromHorizontal != 0) target.setMomlLayoutLeft(String.valueOf(oldLeft + fromHorizontal));
		if (fromVertical != 0) target.setMomlLayoutTop(String.valueOf(oldTop + fromVertical));
		
		if (toHorizontal != oldRight) target.setMomlLayoutWidth(String.valueOf(toHorizontal));
		if (toVertical != oldBottom) target.setMomlLayoutHeight(String.valueOf(toVertical));
		
		uiManager.endUpdate();
		
		// The offsets are negated so the fly animation starts from the old position and ends at
		// the new frame. Resolving by full id finds this same frame again.
		flyIn(context, target.getFullId(), -fromHorizontal, -fromVertical, oldRight, oldBottom, interpolator, repeatCount, scriptString);
	}
	
	/**
	 * The current momlRect indexes 2 and 3 are passed as the targets, so moveFrame skips both size
	 * setters and only the position changes. Nothing happens when both offsets are zero.
	 */
	public void move(CallContext context, String targetId, float fromHorizontal, float fromVertical, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null && layoutView.getRealLayoutType().equals("relative")) {
			if (fromHorizontal != 0 || fromVertical != 0) {
				moveFrame(context, layoutView, fromHorizontal, fromVertical, layoutView.momlRect[2], layoutView.momlRect[3], interpolator, repeatCount, scriptString);
			}
		}
	}
	
	/**
	 * Skips the animation only when the position offsets are both zero and the requested size
	 * equals the current momlRect indexes 2 and 3.
	 */
	public void moveIn(CallContext context, String targetId, float fromHorizontal, float fromVertical, float toHorizontal, float toVertical, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null && layoutView.getRealLayoutType().equals("relative")) {
			float oldRight = layoutView.momlRect[2];
			float oldBottom = layoutView.momlRect[3];
			
			if (fromHorizontal != 0 || fromVertical != 0 || toHorizontal != oldRight || toVertical != oldBottom) {
				moveFrame(context, layoutView, fromHorizontal, fromVertical, toHorizontal, toVertical, interpolator, repeatCount, scriptString);
			}
		}
	}
	
	/**
	 * The type comes from ("rotate", ""). The range check happens in submitAnimation, so an
	 * unknown type is dropped there without error.
	 */
	public void rotate(CallContext context, String targetId, int angle, int fromDegrees, int toDegrees, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null) {
			String fullId = layoutView.getFullId();
			
			AnimationAction action = new AnimationAction();
			action.initRotate(fullId, MomlHelper.getAnimationType("rotate", ""), angle, fromDegrees, toDegrees, interpolator, repeatCount, new ScriptObject(context, scriptString));
			submitAnimation(action);
		}
	}

	/**
	 * The four-point overloads use direction "out" or "in" with anchor "none". The anchor
	 * overloads use "outs" or "ins".
	 */
	public void polyOut(CallContext context, String targetId, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null) {
			String fullId = layoutView.getFullId();
			
			AnimationAction action = new AnimationAction();
			action.initPoly(fullId, MomlHelper.getAnimationType("poly", "out"), "none", x1, y1, x2, y2, x3, y3, x4, y4, interpolator, repeatCount, new ScriptObject(context, scriptString));
			submitAnimation(action);
		}
	}
	
	public void polyIn(CallContext context, String targetId, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null) {
			String fullId = layoutView.getFullId();
			
			AnimationAction action = new AnimationAction();
			action.initPoly(fullId, MomlHelper.getAnimationType("poly", "in"), "none", x1, y1, x2, y2, x3, y3, x4, y4, interpolator, repeatCount, new ScriptObject(context, scriptString));
			submitAnimation(action);
		}
	}
	
	/**
	 * dimen1 and dimen2 fill the first two coordinate slots and the other six are zero, with the
	 * caller's anchor in place of "none".
	 */
	public void polyOut(CallContext context, String targetId, String anchor, int dimen1, int dimen2, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null) {
			String fullId = layoutView.getFullId();
			
			AnimationAction action = new AnimationAction();
			action.initPoly(fullId, MomlHelper.getAnimationType("poly", "outs"), anchor, dimen1, dimen2, 0, 0, 0, 0, 0, 0, interpolator, repeatCount, new ScriptObject(context, scriptString));
			submitAnimation(action);
		}
	}
	
	public void polyIn(CallContext context, String targetId, String anchor, int dimen1, int dimen2, String interpolator, int repeatCount, String scriptString) {
		UIFrameManager uiManager = getMomlContext().getUIManager();
		
		MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
		if (layoutView != null) {
			String fullId = layoutView.getFullId();
			
			AnimationAction action = new AnimationAction();
			action.initPoly(fullId, MomlHelper.getAnimationType("poly", "ins"), anchor, dimen1, dimen2, 0, 0, 0, 0, 0, 0, interpolator, repeatCount, new ScriptObject(context, scriptString));
			submitAnimation(action);
		}
	}

	/**
	 * Supplies the default play mode "restart" for every caller in this class.
	 */
	private void runAnimation(CallContext context, String targetId, String kind, String direction, float deltaX, float deltaY, float targetWidth, float targetHeight, String interpolator, int repeatCount, String scriptString) {
		runAnimation(context, targetId, kind, direction, deltaX, deltaY, targetWidth, targetHeight, "restart", interpolator, repeatCount, scriptString);
	}
	
	private void runAnimation(CallContext context, String targetId, String kind, String direction, float deltaX, float deltaY, float targetWidth, float targetHeight, String playMode, String interpolator, int repeatCount, String scriptString) {
		// The type is looked up before the target. A null targetId, an out-of-range type or an
		// unresolved frame ends the call with nothing queued and no error.
		int animationType = MomlHelper.getAnimationType(kind, direction);
		// Only known animation types (1..34) are run.
		if (targetId != null && animationType > 0 && animationType <= 34) {
			UIFrameManager uiManager = getMomlContext().getUIManager();
			
			MOMLUIFrameLayout layoutView = uiManager.resolveCallTarget(context, targetId, false);
			if (layoutView != null) {
				String fullId = layoutView.getFullId();
				
				// Must come before animator.add, because animator is null until initAnimator
				// creates it.
				initAnimator();
				
				AnimationAction action = new AnimationAction();
				action.initBounds(fullId, animationType, deltaX, deltaY, targetWidth, targetHeight, 0, playMode, interpolator, repeatCount, new ScriptObject(context, scriptString));
				animator.add(action);
			}
		}
	}
	
	/**
	 * Drops the action silently unless it reports a non-null name and a type within the same 1..34
	 * range that runAnimation checks.
	 */
	private void submitAnimation(AnimationAction action) {
		int animationType = action.getType();
		if (action.getName() != null && animationType > 0 && animationType <= 34) {
			initAnimator();
			animator.add(action);
		}
	}
	
	// Creates the action list lazily and schedules the task that runs it on the UI manager.
	private void initAnimator() {
		// The task is scheduled only when the list is created, so later actions join the existing
		// list without scheduling another task.
		if (animator == null) {
			animator = new AnimationActionList();
			getMomlContext().getUIManager().addRunnable(new AnimationRunTask(this));
		}
	}

	/**
	 * Static accessor to the live list; it returns null when nothing has been queued or after
	 * clearAnimator.
	 */
	public static AnimationActionList getAnimator(MOMLAnimation momlAnimation) {
		return momlAnimation.animator;
	}

	/**
	 * Nulls the list reference, so the next queued action builds a new list and schedules a fresh
	 * AnimationRunTask.
	 */
	public static void clearAnimator(MOMLAnimation momlAnimation) {
		momlAnimation.animator = null;	
	}
}
