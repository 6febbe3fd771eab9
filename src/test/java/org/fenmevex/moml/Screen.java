package org.fenmevex.moml;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.fenmevex.moml.framework.pub.core.MOMLAppActivity;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.start.StartRun;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the launcher on an app and acts on its screen as a user would. */
public final class Screen {
	public final MOMLAppActivity activity;
	private final ActivityController<MOMLAppActivity> controller;

	private Screen(ActivityController<MOMLAppActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the launcher on an app-info file under assets, or on the example for null. */
	public static Screen start(String appInfo) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (appInfo != null) {
			intent.putExtra("appInfo", appInfo);
		}
		Screen screen = new Screen(Robolectric.buildActivity(MOMLAppActivity.class, intent).setup());
		screen.settle();
		return screen;
	}

	/** The user leaves the app (the Activity pauses). */
	public void pause() {
		controller.pause();
		settle();
	}

	public void resume() {
		controller.resume();
		settle();
	}

	/** Android destroys the Activity and creates it again, as on a configuration change. */
	public Screen recreate() {
		Screen screen = new Screen(controller.recreate());
		screen.settle();
		return screen;
	}

	/** Runs the main looper until background loads have posted nothing to it for a while. */
	public static void settle() {
		long now = System.currentTimeMillis();
		long quietSince = now;
		long deadline = now + 5000;
		while (now < deadline && now - quietSince < 1000) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				quietSince = now;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			now = System.currentTimeMillis();
		}
	}

	public MOMLUIFrameLayout find(String id) {
		return (MOMLUIFrameLayout) StartRun.find(activity.getWindow().getDecorView(), id);
	}

	/** The text of the first TextView inside the element with that id. */
	public String text(String id) {
		TextView view = first(find(id), TextView.class);
		return view == null ? null : view.getText().toString();
	}

	public static <T> T first(View view, Class<T> type) {
		return StartRun.firstOf(view, type);
	}

	/** Touches the middle of the element, down then up, through the Activity. */
	public void tap(String id) {
		StartRun.tap(activity, find(id));
		settle();
	}

	/** The dialog on screen, or null. */
	public static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	public static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
