/*
 * Robolectric tests, run with native graphics, that drive the input-controls and date sample apps
 * through Screen. Each test starts a fresh screen and acts through taps, direct widget calls,
 * dispatched touch events or script run by ScriptEvaluator in a CallContext. It then checks widget
 * state and the text of the "out" element, which the apps' handlers write to. The icon helper
 * reads the calendar grid's cell layers to see which days are marked.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseSeekBar;
import org.fenmevex.moml.framework.pub.ui.MOMLUICalendar;
import org.fenmevex.moml.framework.pub.ui.MOMLUIProgressBar;
import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;
import org.fenmevex.moml.framework.pub.ui.MOMLUISeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Input controls: typing, toggles, choices, sliders, pickers and the calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputTest {
	private static final String INPUT = "apps/controls-input/appinfo.xml";
	private static final String DATE = "apps/controls-date/appinfo.xml";

	@Test
	public void editShowsPlaceholderCutsAtMaxLengthAndRunsOnReturnKey() {
		Screen screen = Screen.start(INPUT);
		EditText edit = Screen.first(screen.find("edit"), EditText.class);
		assertEquals("Your name", edit.getHint().toString());
		// Eight characters go in and five stay, because the markup's maximum length cuts the text.
		edit.setText("abcdefgh");
		assertEquals("abcde", edit.getText().toString());
		// The DONE action stands in for the return key, whose handler writes the typed text to
		// out.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		screen.settle();
		assertEquals("typed abcde", screen.text("out"));
	}

	@Test
	public void checkboxesAndRadiosToggleAndReportSelected() {
		Screen screen = Screen.start(INPUT);
		screen.tap("check");
		assertEquals("check true", screen.text("out"));
		screen.tap("ios");
		assertEquals("ios false", screen.text("out"));
		// r1 is cleared by tapping r2 while r3 keeps its check, so the tap only clears radios in
		// r2's own group.
		screen.tap("r2");
		assertEquals("r2 true", screen.text("out"));
		assertEquals(false, Screen.first(screen.find("r1"), android.widget.RadioButton.class).isChecked());
		assertEquals(true, Screen.first(screen.find("r3"), android.widget.RadioButton.class).isChecked());
	}

	@Test
	public void radioJoiningAGroupAfterAnotherLeftItIsCheckedAlone() {
		Screen screen = Screen.start(INPUT);
		((MOMLUIRadioButton) screen.find("r1")).remove();
		((MOMLUIRadioButton) screen.find("r3")).setGroupId("g");
		screen.tap("r2");
		screen.tap("r3");
		assertEquals(false, Screen.first(screen.find("r2"), android.widget.RadioButton.class).isChecked());
		assertEquals(true, Screen.first(screen.find("r3"), android.widget.RadioButton.class).isChecked());
	}

	@Test
	public void spinnerListsItemsAndRunsOnChangeWithIndexAndValue() {
		Screen screen = Screen.start(INPUT);
		Spinner spinner = Screen.first(screen.find("spin"), Spinner.class);
		assertEquals(3, spinner.getAdapter().getCount());
		// Selection is zero-based; the handler reports that index along with the item's value.
		spinner.setSelection(2);
		screen.settle();
		assertEquals("spin 2 L", screen.text("out"));
	}

	@Test
	public void sliderAndProgressBarChangeFromTouchAndScript() {
		Screen screen = Screen.start(INPUT);
		MOMLUISeekBar slider = (MOMLUISeekBar) screen.find("slider");
		// The inner bar view receives the touches, while the outer component reports the progress.
		View seek = Screen.first(slider, MOMLUIBaseSeekBar.MOMLUISeekBar.class);
		assertEquals(30, slider.getProgress());
		// The bar learns its scale when it is first drawn, as on a shown screen.
		seek.draw(new Canvas(Bitmap.createBitmap(seek.getWidth(), seek.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		seek.getLocationInWindow(at);
		float y = at[1] + seek.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Pressing and releasing at 90% of the width moves the progress from 30 to above 60.
		screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + seek.getWidth() * 0.9f, y, 0));
		screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + seek.getWidth() * 0.9f, y, 0));
		screen.settle();
		assertTrue(slider.getProgress() > 60);
		assertTrue(screen.text("out").startsWith("slider "));
		screen.tap("set");
		assertEquals("set 80 9", screen.text("out"));
		assertEquals(80, slider.getProgress());
		assertEquals(9, ((MOMLUIProgressBar) screen.find("bar")).getProgress());
	}

	@Test
	public void dateTimePickerIsSetFromScriptAndRunsOnChangeSelect() {
		Screen screen = Screen.start(DATE);
		android.widget.DatePicker picker = Screen.first(screen.find("dtp"), android.widget.DatePicker.class);
		assertEquals(2024, picker.getYear());
		// DatePicker months are zero-based, so 2 is March; the script side is one-based, so 12 in
		// "2025/12/24" matches getMonth() of 11.
		assertEquals(2, picker.getMonth());
		assertEquals("9:30", screen.text("time"));
		screen.tap("setdate");
		assertEquals("2025/12/24", screen.text("out"));
		assertEquals("2020/7/9", ScriptEvaluator.evaluateScript(new CallContext(screen.find("out")), "dtp2.year+'/'+dtp2.month+'/'+dtp2.day"));
		assertEquals(11, picker.getMonth());
		// Month 0 here is reported by the handler as 1, giving "2026-1-2".
		picker.updateDate(2026, 0, 2);
		screen.settle();
		assertEquals("picked 2026-1-2", screen.text("out"));
		screen.tap("settime");
		assertEquals("pm 3:45", screen.text("out"));
	}

	@Test
	public void timePickerResetFromScriptStillShowsLaterTimes() {
		Screen screen = Screen.start(DATE);
		// Calling setTime with no arguments resets the picker; the later setting to 15:45 must
		// still appear in the widget.
		ScriptEvaluator.evaluateScript(new CallContext(screen.find("out")), "tp.setTime()");
		screen.tap("settime");
		android.widget.TimePicker picker = Screen.first(screen.find("tp"), android.widget.TimePicker.class);
		assertEquals(15, picker.getHour());
		assertEquals(45, picker.getMinute());
	}

	@Test
	public void calendarMovesMonthsAndRunsOnChangeForATappedDay() {
		Screen screen = Screen.start(DATE);
		MOMLUICalendar cal = (MOMLUICalendar) screen.find("cal");
		// Calendar months are one-based: moving to month 3 and back one month gives 2.
		assertEquals(3, cal.getCalendarMonth());
		screen.tap("next");
		assertEquals("2024/4", screen.text("out"));
		cal.moveToDate(2024, 3, 1);
		cal.moveToPreMonth();
		assertEquals(2, cal.getCalendarMonth());
		android.widget.GridView grid = Screen.first(cal, android.widget.GridView.class);
		// Moving back to the date refreshes the grid before its cells are scanned.
		cal.moveToDate(2024, 3, 1);
		screen.settle();
		View dayTen = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// Only cells tagged 1 are taken as days of the month shown, so a "10" from another
			// part of the grid is skipped.
			if (Integer.valueOf(1).equals(cell.getTag()) && "10".equals(Screen.first(cell, android.widget.TextView.class).getText().toString())) {
				dayTen = cell;
			}
		}
		grid.performItemClick(dayTen, grid.getPositionForView(dayTen), 0);
		screen.settle();
		assertEquals("day 10", screen.text("out"));
	}

	@Test
	public void calendarMarksPlansAndTodayAndAFlickChangesTheMonth() {
		Screen screen = Screen.start(DATE);
		MOMLUICalendar cal = (MOMLUICalendar) screen.find("cal");
		assertTrue(icon(cal, 5, 2) && icon(cal, 20, 2));
		assertFalse(icon(cal, 6, 2));
		// Switching the data source replaces the plan marks: day 8 is marked and day 5 is no
		// longer marked.
		ScriptEvaluator.evaluateScript(new CallContext(cal), "cal.dataSource='later'");
		screen.settle();
		assertTrue(icon(cal, 8, 2));
		assertFalse(icon(cal, 5, 2));
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, while moveToDate takes one-based months, hence the +1.
		cal.moveToDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1);
		screen.settle();
		int today = now.get(Calendar.DAY_OF_MONTH);
		assertTrue(icon(cal, today, 0));
		// Uses another day of the same month that is not today, choosing 2 when today is the 1st.
		assertFalse(icon(cal, today == 1 ? 2 : 1, 0));
		int month = cal.getCalendarMonth();
		int[] at = new int[2];
		cal.getLocationInWindow(at);
		float y = at[1] + cal.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Touching down at x+200 and lifting at x+50 is a 150 px leftward flick, which moves
		// forward one month; month % 12 + 1 wraps December to 1.
		screen.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 200, y, 0));
		screen.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 50, y, 0));
		screen.settle();
		assertEquals(month % 12 + 1, cal.getCalendarMonth());
	}

	/** Whether the day's cell of the month shown has its icon layer (0 today, 2 plan) set. */
	private static boolean icon(MOMLUICalendar cal, int day, int layer) {
		// Finds the cell of the shown month whose text is the day, then takes the cell's first
		// child as a stack of image layers; the layer is set if its ImageView has a drawable. If
		// no cell matches, the helper fails with AssertionError.
		android.widget.GridView grid = Screen.first(cal, android.widget.GridView.class);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (Integer.valueOf(1).equals(cell.getTag()) && String.valueOf(day).equals(Screen.first(cell, android.widget.TextView.class).getText().toString())) {
				android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) cell).getChildAt(0);
				return ((android.widget.ImageView) root.getChildAt(layer)).getDrawable() != null;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}
}
