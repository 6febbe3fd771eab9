/*
 * Robolectric tests that start apps defined in assets, set device state through Robolectric's
 * shadows of the system services, and then check the text the apps' scripts write into their
 * controls. The first group covers what each device object reports or starts. The second covers
 * the rules those results rest on: permissions, enabled providers and installed handlers. Many
 * tests settle the main looper after a tap or broadcast so callbacks finish before text is read.
 * Many assertions pass shown() as their message, so an error dialog shows up on failure. Helpers
 * at the end build fixes, scan results, sensor events, battery broadcasts and a fake address book.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.fenmevex.moml.core.framework.ContactList;
import org.fenmevex.moml.core.framework.GpsLocationListener;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.object.device.MOMLContactDevice;
import org.fenmevex.moml.start.StartRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The device objects, sensors, GPS, contacts and launching other apps, driven through Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	// ---------------------------------------------------------------- what the device objects do

	@Test
	public void deviceObjectsAnswerFromTheDevice() {
		Screen screen = Screen.start("apps/devices-info/appinfo.xml");
		assertEquals(android.os.Build.MODEL, screen.text("model"));
		assertTrue(screen.text("os").startsWith("Linux "));
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), screen.text("cpu"));
		assertEquals("320x470", screen.text("screen"));
		// a capture is saved as a PNG; without external storage to write to, it gives ""
		CallContext call = new CallContext(screen.find("screen"));
		// The capture runs as a script call in the context of a control and returns the saved
		// file's path as a string.
		File shot = new File((String) ScriptEvaluator.evaluateScript(call, "device.screen.capture()"));
		assertTrue(shot.getName().endsWith(".png") && shot.isFile());
		File storage = shot.getParentFile();
		// Moving the storage folder away makes the second capture fail to create its file; capture
		// catches that and returns an empty string. renameTo is asserted so that a failed move
		// cannot let the test pass for the wrong reason.
		assertTrue(storage.renameTo(new File(storage.getPath() + ".gone")));
		assertEquals("", ScriptEvaluator.evaluateScript(call, "device.screen.capture()"));
		assertEquals(android.os.Build.SERIAL, screen.text("serial"));

		TelephonyManager tm = service(screen, Context.TELEPHONY_SERVICE);
		// Operator name and SIM country are set on the shadow before read is tapped; the gsm text
		// shows them joined with a comma.
		shadowOf(tm).setNetworkOperatorName("Net One");
		shadowOf(tm).setSimCountryIso("kr");
		ConnectivityManager cm = service(screen, Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is expected back as its type name and 1, as in "wifi,1".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = service(screen, Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		screen.tap("read");
		assertEquals("Net One,kr", screen.text("gsm"));
		assertEquals("wifi,1", screen.text("net"));
		assertTrue(screen.text("wifi").startsWith("enable,"));
		assertEquals("usb:", screen.text("usb"));

		// Two access points are expected as their count, a colon, and each SSID followed by a
		// newline: "2:home\nguest\n".
		shadowOf(wifi).setScanResults(Arrays.asList(scanResult("home"), scanResult("guest")));
		screen.tap("scan");
		assertEquals(shown(), "2:home\nguest\n", screen.text("aps"));
	}

	@Test
	public void systemPopupButtonsRunTheirScriptsAndToastShows() {
		Screen screen = Screen.start("apps/devices-popup/appinfo.xml");
		screen.tap("ask");
		// The positive and negative buttons each run their own script, and settle lets that script
		// finish before msg is read.
		AlertDialog dialog = Screen.dialog();
		assertEquals("Msg", Screen.message(dialog));
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.settle();
		assertEquals("yes", screen.text("msg"));

		screen.tap("ask");
		Screen.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		screen.settle();
		assertEquals("no", screen.text("msg"));

		screen.tap("toast");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void telMailWebAndSmsStartTheirIntents() {
		Screen screen = Screen.start("apps/devices-popup/appinfo.xml");
		// The shadow queues every started intent and getNextStartedActivity takes them oldest
		// first, so each tap is checked against its own intent.
		ShadowActivity activity = shadowOf(screen.activity);
		screen.tap("tel");
		Intent intent = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:0123", intent.getDataString());
		screen.tap("mail");
		intent = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:a@b.c", intent.getDataString());
		screen.tap("web");
		intent = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/x", intent.getDataString());
		screen.tap("sms");
		intent = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:0123", intent.getDataString());

		// in the background through SmsManager: one message per number, no activity
		shadowOf(screen.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		screen.tap("smsbg");
		assertNull(shown(), Screen.dialog());
		assertNull(activity.getNextStartedActivity());
		assertEquals("0456", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void gpsFollowsALocationFixAndGeocodes() {
		// Location permission is granted before the app starts; the status test below shows that
		// without it GPS reads "restricted".
		grantLocation();
		Screen screen = Screen.start("apps/devices-gps/appinfo.xml");
		LocationManager lm = service(screen, Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		screen.tap("start");
		// The simulated fix 37.5, 127.25 with accuracy 8 reaches the event handler as
		// "37.5/127.25/8.0", while read shows the accuracy without a fraction: "37.5,127.25,8".
		shadowOf(lm).simulateLocation(fix(37.5, 127.25, 8));
		screen.settle();
		assertEquals("37.5/127.25/8.0", screen.text("event"));
		screen.tap("read");
		assertEquals("37.5,127.25,8", screen.text("fix"));
		screen.tap("geo");
		// FixedGeocoder answers any position with one address, so the expected text is built from
		// its two address lines and its locality.
		assertEquals("1 Main St Seoul /Seoul", screen.text("addr"));
	}

	@Test
	public void gpsHandsOnEachFixOfARunThatComesAtTheFastestInterval() {
		grantLocation();
		Screen screen = Screen.start("apps/devices-gps/appinfo.xml");
		screen.tap("start");
		StartRun.gps(screen.activity, 37.5, 127.25);
		// Idling the looper for two seconds spaces the two injected fixes. The event text ends
		// with the second one, so a fix arriving at that spacing is not dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StartRun.gps(screen.activity, 35.25, 129.5);
		screen.settle();
		assertEquals("35.25/129.5/0.0", screen.text("event"));
	}

	@Test
	public void lightProximityAccelerometerAndCompassCallTheirUpdateFunctions() {
		Screen screen = Screen.start("apps/devices-sensors/appinfo.xml");
		SensorManager sm = service(screen, Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sm);
		// Each sensor type must exist in the shadow before watch is tapped; otherwise there is no
		// default sensor to listen to and event() gets a null sensor.
		for (int type : new int[] { Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION }) {
			sensors.addSensor(ShadowSensor.newInstance(type));
		}
		// Sent sticky before watch, so the receiver registered later still gets it: level 45 of
		// scale 50 is shown as 90%.
		sendBattery(45, 50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		screen.tap("watch");
		assertEquals("90% discharging not plugged good", screen.text("battery"));

		sensors.sendSensorEventToListeners(event(sm, Sensor.TYPE_LIGHT, 120f), sm.getDefaultSensor(Sensor.TYPE_LIGHT));
		sensors.sendSensorEventToListeners(event(sm, Sensor.TYPE_PROXIMITY, 3f), sm.getDefaultSensor(Sensor.TYPE_PROXIMITY));
		// The expected values are the raw ones divided by -9.8: -9.8 gives 1, -19.6 gives 2 and
		// 4.9 gives -0.5.
		sensors.sendSensorEventToListeners(event(sm, Sensor.TYPE_ACCELEROMETER, -9.8f, -19.6f, 4.9f), sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		sensors.sendSensorEventToListeners(event(sm, Sensor.TYPE_ORIENTATION, 180f, 10f, -5f), sm.getDefaultSensor(Sensor.TYPE_ORIENTATION));
		screen.settle();
		assertEquals("120", screen.text("light"));
		assertEquals("3", screen.text("near"));
		assertEquals("1,2,-0.5 every 2", screen.text("accel"));
		assertEquals("180,10,-5", screen.text("compass"));

		// a battery change runs the update function again
		sendBattery(50, 50, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		screen.settle();
		assertEquals("100% full AC good", screen.text("battery"));

		// leaving the page releases the light and proximity listeners and the battery receiver
		screen.recreate();
		for (Object listener : sensors.getListeners()) {
			assertFalse(listener.getClass().getName(), listener.getClass().getName().matches(".*(Light|Proximity)Listener"));
		}
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver.getClass().getName().endsWith("BatteryReceiver"));
		}
	}

	@Test
	public void bluetoothReportsStateAndDiscoveredDevices() {
		// The adapter is enabled and named before the app starts, since the bt text is expected
		// right after start without a tap.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		adapter.setName("phone");
		Screen screen = Screen.start("apps/devices-sensors/appinfo.xml");
		assertEquals("enable phone", screen.text("bt"));
		screen.tap("find");
		BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(found).setName("headset");
		// A found device arrives as an ACTION_FOUND broadcast carrying the device, and settle lets
		// the receiver add its name to btlist.
		Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, found);
		screen.activity.sendBroadcast(intent);
		screen.settle();
		assertTrue(shown(), screen.text("btlist").contains("headset"));
	}

	@Test
	public void vibratorVibratesAndBeepPlaysTheNotificationTone() {
		Screen screen = Screen.start("apps/devices-sensors/appinfo.xml");
		screen.tap("buzz");
		Vibrator vibrator = service(screen, Context.VIBRATOR_SERVICE);
		// The vibrator shadow records the last duration requested, 500 ms here.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		Uri tone = Uri.parse("content://media/internal/audio/media/1");
		// A notification tone is set and given media info so the media player shadow can prepare
		// it. No dialog afterwards means beep raised no script error.
		RingtoneManager.setActualDefaultRingtoneUri(screen.activity, RingtoneManager.TYPE_NOTIFICATION, tone);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen.activity, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
		screen.tap("beep");
		assertNull(shown(), Screen.dialog());
	}

	@Test
	public void beepWithNoNotificationToneSetDoesNothing() {
		Screen screen = Screen.start("apps/devices-sensors/appinfo.xml");
		screen.tap("beep");
		// With no notification tone set, beep must also finish without an error dialog.
		assertNull(shown(), Screen.dialog());
	}

	@Test
	public void installedAppsAndContactsAreListedReadAndInserted() {
		// The fake address book is registered under the contacts authority before the app starts,
		// so every contacts query below reaches it.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		Screen screen = Screen.start("apps/devices-apps/appinfo.xml");
		screen.tap("apps");
		assertEquals("MOML/1.0", screen.text("apk"));

		screen.tap("contacts");
		// Two contacts are counted, but the card holds only the first one: its name and its single
		// phone number, and nothing of the second.
		assertEquals(shown(), "2", screen.text("count"));
		String xml = screen.text("card");
		assertTrue(xml, xml.contains("<NAME>Ann</NAME>"));
		assertTrue(xml, xml.contains("010-1234"));
		assertFalse(xml, xml.contains("Bob"));
		// The device object's own list keeps both contacts in cursor order, so index 1 is the
		// second.
		ContactList list = contactDevice(screen).getList();
		assertEquals(2, list.size());
		assertEquals("Bob", list.getContact(1).getDisplayName());

		screen.tap("add");
		Intent intent = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals("com.android.contacts", intent.getComponent().getPackageName());
	}

	@Test
	public void appLauncherOpensUrisAndHandsCaptureResultsBack() throws Exception {
		Screen screen = Screen.start("apps/devices-apps/appinfo.xml");
		ShadowActivity activity = shadowOf(screen.activity);
		screen.tap("open");
		// Nothing resolves the first URI by default, giving "false"; the later test registers a
		// browser and gets "true,true".
		assertEquals("false,true", screen.text("can"));
		Intent geo = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo:37.5,127.0", geo.getDataString());

		screen.tap("photo");
		ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		// No camera runs, so the test creates the file at the requested output path itself before
		// handing back RESULT_OK.
		assertTrue(photo.createNewFile());
		activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		screen.settle();
		assertEquals(shown(), "imageCapture", screen.text("result"));
		// The saved location is reported as a storage: path under the launcher's image capture
		// folder.
		assertTrue(screen.text("saved"), screen.text("saved").startsWith("storage:AppLauncher/ImageCapture/"));

		screen.tap("album");
		started = activity.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
		// The picked file is returned as the result's data URI. It is never created here, yet the
		// saved path still ends with its name.
		activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		screen.settle();
		assertEquals("albums", screen.text("result"));
		assertTrue(screen.text("saved"), screen.text("saved").endsWith("picked.jpg"));

		screen.tap("video");
		started = activity.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
		// A cancelled result with null data still runs the callback and reports the video capture
		// kind.
		activity.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		screen.settle();
		assertEquals("videoCapture", screen.text("result"));

		screen.tap("audio");
		started = activity.getNextStartedActivityForResult();
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, started.intent.getAction());
	}

	// ---------------------------------------------------------------- rules they rest on

	@Test
	public void gpsStatusIsRestrictedWithoutPermissionAndOtherwiseNamesTheEnabledProviders() {
		Screen screen = Screen.start("apps/devices-gps/appinfo.xml");
		// Before location permission is granted, the status is "restricted" straight after start.
		assertEquals("restricted", screen.text("status"));
		grantLocation();
		LocationManager lm = service(screen, Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With permission, the status names which providers are on: GPS alone gives "gpsOnly",
		// both give "enabled", and neither gives "disabled".
		screen.tap("state");
		assertEquals("gpsOnly", screen.text("status"));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		screen.tap("state");
		assertEquals("enabled", screen.text("status"));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		screen.tap("state");
		assertEquals("disabled", screen.text("status"));
		// without a fix latitude reads 0
		screen.tap("read");
		assertEquals("0,0,0", screen.text("fix"));
	}

	@Test
	public void gpsGoesThroughTheFusedClientWhichFallsBackToTheLastKnownFix() {
		grantLocation();
		Screen screen = Screen.start("apps/devices-gps/appinfo.xml");
		LocationManager lm = service(screen, Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The last known GPS fix is set before start, so the client has something to fall back on.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.25, 129.5, 20));
		screen.tap("start");
		List<android.location.LocationListener> listeners = shadowOf(lm).getLocationUpdateListeners();
		assertFalse(listeners.isEmpty());
		// Every registered listener must be something other than GpsLocationListener, so updates
		// come through the other client.
		for (android.location.LocationListener listener : listeners) {
			assertFalse(listener instanceof GpsLocationListener);
		}
		// no fix arrives: after 3 s the client hands on the last known one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		screen.settle();
		assertEquals("35.25/129.5/20.0", screen.text("event"));
		screen.tap("stop");
		// stop must remove every location listener that start added.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void wifiOffAnswersNotEnableAndItsScanRunsNoCallback() {
		Screen screen = Screen.start("apps/devices-info/appinfo.xml");
		WifiManager wifi = service(screen, Context.WIFI_SERVICE);
		// Scan results are set even though Wi-Fi is off; aps keeping "none" shows the scan
		// callback never ran.
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setScanResults(Arrays.asList(scanResult("home")));
		screen.tap("read");
		assertEquals("not enable,not enable", screen.text("wifi"));
		screen.tap("scan");
		assertEquals("none", screen.text("aps"));
	}

	@Test
	public void canOpenUriNeedsAnInstalledHandlerAndAnUnknownExecStartsNothing() {
		Screen screen = Screen.start("apps/devices-apps/appinfo.xml");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		// Registering a resolver entry for an ACTION_VIEW web URI is what turns the first answer
		// to true.
		shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/")), browser);
		screen.tap("open");
		assertEquals("true,true", screen.text("can"));
		assertNotNull(shadowOf(screen.activity).getNextStartedActivity());
		// The pending for-result intent from open is taken off the queue, so both queues are empty
		// before bogus is tapped.
		shadowOf(screen.activity).getNextStartedActivityForResult();
		screen.tap("bogus");
		// An unknown exec starts nothing in either queue and shows no error dialog.
		assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());
		assertNull(shadowOf(screen.activity).getNextStartedActivity());
		assertNull(shown(), Screen.dialog());
	}

	// ---------------------------------------------------------------- helpers

	/** The message of the dialog on screen, for failure messages. */
	private static String shown() {
		AlertDialog dialog = Screen.dialog();
		// Returns the dialog's text when a dialog is on screen, or a fixed note otherwise; used
		// only as an assertion message.
		return dialog == null ? "no dialog" : Screen.message(dialog);
	}

	@SuppressWarnings("unchecked")
	private static <T> T service(Screen screen, String name) {
		// The cast is unchecked: the caller's variable type picks the manager, and a mismatch
		// fails with ClassCastException at the assignment.
		return (T) screen.activity.getSystemService(name);
	}

	private static void grantLocation() {
		// Granted on the application, so the permission holds for any activity started afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static Location fix(double lat, double lng, float accuracy) {
		// A GPS-provider location with the given latitude, longitude and accuracy, stamped with
		// the current time.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static ScanResult scanResult(String ssid) {
		ScanResult result = new ScanResult();
		// Only the SSID is set; the scan tests read nothing else.
		result.SSID = ssid;
		return result;
	}

	private static SensorEvent event(SensorManager sm, int type, float... values) {
		// The sensor is looked up by type, so it must have been added to the shadow sensor manager
		// first.
		return SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(type)).setValues(values).build();
	}

	private static void sendBattery(int level, int scale, int status, int plugged) {
		// Sent as a sticky broadcast, so it stays the latest battery state for receivers
		// registered afterwards; health is always good.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}

	private static MOMLContactDevice contactDevice(Screen screen) {
		// The MOMLContext is found from the activity's MOML view, and the contact object is taken
		// from that context's object manager by the name device.contact.
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(screen.activity.getMomlView());
		return (MOMLContactDevice) context.getObjectManager().findObject("device.contact");
	}

	/** The address book: Ann (one phone) and Bob. */
	private static final class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The contacts URI yields id and display-name rows. With selection args, only the row
			// whose name equals args[0] is kept; without them, both rows are returned.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				for (Object[] row : new Object[][] { { "1", "Ann" }, { "2", "Bob" } }) {
					if (args == null || args[0].equals(row[1])) {
						cursor.addRow(row);
					}
				}
				return cursor;
			}
			// Any other URI is a data query: the phone row appears only when the args contain id 1
			// and the phone item type, so only the first contact has a number.
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1", "data2", "data3", "data15" });
			if (args != null && Arrays.asList(args).contains("1")
					&& Arrays.asList(args).contains(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
				cursor.addRow(new Object[] { "010-1234", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining provider methods answer null or 0, because the tests only query.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A geocoder that knows one address, wherever it is asked. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Main St");
			address.setAddressLine(1, "Seoul");
			address.setLocality("Seoul");
			return Collections.singletonList(address);
		}
	}
}
