package org.fenmevex.moml.framework.pub.ui;

/**
 * Shows the loading progress (0 to 100) of a web view.
 */
public interface MOMLWebViewLoadingProgress {
	public void setProgress(int newProgress);
}
