package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLView;

/**
 * 뷰 효과 엔진 
 *
 */
public final class ViewEffectEngine {

	private static String logTag = "ViewEffectEngine";
	
	private static ArrayList views = new ArrayList();   

	/**
	 * 뷰를 등록한다. 
	 * @param v
	 */
	public static void registerView(View v) {
		
		views.add(v);
	} 
		  

	/**
	 * 지정된 뷰를 제거한다. 
	 * @param view
	 */
	public static void unregisterView(View view) {
		views.remove(view);
	}	
	

	/**
	 * 기존에 등록된 뷰인지 검사한다.
	 * @param v
	 * @return
	 */
	public static boolean isRegistered(View v) {
		
		
		int vi = views.indexOf(v);
		
		if (vi >= 0)
			return true;
		
		return false;
	}		
	
	/**
	 * 오버레이 뷰를 생성한다.  
	 * 기준 뷰를 덮는다.
	 * 
	 * @param parent
	 * @param baseView
	 * @return
	 */
	private static FrameLayout createOverlay(FrameLayout parent, View baseView) {
		
		if (parent == null)
			return null;
		
		final FrameLayout overlay = new FrameLayout(parent.getContext());
		
		ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		overlay.setLayoutParams(flp);
		
		
		int index = parent.indexOfChild(baseView);
		
		
		if (index != -1)
			parent.addView(overlay, index + 1);
		else 
			parent.addView(overlay);
		

		overlay.setBackgroundColor(Color.TRANSPARENT);
		
		return overlay;
	}
			
	
	/**
	 * 오버레이 뷰를 제거한다.  
	 * @param parent
	 * @param overlay
	 */
	static void removeOverlay(FrameLayout parent, FrameLayout overlay) {
		
		if (parent == null)
			return;

		overlay.removeAllViews();
		parent.removeView(overlay);
		

	}	
	
	private static View createSnapshotView(Context context, FrameLayout overlay, View view) {
		
		Bitmap snapshot = ViewUtil.drawToBitmap(view, view.getLayoutParams().width, view.getLayoutParams().height);
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(snapshot);
		
		
		
		// 원래 뷰와 같은 위치에 배치한다.  
		FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams) view.getLayoutParams();
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height, Gravity.LEFT | Gravity.TOP);
		
		flp.leftMargin = olp.leftMargin;
		flp.topMargin = olp.topMargin;
		
		overlay.addView(iv, flp);
		
		return iv;
		
	}
		
	
	
	/**
	 * 효과를 재생한다. 
	 * @param context
	 * @param view
	 * @param parent
	 * @param snapView
	 * @param show
	 * @param effectString
	 * @param duration
	 * @param direction
	 * @param callback
	 */
	public static void playEffect(Context context, MOMLView view, FrameLayout parent, View snapView, boolean show, String effectString, int duration, int direction, EffectCallback callback) {
		

		// 부모가 없으면 종료한다.  
		if (view == null || parent == null || snapView == null) {
			return;
		}
		
		FrameLayout overlay = createOverlay(parent, snapView);
		
		EffectOverlayCallback proxy = new EffectOverlayCallback();
		callback = proxy.wrap(parent, overlay, callback);
		

		View effectView = createSnapshotView(context, overlay, snapView);

		
		ViewEffect viewEffect = EffectParser.createEffect(effectString);

		callback.onStart();
		
		viewEffect.play(effectView, show, duration, direction, callback);

	}
	
	
}
