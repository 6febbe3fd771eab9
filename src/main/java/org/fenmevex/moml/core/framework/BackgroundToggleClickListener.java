/*
 * Click handler that flips a toggle flag stored on the web view, swaps the toggle button's
 * background bitmap to match, and passes the new flag to callSetButtonsVisible.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class BackgroundToggleClickListener implements View.OnClickListener {
	public BackgroundToggleClickListener(MOMLUIWebView webView) {
		lc_webView = webView;
	}
	
	@Override public final void onClick(View v) {
		// When the flag goes from false to true the "off" bitmap is applied, and the "on" bitmap
		// when it goes back to false.
		if (MOMLUIWebView.getToggleState(lc_webView) == false) {
			MOMLUIWebView.setToggleState(lc_webView, true);
			MOMLUIWebView.getToggleButton(lc_webView).setBackgroundDrawable(new BitmapDrawable(MOMLUIWebView.getBtn1OffBitmap(lc_webView)));
		} else {
			MOMLUIWebView.setToggleState(lc_webView, false);
			MOMLUIWebView.getToggleButton(lc_webView).setBackgroundDrawable(new BitmapDrawable(MOMLUIWebView.getBtn1OnBitmap(lc_webView)));
		}
		
		// The flag is read again after the flip, so the value passed is the new state: a click
		// that turns false into true passes true.
		MOMLUIWebView.callSetButtonsVisible(lc_webView, MOMLUIWebView.getToggleState(lc_webView));
	}
	
	
	private MOMLUIWebView lc_webView;
}
