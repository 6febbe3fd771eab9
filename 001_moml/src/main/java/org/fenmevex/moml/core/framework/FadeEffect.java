package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class FadeEffect implements ViewEffect {


	@Override
	public final void play(final View view, final boolean show, int duration, int direction, final EffectCallback callback) {


		float startAlpha = 0;
		float endAlpha = 1;
		
		if (show == false) {
			startAlpha = 1;
			endAlpha = 0;
		}
		
		
		final Animation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setDuration(duration);
		
		
		AnimationSet aniSet = new AnimationSet(false);
		aniSet.addAnimation(anim);
		
		aniSet.setAnimationListener(new FadeAnimationListener(callback));	
		
		view.startAnimation(aniSet);
		

	}

}
