/*
 * Starts the app under Robolectric, with or without an app-info path in the launch intent, and
 * checks what the first screen shows. It covers the example document's elements, their types,
 * texts and pixel positions, and another app's document replacing the example. It also covers the
 * placeholder for an unknown tag, the error dialogs for a malformed or missing start document, and
 * the quit prompt on Back. Every test goes through the Screen helper, which returns the started
 * activity and lets the test find elements by id, read their text and pick up the dialog on
 * screen.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIButton;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIImage;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;
import org.fenmevex.moml.framework.pub.ui.MOMLUIUnknown;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher, the app-info file and the first document: what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void exampleShowsItsElementsAtTheirLayout() {
		// A null path starts the launcher without naming an app, so the built-in example document
		// is the one expected on screen.
		Screen screen = Screen.start(null);
		assertTrue(screen.find("main") instanceof MOMLUIWindow);
		MOMLUIFrameLayout label = screen.find("title");
		assertTrue(label instanceof MOMLUILabel);
		assertEquals("Hello from MOML", screen.text("title"));
		// Left, top and width are compared as exact pixel values, so any change to how layout
		// coordinates are scaled or offset breaks these three checks.
		assertEquals(20, label.getLeft());
		assertEquals(20, label.getTop());
		assertEquals(280, label.getWidth());
		MOMLUIFrameLayout image = screen.find("logo");
		assertTrue(image instanceof MOMLUIImage);
		// The image element draws through an inner ImageView; a non-null background there shows
		// the picture was actually loaded onto it.
		assertNotNull(Screen.first(image, ImageView.class).getBackground());
		assertEquals(110, image.getLeft());
		assertTrue(screen.find("ok") instanceof MOMLUIButton);
		assertEquals("Tap me", screen.text("ok"));
		// A clean start must leave no dialog open; any load error would have shown one here.
		assertNull(Screen.dialog());
	}

	@Test
	public void appNamedByTheIntentLoadsInsteadOfTheExample() {
		// The intent names another app's info file, which must replace the example entirely, so
		// the example's title element must not be found at all.
		Screen screen = Screen.start("apps/other/appinfo.xml");
		assertEquals("Other app", screen.text("msg"));
		assertNull(screen.find("title"));
	}

	@Test
	public void unknownTagShowsThePlaceholder() {
		Screen screen = Screen.start("apps/unknown/appinfo.xml");
		assertTrue(screen.find("foo") instanceof MOMLUIUnknown);
		// Only the prefix is checked, so whatever the placeholder shows after the tag name may
		// change without breaking this test.
		assertTrue(screen.text("foo").startsWith("Unknown: <FOO>"));
	}

	@Test
	public void malformedDocumentShowsTheParseError() {
		Screen screen = Screen.start("apps/malformed/appinfo.xml");
		AlertDialog dialog = Screen.dialog();
		assertNotNull(dialog);
		assertTrue(Screen.message(dialog).contains("XML parsing error"));
		// A load error shows a dialog but must not close the activity; the screen stays up behind
		// it.
		assertFalse(screen.activity.isFinishing());
	}

	@Test
	public void missingStartDocumentShowsFileNotFound() {
		Screen screen = Screen.start("apps/nostart/appinfo.xml");
		AlertDialog dialog = Screen.dialog();
		assertNotNull(dialog);
		// The message must name the start document that the app-info file points to.
		assertTrue(Screen.message(dialog).contains("missing.xml"));
		assertFalse(screen.activity.isFinishing());
	}

	@Test
	public void backOnTheLastActivityAsksToQuitAndYesFinishes() {
		Screen screen = Screen.start(null);
		// Back is sent as a down event followed by an up event, like a real key press; the screen
		// is settled before the dialog is looked up.
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		screen.settle();
		AlertDialog dialog = Screen.dialog();
		assertNotNull(dialog);
		assertEquals("Do you want to quit?", Screen.message(dialog));
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Tapping Yes is expected to finish the activity, which only shows as isFinishing after
		// the screen settles again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.settle();
		assertTrue(screen.activity.isFinishing());
	}
}
