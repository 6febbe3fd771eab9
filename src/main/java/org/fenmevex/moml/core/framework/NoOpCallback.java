/*
 * Audio level listener that ignores every power level.
 */
package org.fenmevex.moml.core.framework;

public final class NoOpCallback extends AudioLevelListener {
	public final void onPowerLevel(int power) {
		/*
		 * do nothing
		 */
	}
}
