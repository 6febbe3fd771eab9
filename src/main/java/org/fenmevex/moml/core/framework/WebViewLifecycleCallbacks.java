/*
 * Activity lifecycle listener that forwards resume and pause to the held web view's resume and
 * pause methods. The creation, start, stop, save-state and destruction callbacks are empty.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.os.Bundle;

import org.fenmevex.moml.framework.pub.core.ActivityLifecycleCallbacks;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class WebViewLifecycleCallbacks implements ActivityLifecycleCallbacks {
    private MOMLUIWebView webView;
    public WebViewLifecycleCallbacks(MOMLUIWebView w) {
        webView = w;
    }
    
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {}
    
    /**
     * Runs for any resumed activity reported to this listener, because the activity argument is
     * never checked.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        webView.onResumeWebView();
    }
    
    /**
     * Pauses the web view for any reported activity pause, whichever activity it is.
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        webView.onPauseWebView();
    }
    
    @Override
    public final void onActivityDestroyed(Activity activity) {}
    
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    
    @Override
    public final void onActivityStopped(Activity activity) {}
    
    @Override
    public final void onActivityStarted(Activity activity) {}

}
