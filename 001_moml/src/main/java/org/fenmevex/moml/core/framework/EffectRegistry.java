package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The view effects by name: "fade" and "slide". An unknown name plays the fade.
 */
public final class EffectRegistry {

	public static EffectPlayer find(String name) {
		if ("slide".equals(name)) {
			return new SlideEffect();
		}
		return new FadeEffect();
	}

	/** Forwards an Android animation's start and end to the effect's controller. */
	private static final class ControllerListener implements Animation.AnimationListener {
		private final EffectController controller;

		ControllerListener(EffectController controller) {
			this.controller = controller;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (controller != null) {
				controller.onAnimationEnd();
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private static final class FadeEffect implements EffectPlayer {
		public void play(View view, boolean show, int duration, int direction, EffectController controller) {
			Animation anim = show ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
			anim.setDuration(duration);
			anim.setFillAfter(true);
			anim.setAnimationListener(new ControllerListener(controller));
			view.startAnimation(anim);
		}
	}

	/** Slides in from (show) or out to (hide) the side named by the direction index. */
	private static final class SlideEffect implements EffectPlayer {
		public void play(View view, boolean show, int duration, int direction, EffectController controller) {
			float x = 0, y = 0;
			if (direction == 0) {
				x = show ? 1 : -1;
			} else if (direction == 1) {
				x = show ? -1 : 1;
			} else if (direction == 2) {
				y = show ? 1 : -1;
			} else if (direction == 3) {
				y = show ? -1 : 1;
			}
			int type = Animation.RELATIVE_TO_PARENT;
			Animation anim = show ? new TranslateAnimation(type, x, type, 0, type, y, type, 0)
					: new TranslateAnimation(type, 0, type, x, type, 0, type, y);
			anim.setDuration(duration);
			anim.setFillAfter(true);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setAnimationListener(new ControllerListener(controller));
			view.startAnimation(anim);
		}
	}
}
