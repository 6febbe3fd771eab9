package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

/**
 * Runs on the target view's thread: hands the bitmap the worker decoded to the dispatcher, then
 * releases the request from the queue.
 */
final class DeliverBitmapRunnable implements Runnable {
	private ImageEntry entry;
	private Bitmap bitmap;

	public final Runnable prepare(ImageEntry entry, Bitmap bitmap) {
		this.entry = entry;
		this.bitmap = bitmap;
		return this;
	}

	@Override
	public final void run() {
		if (!entry.isCancelled()) {
			FailedImageHandler.getInstance().deliver(entry, bitmap);
		}
		AppLifecycle.getInstance().release(entry);
	}
}
