/*
 * Wraps a progress bar for a parent element and creates it only when first needed. Every getter
 * and setter goes through the lazy creator, so the bar is added to the parent and made unfocusable
 * on its first use. Calls then pass straight through to the bar.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseProgressBar;

public final class ProgressBarHolder {
	private MOMLUIElement parent;
	private String label;
	private MOMLUIBaseProgressBar progressBar;

	public ProgressBarHolder(final MOMLUIElement parent, final String label) {
		this.parent = parent;
		this.label = label;
	}

	/**
	 * The label given to the constructor is used only at this point, when the bar is built.
	 */
	private MOMLUIBaseProgressBar getOrCreateBar() {
		if(this.progressBar == null) {
			this.progressBar = new MOMLUIBaseProgressBar(this.parent, this.label);
			this.parent.addView(this.progressBar);
			this.progressBar.setFocusable(false);
		}

		return this.progressBar;
	}

	public int getMax() {
		return getOrCreateBar().getMax();
	}

	public boolean setMax(final int max) {
		return getOrCreateBar().setMax(max);
	}

	public int getProgress() {
		return getOrCreateBar().getProgress();
	}

	public boolean setProgress(final int progress) {
		return getOrCreateBar().setProgress(progress);
	}

	public void setProgressColor(final int color) {
		getOrCreateBar().setProgressColorFilter(color);
	}
}
