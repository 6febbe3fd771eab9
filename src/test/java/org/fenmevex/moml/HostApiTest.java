/*
 * Robolectric tests that drive the Java host API of the MOML view and activity, mostly through the
 * Screen helper. Gauge and Counter are registered on a MOMLView before a second app is loaded, so
 * that app's markup and script can use them; Gauge records each call in the static list seen,
 * which the test then reads. The other tests check that a result handler passed to
 * startActivityForResult receives only its own request's result. They also check that registered
 * lifecycle callbacks see pause and resume, that a locked screen keeps the activity event manager
 * disabled until a user-present broadcast, and that a MOMLView built from layout attributes loads
 * its app in the background.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.ActivityLifecycleCallbacks;
import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.core.MOMLAppActivity;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Java host API: components, activity results and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class HostApiTest {
	/**
	 * Static because the framework creates Gauge itself from its class name, so the test never
	 * holds the instance; entries persist between tests, and the test that reads the list clears
	 * it first.
	 */
	static final List<String> seen = new ArrayList<String>();

	/** A UI component: a text view showing its level; setLevel(n) from script; clicks go out as onClick. */
	public static class Gauge implements MOMLUIComponent {
		/**
		 * The framework's own component for this tag, handed in by initBase; onEvent forwards to
		 * it so the app's script handlers run.
		 */
		private MOMLComponent base;
		private Context context;
		private TextView view;

		/**
		 * Keeps the context and base for later calls; data and obj are ignored.
		 */
		public void initBase(Context context, MOMLComponent base, Object data, MOMLObject obj) {
			this.context = context;
			this.base = base;
		}

		/**
		 * The "level 0" text is what the test expects before any script call reaches callFunction.
		 */
		public View createView(Context context) {
			view = new TextView(context);
			view.setText("level 0");
			// The component owns its view's touches and hands them on as events.
			view.setOnClickListener(v -> onEvent("onClick"));
			return view;
		}

		public void onInitialUpdate() {
			seen.add("init");
		}

		/**
		 * Records the geometry it is given; the test expects "layout 10,50,200,60" from the app's
		 * markup, in left, top, width, height order.
		 */
		public void layout(int left, int top, int width, int height) {
			seen.add("layout " + left + "," + top + "," + width + "," + height);
		}

		/**
		 * Records the name, then delegates to the base and passes its answer back. A tap on the
		 * view, for example, records "event onClick", after which the app's handler sets out to
		 * "gauge clicked".
		 */
		public String onEvent(String eventName, String... params) {
			seen.add("event " + eventName);
			return ((MOMLUIComponent) base).onEvent(eventName, params);
		}

		/**
		 * The function name is ignored and the first argument is parsed as a double, then
		 * truncated, so 7 or 7.0 both give "level 7" and return "set 7". With no argument the
		 * index fails, and a non-numeric argument makes parseDouble throw.
		 */
		public String callFunction(String name, Object... data) {
			int level = (int) Double.parseDouble(data[0].toString());
			view.setText("level " + level);
			return "set " + level;
		}

		public Context getContext() {
			return context;
		}

		/**
		 * Declares the script object "gauge" with one method, setLevel, taking a single argument;
		 * script calls to it arrive at callFunction.
		 */
		public ObjectApiInfo getObjectApiInfo() {
			ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("gauge", "1.0.0", "1.0.0", "", (Object) null);
			info.registerMethod("setLevel", null, 1, "1.0.0", "1.0.0", "");
			return info;
		}

		public MOMLComponent getBase() {
			return base;
		}
	}

	/** An object component: counter.add(a, b). */
	public static class Counter implements MOMLComponent {
		private Context context;

		public void initBase(Context context, MOMLComponent base, Object data, MOMLObject obj) {
			this.context = context;
		}

		/**
		 * Adds the first two arguments as doubles and truncates the sum, e.g. 2 and 3 give 5.0,
		 * reported as "sum 5"; 2.6 and 2.6 would also give "sum 5".
		 */
		public String callFunction(String name, Object... data) {
			return "sum " + (int) (Double.parseDouble(data[0].toString()) + Double.parseDouble(data[1].toString()));
		}

		public Context getContext() {
			return context;
		}

		/**
		 * The object name matches the one passed to registerObjectComponent; add is declared with
		 * two arguments.
		 */
		public ObjectApiInfo getObjectApiInfo() {
			ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("counter", "1.0.0", "1.0.0", "", (Object) null);
			info.registerMethod("add", null, 2, "1.0.0", "1.0.0", "");
			return info;
		}

		/**
		 * Unlike Gauge, Counter keeps no base, so it has none to return.
		 */
		public MOMLComponent getBase() {
			return null;
		}
	}

	@Test
	public void registeredUiComponentShowsAsItsTagLaysOutGetsEventsAndAnswersScriptAndObjectComponentIsCallable() {
		// Clears entries left by any earlier run before this test asserts on them.
		seen.clear();
		Screen screen = Screen.start("apps/host-view/appinfo.xml");
		MOMLView view = screen.activity.getMomlView();
		// Registration must happen before loadApplication, or the host-component app could not
		// resolve the GAUGE tag or the counter object.
		view.registerUIComponent(Gauge.class.getName(), "GAUGE", null, null);
		view.registerObjectComponent(Counter.class.getName(), "counter", null, null);
		screen.activity.loadApplication("apps/host-component/appinfo.xml");
		// Lets work posted during loading run before the screen is inspected.
		screen.settle();

		assertEquals("level 0", screen.text("g"));
		assertTrue(seen.toString(), seen.contains("init"));
		assertTrue(seen.toString(), seen.contains("layout 10,50,200,60"));
		assertTrue(seen.toString(), seen.contains("event onShow"));
		screen.tap("g");
		assertTrue(seen.toString(), seen.contains("event onClick"));
		assertEquals("gauge clicked", screen.text("out"));
		// The "set" button's script reaches Gauge.callFunction, which changes the gauge text; its
		// return value ends up in out.
		screen.tap("set");
		assertEquals("level 7", screen.text("g"));
		assertEquals("set 7", screen.text("out"));
		screen.tap("add");
		assertEquals("sum 5", screen.text("out"));
	}

	@Test
	public void activityResultHandlerGetsItsResultOnce() {
		Screen screen = Screen.start("apps/host-view/appinfo.xml");
		List<String> results = new ArrayList<String>();
		Intent pick = new Intent("org.fenmevex.test.PICK");
		// This handler-taking overload is given request code 7; only results for that request
		// should reach it.
		screen.activity.startActivityForResult(new MOMLActivityResultHandler() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add(requestCode + " " + resultCode + " " + data.getStringExtra("v"));
			}
		}, pick, 7);
		// Delivers a result for the pick intent, which reaches the handler as "7 -1 picked", since
		// RESULT_OK is -1.
		shadowOf(screen.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("v", "picked"));
		Intent other = new Intent("org.fenmevex.test.OTHER");
		// This plain request gets its own result, and the single entry in results shows the
		// handler was not called again.
		screen.activity.startActivityForResult(other, 8);
		shadowOf(screen.activity).receiveResult(other, Activity.RESULT_OK, new Intent().putExtra("v", "again"));
		assertEquals("[7 -1 picked]", results.toString());
	}

	@Test
	public void lifecycleCallbacksSeePauseAndResumeAndAScreenUnlockReactivatesTheView() {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("appInfo", "apps/host-view/appinfo.xml");
		// setup already runs create, start and resume, before the callbacks are registered, so
		// only later transitions are recorded.
		ActivityController<MOMLAppActivity> controller = Robolectric.buildActivity(MOMLAppActivity.class, intent).setup();
		MOMLAppActivity activity = controller.get();
		List<String> calls = new ArrayList<String>();
		activity.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { calls.add("created"); }
			public void onActivityStarted(Activity a) { calls.add("started"); }
			public void onActivityResumed(Activity a) { calls.add("resumed"); }
			public void onActivityPaused(Activity a) { calls.add("paused"); }
			public void onActivityStopped(Activity a) { calls.add("stopped"); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { calls.add("save"); }
			public void onActivityDestroyed(Activity a) { calls.add("destroyed"); }
		});
		controller.pause().resume();
		assertEquals("[paused, resumed]", calls.toString());

		// The activity event manager of the context that owns this view, typed here as MomlLog.
		org.fenmevex.moml.core.framework.MomlLog events = MOMLContextManager.getInstance()
				.findMomlContext(activity.getMomlView()).getActivityEventManager();
		// Restricted input mode stands in for a locked screen; resuming while it is set must leave
		// the events disabled.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.pause().resume();
		assertFalse(events.getEnabled());
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
		// The user-present broadcast only takes effect once the main looper has run its receiver,
		// hence the idle before the check.
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.getEnabled());
	}

	@Test
	public void viewPlacedInALayoutLoadsTheAppNamedByItsApplicationInfoAttribute() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The attribute's resource id is looked up by name from the app's own package.
		int attr = activity.getResources().getIdentifier("applicationInfo", "attr", activity.getPackageName());
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(attr, "apps/host-view/appinfo.xml").build();
		MOMLView view = new MOMLView(activity, attrs);
		activity.setContentView(view);
		// The app loads on a background thread, which posts the screen to the main looper.
		for (int i = 0; i < 100 && Screen.first(view, TextView.class) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals("hosted in a layout", Screen.first(view, TextView.class).getText().toString());
	}
}
