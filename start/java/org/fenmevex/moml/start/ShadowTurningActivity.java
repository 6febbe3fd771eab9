package org.fenmevex.moml.start;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * Robolectric only stores a requested orientation. On a device a request for landscape or portrait
 * that differs from the screen's turns the screen, and the activity (which handles orientation
 * changes itself) gets the configuration change with the turned size; this plays that part.
 */
@Implements(Activity.class)
public class ShadowTurningActivity extends ShadowActivity {
	@RealObject private Activity activity;

	@Implementation
	@Override
	protected void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
		new Handler(Looper.getMainLooper()).post(this::turn);
	}

	private void turn() {
		int requested = activity.getRequestedOrientation();
		int current = activity.getResources().getConfiguration().orientation;
		String turned = null;
		if (ActivityInfo.isFixedOrientationLandscape(requested) && current != Configuration.ORIENTATION_LANDSCAPE) {
			turned = "+land";
		} else if (ActivityInfo.isFixedOrientationPortrait(requested) && current != Configuration.ORIENTATION_PORTRAIT) {
			turned = "+port";
		}
		if (turned == null || activity.isDestroyed()) {
			return;
		}
		turn(activity, turned);
	}

	/** The screen turns to the qualifiers ("+land", "+port"); the activity gets the configuration change. */
	public static void turn(Activity activity, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		Configuration config = activity.getResources().getConfiguration();
		View decor = activity.getWindow().getDecorView();
		activity.onConfigurationChanged(config);
		decor.dispatchConfigurationChanged(config);
		((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callDispatchResized();
	}
}
