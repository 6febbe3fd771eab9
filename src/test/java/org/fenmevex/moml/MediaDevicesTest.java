/*
 * Tests the recorder, camera, tilt, rub and AR widgets on Robolectric's device shadows. Before
 * each test a media info provider records every played source, an audio source fills reads with
 * the current loudness, and a back and a front camera are registered; after each test these static
 * registrations are cleared. The tests reach program objects by name through the MOMLContext's
 * object manager and read their private fields by reflection, and they deliver surface callbacks,
 * sensor events, touches and the camera's JPEG by hand. Recording and sensor handling involve
 * other threads and real time, so several tests sleep and poll until a state appears.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.fenmevex.moml.core.framework.RotatingMapView;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.CameraView;
import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;
import org.fenmevex.moml.start.StartRun;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** Recording, camera, touch and sensor widgets, on Robolectric's devices. */
@RunWith(RobolectricTestRunner.class)
public class MediaDevicesTest {
	/**
	 * Every data source a MediaPlayer asked the info provider about, in order; playback is checked
	 * by looking up a path in it.
	 */
	private final List<DataSource> played = new ArrayList<>();
	/**
	 * Written by the test thread and read on the recording thread, hence volatile.
	 */
	private volatile int loudness;

	@Before
	public void devices() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Each source gets a 30000 ms duration with no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(30000, 0);
		});
		// The microphone: every sample at the current loudness.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Every requested sample is set to the current loudness and the full size is
				// reported as read.
				Arrays.fill(buffer, offset, offset + size, (short) loudness);
				return size;
			}
		});
		// The back camera is id 0 and the front one id 1; the camera test checks these ids through
		// getLastOpenedCameraId.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	@After
	public void quiet() {
		// The audio source and camera infos are static, so they are cleared here to keep later
		// tests from seeing them.
		ShadowAudioRecord.clearSource();
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void recorderRecordsToStorageReportsThePathAndPlaysItBack() throws Exception {
		Screen screen = Screen.start("apps/media-record/appinfo.xml");
		screen.tap("start");
		String path = screen.text("path");
		assertTrue(path, path.endsWith(".amr"));
		assertTrue(path, path.contains("/MOML/Storage/"));
		// The program's "recorder" object holds its MediaRecorder in a field also named
		// "recorder".
		ShadowMediaRecorder device = shadowOf((MediaRecorder) field(object(screen, "recorder"), "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, device.getState());
		assertEquals(path, device.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, device.getAudioSource());
		screen.tap("stop");
		assertEquals("stopped " + path, screen.text("path"));
		// Stopping releases the device, not only stops it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, device.getState());
		screen.tap("playback");
		// Playback must open the very path the recording was written to.
		assertTrue(played.contains(DataSource.toDataSource(path)));
	}

	@Test
	public void audioRecorderRunsItsFunctionOnceTheLevelPassesTheTriggerAndStops() throws Exception {
		Screen screen = Screen.start("apps/media-record/appinfo.xml");
		// Silence before listening, so the first readings stay under the trigger and the level
		// text keeps "-".
		loudness = 0;
		screen.tap("listen");
		Object record = object(screen, "audioRecorder");
		// Real time for the recording thread to take readings that must not trigger.
		Thread.sleep(300);
		screen.settle();
		assertEquals("-", screen.text("level"));
		// A 256-sample buffer of 30000 reads as level 30000 / 256 = 117, over the trigger of 100.
		loudness = 30000;
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s until the audio recorder drops its device, which it does after
		// running its function.
		while (field(record, "recorder") != null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		screen.settle();
		assertEquals("loud", screen.text("level"));
		assertEquals(null, field(record, "recorder"));
		screen.tap("play");
		// "play" starts listening again, so a device is held once more until "quiet" stops it.
		assertNotNull(field(record, "recorder"));
		screen.tap("quiet");
		assertEquals(null, field(record, "recorder"));
		assertEquals("off", screen.text("level"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraOpensTakesAPictureSavesItUnderSavePathAndCloses() throws Exception {
		Screen screen = Screen.start("apps/media-camera/appinfo.xml");
		MOMLUICamera cam = (MOMLUICamera) screen.find("cam");
		screen.tap("open");
		assertEquals("true", screen.text("state"));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The preview starts only once its surface reports being created and sized, which the test
		// delivers here.
		SurfaceView surface = surfaceUp(cam, 320, 240);
		Camera camera = MOMLUICamera.getPreviewOf(cam).getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		screen.tap("shoot");
		// The device's shot is a solid red 64×48 JPEG handed to the program's picture callback.
		deliverJpeg(camera, Color.RED);
		screen.settle();
		String saved = screen.text("saved");
		assertTrue(saved, saved.startsWith("storage:pics/") && saved.endsWith(".jpg"));
		// The saved "storage:" path is turned into a file path so the file's content can be
		// checked.
		File file = new File(context(screen).getResFileManager().convertStoragePathToAbolutePath(saved));
		assertTrue(file.length() > 0);
		int pixel = BitmapFactory.decodeFile(file.getPath()).getPixel(5, 5);
		// Loose bounds, since JPEG compression shifts the colour slightly.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
		screen.tap("save");
		assertEquals("save true", screen.text("state"));
		screen.tap("close");
		assertEquals("false", screen.text("state"));
		// The shutter closes, then the preview leaves the screen and its surface goes.
		assertFalse(surface.isAttachedToWindow());
		// surfaceDestroyed is delivered by hand to each registered callback; only after it must
		// the camera be released.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
		}
		assertTrue(shadowOf(camera).isReleased());
		screen.tap("front");
		assertEquals("front", screen.text("state"));
		// Switching to the front camera opens id 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void holeInMovesItsObjectWithTiltIntoTheHoleThenAfterRestartIntoTheGoal() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the app starts, so the widgets find a sensor when
		// they build.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Screen screen = Screen.start("apps/media-tilt/appinfo.xml");
		View game = screen.find("game");
		// Its children: its own image, the hole, the goal, then the object.
		View object = ((ViewGroup) game).getChildAt(3);
		// Tilted left: 5 % of the area per reading, from 45 % to the hole at 0..20 %.
		for (int i = 0; i < 3; i++) {
			tilt(sm, 9.8f, 0);
		}
		screen.settle();
		// Worked numbers: three readings move it 3 × 5 % from 45 % to 30 %, and 30 % of a 200 px
		// area is 60 px; another three reach 15 %, inside the hole.
		assertEquals(60, object.getLeft());
		assertEquals("-", screen.text("result"));
		for (int i = 0; i < 3; i++) {
			tilt(sm, 9.8f, 0);
		}
		screen.settle();
		assertEquals("hole", screen.text("result"));
		screen.tap("again");
		for (int i = 0; i < 7; i++) {
			tilt(sm, -9.8f, 0);
		}
		screen.settle();
		assertEquals("goal", screen.text("result"));
		// Tilting the other way seven times from 45 % gives 45 + 35 = 80 %, which is 160 px, in
		// the goal.
		assertEquals(160, object.getLeft());
	}

	@Test
	public void accelCoverFlowTurnsWithTiltOnceStarted() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Screen screen = Screen.start("apps/media-tilt/appinfo.xml");
		// Runs three seconds of delayed main-looper work first, so the cover flow has started
		// before the readings arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (int i = 0; i < 10; i++) {
			tilt(sm, 9.8f, 0);
			Thread.sleep(20);
		}
		screen.tap("read");
		float offset = Float.parseFloat(screen.text("offset"));
		assertTrue(String.valueOf(offset), offset > 0);
		// More readings the other way than forward ones, so the offset ends below the value read
		// before.
		for (int i = 0; i < 40; i++) {
			tilt(sm, -9.8f, 0);
			Thread.sleep(20);
		}
		screen.tap("read");
		assertTrue(Float.parseFloat(screen.text("offset")) < offset);
	}

	@Test
	public void accelCoverFlowTurnsWithTheScreensTiltWhenTheDisplayIsUpsideDown() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Screen screen = Screen.start("apps/media-tilt/appinfo.xml");
		// The display is turned after the app starts and before the flow starts, so the readings
		// are mapped through the 180° rotation.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Upside down, a tilt toward the device's -X is one toward the screen's +X, which turns the flow
		// forward as +X does upright.
		for (int i = 0; i < 10; i++) {
			tilt(sm, -9.8f, 0);
			Thread.sleep(20);
		}
		screen.tap("read");
		float offset = Float.parseFloat(screen.text("offset"));
		assertTrue(String.valueOf(offset), offset > 0);
	}

	@Test
	public void rubViewRunsTouchInThenOnRubOnceRubbedForItsDurationAndTouchOutOnLeaving() throws Exception {
		Screen screen = Screen.start("apps/media-rub/appinfo.xml");
		View card = screen.find("card");
		// Its children: its own image, the rub area (25..75 % of 200 px), then the hand.
		View hand = ((ViewGroup) card).getChildAt(2);
		// 100, 100 lies inside the rub area, which spans 50 to 150 px of the 200 px card.
		touch(screen, card, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals("in", screen.text("state"));
		assertEquals(View.VISIBLE, hand.getVisibility());
		// 150 ms of rubbing is shorter than the view's duration; 600 ms is enough.
		rub(screen, card, 100, 100, 150);
		assertEquals("-", screen.text("rubbed"));
		rub(screen, card, 100, 100, 600);
		assertEquals("rubbed", screen.text("rubbed"));
		// The hand (10 % = 20 px) follows the finger, centred on it.
		touch(screen, card, MotionEvent.ACTION_MOVE, 170, 40);
		// Worked number: the 20 px hand centred on x 170 starts at 170 − 10 = 160; y 40 is above
		// the 50 px start of the area, so the finger has left it.
		assertEquals(160, hand.getLeft());
		assertEquals("out", screen.text("state"));
		touch(screen, card, MotionEvent.ACTION_UP, 170, 40);
		assertEquals(View.INVISIBLE, hand.getVisibility());
		// reset() clears the rubbed time, so the area can be rubbed again.
		screen.tap("reset");
		touch(screen, card, MotionEvent.ACTION_DOWN, 100, 100);
		rub(screen, card, 100, 100, 600);
		assertEquals("rubbed", screen.text("rubbed"));
	}

	@Test
	public void arFillsItsLayoutPreviewsTheCameraAndPlacesTheCompassOverIt() throws Exception {
		Screen screen = Screen.start("apps/media-ar/appinfo.xml");
		// No dialog means the AR layout built without error.
		assertNull(Screen.dialog());
		ViewGroup ar = screen.find("ar");
		assertEquals(320, ar.getWidth());
		assertEquals(480, ar.getHeight());
		CameraView preview = Screen.first(ar, CameraView.class);
		RotatingMapView compass = Screen.first(ar, RotatingMapView.class);
		assertEquals(320, preview.getWidth());
		// The compass is added after the preview, so it is drawn over it.
		assertTrue(ar.indexOfChild(compass) > ar.indexOfChild(preview));
		// 110 px, at 200 + 50, 280 + 55 in its 320x480 base.
		assertEquals(250, compass.getLeft());
		assertEquals(335, compass.getTop());
		assertEquals(110, compass.getWidth());
		SurfaceView surface = surfaceUp(ar, 320, 480);
		// The preview keeps its Camera in a private field named "camera".
		Camera camera = (Camera) field(preview, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
		}
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void arPlacesTheFetchedPointsByBearingAroundTheCompassAndTurnsThemWithTheHeading() throws Exception {
		// A local HTTP server answers /points.xml with two points, one north and one east of the
		// fix given below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18766), 0);
		server.createContext("/points.xml", exchange -> {
			byte[] body = ("<POINTS><POINT id=\"n\" latitude=\"37.51\" longitude=\"127.0\"/>"
					+ "<POINT id=\"e\" latitude=\"37.5\" longitude=\"127.0057\"/></POINTS>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
			// The orientation sensor is registered before start so the AR widget can take headings
			// from it.
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
			Screen screen = Screen.start("apps/media-ar/appinfo.xml");
			RotatingMapView compass = Screen.first(screen.find("ar"), RotatingMapView.class);
			StartRun.gps(RuntimeEnvironment.getApplication(), 37.5, 127.0);
			// Polls for up to 5 s until both point markers have been added to the compass.
			for (int i = 0; i < 100 && compass.getChildCount() < 4; i++) {
				Thread.sleep(50);
				Screen.settle();
			}
			// The map image and its overlay, then one marker per point: the farthest (north, about
			// 1.1 km) at the edge of the 110 px compass, the east one (about 0.5 km) inside it.
			assertEquals(4, compass.getChildCount());
			View north = compass.getChildAt(2);
			View east = compass.getChildAt(3);
			// The north marker stands on the compass's top edge, centred horizontally.
			assertEquals(50, north.getLeft());
			assertEquals(0, north.getTop());
			assertTrue(east.getLeft() > 65 && east.getLeft() < 80);
			assertEquals(50, east.getTop(), 1.0);
			// Facing east turns the compass a quarter back: north goes to the left edge.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 90f, 0f, 0f }).build());
			// The compass is drawn once after the heading event, so the turned marker positions
			// can be read.
			compass.draw(new Canvas(Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888)));
			Screen.settle();
			assertEquals(0, north.getLeft());
			assertEquals(50, north.getTop());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	private static void tilt(SensorManager sm, float x, float y) {
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Gravity stays on z while x and y give the tilt; the event goes only to listeners of the
		// accelerometer.
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, 9.8f }).build(),
				accelerometer);
	}

	/** A touch at (x, y) inside the view, through the Activity. */
	private static void touch(Screen screen, View view, int action, float x, float y) {
		int[] at = new int[2];
		// Coordinates are given inside the view and converted to window coordinates; 50 ms of
		// main-looper time then runs any work the touch posted.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Moves on (x, y) every 20 ms for about ms milliseconds of real time (the rub view counts it). */
	private static void rub(Screen screen, View view, float x, float y, long ms) throws InterruptedException {
		// Real time is used because the rub view measures rubbing by elapsed time, not by event
		// count.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			touch(screen, view, MotionEvent.ACTION_MOVE, x, y);
		}
	}

	/** The camera's surface appears with its size. */
	private static SurfaceView surfaceUp(View cam, int width, int height) {
		SurfaceView surface = Screen.first(cam, SurfaceView.class);
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
			// Each callback gets created, then changed with the given size, the order a real
			// surface reports them in.
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), 0, width, height);
		}
		return surface;
	}

	/** The device hands the shot it took to the JPEG callback the program gave takePicture. */
	private static void deliverJpeg(Camera camera, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 100 keeps the solid colour close to the source after compression.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		((Camera.PictureCallback) field(camera, "mJpegCallback")).onPictureTaken(jpeg.toByteArray(), camera);
	}

	private static Object object(Screen screen, String name) {
		// Program objects are found by name through the object manager of the app's MOMLContext.
		return context(screen).getObjectManager().findObject(name);
	}

	private static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (type != null) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// Private fields may be declared on a superclass, so the lookup walks up the
				// hierarchy and throws NoSuchFieldException only when no class declares the name.
				type = type.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static MOMLContext context(Screen screen) {
		// The app's MOMLContext is found through the first MOMLView in the activity's window.
		return MOMLContextManager.getInstance().findMomlContext(
				Screen.first(screen.activity.getWindow().getDecorView(), MOMLView.class));
	}
}
