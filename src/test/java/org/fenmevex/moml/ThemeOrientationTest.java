/*
 * Robolectric tests that start MOML apps from their appinfo.xml through Screen and check theme
 * styling, orientation-specific layouts, design-resolution scaling and the soft keyboard. Each
 * test starts its own Screen and reads views by element id. It drives changes by tapping elements,
 * by rotating through ShadowTurningActivity, or by resizing the shadow display and requesting a
 * layout. Each change is followed by settle, so that posted work runs before the assertions.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.start.ShadowTurningActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Themes, orientation layouts, design-resolution scaling and the soft keyboard, started from an app. */
@RunWith(RobolectricTestRunner.class)
public class ThemeOrientationTest {
	@Test
	public void themesFromAppInfoDocumentAndThemeIdStyleElementsAndLoadThemeSwitchesAtRunTime() {
		Screen screen = Screen.start("apps/layout-themes/appinfo.xml");
		// THEME src="red.xml" styles every LABEL; default="ios" styles the progress bar
		assertEquals(Color.RED, label(screen, "plain").getCurrentTextColor());
		assertEquals("iOS", ((MOMLUIElement) screen.find("pb")).getAttrValue("style"));
		// <THEMES> in the document, picked by themeId, wins over the app's theme
		assertEquals(Color.BLUE, label(screen, "big").getCurrentTextColor());
		assertEquals(30f, label(screen, "big").getTextSize(), 0.01f);
		// Tapping "green" loads a different theme at run time, so the same LABEL must now be green
		// while the progress bar keeps its iOS style.
		screen.tap("green");
		assertEquals(Color.GREEN, label(screen, "plain").getCurrentTextColor());
		assertEquals("iOS", ((MOMLUIElement) screen.find("pb")).getAttrValue("style"));
		// The "src" tap writes the theme source into the plain label, so "green.xml" confirms that
		// the switch replaced the theme file.
		screen.tap("src");
		assertEquals("green.xml", screen.text("plain"));
	}

	@Test
	public void aThemeIdStyleGoesOverTheElementStyleWhereBothMeetTheSameThemeIdAndElement() {
		// A separate app where a theme-id style and an element style meet on the same element; the
		// theme-id values, blue and 30, must win.
		Screen screen = Screen.start("apps/layout-themes-id/appinfo.xml");
		assertEquals(Color.BLUE, label(screen, "big").getCurrentTextColor());
		assertEquals(30f, label(screen, "big").getTextSize(), 0.01f);
	}

	@Test
	public void rotatingPicksTheLandscapeLayoutReLaysTheScreenAndFiresOnOrientationChanged() {
		Screen screen = Screen.start("apps/layout-orient/appinfo.xml");
		// FULL_SENSOR lets the activity follow the device into both orientations, which the
		// rotations below depend on.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, screen.activity.getRequestedOrientation());
		assertNotNull(screen.find("port"));
		assertNull(screen.find("land"));
		// After turning to landscape, the portrait layout must be gone, container c must span the
		// root's width (wider than the display is tall), and the log must gain one "O".
		rotate(screen, "+land");
		assertNull(screen.find("port"));
		assertEquals("landscape", screen.text("land"));
		assertEquals(screen.find("root").getWidth(), screen.find("c").getWidth());
		assertTrue(screen.find("c").getWidth() > screen.find("c").getRootView().getHeight());
		assertEquals("O", screen.text("log"));
		// Turning back appends a second "O", so the handler fires on every change and not only on
		// the first.
		rotate(screen, "+port");
		assertEquals("portrait", screen.text("port"));
		assertEquals("OO", screen.text("log"));
	}

	@Test
	public void autoFitLetterboxesTheDesignResolutionAndScalesItsElements() {
		Screen screen = Screen.start("apps/layout-fit/appinfo.xml");
		// a 160x160 design on the 320x414 view: scaled by 2 and centred vertically
		MOMLUIFrameLayout root = screen.find("root");
		assertEquals(0, root.getLeft());
		// Scale is 320 / 160 = 2, so the root is 320x320; the spare 414 - 320 = 94 px is split
		// evenly, which puts the top at 47.
		assertEquals((414 - 320) / 2, root.getTop());
		assertEquals(320, root.getWidth());
		assertEquals(320, root.getHeight());
		MOMLUIFrameLayout box = screen.find("box");
		// Every box coordinate is doubled by the scale, so these values are the design's
		// 10,10,50,20 times 2.
		assertEquals(20, box.getLeft());
		assertEquals(20, box.getTop());
		assertEquals(100, box.getWidth());
		assertEquals(40, box.getHeight());
	}

	@Test
	public void editNearTheBottomMovesAboveTheKeyboardAndATapOutsideHidesIt() {
		Screen screen = Screen.start("apps/layout-keyboard/appinfo.xml");
		// The manager is needed only so that its shadow can report whether the soft input is
		// shown.
		InputMethodManager imm = (InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		screen.tap("ed");
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// the keyboard leaves 270 px visible; the window itself keeps its size
		shadowOf(screen.activity.getWindowManager().getDefaultDisplay()).setHeight(270);
		// The layout request makes the MOML view measure again against the shrunken display, and
		// settle runs that pass before positions are read.
		screen.find("main").getMomlContext().getMomlView().requestLayout();
		screen.settle();
		View ed = screen.find("ed");
		int[] at = new int[2];
		ed.getLocationOnScreen(at);
		// bottom of the field plus keyboardMargin 20 meets the keyboard's top
		assertEquals(270, at[1] + ed.getHeight() + 20);
		// A tap on a non-editable element must hide the keyboard.
		screen.tap("top");
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// the keyboard gone, the screen goes back down
		shadowOf(screen.activity.getWindowManager().getDefaultDisplay()).setHeight(470);
		screen.find("main").getMomlContext().getMomlView().requestLayout();
		screen.settle();
		// With the full 470 px height restored, the root returns to top 0.
		assertEquals(0, screen.find("root").getTop());
	}

	/**
	 * A LABEL element wraps its text in an inner TextView, which is where colour and size are
	 * read.
	 */
	private static TextView label(Screen screen, String id) {
		return Screen.first(screen.find(id), TextView.class);
	}

	/** Delivers a configuration change as Android does to an activity that handles it itself. */
	private static void rotate(Screen screen, String qualifiers) {
		// settle afterwards lets the re-layout and the orientation handler run before assertions.
		ShadowTurningActivity.turn(screen.activity, qualifiers);
		screen.settle();
	}
}
