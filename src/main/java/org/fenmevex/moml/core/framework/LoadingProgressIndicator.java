/*
 * Shows web-view loading progress as a thin bar pinned to the top of the view. Each update stores
 * the value, which the bar's alpha drawable reads when it draws. At 100 the bar is removed. Below
 * 100 the bar is created on demand, but only when the view's loadingIndicator attribute selects
 * progressBar.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.MOMLWebViewLoadingProgress;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class LoadingProgressIndicator implements MOMLWebViewLoadingProgress {
    private ProgressBar progressBar;
    private MOMLUIWebView webView;
    /*package*/ int progress;
    public LoadingProgressIndicator(MOMLUIWebView w) {
        webView = w;
    }
    
    @Override
    public final void setProgress(int newProgress) {
        progress = newProgress;
        // Completion removes the bar even if the attribute has changed since, and a later update
        // below 100 builds a new one.
        if(newProgress == 100) {
            if(progressBar != null) {
                webView.removeView(progressBar);
                progressBar = null;
            }
        } else if(MOMLMisc.isOptionTrue(webView.getAttrValue("loadingIndicator"), "progressBar")) {
            if(progressBar == null) {
                progressBar = new ProgressBar(webView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
                // The bar is full width, 10 pixels tall and anchored at the top left.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        10,
                        Gravity.LEFT | Gravity.TOP
                        );
                webView.addView(progressBar, params);
                // The blue fill is clipped from the left in proportion to its level and layered
                // over a grey track. Its alpha rises with progress.
                ClipDrawable progress = new ClipDrawable(new AlphaColorDrawable(this,
                        Color.argb(255, 100, 200, 255)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
                Drawable background = new ColorDrawable(Color.argb(255, 110, 110, 110));
                LayerDrawable ret = new LayerDrawable(new Drawable[] { background, progress });
                progressBar.setProgressDrawable(ret);
                // A maximum of 100 matches the 0..100 scale that setProgress receives.
                progressBar.setMax(100);
            }
            progressBar.setProgress(newProgress);
        }
    }
}
