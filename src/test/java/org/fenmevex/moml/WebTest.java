/*
 * Tests for the WEBVIEW element of the web-basic app: its sources, script methods, toolbar, link
 * hooks, scheme handling, downloads, content URLs and file chooser. Each test reads the URL the
 * WebView was told to load and plays the browser's side through ShadowWebView: history entries,
 * visited-history and page-load callbacks, URL overrides, the download listener and the chrome
 * client. Results written by the app's scripts are read from the "out" label. Most tests open the
 * app, tap elements or call the client, settle, then assert; a local HttpServer serves the
 * download and MediaRows answers the gallery lookup.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import android.app.Activity;
import android.os.Environment;
import android.webkit.ValueCallback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.BrowserChromeClient;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLWebViewClient;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * WEBVIEW and its script methods, toolbar and URL hooks. Robolectric's WebView loads no page and
 * keeps no history of its own: the tests read the URL it was told to load and play the browser's
 * part (history entries, page-load callbacks) through its shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	private static final String BASIC = "apps/web-basic/appinfo.xml";

	@Test
	public void webViewLoadsEmbedStorageAndLocalServerPagesAsUrls() {
		Screen screen = Screen.start(BASIC);
		// An embed source resolves to the app's directory under android_asset.
		assertEquals("file:///android_asset/apps/web-basic/www/index.html", web(screen).getUrl());
		screen.tap("sto");
		assertEquals("file:///tmp/page.html", web(screen).getUrl());
		// run evaluates the assignment as if the "web" element had issued it.
		run(screen, "web", "web.src = 'http://127.0.0.1:8123/p.html'");
		assertEquals("http://127.0.0.1:8123/p.html", web(screen).getUrl());
		screen.tap("url");
		// "url" writes the URL and two flags; the history test shows these are back then forward
		// availability.
		assertEquals("http://127.0.0.1:8123/p.html false false", screen.text("out"));
	}

	@Test
	public void scriptBackForwardAndClearHistoryFollowThePageHistory() {
		Screen screen = Screen.start(BASIC);
		ShadowWebView browser = shadowOf(web(screen));
		// The shadow keeps no history of its own, so each page is pushed by hand after the program
		// loads it.
		browser.pushEntryToHistory("file:///android_asset/apps/web-basic/www/index.html");
		screen.tap("two");
		browser.pushEntryToHistory(web(screen).getUrl());
		screen.tap("url");
		assertEquals("file:///android_asset/apps/web-basic/www/two.html true false", screen.text("out"));
		screen.tap("back");
		screen.tap("url");
		// After going back, back is unavailable and forward is available.
		assertEquals("file:///android_asset/apps/web-basic/www/index.html false true", screen.text("out"));
		screen.tap("fwd");
		screen.tap("url");
		assertEquals("file:///android_asset/apps/web-basic/www/two.html true false", screen.text("out"));
		screen.tap("clh");
		screen.tap("url");
		// Clearing history leaves neither direction available; the URL itself is not checked.
		assertTrue(screen.text("out").endsWith(" false false"));
		screen.tap("ref");
		assertEquals(1, browser.getReloadInvocations());
		screen.tap("data");
		// The "data" tap loads an HTML string with the text/html type rather than a URL.
		assertEquals("<b>hi</b>", browser.getLastLoadData().data);
		assertEquals("text/html", browser.getLastLoadData().mimeType);
	}

	@Test
	public void backKeyGoesBackInThePageHistoryBeforeAskingToQuit() {
		Screen screen = Screen.start(BASIC);
		ShadowWebView browser = shadowOf(web(screen));
		// Each page is entered as visited, so the program knows it can go back one page.
		visit(screen, web(screen).getUrl());
		screen.tap("two");
		visit(screen, web(screen).getUrl());
		back(screen);
		assertEquals(1, browser.getGoBackInvocations());
		assertEquals("file:///android_asset/apps/web-basic/www/index.html", web(screen).getUrl());
		// The first back key goes back one page and opens no dialog.
		assertNull(Screen.dialog());
		back(screen);
		// With no page left to go back to, the back key asks to quit.
		assertNotNull(Screen.dialog());
	}

	@Test
	public void toolbarToggleShowsTheButtonsAndRefreshReloads() {
		Screen screen = Screen.start(BASIC);
		List<Button> buttons = buttons(screen.find("web"));
		// The element holds 4 buttons; the last is the toggle, visible with a background, while
		// the first 3 stay hidden until it is pressed.
		assertEquals(4, buttons.size());
		Button toggle = buttons.get(3);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertNotNull(toggle.getBackground());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, buttons.get(i).getVisibility());
		}
		toggle.performClick();
		screen.settle();
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, buttons.get(i).getVisibility());
		}
		// Button index 2 is refresh, which reloads the web view once.
		buttons.get(2).performClick();
		assertEquals(1, shadowOf(web(screen)).getReloadInvocations());
	}

	@Test
	public void linkMapCmdRunsForAMatchingUrlInsteadOfLoadingIt() {
		Screen screen = Screen.start(BASIC);
		WebView web = web(screen);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A URL matching the link map runs its cmd and returns true so the page does not load; a
		// non-matching URL returns false and loads.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/shop/done?id=3"));
		screen.settle();
		assertEquals("done hooked", screen.text("out"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/shop/list"));
	}

	@Test
	public void linkMapOnFinishRunsWhenTheMatchingPageFinishes() {
		Screen screen = Screen.start(BASIC);
		screen.tap("two");
		WebView web = web(screen);
		// the browser's callbacks for the page it was told to load
		shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		screen.settle();
		// The onFinish script runs only after onPageFinished for the matching URL and a settle.
		assertEquals("two finished", screen.text("out"));
	}

	@Test
	public void telMailtoAndSmsLinksStartTheirIntents() {
		Screen screen = Screen.start(BASIC);
		WebView web = web(screen);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// tel opens the dialer, while mailto and sms both use SENDTO.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0123"));
		Intent dial = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0123"), dial.getData());
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.c"));
		Intent mail = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:a@b.c"), mail.getData());
		assertTrue(client.shouldOverrideUrlLoading(web, "sms:555?body=hi"));
		Intent sms = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The sms query is moved into the "sms_body" extra, leaving "555" as the scheme-specific
		// part.
		assertEquals("555", sms.getData().getSchemeSpecificPart());
		assertEquals("hi", sms.getStringExtra("sms_body"));
	}

	@Test
	public void hookPatternsMatchOnlyAtTheirStarredEnds() {
		Screen screen = Screen.start(BASIC);
		MOMLWebViewClient client = (MOMLWebViewClient) shadowOf(web(screen)).getWebViewClient();
		java.util.HashMap<String, String> cmd = new java.util.HashMap<String, String>();
		cmd.put("cmd", "out.text = out.text + 'x'");
		client.addHookUrl("*", cmd);
		client.addHookUrl("*/pay/*", cmd);
		client.addHookUrl("http://a/exact", cmd);
		// a lone star matches everything, both-ends stars match inside, the rest must be equal
		assertTrue(client.shouldOverrideUrlLoading(web(screen), "http://a/pay/now"));
		assertEquals("xx", screen.text("out"));
		assertTrue(client.shouldOverrideUrlLoading(web(screen), "http://a/exact"));
		assertEquals("xxxx", screen.text("out"));
		assertTrue(client.shouldOverrideUrlLoading(web(screen), "http://a/exactly"));
		assertEquals("xxxxx", screen.text("out"));
	}

	@Test
	public void unknownSchemesGoToTheOsAndWebSchemesStayInThePage() {
		Screen screen = Screen.start(BASIC);
		WebView web = web(screen);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An unknown scheme is handed to the OS as ACTION_VIEW and kept from the page.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
		Intent view = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("market://details?id=x"), view.getData());
		for (String url : new String[] { "https://h/", "file:///x.html", "about:blank" }) {
			// Web and file schemes load in the page and start no intent.
			assertFalse(client.shouldOverrideUrlLoading(web, url));
		}
		assertNull(shadowOf(screen.activity).getNextStartedActivity());
		// a hooked page is kept out of the visited history the back key walks
		client.doUpdateVisitedHistory(web, "http://127.0.0.1/shop/done", false);
		back(screen);
		// No goBack call: the hooked URL gave the back key no page to return to.
		assertEquals(0, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void pathToUrlGivesAContentUrlThatTheProviderServes() throws Exception {
		Screen screen = Screen.start(BASIC);
		screen.tap("pdf");
		String url = screen.text("out");
		// The URL uses the provider authority followed by the asset path of a.pdf.
		assertEquals("content://org.fenmevex.moml.framework.embed/apps/web-basic/a.pdf", url);
		org.robolectric.Robolectric.setupContentProvider(
				org.fenmevex.moml.webkit.pub.ui.AssetFileContentProvider.class, "org.fenmevex.moml.framework.embed");
		InputStream in = screen.activity.getContentResolver().openInputStream(Uri.parse(url));
		byte[] buf = new byte[64];
		int n = 0;
		// The expected file body, 14 bytes.
		String pdf = "%PDF-1.0 test\n";
		// Robolectric's pipe is a file: before the copy task writes, a read finds its end, so wait
		long deadline = System.currentTimeMillis() + 5000;
		// Reads until all 14 bytes arrive or 5 s pass, idling the looper so the copy runs and
		// waiting 10 ms after an empty read.
		while (n < pdf.length() && System.currentTimeMillis() < deadline) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			int r = in.read(buf, n, buf.length - n);
			if (r > 0) n += r; else Thread.sleep(10);
		}
		// not closed: closing a pipe end needs java.io opened to Robolectric, which this JVM is not
		assertEquals(pdf, new String(buf, 0, n, "UTF-8"));
	}

	@Test
	public void downloadFromThePageFetchesTheFileAndToasts() throws Exception {
		// Port 0 takes any free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/f.zip", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = "zipdata".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			Screen screen = Screen.start(BASIC);
			File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// The downloads directory is created so the file has somewhere to go.
			downloads.mkdirs();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.zip";
			// The stated length 7 matches the "zipdata" body.
			shadowOf(web(screen)).getDownloadListener().onDownloadStart(url, "ua", null, "application/zip", 7);
			assertEquals("Starting download: \"f.zip\"", ShadowToast.getTextOfLatestToast());
			long deadline = System.currentTimeMillis() + 5000;
			// The download ends on another thread, so toasts are polled for up to 5 s while the
			// looper settles.
			while (!"\"f.zip\" is downloaded".equals(ShadowToast.getTextOfLatestToast())
					&& System.currentTimeMillis() < deadline) {
				screen.settle();
			}
			assertEquals("\"f.zip\" is downloaded", ShadowToast.getTextOfLatestToast());
			File file = new File(downloads, "f.zip");
			assertEquals(7, file.length());
			// After the download an ACTION_VIEW intent opens the file with the given MIME type.
			Intent open = shadowOf(screen.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("application/zip", open.getType());
			assertEquals(Uri.fromFile(file), open.getData());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void fileInputOpensTheChooserAndHandsThePickedFileBack() {
		Screen screen = Screen.start(BASIC);
		final Uri[] picked = new Uri[1];
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				picked[0] = value;
			}
		};
		// what the browser calls for <input type="file" accept="image/*">
		((BrowserChromeClient) shadowOf(web(screen)).getWebChromeClient()).openFileChooser(callback, "image/*", "filesystem");
		ShadowActivity.IntentForResult chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		// The chooser wraps a GET_CONTENT intent limited to the accept type.
		assertEquals("image/*", content.getType());
		// the gallery's row for the picked image names its file
		org.robolectric.Robolectric.setupContentProvider(MediaRows.class, "media");
		Uri image = Uri.parse("content://media/external/images/1");
		shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
		// The picked content URI is looked up in the media provider and handed back as a file: URI
		// built from the row's path.
		assertEquals(Uri.parse("file:///sdcard/DCIM/pic.jpg"), picked[0]);
	}

	/** The media store as the gallery leaves it: one image row with its file path. */
	public static class MediaRows extends android.content.ContentProvider {
		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns the same single row in column _data, whatever the URI,
			// projection or selection.
			android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] { "_data" });
			rows.addRow(new Object[] { "/sdcard/DCIM/pic.jpg" });
			return rows;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready for queries.
			return true;
		}

		/**
		 * The remaining operations do nothing and return null or 0; the tests only query.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static WebView web(Screen screen) {
		return ((MOMLUIWebView) screen.find("web")).getWebView();
	}

	static String run(Screen screen, String callerId, String script) {
		// The CallContext makes the script run as if issued by the caller element; settle then
		// lets its posted effects finish before the result returns.
		String result = ScriptEvaluator.evaluateScript(new CallContext(screen.find(callerId)), script);
		screen.settle();
		return result;
	}

	/** What the browser does when a page it loads becomes the current one. */
	static void visit(Screen screen, String url) {
		WebView web = web(screen);
		// The entry is added to the shadow's history before the client is told of the visit.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
	}

	private static void back(Screen screen) {
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A down and an up event are both sent, as a real key press delivers them.
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		screen.settle();
	}

	private static List<Button> buttons(MOMLUIFrameLayout element) {
		List<Button> out = new ArrayList<Button>();
		for (int i = 0; i < element.getChildCount(); i++) {
			// Only Button children are kept, so the web view and other children are left out.
			if (element.getChildAt(i) instanceof Button) {
				out.add((Button) element.getChildAt(i));
			}
		}
		return out;
	}
}
