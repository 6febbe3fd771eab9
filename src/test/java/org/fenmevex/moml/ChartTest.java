package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.fenmevex.moml.core.framework.AnimatedBarChart;
import org.fenmevex.moml.core.framework.ChartView;
import org.fenmevex.moml.framework.pub.core.MOMLAppActivity;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {
	@Test
	public void chartDrawsBarsGroupsPieAndLinesFromItsDataSourceWithLegendAndRange() {
		Screen screen = Screen.start("apps/chart-kinds/appinfo.xml");
		Bitmap bar = render(screen.find("bar"));
		// Jan 10, Feb 30, Mar 20 on a 0..40 scale: the plot is 60 px high
		assertEquals(15, tallest(bar, Color.RED));
		assertEquals(45, tallest(bar, Color.GREEN));
		assertEquals(30, tallest(bar, Color.BLUE));
		assertEquals("0.0..40.0 auto", screen.text("range"));
		// bar3d with legendAlign auto has no legend; the group and the pie have it on the right
		assertEquals(0, count(bar, Color.RED, 250, 320));
		Bitmap group = render(screen.find("group"));
		assertTrue(count(group, Color.RED, 250, 320) > 0);
		// two groups, each with the three months
		assertEquals(2, runs(group, Color.RED, 0, 250));

		// the pie's slices follow the values: Feb largest, then Mar, then Jan
		Bitmap pie = render(screen.find("pie"));
		int janArea = count(pie, Color.RED, 0, 250), febArea = count(pie, Color.GREEN, 0, 250), marArea = count(pie, Color.BLUE, 0, 250);
		assertTrue(janArea + " " + febArea + " " + marArea, janArea > 0 && febArea > marArea && marArea > janArea);

		// line: one series from the data source, one from its DATA children
		Bitmap line = render(screen.find("line"));
		assertTrue(count(line, Color.RED, 0, 320) > 0);
		assertTrue(count(line, Color.BLUE, 0, 320) > 0);
	}

	@Test
	public void legendDrawsTheSwatchOfASeriesWithoutATitle() {
		Screen screen = Screen.start("apps/chart-legend/appinfo.xml");
		assertTrue(count(render(screen.find("line")), Color.RED, 250, 320) > 0);
	}

	@Test
	public void chartWithoutATypeDrawsAGroupedBarChart() {
		Screen screen = Screen.start("apps/chart-kinds/untyped.xml");
		assertTrue(Screen.first(screen.find("plain"), ChartView.class) instanceof AnimatedBarChart);
		Bitmap plain = render(screen.find("plain"));
		// the legend sits on the right, as for bar3dGroup
		assertTrue(count(plain, Color.RED, 250, 320) > 0);
		assertTrue(tallest(plain, Color.GREEN) > tallest(plain, Color.RED));
	}

	@Test
	public void startEffectGrowsTheBarsWhileEffectNoneDrawsThemWhole() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("appInfo", "apps/chart-kinds/appinfo.xml");
		MOMLAppActivity activity = Robolectric.buildActivity(MOMLAppActivity.class, intent).setup().get();
		View bar = null;
		View group = null;
		for (int i = 0; i < 300 && (group == null || group.getWidth() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			bar = find(activity.getWindow().getDecorView(), "bar");
			group = find(activity.getWindow().getDecorView(), "group");
		}
		// drawn as soon as they are laid out, well within the bar's 700 ms animation; the group
		// has effect="none" and is whole at once
		Bitmap first = render(bar);
		assertTrue(tallest(first, Color.GREEN) < 45);
		assertEquals(70, tallest(render(group), Color.GREEN));
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertEquals(45, tallest(render(bar), Color.GREEN));
	}

	private static View find(View view, String id) {
		if (view instanceof MOMLUIFrameLayout && ((MOMLUIFrameLayout) view).uiElement != null
				&& id.equals(((MOMLUIFrameLayout) view).uiElement.getAttrValue("id"))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Bitmap render(View element) {
		View view = Screen.first(element, ChartView.class);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Pixels of exactly that colour in the columns [from, to). */
	private static int count(Bitmap bitmap, int color, int from, int to) {
		int n = 0;
		for (int x = from; x < to; x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}

	/** Separate runs of columns holding that colour in [from, to). */
	private static int runs(Bitmap bitmap, int color, int from, int to) {
		int n = 0;
		boolean in = false;
		for (int x = from; x < to; x++) {
			boolean has = count(bitmap, color, x, x + 1) > 0;
			if (has && !in) {
				n++;
			}
			in = has;
		}
		return n;
	}

	/** The most pixels of exactly that colour in one column: the height of a bar of it. */
	private static int tallest(Bitmap bitmap, int color) {
		int most = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			most = Math.max(most, count(bitmap, color, x, x + 1));
		}
		return most;
	}
}
