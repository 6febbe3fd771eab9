package org.fenmevex.moml.core.framework;

final class PulseTask implements Runnable {
	
	ChartView view;

	PulseTask(ChartView view) {
		this.view = view;
	}
	
	public final void run() {
		long now;
		while (view.pulseProgress >= 0) {
			try {
				/* Wait to start the next one */
				Thread.sleep(1000 * 2);

				/* If we can't run this animation, we'll just stay in the idle loop */
				if (!view.canAnimate()) {
					continue;
				}

				/* The pulse runs from two seconds before this time to one
				 * second after it, as long as no regular animation plays.
				 */
				long animEndTime = System.currentTimeMillis() + 1000 * 2;

				// A regular animation (progress below 1) ends the pulse early.
				while (view.progress == 1.0f) {
					now = System.currentTimeMillis();
					if (now > animEndTime + 1000) {
						view.pulseProgress = 1.0f;
						view.handler.post(new AnimationEndTask(this));

						/* This method will cause a potential invalidation */
						view.scheduleInvalidate();
						break;
					}
					// The value rises from about -2 at the start, through 0 after two seconds, to
					// 1 one second later.
					view.pulseProgress = (now - animEndTime)/1000.0f;

					/* This method will cause a potential invalidation */
					view.scheduleInvalidate();

					/* Allow the UI thread to draw a frame now and then */
					Thread.sleep(10);
				}

				// The callback is posted to the handler so it runs on that thread and not this
				// one.
				view.handler.post(new IdleTimeoutTask(this));

				/* Start over */
				view.pulseProgress = 0;
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
		}
	}
}
