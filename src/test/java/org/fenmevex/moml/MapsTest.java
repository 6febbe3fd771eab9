/*
 * Robolectric tests for the two map views: the MapView hosted by MOMLMapAppActivity, and
 * MOMLUIMapView2, which apps started through Screen get. The tests tap markers by sending touch
 * events just above the map's middle, and feed location fixes through the shadow LocationManager.
 * They read results from labels, annotation dialogs, a reflected static cache field and pixels of
 * a natively drawn bitmap. Helpers at the end find views by id, send down/up touches, build GPS
 * fixes and grant both location permissions. The tap, touch and start helpers end with
 * Screen.settle, so callbacks have run before the assertions.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.lang.reflect.Field;
import java.util.Map;


import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLMapAppActivity;
import org.fenmevex.moml.start.StartRun;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	@Test
	public void mapViewShowsDataAnnotationsMovesToIndexAndToMyLocation() {
		grantLocation();
		MOMLMapAppActivity activity = startMap("apps/maps-v1/appinfo.xml");
		MapView map = Screen.first(activity.getWindow().getDecorView(), MapView.class);
		// The app starts the map at zoom 10.
		assertEquals(10, map.getZoomLevel());

		// the first place is in the middle; tapping its marker shows its dialog
		AlertDialog dialog = tapMarkerInMiddle(activity, map);
		assertEquals("Seoul", Screen.message(dialog));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screen.settle();
		// After the dialog's negative button, the touched label holds index 0 and that
		// annotation's title.
		assertEquals("0:City Hall", text(activity, "touched"));

		// second moves the map to the next place, which puts that place's marker under the middle
		// tap point.
		tap(activity, find(activity, "second"));
		assertEquals("Busan", Screen.message(tapMarkerInMiddle(activity, map)));

		// MyLocationMove centres on the first fix, here back on the first place
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		tap(activity, find(activity, "mine"));
		// mine is tapped before the fix arrives, so the move happens on this fix and not on an
		// earlier one.
		shadowOf(lm).simulateLocation(fix(37.5665, 126.978));
		Screen.settle();
		assertEquals("Seoul", Screen.message(tapMarkerInMiddle(activity, map)));
		tap(activity, find(activity, "where"));
		// where writes the centre as "lat,lng".
		assertEquals("37.5665,126.978", text(activity, "pos"));
	}

	@Test
	public void mapViewShowsDataAnnotationsWithEveryLocationProviderOff() throws Exception {
		grantLocation();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, start-up must still show the data annotations.
		shadowOf(lm).setLocationEnabled(false);
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("appInfo", "apps/maps-v1/appinfo.xml");
		ActivityController<MOMLMapAppActivity> controller = Robolectric.buildActivity(MOMLMapAppActivity.class, intent).setup();
		Screen.settle();
		MOMLMapAppActivity activity = controller.get();
		MapView map = Screen.first(activity.getWindow().getDecorView(), MapView.class);
		assertEquals("Seoul", Screen.message(tapMarkerInMiddle(activity, map)));

		// the MapView kept for the activity goes when the activity is destroyed
		Field cache = MOMLUIMapView.class.getDeclaredField("mapViewCache");
		cache.setAccessible(true);
		assertTrue(((Map) cache.get(null)).containsKey(activity));
		// Destroying through the controller runs onDestroy, which must drop this activity's entry.
		controller.destroy();
		assertFalse(((Map) cache.get(null)).containsKey(activity));
	}

	@Test
	public void mapView2MarkersCentreZoomTypeAndMoveEvent() {
		Screen screen = Screen.start("apps/maps-v2/appinfo.xml");
		screen.tap("read");
		// info reads "lat,lng,zoom,type".
		assertEquals("37.5665,126.978,10,satellite", screen.text("info"));

		// a second tap on a selected marker is its info-window click
		tapMiddleTwice(screen);
		assertEquals("0:City Hall", screen.text("touched"));

		screen.tap("watch");
		// watch is tapped before go so that the move callback is registered when the map moves.
		screen.tap("go");
		assertEquals("35.1796,129.0756", screen.text("moved"));
		screen.tap("zoom");
		screen.tap("plain");
		screen.tap("read");
		// After zoom and plain, the zoom is 12 and the type reads default.
		assertEquals("35.1796,129.0756,12,default", screen.text("info"));

		screen.tap("add");
		// The ids of added markers count up from mapview_user0; the next added marker gets
		// mapview_user1.
		assertEquals("mapview_user0", screen.text("marker"));
		tapMiddleTwice(screen);
		assertEquals("0:Pin", screen.text("touched"));
		screen.tap("remove");
		tapMiddleTwice(screen);
		// Once the user marker is removed, the data marker at the centre answers the tap again.
		assertEquals("0:Harbour", screen.text("touched"));

		// MyLocationMove centres on the device's fix
		grantLocation();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(37.5, 127.25));
		screen.tap("here");
		assertEquals("37.5,127.25", screen.text("moved"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapView2ShowsEveryAddedMarkerWithItsImage() {
		Screen screen = Screen.start("apps/maps-markers/appinfo.xml");
		screen.tap("add");
		// the second marker asks the image cache again for the same image
		screen.tap("add2");
		assertEquals("mapview_user1", screen.text("marker"));
		View map = screen.find("map");
		// The bitmap takes the map's laid-out size, so pixel coordinates match view coordinates.
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		// the blue user marker image stands on each place: the middle, and 0.1 degrees east of it at
		// zoom 10, where the stand-in map draws 256 * 2^10 px per 360 degrees
		int y = map.getHeight() / 2 - 24;
		// 0.1 × 256 × 1024 / 360 = 72.8, which rounds to 73 px east of the middle.
		int east = (int) Math.round(0.1 * 256 * 1024 / 360);
		for (int x : new int[] { map.getWidth() / 2, map.getWidth() / 2 + east }) {
			int pixel = shot.getPixel(x, y);
			// Blue more than 100 above red marks the blue marker image rather than the map behind
			// it.
			assertTrue("no marker image at " + x + ": " + Integer.toHexString(pixel), Color.blue(pixel) > Color.red(pixel) + 100);
		}
		// a 1 km distance filter centred south and east of 0 keeps the data marker there and hides
		// the one 0.1 degrees east of it
		((MOMLUIMapView2) map).setMarkVisibleDistance("-33.8688", "151.2093", "1000");
		ScriptEvaluator.evaluateScript(new CallContext((MOMLUIMapView2) map), "map.setCenter('-33.8688', '151.2093')");
		Screen.settle();
		shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		int middle = shot.getPixel(map.getWidth() / 2, y);
		assertTrue(Integer.toHexString(middle), Color.blue(middle) > Color.red(middle) + 100);
		int hidden = shot.getPixel(map.getWidth() / 2 + east, y);
		// The eastern marker now fails the blue test because it is outside the 1000 m filter.
		assertTrue(Integer.toHexString(hidden), Color.blue(hidden) <= Color.red(hidden) + 100);
	}

	@Test
	public void mapViewInTheFragmentHostIsAMapView2WithTheDataMarkers() {
		Screen screen = Screen.start("apps/maps-v1/appinfo.xml");
		// The same app as the v1 test, started through Screen, gets a MapView2, where the second
		// tap is the info-window click.
		tapMiddleTwice(screen);
		assertEquals("0:City Hall", screen.text("touched"));
	}

	@Test
	public void satelliteZoomIsCappedAtSixteenOnTouchAndDefaultMyLocationFollowsTheFirstFix() {
		grantLocation();
		MOMLMapAppActivity activity = startMap("apps/maps-follow/appinfo.xml");
		MapView map = Screen.first(activity.getWindow().getDecorView(), MapView.class);
		// The app starts at zoom 21, above the satellite limit checked next.
		assertEquals(21, map.getZoomLevel());
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// The touch lands 10 px inside the map's top-left corner, away from any marker, and still
		// caps the zoom at 16.
		touch(activity, at[0] + 10, at[1] + 10);
		assertEquals(16, map.getZoomLevel());

		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(35.1796, 129.0756));
		Screen.settle();
		// The default my-location mode centres on the first fix, so that fix's place is now under
		// the middle tap.
		assertEquals("Busan", Screen.message(tapMarkerInMiddle(activity, map)));
	}

	/** Taps twice just above the middle of the MAPVIEW2 "map", where a centred marker is drawn. */
	private static void tapMiddleTwice(Screen screen) {
		View map = screen.find("map");
		int[] at = new int[2];
		map.getLocationInWindow(at);
		for (int i = 0; i < 2; i++) {
			// The touch is 15 px above the middle, where a centred MapView2 marker is drawn.
			touch(screen.activity, at[0] + map.getWidth() / 2f, at[1] + map.getHeight() / 2f - 15);
		}
	}

	/** Taps just above the middle of the map, where a centred marker's pin is drawn. */
	private static AlertDialog tapMarkerInMiddle(Activity activity, MapView map) {
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// The touch is 10 px above the middle, where a v1 pin sits.
		touch(activity, at[0] + map.getWidth() / 2f, at[1] + map.getHeight() / 2f - 10);
		AlertDialog dialog = Screen.dialog();
		assertNotNull("no annotation dialog", dialog);
		return dialog;
	}

	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix gets a 5 m accuracy and the current time, so it carries a full set of location
		// values.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Starts an app in the Maps v1 host, the manifest's MOMLMapAppActivity. */
	private static MOMLMapAppActivity startMap(String appInfo) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("appInfo", appInfo);
		// setup takes the activity through create, start and resume before the app is loaded.
		MOMLMapAppActivity activity = Robolectric.buildActivity(MOMLMapAppActivity.class, intent).setup().get();
		Screen.settle();
		return activity;
	}

	private static MOMLUIFrameLayout find(Activity activity, String id) {
		// StartRun.find searches the whole decor view for the MOML id.
		return (MOMLUIFrameLayout) StartRun.find(activity.getWindow().getDecorView(), id);
	}

	private static String text(Activity activity, String id) {
		return Screen.first(find(activity, id), TextView.class).getText().toString();
	}

	private static void tap(Activity activity, View view) {
		StartRun.tap(activity, view);
		Screen.settle();
	}

	private static void touch(Activity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one point, 50 ms apart, so the map sees a tap and not a drag.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screen.settle();
	}
}
