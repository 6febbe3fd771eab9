package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

/**
 * An image update held back while an ancestor view is in a transition. It is tagged with the
 * image id and target, so a newer update cancels it; when the transition ends, the transition
 * manager calls cancel(), which applies the image.
 */
final class ImageTask extends TransitionTag {
	private MOMLUIElement target;
	private String id;
	private Drawable drawable;
	private String source;

	public ImageTask(Object tag) {
		super(tag);
	}

	public final TransitionTag createTransition(MOMLUIElement target, String id, Drawable drawable, String source) {
		this.target = target;
		this.id = id;
		this.drawable = drawable;
		this.source = source;
		return this;
	}

	@Override
	public final void cancel() {
		if (target != null) {
			target.updateImage(id, drawable, source);
		}
	}
}
