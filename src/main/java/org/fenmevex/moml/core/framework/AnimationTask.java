package org.fenmevex.moml.core.framework;

final class AnimationTask implements Runnable {

	private ChartView view;

	AnimationTask(ChartView view) {
		this.view = view;
	}
	
	/**
	 * Runs on its own thread. Example: 450 ms into a 900 ms run gives progress 0.5.
	 */
	public final void run() {
		long now;
		do {
			now = System.currentTimeMillis();
			if (now > view.animEndTime) {
				break;
			}
			
			long animDuration = view.animEndTime - view.animStartTime;
			long animElapsed = now - view.animStartTime;
			view.progress = (float)animElapsed/animDuration;
			
			/* This method will cause a potential invalidation */
			view.scheduleInvalidate();
			
			/* Allow the UI thread to draw a frame now and then */
			try {
				Thread.sleep(10);
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
			continue;
		} while(true);
	
		// Exactly 1 lets playAnimation() start again and lets PulseTask resume.
		view.progress = 1.0f;
		
		/* This method will cause a potential invalidation */
		view.scheduleInvalidate();
	}
}
