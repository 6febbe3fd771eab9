/*
 * Checks how XML data sources reach the screen: loaded from assets or over HTTP, read through the
 * xpath and xmlProcessing script objects, and bound to lists, LIST2, a gallery, a spinner and a
 * calendar. Most tests start a sample app and compare texts on screen. Two call XpathManager and
 * XmlProcessingNative directly to pin down row positions and grouping. The helpers rows, list2Rows
 * and collect walk the view tree to read what a list or calendar actually shows.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.datasource.XmlProcessingNative;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XML data sources, the xpath and xmlProcessing objects, and the elements bound to them. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Three items in the order apple, carrot, pear; the HTTP test expects its list rows in exactly
	 * this order.
	 */
	private static final String ITEMS = "<?xml version=\"1.0\"?><list><item name=\"apple\"/>"
			+ "<item name=\"carrot\"/><item name=\"pear\"/></list>";

	/** The texts of the list's rows, in row order. */
	private static List<String> rows(MOMLUIList list) {
		// Only rows currently attached as children of the list view are read, so rows outside the
		// visible area would be missing from the result.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.listView.getChildCount(); i++) {
			texts.add(Screen.first(list.listView.getChildAt(i), TextView.class).getText().toString());
		}
		return texts;
	}

	/**
	 * Depth-first with each parent before its children, so matching views are collected in tree
	 * order.
	 */
	private static void collect(View view, Class<?> type, List<View> out) {
		if (type.isInstance(view)) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}

	@Test
	public void assetDataSourceLoadsBeforeTheLayoutAndOnDataSourceChangedRuns() {
		Screen screen = Screen.start("apps/data-list/appinfo.xml");
		// No dialog means the asset data source loaded without error, and the second item and the
		// count are already read from it when the screen first shows.
		assertNull(Screen.dialog());
		assertEquals("carrot", screen.text("second"));
		assertEquals("3", screen.text("count"));
	}

	@Test
	public void dataSourceServedOverHttpLoadsThroughTheAppBase() throws Exception {
		// A fixed port is used, so the data-http app's base must point at this same port; creating
		// the server fails if the port is already in use.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
		server.createContext("/items.xml", exchange -> {
			byte[] body = ITEMS.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The app is started only after the server runs, because its data source is fetched
			// while the screen loads.
			Screen screen = Screen.start("apps/data-http/appinfo.xml");
			assertEquals("apple", screen.text("first"));
			assertEquals("3", screen.text("count"));
			assertEquals("[apple, carrot, pear]", rows((MOMLUIList) screen.find("list")).toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void xpathObjectAnswersFromDataSourcesInlineXmlAndTheRow() {
		Screen screen = Screen.start("apps/data-list/appinfo.xml");
		assertEquals("3", screen.text("total"));
		assertEquals("x", screen.text("inline"));
		// Only the end is checked: the exdata text must finish with an element of that document
		// written as XML.
		assertTrue(screen.text("exdata").endsWith("<tag>orange</tag>"));
		List<String> rows = rows((MOMLUIList) screen.find("list"));
		// A row joins position, name, a tag count and the tags as XML with colons; the first row
		// has two tags, while pear at position 2 has none, so its row ends right after the last
		// colon.
		assertTrue(rows.get(0).startsWith("0:apple:2:"));
		assertTrue(rows.get(0).endsWith("<tag>red</tag>"));
		assertEquals("2:pear:0:", rows.get(2));
	}

	@Test
	public void listPicksEachRowByConditionAndOnClickReadsThatRow() {
		Screen screen = Screen.start("apps/data-list/appinfo.xml");
		MOMLUIList list = (MOMLUIList) screen.find("list");
		// All three items count as data even though the second row is drawn by a different layout
		// chosen by condition.
		assertEquals(3, list.getDataSourceCount());
		assertEquals("other carrot", rows(list).get(1));
		// Tapping the row element is expected to act on the first row, whose name is apple.
		screen.tap("row");
		assertEquals("apple", screen.text("clicked"));
	}

	@Test
	public void list2BuildsEachRowFromItsMatchingListLayout() {
		Screen screen = Screen.start("apps/data-list2/appinfo.xml");
		// The prefix on each row shows which list layout it was built from, one per item kind.
		assertEquals("[F apple, V carrot, F pear]", list2Rows(screen.find("list2")).toString());
		screen.tap("veg");
		assertEquals("veg carrot", screen.text("clicked"));
	}

	/** The texts of a LIST2's rows, in row order. */
	private static List<String> list2Rows(View list2) {
		ListView view = Screen.first(list2, ListView.class);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			texts.add(Screen.first(view.getChildAt(i), TextView.class).getText().toString());
		}
		return texts;
	}

	@Test
	public void xmlProcessingGroupByOrderGroupsNodesInFirstSeenOrder() {
		Screen screen = Screen.start("apps/data-list2/appinfo.xml");
		// Groups come in the order their key is first seen, each followed by its node count.
		assertEquals("[fruit=2, veg=1]", rows((MOMLUIList) screen.find("groups")).toString());
	}

	@Test
	public void galleryPagesThroughItsImagesAndRunsOnClick() {
		Screen screen = Screen.start("apps/data-gallery/appinfo.xml");
		// The first tap reports index 0; after next the same tap reports index 1.
		screen.tap("gallery");
		assertEquals("clicked 0", screen.text("clicked"));
		screen.tap("next");
		screen.tap("gallery");
		assertEquals("clicked 1", screen.text("clicked"));
	}

	@Test
	public void spinnerItemsAndCalendarPlansComeFromDataSources() {
		Screen screen = Screen.start("apps/data-pick/appinfo.xml");
		// The picked text shows the selected item's value and its text, separated by a slash.
		assertEquals("m/Medium", screen.text("picked"));
		Spinner spinner = Screen.first(screen.find("size"), Spinner.class);
		assertEquals(3, spinner.getAdapter().getCount());
		// a node without text shows its value
		assertEquals("l", spinner.getAdapter().getItem(2).toString());
		screen.tap("may");
		List<View> cells = new ArrayList<View>();
		collect(screen.find("cal"), MOMLCalendarItem.class, cells);
		List<String> planned = new ArrayList<String>();
		for (View cell : cells) {
			// The plan icon is the third child of the cell's first child, and a day counts as
			// planned only when that icon has an image.
			ImageView planIcon = (ImageView) ((ViewGroup) ((ViewGroup) cell).getChildAt(0)).getChildAt(2);
			if (planIcon.getDrawable() != null) {
				planned.add(Screen.first(cell, TextView.class).getText().toString());
			}
		}
		// After switching to May only days 3 and 17 carry a plan.
		assertEquals("[3, 17]", planned.toString());
	}

	@Test
	public void missingOrNonXmlDataSourceShowsTheErrorAndTheScreenGoesOn() {
		Screen screen = Screen.start("apps/data-bad/appinfo.xml");
		AlertDialog dialog = Screen.dialog();
		assertNotNull(dialog);
		// The first source cannot be read, yet the rest of the screen must still show its text.
		assertTrue(Screen.message(dialog).contains("missing (data/missing.xml): can't read the data"));
		assertEquals("still here", screen.text("msg"));
		// The first dialog is closed before tapping next so the dialog found afterwards is the one
		// for the second source.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.settle();
		screen.tap("next");
		dialog = Screen.dialog();
		assertNotNull(dialog);
		assertTrue(Screen.message(dialog).contains("notxml (data/notxml.txt): not XML"));
		// A source that is not XML leaves zero nodes to count.
		assertEquals("0", screen.text("count"));
		assertFalse(screen.activity.isFinishing());
	}

	@Test
	public void rowQueriesFollowTheSavedRowAndAPositionOutsideTheRowsClearsIt() {
		Screen screen = Screen.start("apps/data-list/appinfo.xml");
		MOMLUIList list = (MOMLUIList) screen.find("list");
		String contextId = list.getMomlContext().getId();
		// Positions are zero-based: 2 is the third row, pear, and 3 lies past the last of the
		// three rows, which clears the saved row so position reads -1, evaluate gives null and
		// counts give 0.
		XpathManager xpath = new XpathManager();
		xpath.xpathSaveDataSource(contextId, list.getDataSourceId(), 2);
		assertEquals(2, xpath.xpathNodePosition(contextId));
		assertEquals("pear", xpath.xpathEvaluate(contextId, "@name"));
		xpath.xpathSaveDataSource(contextId, list.getDataSourceId(), 0);
		// Row 0 is apple, which has two tag children.
		assertEquals(2, xpath.xpathNodeCount(contextId, "tag"));
		// an attribute gives its value, elements come as an XML document
		assertEquals("fruit", xpath.xpathNodeStr(contextId, "@kind"));
		// Several matching elements come back as one string headed by a single XML declaration.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tag>red</tag><tag>sweet</tag>",
				xpath.xpathNodeStr(contextId, "tag"));
		xpath.xpathSaveDataSource(contextId, list.getDataSourceId(), 3);
		assertEquals(-1, xpath.xpathNodePosition(contextId));
		assertNull(xpath.xpathEvaluate(contextId, "@name"));
		assertEquals(0, xpath.xpathNodeCount(contextId, "tag"));
	}

	@Test
	public void groupByOrderStartsAtStartPosAndGivesNothingForTextThatIsNotXml() {
		XmlProcessingNative processing = new XmlProcessingNative();
		String xml = "<l><i k=\"b\" n=\"1\"/><i k=\"a\" n=\"2\"/><i k=\"b\" n=\"3\"/></l>";
		// Nodes are b1, a2, b3; start position 1 skips b1, so group a comes first because a2 is
		// the first node seen, and group b holds only b3.
		String grouped = processing.groupByOrder(null, null, "x", "/l/i", 1, "@k", xml);
		assertTrue(grouped.endsWith("<GROUPLIST><GROUP value=\"a\"><i k=\"a\" n=\"2\"/></GROUP>"
				+ "<GROUP value=\"b\"><i k=\"b\" n=\"3\"/></GROUP></GROUPLIST>"));
		// Text that does not parse gives an empty string rather than an exception.
		assertEquals("", processing.groupByOrder(null, null, "x", "/l/i", 0, "@k", "not xml"));
	}
}
