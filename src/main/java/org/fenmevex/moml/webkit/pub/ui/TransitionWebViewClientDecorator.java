/*
 * Covers a web view with a screenshot while it moves to another page and leaves the reveal to
 * posted tasks. A page start that moves back or forward in history to a different URL, or a
 * visited-history update with no transition pending, captures the view into an ImageView placed
 * above the web view, together with an empty overlay layer above that. When the page finishes,
 * checkTransitionEffect posts a start task if progress is 100, or an effect task otherwise, each
 * after 500 ms. The first load is ignored; its finish records the history index and schedules a
 * TransitionDecoratorTask. Static accessors expose the private state to these tasks.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.TransitionDecoratorTask;
import org.fenmevex.moml.core.framework.TransitionEffectTask;
import org.fenmevex.moml.core.framework.TransitionManager;
import org.fenmevex.moml.core.framework.TransitionStartTask;
import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;

public class TransitionWebViewClientDecorator extends WebViewClientDecorator{
	public static String TAG = "transition";
	
	private WebView webView;
	
	public TransitionWebViewClientDecorator(WebViewClient before, ViewGroup container, WebView webView) {
		super(before);
		this.container = container;
		this.webView = webView;
	}

	/**
	 * Set through markTransitionStarted; while it is true, showSnapshot and checkTransitionEffect
	 * do nothing.
	 */
	private boolean transitionStarted = false;
	private boolean reloading = false;
	
	private FrameLayout snapshotContainer;
	private FrameLayout overlayLayer;
	private ImageView snapshotView;
	
	/**
	 * History index and URL of the last shown page. The index stays -1 until it is set, which
	 * turns off back/forward detection in onPageStarted.
	 */
	private int lastIndex = -1;
	private String lastUrl = null;
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		if(firstLoad){
			return; //첫 loading에서는 무시
		}
		// Example: with lastIndex 3 and a different URL, index 2 is a back move and index 4 a
		// forward move. The same index or the same URL takes no snapshot here.
		final WebBackForwardList history = webView.copyBackForwardList();
		int idx = history.getCurrentIndex();
		final String cur = url;
		if(lastIndex != -1 && idx < lastIndex && cur.equals(lastUrl) == false) {
			//back
			transitionPending = true;
			showSnapshot();
		}else if(lastIndex != -1 && idx > lastIndex && cur.equals(lastUrl) == false){
			//새로운 곳에 간 경우 back에 대한 연산을 빌려서 처리한다.
			transitionPending = true; 
			showSnapshot();
		}
		
		if(transitionPending && transitionStarted){
			//loading이 시작되었으나, onPageFinished()가 호출 안된 상태에서 다른 loading이 발생할 경우 
			pendingCheck = true;
		}
	}

	private boolean transitionPending = false;
	/**
	 * Stays true until the first history update or finishFirstLoad. While it is true, page starts
	 * are ignored and a finish schedules the decorator task.
	 */
	private boolean firstLoad = true;
	private boolean pendingCheck = false;
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		
		if(firstLoad){
			firstLoad = false;
			return;
		}
		
		// Catches navigations that onPageStarted did not classify, but only when no transition is
		// pending yet.
		if(transitionPending == false){
			transitionPending = true;
			showSnapshot();
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if(firstLoad) {
			lastIndex = webView.copyBackForwardList().getCurrentIndex();

			// new Handler() binds to the calling thread's looper, so the task runs on that thread
			// 500 ms after the first page finishes.
			new Handler().postDelayed(new TransitionDecoratorTask(this), 500);
			return;
		}
		
		// Runs the check at most once per pending transition; finishes that arrive after the
		// transition has started are left to the tasks.
		if(transitionPending && transitionStarted == false){
			checkTransitionEffect();
		}
	}
	
	/**
	 * Returns -1 when v has no ViewGroup parent, so the callers' idx+1 becomes 0. The index is
	 * taken in v's own parent, not necessarily in container.
	 */
	private static int indexInParent(View v){
		ViewParent parent = v.getParent();
		if(parent instanceof ViewGroup){
			ViewGroup vg = (ViewGroup)parent;
			int childCount = vg.getChildCount();
			for(int i = 0; i < childCount; i++){
				if(vg.getChildAt(i) == v){
					return i;
				}
			}
		}
		return -1;
	}
	
	private ViewGroup container;
	
	private void showSnapshot() {
		if(transitionStarted){
			return;
		}
		//position & size 가져와야 함.
		Bitmap raw = TransitionManager.captureView(webView, webView.getWidth(), webView.getHeight());
		// In the else branch this copy is left unchanged, so the image view takes the web view's
		// own size params.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(webView.getLayoutParams());
		
		if(overlayLayer == null){
			overlayLayer = new FrameLayout(container.getContext());
			flp.gravity = Gravity.LEFT | Gravity.TOP;
			flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			int idx = indexInParent(webView);
			// idx+1 places the layer directly above the web view.
			container.addView(overlayLayer, idx+1, flp);
		}
		
		if(snapshotContainer == null){
			snapshotContainer = new FrameLayout(container.getContext());
			flp.gravity = Gravity.LEFT | Gravity.TOP;
			flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			// An opaque black background shows wherever the bitmap does not cover.
			snapshotContainer.setBackgroundColor(0xff000000);
			
			snapshotView = new ImageView(container.getContext());
			int idx = indexInParent(webView);
			snapshotContainer.addView(snapshotView, flp);
			
			// On the first call the overlay layer is already at idx+1, so inserting here places
			// the snapshot between the web view and the overlay layer.
			container.addView(snapshotContainer, idx+1, flp);
		}else{
			snapshotView.setLayoutParams(flp);
			snapshotContainer.setVisibility(View.VISIBLE);
		}
		BitmapDrawable bd = new BitmapDrawable(raw);
		snapshotView.setImageDrawable(bd);
	}
	
	/*
	 * snapshotContainer가 생성된 상태임. 
	 */
	public void checkTransitionEffect(){
		if(snapshotContainer == null){
			return;
		}
		
		if(webView != null && transitionStarted == false) {
			if(webView.getProgress() == 100){
				//현재 loading이 100%이면 transition을 시작
				container.getHandler().postDelayed(new TransitionStartTask(this), 500);
			}else{
				container.getHandler().postDelayed(new TransitionEffectTask(this), 500);
			}
		}
	}
	
	/**
	 * Clears both transition flags and reloading and frees the snapshot bitmap. The snapshot
	 * container itself stays in the layout.
	 */
	private void reset(){
		transitionPending = false;
		transitionStarted = false;
		clearSnapshot(false);
		reloading = false;
	}
	
	/**
	 * Detaches the drawable before recycling its bitmap, so the ImageView never draws a recycled
	 * bitmap.
	 */
	private void clearSnapshot(boolean existSnapshot) {
		Drawable drawable = snapshotView.getDrawable();
		if(drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bd = (BitmapDrawable)drawable;
			snapshotView.setImageDrawable(null);
			Bitmap bmp = bd.getBitmap();
			bmp.recycle();
		}
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
	}
	
	/**
	 * These static accessors let the posted transition tasks read and change this decorator's
	 * private state.
	 */
	public static void finishFirstLoad(TransitionWebViewClientDecorator decorator) {
		decorator.firstLoad = false;
	}
	
	public static boolean isPendingCheck(TransitionWebViewClientDecorator decorator) {
		return decorator.pendingCheck;
	}
	
	public static void clearPendingCheck(TransitionWebViewClientDecorator decorator) {
		decorator.pendingCheck = false;
	}
	
	public static WebView getWebView(TransitionWebViewClientDecorator decorator) {
		return decorator.webView;
	}
	
	public static int getLastIndex(TransitionWebViewClientDecorator decorator) {
		return decorator.lastIndex;
	}
	
	public static void setReloading(TransitionWebViewClientDecorator decorator, boolean reloading) {
		decorator.reloading = reloading;
	}
	
	public static void setLastIndex(TransitionWebViewClientDecorator decorator, int lastIndex) {
		decorator.lastIndex = lastIndex;
	}
	
	public static void setLastUrl(TransitionWebViewClientDecorator decorator, String lastUrl) {
		decorator.lastUrl = lastUrl;
	}
	
	public static boolean isReloading(TransitionWebViewClientDecorator decorator) {
		return decorator.reloading;
	}
	
	public static void markTransitionStarted(TransitionWebViewClientDecorator decorator) {
		decorator.transitionStarted = true;
	}
	
	public static FrameLayout getOverlayLayer(TransitionWebViewClientDecorator decorator) {
		return decorator.overlayLayer;
	}
	
	public static FrameLayout getSnapshotContainer(TransitionWebViewClientDecorator decorator) {
		return decorator.snapshotContainer;
	}
	
	public static void resetTransition(TransitionWebViewClientDecorator decorator) {
		decorator.reset();
	}
}
