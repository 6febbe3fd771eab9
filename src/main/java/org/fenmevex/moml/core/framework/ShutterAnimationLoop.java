/*
 * Background loop that steps the shutter blades' rotation by 2 degrees every 20 ms, toward 70 when
 * opening or 0 when closing, about 700 ms per full sweep.
 */
package org.fenmevex.moml.core.framework;

final class ShutterAnimationLoop implements Runnable {

	private ShutterAnimationView view;

	ShutterAnimationLoop(ShutterAnimationView view) {
		this.view = view;
	}

	@Override
	public final void run() {

		while (true) {
			view.postInvalidate();

			if (view.animating) {
				if (view.rotation < 70) {
					view.rotation += 2;
				} else {
					break;
				}
			} else {
				if (view.rotation > 0) {
					view.rotation -= 2;
				} else {
					break;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Only a close that reaches 0 posts the end callback to the main thread.
		if (view.rotation == 0) {
			view.camera.getMomlContext().mainUIHandler.post(
					view.endCallback );
		}
		view.animThread = null;				
	}

}
