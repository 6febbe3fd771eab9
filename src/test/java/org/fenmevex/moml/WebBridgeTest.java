/*
 * Tests for AGATEWEBVIEW's Java bridge in the web-agate and web-cordova apps, reaching each
 * WebView through its MOMLUIWebView element. RecordingWebView is installed as the WebView shadow
 * through @Config and records every URL sent to loadUrl in one static list. forget clears that
 * list before each test, and loadedContaining searches it for the javascript: URLs the program
 * sends. The AgateObject registered as "agate" is taken from the shadow and called directly, as
 * page script would call it. Extra threads play the bridge thread wherever a call has to arrive
 * off the UI thread.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIPhonegapView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * AGATEWEBVIEW's bridge, overlays and the Cordova view. No page JavaScript runs here: the tests
 * read the scripts the program hands the web view and call the bridge objects' Java side as the
 * page's JavaScript would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebBridgeTest.RecordingWebView.class)
public class WebBridgeTest {
	private static final String AGATE = "apps/web-agate/appinfo.xml";

	/** ShadowWebView keeping every URL the program loads, not only the last. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so every shadowed WebView adds to the one list; forget clears it between tests.
		 */
		static final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			loaded.add(url);
			// Calling super after recording keeps ShadowWebView's own last-URL state, which getUrl
			// reads, up to date.
			super.loadUrl(url, headers);
		}
	}

	@Before
	public void forget() {
		RecordingWebView.loaded.clear();
	}

	@Test
	public void finishedPageGetsTheObjectProxiesAndOnAgateReady() {
		Screen screen = Screen.start(AGATE);
		WebView web = web(screen);
		// the browser's callbacks for the page it was told to load
		shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		screen.settle();
		// The proxies arrive as a javascript: URL loaded after the page finishes, so it is found
		// by searching the recorded loads.
		String injected = loadedContaining("onAgateReady");
		assertTrue(injected.startsWith("javascript:"));
		assertTrue(injected.contains("agate.device.toastPopup = function()"));
		assertTrue(injected.contains("if(typeof(onAgateReady)=='function') {onAgateReady();}"));
	}

	@Test
	public void pageCallsThroughAgateReachTheMomlObjects() {
		Screen screen = Screen.start(AGATE);
		AgateObject agate = agate(screen);
		// agate.device.toastPopup('hi') as the injected proxy sends it
		agate.exec("agate.device", "toastPopup", "hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		agate.runScript("out.text = 'from page'");
		assertEquals("from page", screen.text("out"));
		// Results come back as strings, so abs of "-7" is "7".
		assertEquals("7", agate.exec("agate.math", "abs", "-7"));
	}

	@Test
	public void runScriptFromTheBridgeThreadRunsOnTheUiThread() throws Exception {
		final Screen screen = Screen.start(AGATE);
		final AgateObject agate = agate(screen);
		final String[] result = new String[1];
		Thread bridge = new Thread() {
			public void run() {
				result[0] = agate.runScript("out.text = 'async'");
			}
		};
		bridge.start();
		// The script must run on the UI thread, so this thread keeps settling the main looper
		// until the bridge thread's call returns.
		while (bridge.isAlive()) {
			screen.settle();
		}
		assertEquals("async", screen.text("out"));
	}

	@Test
	public void runJavaScriptReturnsThePageValueToMoml() throws Exception {
		final Screen screen = Screen.start(AGATE);
		final AgateObject agate = agate(screen);
		// the page answers the wrapped script from the bridge thread
		Thread page = new Thread() {
			public void run() {
				long deadline = System.currentTimeMillis() + 5000;
				// The answer waits until the bridge holds a SyncReturnValue, i.e. MOML is waiting
				// for a result; the 5 s deadline keeps a failed wait from hanging the test.
				while (!(agate.getReturnValue() instanceof AgateObject.SyncReturnValue)
						&& System.currentTimeMillis() < deadline) {
					Thread.yield();
				}
				agate.returnJavaScriptValue("2");
			}
		};
		page.start();
		// The tap sends the 1+1 script wrapped to report its value, then waits for the page
		// thread's answer of "2".
		screen.tap("run");
		page.join(5000);
		assertEquals("2", screen.text("out"));
		// The wrapped script sends its result back through returnJavaScriptValue.
		assertTrue(loadedContaining("1+1").contains("agate.returnJavaScriptValue(_fret_)"));
	}

	@Test
	public void postJavaScriptHandsThePageValueToTheCallback() {
		Screen screen = Screen.start(AGATE);
		// This call does not wait; the value is handed to the callback only when
		// returnJavaScriptValue is called and the looper is settled.
		screen.tap("post");
		assertTrue(loadedContaining("document.title").contains("agate.returnJavaScriptValue(_fret_)"));
		agate(screen).returnJavaScriptValue("Home");
		screen.settle();
		assertEquals("title Home", screen.text("out"));
	}

	@Test
	public void overlayLayoutGoesOverTheTrackedPageElement() {
		Screen screen = Screen.start(AGATE);
		MOMLWebViewOverlayController.OverlayLayoutScriptObject mwoverlay =
				(MOMLWebViewOverlayController.OverlayLayoutScriptObject) shadowOf(web(screen)).getJavascriptInterface("mwoverlay");
		assertNotNull(mwoverlay);
		// The page is told which class names to track, so it reports only elements of class
		// "banner".
		assertEquals("banner", mwoverlay.getTargetClassNames());
		// the page reports the box of <div class="banner" id="top">
		mwoverlay.updateLayout("__mwoverlay1", "top", "banner", 10, 20, 100, 30);
		screen.settle();
		MOMLUIFrameLayout box = screen.find("top");
		assertNotNull(box);
		// The overlay frame is placed directly inside the web view, so it scrolls with the page.
		assertTrue(box.getParent() == web(screen));
		assertNotNull(screen.find("ov"));
		assertEquals("over", screen.text("ov"));
	}

	@Test
	public void cordovaAndPhonegapViewsLoadTheirPageInTheStandIn() {
		Screen screen = Screen.start("apps/web-cordova/appinfo.xml");
		for (String id : new String[] { "cdv", "pg" }) {
			MOMLUIFrameLayout element = screen.find(id);
			assertTrue(element instanceof MOMLUIPhonegapView);
			WebView web = ((MOMLUIWebView) element).getWebView();
			assertTrue(web instanceof CordovaWebView);
			assertEquals("file:///android_asset/apps/web-cordova/www/index.html", web.getUrl());
			// Both the Cordova and the Phonegap element expose the same "agate" bridge as
			// AGATEWEBVIEW.
			assertTrue(shadowOf(web).getJavascriptInterface("agate") instanceof AgateObject);
		}
	}

	private static WebView web(Screen screen) {
		return ((MOMLUIWebView) screen.find("web")).getWebView();
	}

	private static AgateObject agate(Screen screen) {
		return (AgateObject) shadowOf(web(screen)).getJavascriptInterface("agate");
	}

	private static String loadedContaining(String part) {
		// Returns the first recorded URL containing part; the failure lists every load to show
		// what was sent instead.
		for (String url : RecordingWebView.loaded) {
			if (url.contains(part)) {
				return url;
			}
		}
		throw new AssertionError("nothing loaded with " + part + " in " + RecordingWebView.loaded);
	}
}
