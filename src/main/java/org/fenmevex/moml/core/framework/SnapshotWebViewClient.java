/*
 * Covers page transitions in a web view with a still image of the previous page. On page start it
 * captures the inner web view, lays the image over it and hides the real view. On page finish it
 * waits for the transition delay, then CoverStartTask raises the web view's alpha slightly.
 * CoverRestoreTask runs 300 ms later, removes the image and restores the view. snapshotView and
 * transitionDuration are shared with those tasks, and the restore resets both.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Method;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class SnapshotWebViewClient extends WebViewClientDecorator
{
    MOMLUIAgateWebView webView;
    /**
     * Non-null while a cover is shown; this stops a second cover from being built.
     */
    ImageView snapshotView;
    /**
     * Largest delay seen since the last restore, in milliseconds.
     */
    long transitionDuration;

    public SnapshotWebViewClient(MOMLUIAgateWebView webView, WebViewClient target)
    {
        super(target);
        this.webView = webView;
    }

    /**
     * Calls View.setAlpha through reflection; returns false when the method cannot be found or
     * invoked, so callers use layout changes instead.
     */
    static boolean setViewAlpha(View view, float alpha)
    {
        try
        {
            Method setAlpha = View.class.getMethod("setAlpha", float.class);
            if (setAlpha == null) return false;
            setAlpha.invoke(view, alpha);
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    // 1. 화면 전환시 스냅샷 커버 표시
    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap favicon)
    {
        // Taking the maximum means a later page start with a smaller delay cannot shorten a
        // pending cover; a delay of zero for every URL means no cover is built.
        transitionDuration = Math.max(transitionDuration, MOMLUIAgateWebView.getDelayForUrl(webView, url));

        if (snapshotView == null && transitionDuration > 0)
        {
            snapshotView = new ImageView(webView.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);

            View innerWebView = webView.getWebView();
            Bitmap snapshot = TransitionManager.captureView(innerWebView, innerWebView.getWidth(), innerWebView.getHeight());
            snapshotView.setImageBitmap(snapshot);
            int index = webView.indexOfChild(innerWebView);
            // index + 1 places the image just above the inner web view.
            webView.addView(snapshotView, index + 1, params);

            // hide original
            int baseWidth = innerWebView.getWidth();
            int baseHeight = innerWebView.getHeight();
            // Alpha 0.001 makes the view nearly invisible; without setAlpha, margins of size minus
            // one push the view so that only its last pixel overlaps the container's top-left
            // area.
            if (!setViewAlpha(innerWebView, 0.001f))
            {
                FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(baseWidth, baseHeight, Gravity.TOP | Gravity.LEFT);
                innerParams.topMargin=baseHeight-1;
                innerParams.leftMargin=baseWidth-1;
                innerWebView.setLayoutParams(innerParams);
            }
        }
        super.onPageStarted(webview, url, favicon);
    }

    // 2. 로딩시간만큼 일단 대기한다
    @Override
    public final void onPageFinished(WebView webview, String url)
    {
        super.onPageFinished(webview, url);

        if (snapshotView != null)
        {
            webView.getMomlContext().mainUIHandler.postDelayed(new CoverStartTask(this), transitionDuration); /// 전환효과 후 투명도 증가 해서 대기한다
        }
    }

    // 3. 투명도 증가
    public final void showSnapshotCover()
    {
        if (snapshotView != null) {
            View innerWebView = webView.getWebView();
            setViewAlpha(innerWebView, 0.03f);

            // 4. 투명도 원복
            webView.getMomlContext().mainUIHandler.postDelayed(new CoverRestoreTask(this), 300);
        }
    }
}
