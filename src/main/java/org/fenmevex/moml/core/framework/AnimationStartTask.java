/*
 * Timer task that restartAutoHide schedules at a fixed rate; each run replays the chart animation.
 */
package org.fenmevex.moml.core.framework;

import java.util.TimerTask;

final class AnimationStartTask extends TimerTask {

	private ChartView view;

	AnimationStartTask(ChartView view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.playAnimation();
	}
}
