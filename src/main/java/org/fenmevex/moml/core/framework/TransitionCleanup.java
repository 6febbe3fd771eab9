/*
 * Runnable that finishes an image-based transition. It shows the real target, hides the source and
 * the overlay, and releases both snapshot bitmaps. It then notifies the callback, unmarks both
 * views in TransitionManager and detaches the overlay.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

final class TransitionCleanup implements Runnable {
	private TransitionAnimationListener listener;
	
	TransitionCleanup(TransitionAnimationListener listener) { this.listener = listener; }
	
	public final void run() {
		listener.fromView.setVisibility(View.INVISIBLE);
		listener.container.setVisibility(View.INVISIBLE);
		listener.toView.setVisibility(View.VISIBLE);
		
		// Each ImageView is cleared before its bitmap is recycled, so the view never holds a
		// recycled bitmap. The cast expects the BitmapDrawable that setImageBitmap creates.
		Drawable d = listener.fromImage.getDrawable();
		BitmapDrawable bd = (BitmapDrawable) d;
		listener.fromImage.setImageDrawable(null);
		d = null;
		Bitmap bitmap;
		if ((bitmap = bd.getBitmap()) != null) bitmap.recycle();
		bd = null;
		bitmap = null;
		
		d = listener.toImage.getDrawable();
		bd = (BitmapDrawable) d;
		listener.toImage.setImageDrawable(null);
		d = null;
		if ((bitmap = bd.getBitmap()) != null) bitmap.recycle();
		bd = null;
		bitmap = null;
		
		// The callback runs before the views are unmarked and before the overlay is removed from
		// its parent.
		if (listener.callback != null) listener.callback.onFinish();
		TransitionManager.cancelForView(listener.fromView);
		TransitionManager.cancelForView(listener.toView);
		((ViewGroup)listener.container.getParent()).removeView(listener.container);
	}
}
