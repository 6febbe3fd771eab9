/*
 * Plays a fade on a view, from transparent to opaque when showing and the reverse when hiding,
 * reporting through the callback's listener; direction is ignored.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class FadeEffect implements EffectPlayer {


	@Override
	public final void play(final View view, final boolean show, int duration, int direction, final EffectController callback) {


		float startAlpha = 0;
		float endAlpha = 1;
		
		if (show == false) {
			startAlpha = 1;
			endAlpha = 0;
		}
		
		
		final Animation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setDuration(duration);
		
		
		// Wrapped in a set that does not share its interpolator; the listener goes on the set, not
		// the inner animation.
		AnimationSet aniSet = new AnimationSet(false);
		aniSet.addAnimation(anim);
		
		aniSet.setAnimationListener(new EffectAnimationListener(callback));	
		
		view.startAnimation(aniSet);
		

	}

}
