/*
 * Plays a named effect on a view by animating a snapshot of it. startEffect inserts a transparent
 * full-size layer into the parent and puts an ImageView copy of the view into it at the view's
 * margins. It then builds the controller, signals its start and hands the snapshot to the
 * EffectPlayer that EffectParser returns for the name. removeLayer takes the layer out again; a
 * static list records registered views.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLView;

public final class ViewEffectEngine {

	private static String logTag = "ViewEffectEngine";

	private static ArrayList activeViews = new ArrayList();

	public static void registerView(View v) {
		// Adding a view twice keeps two entries; unregisterView removes one occurrence per call.
		activeViews.add(v);
	}

	public static void unregisterView(View v) {
		activeViews.remove(v);
	}

	public static boolean isRegistered(View v) {
		if (activeViews.indexOf(v) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	private static FrameLayout wrapWithLayer(FrameLayout superParent, View v) {

		int i;

		if (superParent == null) {
			return null;
		}

		FrameLayout layer = new FrameLayout(superParent.getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layer.setLayoutParams(params);
		// Inserting at the view's own index places the layer just below it in drawing order; when
		// the view isn't a direct child, the layer is appended on top.
		if ((i = superParent.indexOfChild(v)) != -1) {
			superParent.addView(layer, i);
		} else {
			superParent.addView(layer);
		}

		layer.setBackgroundColor(0);

		return layer;
	}

	static void removeLayer(FrameLayout superParent, FrameLayout container) {
		if (superParent == null) {
			return;
		}
		container.removeAllViews();
		superParent.removeView(container);
	}

	private static View createSnapshotView(Context context, FrameLayout container, View v) {

		Bitmap snapshotBitmap = TransitionManager.captureView(v, v.getLayoutParams().width, v.getLayoutParams().height);

		ImageView snapshotView = new ImageView(context);
		snapshotView.setImageBitmap(snapshotBitmap);

		// The view's layout params must be FrameLayout.LayoutParams, or this cast throws. The
		// snapshot keeps the view's size and its left and top margins, anchored top-left.
		FrameLayout.LayoutParams oldParams = (FrameLayout.LayoutParams) v.getLayoutParams();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(v.getLayoutParams().width, v.getLayoutParams().height, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = oldParams.leftMargin;
		params.topMargin = oldParams.topMargin;

		container.addView(snapshotView, params);
		return snapshotView;

	}

	public static void startEffect(Context context, MOMLView view, FrameLayout superParent, View v, boolean reverse, String name, int duration, int fps, EffectController effectController) {

		if (view == null || superParent == null || v == null) {
			return;
		}

		FrameLayout frameLayer = wrapWithLayer(superParent, v);
		effectController = new EffectBuilder().build(superParent, frameLayer, effectController);
		View snapshotView = createSnapshotView(context, frameLayer, v);
		EffectPlayer player = EffectParser.createEffect(name);

		effectController.onAnimationStart();
		player.play(snapshotView, reverse, duration, fps, effectController);
	}
}
