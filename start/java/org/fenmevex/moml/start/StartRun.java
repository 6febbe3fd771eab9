/*
 * Runs one Robolectric test that launches the MOML host activity, then replays each step that
 * Start put in the system properties. After each step, act lets the main looper settle, and print
 * lists the visible view tree, any showing dialog and the latest toast. Steps find their views by
 * the "id" attribute of a MOMLUIFrameLayout's uiElement, searching the tree depth first. After the
 * last step, the decor view is drawn into a PNG. The static helpers gps, tap, find and firstOf
 * take their activity or view as arguments and need no instance.
 */
package org.fenmevex.moml.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.fenmevex.moml.framework.pub.core.MOMLAppActivity;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The run that Start hands to Robolectric: launch, act, print the screen after each step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	private Activity activity;

	@Test
	public void run() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Any Activity subclass may be named here; an unknown name makes forName throw, and a
		// class that is not an Activity makes asSubclass throw.
		Class<? extends Activity> host = Class.forName(System.getProperty("moml.start.activity",
				MOMLAppActivity.class.getName())).asSubclass(Activity.class);
		intent.setClassName("org.fenmevex.moml.framework", host.getName());
		String appInfo = System.getProperty("moml.start.appInfo", "");
		// An empty appInfo sends no extra, which Start describes as the bundled example.
		if (appInfo.length() > 0) {
			intent.putExtra("appInfo", appInfo);
		}
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out before the first print.
		activity = Robolectric.buildActivity(host, intent).setup().get();
		// One second for start-up work that other threads post back to the main looper.
		settle(1000);
		print("start");
		// An empty property splits to one empty string, and doubled newlines give empty entries;
		// both are skipped.
		for (String step : System.getProperty("moml.start.steps", "").split("\n")) {
			if (step.length() == 0) {
				continue;
			}
			act(step);
			print(step);
		}
		screenshot(new File(System.getProperty("moml.start.png", "target/start/screen.png")));
	}

	private void act(String step) {
		// The split is at the first colon only, so "type:name=a:b" keeps "name=a:b" as its
		// argument, and "back" gets an empty one.
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		if (verb.equals("tap")) {
			View view = find(arg);
			if (view == null) {
				System.out.println("no view with id " + arg);
				return;
			}
			tap(activity, view);
		} else if (verb.equals("type")) {
			int eq = arg.indexOf('=');
			View view = find(arg.substring(0, eq));
			// The id belongs to the MOML frame, so the first EditText inside it, depth first,
			// receives the text.
			EditText edit = view == null ? null : firstOf(view, EditText.class);
			if (edit == null) {
				System.out.println("no EDIT with id " + arg.substring(0, eq));
				return;
			}
			edit.requestFocus();
			// Typing goes through an input connection as a keyboard would, and newCursorPosition 1
			// leaves the cursor after the text.
			edit.onCreateInputConnection(new EditorInfo()).commitText(arg.substring(eq + 1), 1);
		} else if (verb.equals("back")) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (verb.equals("dialog")) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Any argument other than "no" presses the positive button.
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				((AlertDialog) dialog).getButton(arg.equals("no")
						? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
			} else {
				System.out.println("no dialog is showing");
			}
		} else if (verb.equals("gps")) {
			// "gps:52.5,13.4" gives latitude 52.5 and longitude 13.4; a missing comma makes
			// latLon[1] throw.
			String[] latLon = arg.split(",");
			gps(activity, Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
		} else if (verb.equals("wait")) {
			// A wait settles only for its own time and returns before the 500 ms that every other
			// step gets.
			settle(Long.parseLong(arg));
			return;
		} else {
			System.out.println("unknown step " + step);
			return;
		}
		settle(500);
	}

	/** Gives the device a GPS fix at lat, lon now. */
	public static void gps(Context context, double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Runs the main looper, letting background threads post to it, for about ms of real time. */
	private void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Each round moves the looper's clock 20 ms and runs what falls due, then sleeps 20 ms
			// of real time so that threads such as the GL thread can post. A settle of 500 ms
			// makes about 25 rounds, and even 0 ms makes one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		// Runs whatever is still queued at the final clock time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View find(String id) {
		return find(activity.getWindow().getDecorView(), id);
	}

	/** Touches the middle of the view, down then up, through the Activity. */
	public static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A view at window position (100,200) that is 80x40 is touched at (140,220).
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time now, so they form one gesture; the up comes 50 ms later.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The element with that MOML id in the view tree, or null. */
	public static View find(View view, String id) {
		// Views with no MOML id give null, which never equals the id. If ids repeat, the first
		// match in pre-order wins.
		if (id.equals(idOf(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idOf(View view) {
		// A frame without a uiElement counts as having no id.
		if (view instanceof MOMLUIFrameLayout && ((MOMLUIFrameLayout) view).uiElement != null) {
			return ((MOMLUIFrameLayout) view).uiElement.getAttrValue("id");
		}
		return null;
	}

	public static <T> T firstOf(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = firstOf(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void print(String step) {
		System.out.println("== after " + step + (activity.isFinishing() ? " (activity finishing)" : ""));
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("toast: " + toast);
		}
	}

	private static void print(View view, String indent) {
		// A GONE view is left out together with its whole subtree; an INVISIBLE view is still
		// printed, with a marker.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		String id = idOf(view);
		if (id != null && id.length() > 0) {
			line.append(" id=").append(id);
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" text=\"").append(((TextView) view).getText()).append('"');
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Gives lines such as "  TextView id=title text="Hi" [0,63 1080x120]", with position in
		// window coordinates.
		line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
				.append(view.getWidth()).append('x').append(view.getHeight()).append(']');
		if (view.getVisibility() == View.INVISIBLE) {
			line.append(" invisible");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private void screenshot(File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Width and height are at least 1, because createBitmap rejects 0, which is what a root
		// that was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
