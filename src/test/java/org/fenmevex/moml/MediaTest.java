/*
 * Drives sample MOML apps, started from asset appinfo.xml files through the Screen helper, and
 * checks what their elements show after taps, touches and activity pauses. Playback and animation
 * time advance only when a test idles the main looper, and the idle lengths rely on the 30 s clip
 * that the @Before hook gives every media source. Two helpers work on the screen directly: pixel
 * reads one colour from a view drawn to a bitmap, and drag sends a finger stroke through the
 * activity. MediaStoreDevice answers media queries with one row per kind, and context finds the
 * MOMLContext that owns the screen.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.time.Duration;


import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIPaintView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Sound, video, recording, camera, media lists, paint and animation widgets, on Robolectric's devices. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Runs before each test, so the 31 s idles in the sound and video tests always outlast the
	 * clip.
	 */
	@Before
	public void mediaDevice() {
		// Every data source plays as a 30 s clip, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@Test
	public void soundObjectPlaysPausesLoopsAndStops() {
		Screen screen = Screen.start("apps/media-sound/appinfo.xml");
		screen.tap("create");
		assertEquals("false", screen.text("state"));
		screen.tap("play");
		assertEquals("true", screen.text("state"));
		screen.tap("pause");
		assertEquals("false", screen.text("state"));
		screen.tap("play");
		assertEquals("true", screen.text("state"));
		screen.tap("stop");
		assertEquals("false", screen.text("state"));
		screen.tap("loop");
		assertEquals("true", screen.text("state"));
		screen.tap("stopall");
		assertEquals("false", screen.text("state"));
		screen.tap("once");
		assertEquals("true", screen.text("state"));
		// 31 s passes the end of the 30 s clip that "once" started, so the end callback has fired
		// by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("ended", screen.text("ended"));
	}

	@Test
	public void backgroundSoundPausesWhenTheAppLeavesAndResumes() {
		Screen screen = Screen.start("apps/media-sound/appinfo.xml");
		// Reads the player itself, so the check does not depend on any script text.
		MediaPlayer background = context(screen).getMomlViewInternal().getBackgroundSound();
		assertTrue(background.isPlaying());
		screen.pause();
		assertFalse(background.isPlaying());
		screen.resume();
		assertTrue(background.isPlaying());
	}

	@Test
	public void videoPlaysFromAssetsWithCaptionsPausesStopsRewindsAndCompletes() {
		Screen screen = Screen.start("apps/media-video/appinfo.xml");
		MOMLUIVideo video = (MOMLUIVideo) screen.find("video");
		screen.tap("play");
		// The device: the surface appears, then the decoder reports the frame size.
		SurfaceView surface = Screen.first(video, SurfaceView.class);
		// Fires surfaceCreated on every callback the video registered on its holder, as a device
		// would when the surface appears.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		screen.settle();
		// Reports a 320x240 frame from the video's own player, the step that follows the surface
		// in the device order above.
		video.onVideoSizeChanged(MOMLUIVideo.playerOf(video), 320, 240);
		screen.settle();
		assertTrue(MOMLUIVideo.playerOf(video).isPlaying());
		assertTrue(shadowOf(MOMLUIVideo.webViewOf(video)).getLastLoadDataWithBaseURL().data.contains("Hello caption"));
		// Ten seconds of playback, so the paused position must be at least 10000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		screen.tap("pause");
		assertEquals("false", screen.text("state"));
		assertTrue(video.getPlayPosition() >= 10000);
		screen.tap("rewind");
		assertEquals("true", screen.text("state"));
		// Rewinding restarts playback ("true") from before the 10 s mark; the following 31 s idle
		// then reaches the clip's end from any position below 10 s.
		assertTrue(video.getPlayPosition() < 10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("complete", screen.text("done"));
		screen.tap("stop");
		assertEquals("false", screen.text("state"));
	}

	@Test
	public void animationsRunWithNamedInterpolatorsAndCallBackWhenDone() {
		Screen screen = Screen.start("apps/media-animation/appinfo.xml");
		MOMLUIFrameLayout box = screen.find("box");
		screen.tap("hide");
		// Each animation gets 3 s of looper time before the test checks the text its callback set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("hidden", screen.text("done"));
		assertEquals(View.INVISIBLE, box.getVisibility());
		screen.tap("show");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("shown", screen.text("done"));
		assertEquals(View.VISIBLE, box.getVisibility());
		screen.tap("move");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("moved", screen.text("done"));
		// The move leaves the box's layout at left 50, top 120, not just drawn there.
		assertEquals(50, box.getLeft());
		assertEquals(120, box.getTop());
		screen.tap("rotate");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("rotated", screen.text("done"));
		screen.tap("fly");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("flown", screen.text("done"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void paintDrawsStrokesFromTouchClearsSavesAndLoads() {
		Screen screen = Screen.start("apps/media-paint/appinfo.xml");
		MOMLUIPaintView pad = (MOMLUIPaintView) screen.find("pad");
		// A horizontal stroke from (20,20) to (100,20); its middle, (60,20), must be blue.
		drag(screen, pad, 20, 20, 100, 20);
		assertEquals(Color.BLUE, pixel(pad, 60, 20));
		screen.tap("clear");
		// A cleared pixel reads 0, fully transparent.
		assertEquals(0, pixel(pad, 60, 20));
		screen.tap("line");
		drag(screen, pad, 20, 50, 20, 150);
		assertEquals(Color.BLUE, pixel(pad, 20, 100));
		screen.tap("rect");
		// For the rectangle from (50,50) to (150,150), the top edge at (100,50) is blue while the
		// centre (100,100) stays transparent.
		drag(screen, pad, 50, 50, 150, 150);
		assertEquals(Color.BLUE, pixel(pad, 100, 50));
		assertEquals(0, pixel(pad, 100, 100));
		screen.tap("circle");
		drag(screen, pad, 60, 160, 140, 190);
		// (100,160) lies midway along the top of the dragged box from (60,160) to (140,190), and
		// the stroke must pass through it.
		assertEquals(Color.BLUE, pixel(pad, 100, 160));
		screen.tap("save");
		File saved = new File(screen.text("saved"));
		assertTrue(saved.getName().endsWith(".png"));
		assertTrue(saved.length() > 0);
		screen.tap("load");
		MOMLUIPaintView copy = (MOMLUIPaintView) screen.find("copy");
		// The loaded image appears in a second element, "copy", not in the pad.
		assertEquals(Color.BLUE, pixel(copy, 50, 25));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void flipImageTurnsToItsBackAndFrameAnimationPlaysItsFramesUntilStopped() {
		Screen screen = Screen.start("apps/media-flip/appinfo.xml");
		MOMLUIFrameLayout card = screen.find("card");
		assertEquals(Color.RED, pixel(card, 50, 50));
		screen.tap("flip");
		assertEquals(Color.BLUE, pixel(card, 50, 50));
		screen.tap("front");
		assertEquals(Color.RED, pixel(card, 50, 50));

		MOMLUIFrameLayout frames = screen.find("frames");
		assertEquals(Color.RED, pixel(frames, 50, 50));
		// The first frame shows for 100 ms, the second for a minute.
		screen.tap("start");
		assertEquals(Color.GREEN, pixel(frames, 50, 50));
		screen.tap("stop");
		// 61 s outlasts even the minute-long second frame, so a card still green proves that stop
		// halted the animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(Color.GREEN, pixel(frames, 50, 50));
		screen.tap("start");
		assertEquals(Color.BLUE, pixel(frames, 50, 50));
	}

	@Test
	public void mediaListsReturnWhatTheMediaStoreHolds() {
		// Registered before the app starts, so every query the app makes to the "media" authority
		// reaches MediaStoreDevice.
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreDevice());
		Screen screen = Screen.start("apps/media-list/appinfo.xml");
		screen.tap("images");
		assertTrue(screen.text("list").contains("/sdcard/DCIM/images.jpg"));
		screen.tap("audio");
		assertTrue(screen.text("list").contains("/sdcard/DCIM/audio.jpg"));
		screen.tap("videos");
		assertTrue(screen.text("list").contains("/sdcard/DCIM/video.jpg"));
	}

	/** The device's media store: one item per kind, named after the kind's path segment. */
	public static final class MediaStoreDevice extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String kind = uri.getPathSegments().get(1);
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// "_data" gets the file path, "_id" and "_size" get the number 1, and any other
				// requested column gets the kind's name.
				row[i] = projection[i].equals("_data") ? "/sdcard/DCIM/" + kind + ".jpg"
						: projection[i].equals("_id") || projection[i].equals("_size") ? (Object) 1 : kind;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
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

	/** A pixel of the element as it draws itself. */
	private static int pixel(View view, int x, int y) {
		// Sized to the view and drawn with its children, so the colour is what the element shows
		// on screen.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** A finger stroke in the view's coordinates, sent through the Activity. */
	private static void drag(Screen screen, View view, float x1, float y1, float x2, float y2) {
		int[] at = new int[2];
		// dispatchTouchEvent takes window coordinates, so the stroke is shifted by the view's
		// position in the window.
		view.getLocationInWindow(at);
		x1 += at[0];
		x2 += at[0];
		y1 += at[1];
		y2 += at[1];
		long now = SystemClock.uptimeMillis();
		screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Four moves at 10 ms steps, each a quarter further along: from x 20 to 100 they land at
		// 40, 60, 80 and 100.
		for (int i = 1; i <= 4; i++) {
			screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x2, y2, 0));
		// Lets posted work from the stroke finish before the caller reads pixels.
		screen.settle();
	}

	private static MOMLContext context(Screen screen) {
		// The context is looked up through the first MOMLView in the activity's decor view.
		return MOMLContextManager.getInstance().findMomlContext(
				Screen.first(screen.activity.getWindow().getDecorView(), MOMLView.class));
	}
}
