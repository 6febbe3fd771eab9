package org.fenmevex.moml.core.framework;

/**
 * Callback of a view effect: told when the effect starts and when it has ended.
 */
public interface EffectController {

	public void onAnimationStart();

	public void onAnimationEnd();
}
