/*
 * Start and end callbacks that a view effect's animation reports to.
 */
package org.fenmevex.moml.core.framework;

public interface EffectController {

	public void onAnimationStart();
	public void onAnimationEnd();
	
}
