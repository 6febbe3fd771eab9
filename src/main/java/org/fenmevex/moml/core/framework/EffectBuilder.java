package org.fenmevex.moml.core.framework;

import android.widget.FrameLayout;

/**
 * Wraps an effect's controller so that the layer holding the snapshot is removed from its parent
 * once the effect has ended.
 */
public final class EffectBuilder implements EffectController {

	private FrameLayout superParent;
	private FrameLayout layer;
	private EffectController controller;

	public final EffectController build(FrameLayout superParent, FrameLayout layer, EffectController controller) {
		this.superParent = superParent;
		this.layer = layer;
		this.controller = controller;
		return this;
	}

	@Override
	public final void onAnimationStart() {
		if (controller != null) {
			controller.onAnimationStart();
		}
	}

	@Override
	public final void onAnimationEnd() {
		if (controller != null) {
			controller.onAnimationEnd();
		}
		// Removed on the next pass: a view may not leave its parent inside its animation callback.
		superParent.post(new Runnable() {
			public void run() {
				ViewEffectEngine.removeLayer(superParent, layer);
			}
		});
	}
}
