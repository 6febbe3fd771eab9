/*
 * Robolectric tests that start bundled MOML apps through Screen.start and drive them by tapping
 * views found by id, sending BACK key events or evaluating script. They then check placement,
 * visibility, dialogs and the text of a log label that the apps' script callbacks append to.
 * Because the log only grows, each string assertion checks the whole order of callbacks so far,
 * not just the latest one. Screen.settle runs after actions that post work, so assertions see
 * finished layouts and callbacks. The helpers at the end cast tabs, press BACK and compare a
 * view's box.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIPopup;
import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;
import org.fenmevex.moml.framework.pub.ui.MOMLUITab;
import org.fenmevex.moml.framework.pub.ui.MOMLUIUnknown;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Layout rules, containers, scrolling windows, navigation and popups, started from an app. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	@Test
	public void layoutPlacesByNumbersReferencesPercentPaddingLinearAndFlow() {
		Screen screen = Screen.start("apps/layout-place/appinfo.xml");
		// assertBox checks left, top, width and height in that order, each relative to the parent.
		assertBox(screen.find("a"), 10, 20, 100, 30);
		// {prev.right+5} and {parent.width-prev.right-15}
		assertBox(screen.find("b"), 115, 20, 195, 30);
		// {50%+10}: half the parent's width plus 10
		assertEquals(170, screen.find("c").getLeft());
		// linear:vertical|hCenter under padding top 10: the column is centred, items stack
		assertBox(screen.find("l1"), 50, 10, 100, 40);
		// l2's top is 50 because l1 starts at padding 10 and is 40 high, and stacked items get no
		// gap between them.
		assertBox(screen.find("l2"), 50, 50, 60, 40);
		// flow: the second 60-wide item does not fit beside the first in 100 and wraps
		assertBox(screen.find("f1"), 0, 0, 60, 30);
		// f2 starts a new row at top 30, the height of the first row, because 60 + 60 is more than
		// the 100 available.
		assertBox(screen.find("f2"), 0, 30, 60, 30);
		// the root, which has no parent, is laid out again after a script sets its width
		ScriptEvaluator.evaluateScript(new CallContext(screen.find("a")), "root.setWidth('200')");
		// Without settling, the layout pass queued by setWidth has not run and the old width would
		// still be read.
		Screen.settle();
		assertEquals(200, screen.find("root").getWidth());
	}

	@Test
	public void containerLoadsSrcAndOpensClearsClosesFromScript() {
		Screen screen = Screen.start("apps/layout-container/appinfo.xml");
		assertEquals("part one", screen.text("p1"));
		assertEquals("L", screen.text("log"));
		screen.tap("exist");
		// The log holds the initial 'L' followed by the two results that exist wrote, true then
		// false.
		assertEquals("Ltruefalse", screen.text("log"));
		screen.tap("open");
		assertNull(screen.find("p1"));
		assertEquals("part two", screen.text("p2"));
		// Opening replaced p1 with p2 and added 'UL' in that order, so a change that reorders
		// these two callbacks breaks this check.
		assertEquals("LtruefalseUL", screen.text("log"));
		screen.tap("exist");
		screen.tap("clear");
		assertNull(screen.find("p2"));
		// clear removes what the container holds but keeps the container c itself; only close,
		// below, removes c.
		assertNotNull(screen.find("c"));
		assertEquals("LtruefalseULfalsetrueU", screen.text("log"));
		screen.tap("close");
		assertNull(screen.find("c"));
	}

	@Test
	public void scrollingWindowScrollsToFromScriptAndFiresOnScroll() {
		Screen screen = Screen.start("apps/layout-scroll/appinfo.xml");
		assertTrue(screen.find("sv") instanceof MOMLUIScrollView);
		screen.tap("go");
		assertEquals("scrolled", screen.text("log"));
		screen.tap("where");
		// The log shows 300 after where, the offset that the scroll from go left behind.
		assertEquals("300", screen.text("log"));
	}

	@Test
	public void navigationSelectsGoesBackAddsItemsAndBackKeyWalksUpFirst() {
		Screen screen = Screen.start("apps/layout-nav/appinfo.xml");
		MOMLUINavigationWindow nav = (MOMLUINavigationWindow) screen.find("nav");
		assertEquals("page first", screen.text("firstLabel"));
		screen.tap("next");
		// getSelectedViewItem(null) returns the id of the page now shown.
		assertEquals("second", nav.getSelectedViewItem(null));
		assertEquals(View.VISIBLE, screen.find("second").getVisibility());
		// The page left behind is INVISIBLE rather than GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, screen.find("first").getVisibility());
		screen.tap("back");
		// back logged two comma-joined results, both true.
		assertEquals("true,true", screen.text("log"));
		assertEquals("first", nav.getSelectedViewItem(null));
		screen.tap("next");
		screen.tap("add");
		// add logs the id of the item it created.
		assertEquals("third", screen.text("log"));
		screen.tap("third");
		assertEquals("page third", screen.text("thirdLabel"));
		// BACK walks third -> second -> first, then asks to quit
		back(screen);
		assertEquals("second", nav.getSelectedViewItem(null));
		// No quit prompt appears while there is still a page to go back to.
		assertNull(Screen.dialog());
		back(screen);
		assertEquals("first", nav.getSelectedViewItem(null));
		assertNull(Screen.dialog());
		back(screen);
		assertEquals("Do you want to quit?", Screen.message(Screen.dialog()));
	}

	@Test
	public void navigationWith3dTransitionReachesTheNewPageAndLiftsTheLock() {
		Screen screen = Screen.start("apps/layout-nav3d/appinfo.xml");
		assertEquals("F", screen.text("log"));
		// innerCube takes the GL path: the GL thread draws the timeline, then the end lifts the lock
		screen.tap("next");
		assertEquals("FF", screen.text("log"));
		assertEquals(View.VISIBLE, screen.find("second").getVisibility());
		assertEquals(View.INVISIBLE, screen.find("first").getVisibility());
		screen.tap("mark");
		// mark only runs and logs 'T' once the transition has ended and no longer blocks taps.
		assertEquals("FFT", screen.text("log"));
	}

	@Test
	public void popupOpensWithOnShowAndBackClosesItBeforeQuitting() {
		Screen screen = Screen.start("apps/layout-popup/appinfo.xml");
		screen.tap("show");
		assertTrue(screen.find("pop") instanceof MOMLUIPopup);
		assertEquals(View.VISIBLE, screen.find("pop").getVisibility());
		assertEquals("S", screen.text("log"));
		// onHide fires when the popup turns invisible; opening again replaces it
		screen.tap("inv");
		assertEquals("SH", screen.text("log"));
		screen.tap("show");
		// The replaced popup's 'D' entry comes before the new popup's 'S' entry.
		assertEquals("SHDS", screen.text("log"));
		back(screen);
		assertNull(screen.find("pop"));
		assertNull(Screen.dialog());
		// The activity is not finishing, so this BACK press went to the popup and did not reach
		// the quit prompt.
		assertFalse(screen.activity.isFinishing());
		// BACK closes it as container.close does: the popup is destroyed, not hidden
		assertEquals("SHDSD", screen.text("log"));
	}

	@Test
	public void tabBarBuildsItsItemsAsCellsAndATapChecksOnlyThatTab() {
		Screen screen = Screen.start("apps/layout-tabs/appinfo.xml");
		assertNull(Screen.dialog());
		// Finding no MOMLUIUnknown under the bar means each tab item was built as a known cell
		// type.
		assertNull(Screen.first(screen.find("bar"), MOMLUIUnknown.class));
		// t2 sits at left 100 with width 100, the same width as t1 and placed right after it.
		assertBox(screen.find("t2"), 100, 0, 100, 50);
		assertEquals("News", screen.text("t2"));
		// Before any tap, the first tab starts selected and its image shows that state.
		assertTrue(tab(screen, "t1").getImg().isSelected());
		screen.tap("t2");
		assertFalse(tab(screen, "t1").getSelected());
		assertTrue(tab(screen, "t2").getSelected());
		assertTrue(tab(screen, "t2").getImg().isSelected());
		assertFalse(tab(screen, "t3").getSelected());
	}

	@Test
	public void tabWithAFontSizeButNoTextIsBuiltWithoutALabel() {
		Screen screen = Screen.start("apps/layout-tabs/fontsize.xml");
		assertNull(Screen.dialog());
		assertNotNull(tab(screen, "t2"));
		// text gives null because no label was built for this tab.
		assertNull(screen.text("t2"));
		screen.tap("t2");
		assertTrue(tab(screen, "t2").getSelected());
	}

	private static MOMLUITab tab(Screen screen, String id) {
		return (MOMLUITab) screen.find(id);
	}

	private static void back(Screen screen) {
		// A down then an up event make one full key press; settling afterwards lets the posted
		// handling run.
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		screen.settle();
	}

	private static void assertBox(MOMLUIFrameLayout view, int left, int top, int width, int height) {
		// The message names which of the four values differs.
		assertEquals("left", left, view.getLeft());
		assertEquals("top", top, view.getTop());
		assertEquals("width", width, view.getWidth());
		assertEquals("height", height, view.getHeight());
	}
}
