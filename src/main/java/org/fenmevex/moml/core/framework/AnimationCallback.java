/*
 * Listens to one child animation; when it ends with a script attached, it hides the view for types
 * 1, 11, 13, 31 and 33, runs the script between the UI manager's beginUpdate and endUpdate, then
 * marks the element invisible if it is still hidden.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import org.fenmevex.moml.framework.pub.core.ScriptObject;

final class AnimationCallback implements AnimationListener {
	private final int type;
	private final View view;
	private final ScriptObject script;

	AnimationCallback(int type,
			ScriptObject script,
			View view) {
		this.type = type;
		this.script = script;
		this.view = view;
	}

	public final void onAnimationStart(Animation animation) {
		if (type != 2) {
			int startedType = type;
		}
		
	}

	public final void onAnimationEnd(Animation animation) {
		// A null script skips everything, including the hiding below; AnimationController gives
		// scale steps a null script.
		if (script == null) {
			return;
		}
		
		if (view instanceof MOMLUIElement) {			
			MOMLUIElement el = (MOMLUIElement)view;
			boolean alreadyHidden = false;
			
			if (type == 1 || 
					type == 11 ||
					type == 13 ||
					type == 31 ||
					type == 33) {
				// 消える場合
				alreadyHidden = true;
				view.setVisibility(View.INVISIBLE);
			}
			UIFrameManager uiMgr = el.getMomlContext().getUIManager();
			uiMgr.beginUpdate();
			
			script.runScript();
			// Checked after runScript and before endUpdate, so a layout the script left pending
			// clears the element's animation first.
			if (uiMgr.isPendingLayout(el)) {
				el.clearAnimation();
			}
			uiMgr.endUpdate();
			
			
			// The MOML visibility is updated only if the script did not make the view visible
			// again.
			if (alreadyHidden) {
				if (view.getVisibility() == View.INVISIBLE && view instanceof MOMLUIElement) {
					el.setMomlVisibility("invisible");
				}
			}
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

}
