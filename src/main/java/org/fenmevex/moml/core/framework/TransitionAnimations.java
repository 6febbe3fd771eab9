/*
 * Holder for the animation applied to each snapshot, and whether the source snapshot is stacked
 * below the target.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

final class TransitionAnimations {
	public Animation inAnimation;
	public Animation outAnimation;
	public boolean firstBelow = true;
}
