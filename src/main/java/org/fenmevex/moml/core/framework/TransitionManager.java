/*
 * Runs a transition between two views inside a FrameLayout. Depending on the type string, it
 * either animates bitmap snapshots or uses a GL surface renderer. transition marks both views in
 * one static list and adds an overlay to the given container, and TransitionCleanup later unmarks
 * them through cancelForView. A second static list pairs views with TransitionTag objects, so
 * pending work can be cancelled by view or dropped by tag.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class TransitionManager {
	static String TAG = "MOMLTransitionManager";
	
	/**
	 * Raw lists: one holds views currently transitioning, the other holds TransitionEntry records.
	 */
	private static ArrayList transitioningViews = new ArrayList();
	private static ArrayList pendingTransitions = new ArrayList();
	
	private static void addTransitioningView(View view) { transitioningViews.add(view); }
	
	/**
	 * Unmarks one occurrence of v, then removes each pending entry whose view is v by identity and
	 * calls cancel on its tag. Decrementing i after a removal re-checks the element that shifted
	 * into slot i.
	 */
	public static void cancelForView(View v) {
		transitioningViews.remove(v);
		
		for (int i = 0; i < pendingTransitions.size(); i++) {
			TransitionEntry entry = (TransitionEntry) pendingTransitions.get(i);
			if (entry.view == v) {
				pendingTransitions.remove(entry);
				entry.target.cancel();
				--i;
			}
		}
	}
	
	/**
	 * Removes matching entries without calling cancel, unlike cancelForView.
	 */
	public static void cancelForTag(Object obj) {
		for (int i = 0; i < pendingTransitions.size(); i++) {
			TransitionEntry entry = (TransitionEntry) pendingTransitions.get(i);
			if (entry.target.getTag().equals(obj)) {
				pendingTransitions.remove(entry);
				--i;
			}
		}
	}
	
	public static void register(View view, TransitionTag target) {
		pendingTransitions.add(new TransitionEntry(target, view));
	}
	
	private static boolean isTransitioning(View v) { return (transitioningViews.indexOf(v) >= 0); }
	/**
	 * Returns the nearest of current and its ancestors that is marked as transitioning. It climbs
	 * only while each parent is a View, and returns null once the chain ends without a match.
	 */
	public static View findTransitioningAncestor(View current) {
		for (View v = current; v != null; v = (View)v.getParent()) {
			if (isTransitioning(v)) return v;
			ViewParent parent = v.getParent();
			if (parent != null && parent instanceof View) continue;
			return null;
		}
		return null;
	}
	
	/**
	 * If either size is 0, the view is measured unconstrained and its measured size is used
	 * instead. Any exception, including createBitmap rejecting a zero size, is printed and yields
	 * null.
	 */
	public static Bitmap captureView(View v, int width, int height) {
		try {
			if (width == 0 || height == 0) {
				v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				width = v.getMeasuredWidth();
				height = v.getMeasuredHeight();
			}
			
			//  Create the bitmap to draw the view into
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			// Translating by the negative scroll puts the scrolled-to region at the bitmap origin:
			// with scrollY 200, content row 200 lands on row 0.
			if (scrollX != 0 || scrollY != 0) canvas.translate(-scrollX, -scrollY);
			//  Do the draw call
			v.draw(canvas);
			if (scrollX != 0 || scrollY != 0) canvas.translate(scrollX, scrollY);
			
			return bitmap;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}
	
	/**
	 * Exact, case-sensitive names sent to runGlTransition. Every other type, such as fade, slide
	 * or move, goes to runAnimationTransition.
	 */
	private static boolean isGlTransition(String type) {
		if (type.equals("flip")) return true;
		else if (type.equals("rotateScreen")) return true;
		else if (type.equals("innerCube")) return true;
		else if (type.equals("mosaic")) return true;
		else if (type.equals("door")) return true;
		else if (type.equals("zoom")) return true;
		else if (type.equals("blind")) return true;
		else if (type.equals("tornado")) return true;
		else if (type.equals("twirl")) return true;
		return false;
	}
	
	// Tokens in the target string are delimited by '|'
	private static boolean containsToken(String target, String needle) { return target.contains("|" + needle + "|"); }
	
	/**
	 * inAnimation is applied to the source image and outAnimation to the target image. A duration
	 * of 0 becomes 500 ms, and both animations share a 1.5 decelerate interpolator.
	 */
	private static TransitionAnimations createAnimations(String type, String direction, int duration, int viewWidth, int viewHeight) {
		TransitionAnimations anims = new TransitionAnimations();
		
		boolean reverse = direction.contains("back");
		boolean backwards = (type.equals("innerCube") && direction.equals("right"));
		boolean rtl = (type.equals("move") && direction.equals("right"));
		if (duration == 0) duration = 500;
		
		// Surrounding the string with '|' lets containsToken match the first and last tokens too:
		// "upIn|leftOut" becomes "|upIn|leftOut|".
		String scanit = "|" + direction + "|";
		
		// The source fades from alpha 1 to 0 while the target fades from 0 to 1.
		if (type.equals("fade")) {
			anims.inAnimation = new AlphaAnimation(1.0f, 0.0f);
			anims.outAnimation = new AlphaAnimation(0.0f, 1.0f);
		}
		else if (type.equals("slide")) {
			float startX = 0.0f;
			float endX = 0.0f;
			float startY = 0.0f;
			float endY = 0.0f;
			// The entry token sets where the target starts: upIn one height below, downIn above,
			// rightIn to the left, and otherwise to the right. stayIn or back keeps the target
			// still and stacks it beneath the source. For "upIn|leftOut", the target starts at
			// y=viewHeight and the source ends at x=-viewWidth.
			if (containsToken(scanit, "upIn")) startY = viewHeight;
			else if (containsToken(scanit, "downIn")) startY = -viewHeight;
			else if (containsToken(scanit, "rightIn")) startX = -viewWidth;
			else if (containsToken(scanit, "stayIn")) {
				anims.firstBelow = false;
			}
			else if (containsToken(scanit, "back")) {
				anims.firstBelow = false;
			}
			else startX = viewWidth;
			
			// Without a matching exit token, the source stays in place.
			if (containsToken(scanit, "upOut")) endY = -viewHeight;
			else if (containsToken(scanit, "downOut")) endY = viewHeight;
			else if (containsToken(scanit, "rightOut") || containsToken(scanit, "back")) endX = viewWidth;
			else if (containsToken(scanit, "leftOut")) endX = -viewWidth;
			
			anims.inAnimation = new TranslateAnimation(0.0f, endX, 0.0f, endY);
			anims.outAnimation = new TranslateAnimation(startX, 0.0f, startY, 0.0f);
		}
		else {
			float endX = 0.0f;
			float endY = 0.0f;
			float startX = 0.0f;
			float startY = 0.0f;
			// The source leaves toward the named edge while the target enters from the opposite
			// one. For example, "right" sends the source to +viewWidth and starts the target at
			// -viewWidth, and no match moves both leftward.
			if (containsToken(scanit, "up") || containsToken(scanit, "popup")) {
				endY = -viewHeight;
				startY = viewHeight;
			}
			else if (containsToken(scanit, "down") || containsToken(scanit, "close")) {
				endY = viewHeight;
				startY = -viewHeight;
			}
			else if (containsToken(scanit, "right") || containsToken(scanit, "back")) {
				endX = viewWidth;
				startX = -viewWidth;
			}
			else {
				endX = -viewWidth;
				startX = viewWidth;
			}
			anims.inAnimation = new TranslateAnimation(0.0f, endX, 0.0f, endY);
			anims.outAnimation = new TranslateAnimation(startX, 0.0f, startY, 0.0f);
		}
		anims.inAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
		anims.outAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
		
		anims.inAnimation.setDuration(duration);
		anims.outAnimation.setDuration(duration);
		
		return anims;
	}
	
	/**
	 * The default "0" means createAnimations falls back to 500 ms.
	 */
	private static int getDuration(String direction) {
		String val = MOMLMisc.getOptionValue(direction, "duration", "0");
		return MOMLMisc.parseLenientInt(val);
	}
	
	/**
	 * Snapshots both views, stacks the images in a new FrameLayout added to container, and
	 * animates them. Only the source image's animation carries the listener, so its end starts
	 * cleanup; both animations share one duration.
	 */
	private static void runAnimationTransition(String type, String direction, View from, View to, FrameLayout container, TransitionListener callback, int width, int height) {
		Bitmap capturedBmp = captureView(from, width, height);
		
		Bitmap endBmp = captureView(to, width, height);
		
		Context context = from.getContext();
		
		final FrameLayout transitionLayout = new FrameLayout(context);
		LayoutParams lp2 = new LayoutParams(width, height);
		lp2.gravity = Gravity.TOP | Gravity.LEFT;
		
		LayoutParams vlp = new LayoutParams(width, height);
		vlp.gravity = Gravity.TOP | Gravity.LEFT;
		vlp.height = FrameLayout.LayoutParams.FILL_PARENT;
		vlp.width = FrameLayout.LayoutParams.FILL_PARENT;
		
		final ImageView fromView = new ImageView(context);
		fromView.setImageBitmap(capturedBmp);
		
		final ImageView toView = new ImageView(context);
		toView.setImageBitmap(endBmp);
		
		TransitionAnimations anims = createAnimations(type, direction, getDuration(direction), width, height);
		Animation a = anims.inAnimation;
		Animation b = anims.outAnimation;
		
		// Adding the source first draws the target above it. The slide tokens stayIn and back
		// reverse this order.
		if (anims.firstBelow) {
			transitionLayout.addView(fromView, vlp);
			transitionLayout.addView(toView, vlp);
		}
		else {
			transitionLayout.addView(toView, vlp);
			transitionLayout.addView(fromView, vlp);
		}
		
		fromView.setVisibility(View.INVISIBLE);
		toView.setVisibility(View.INVISIBLE);
		
		a.setAnimationListener(new TransitionAnimationListener().setup(from, to, transitionLayout, fromView, toView, callback));
		
		container.addView(transitionLayout, width, height);
		
		fromView.startAnimation(a);
		toView.startAnimation(b);
	}
	
	/**
	 * Adds a GLSurfaceView to container with 8-bit RGBA, a 16-bit depth buffer and no stencil, and
	 * hands both views to TransitionRenderer. The translucent format and zero background color
	 * keep the surface see-through, and parent supplies only the Context.
	 */
	private static void runGlTransition(String type, String direction, View from, View to, FrameLayout container, TransitionListener callback, FrameLayout parent, int width, int height) {
		GLSurfaceView glSurfaceView = new GLSurfaceView(parent.getContext());
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		Handler handler = new Handler();
		Context context = parent.getContext();
		TransitionRenderer renderer = new TransitionRenderer(type, direction, handler, callback, glSurfaceView, from, to);
		
		glSurfaceView.setBackgroundColor(0);
		glSurfaceView.setRenderer(renderer);
		glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		container.addView(glSurfaceView, width, height);
		renderer.startAnimation(getDuration(direction));
	}
	
	/**
	 * Returns silently when from has no parent. Both views are marked before the parent check, and
	 * a parent that isn't a FrameLayout throws IllegalArgumentException. Sizes come from from's
	 * current layout, so before layout they are 0 and captureView measures instead.
	 */
	public static void transition(String type, String direction, FrameLayout container, View from, View to, TransitionListener callback) {
		ViewParent parent = from.getParent();
		if (parent == null) return;
		
		addTransitioningView(from);
		addTransitioningView(to);
		
		int width = from.getWidth();
		int height = from.getHeight();
		
		if (parent instanceof FrameLayout) {
			FrameLayout fl = (FrameLayout)parent;
			if (isGlTransition(type)) runGlTransition(type, direction, from, to, container, callback, fl, width, height);
			else runAnimationTransition(type, direction, from, to, container, callback, width, height);
		}
		else throw new IllegalArgumentException();
	}
}
