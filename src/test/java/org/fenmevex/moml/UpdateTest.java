package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fenmevex.moml.core.framework.UpdateProgressActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Remote resource updates (UPDATEINFO) and the update progress screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String APP = "apps/update-remote/appinfo.xml";
	/** What the server on 127.0.0.1:18712 answers under /app/; a missing name is a 404. */
	private final Map<String, String> files = new ConcurrentHashMap<String, String>();
	/**
	 * Request count per requested name, 404s included, so a test can tell a fresh download from a
	 * cached file.
	 */
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	/**
	 * A test that stops the server itself sets this to null, so stopServer does not stop it a
	 * second time.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 closes the port at once, so the next test can bind 18712 again.
			server.stop(0);
		}
	}

	private void startServer() throws IOException {
		// The port is fixed, so only one server can run at a time.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18712), 0);
		server.createContext("/app/", (HttpExchange ex) -> {
			// The name is the path after the context prefix, e.g. "/app/main.xml" gives
			// "main.xml".
			String name = ex.getRequestURI().getPath().substring("/app/".length());
			// merge stores 1 for a first request and adds 1 on each later one.
			hits.merge(name, 1, Integer::sum);
			String body = files.get(name);
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			// A 404 declares length -1, meaning no body; a 200 declares the exact byte count of
			// the UTF-8 body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
	}

	/** Serves version v of the one listed file, main.xml, whose label shows "served v". */
	private void serve(int v) {
		// v is written on the application, the update list and the file entry, so raising v marks
		// main.xml as changed.
		files.put("server_res_ver_info.xml", "<application_info name=\"Update\" version=\"" + v + "\" date=\"d\">"
				+ "<update_list name=\"res\" version=\"" + v + "\" date=\"d\"/>"
				+ "<file path=\"/main.xml\" version=\"" + v + "\" date=\"d\"/></application_info>");
		files.put("main.xml", "<MOML><UILAYOUT><WINDOW id=\"main\" layout=\"0,0,320,480\">"
				+ "<LABEL id=\"version\" layout=\"10,10,300,40\" text=\"served " + v + "\"/></WINDOW></UILAYOUT></MOML>");
	}

	/** Presses the dialog's button, then lets the downloads and the start run. */
	private static void answer(Screen screen, AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Up to 10 settle passes give the downloads and the start time to finish, stopping early
		// once the "version" label exists.
		for (int i = 0; i < 10 && screen.find("version") == null; i++) {
			screen.settle();
		}
	}

	@Test
	public void firstStartDownloadsTheListedFilesAfterAskingThenUpdatesChangedOnesAndRunsOfflineWithWhatItHas() throws IOException {
		startServer();
		serve(1);
		Screen first = Screen.start(APP);
		AlertDialog ask = Screen.dialog();
		assertNotNull(ask);
		assertEquals("Download all resources of this application now?", Screen.message(ask));
		answer(first, ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("served 1", first.text("version"));
		// One hit shows that main.xml was downloaded once after the user agreed.
		assertEquals(Integer.valueOf(1), hits.get("main.xml"));

		serve(2);
		Screen second = Screen.start(APP);
		AlertDialog confirm = Screen.dialog();
		assertNotNull(confirm);
		assertEquals("New resources are available. Update now?", Screen.message(confirm));
		// The second start sees version 2 in the list and asks again; agreeing fetches main.xml a
		// second time.
		answer(second, confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("served 2", second.text("version"));
		assertEquals(Integer.valueOf(2), hits.get("main.xml"));

		server.stop(0);
		// Nulling the field keeps stopServer from stopping it again; the next start then has no
		// server and must show the stored version 2.
		server = null;
		Screen offline = Screen.start(APP);
		assertEquals("served 2", offline.text("version"));
	}

	@Test
	public void unchangedServerListStartsWithoutAskingOrDownloading() throws IOException {
		startServer();
		serve(1);
		Screen first = Screen.start(APP);
		answer(first, Screen.dialog(), DialogInterface.BUTTON_POSITIVE);
		// Kept to show later that starting again opens no new dialog.
		AlertDialog shown = Screen.dialog();

		Screen again = Screen.start(APP);
		assertEquals("served 1", again.text("version"));
		assertEquals(shown, Screen.dialog());
		assertEquals(Integer.valueOf(1), hits.get("main.xml"));
		// The version list was fetched on both starts, but main.xml only on the first.
		assertEquals(Integer.valueOf(2), hits.get("server_res_ver_info.xml"));
	}

	@Test
	public void firstStartAnsweredNoStartsAtOnceAndFetchesEachListedFileOnFirstUse() throws IOException {
		startServer();
		serve(1);
		Screen first = Screen.start(APP);
		// Answering No must still start the app, and the single hit shows main.xml was fetched
		// when first used.
		answer(first, Screen.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("served 1", first.text("version"));
		assertEquals(Integer.valueOf(1), hits.get("main.xml"));
	}

	private static <T> T view(UpdateProgressActivity activity, String id, Class<T> type) {
		// Looks up the id by resource name in the activity's package, then casts the view to the
		// requested type.
		return type.cast(activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void progressScreenShowsEveryViewItBindsOnA320WideScreen() {
		UpdateProgressActivity activity = Robolectric.buildActivity(UpdateProgressActivity.class).setup().get();
		// Idling the main looper runs the posted layout work before sizes and positions are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		for (String id : new String[] {"txt_notice", "progress", "txt_percent", "txt_count", "txt_max",
				"btn_progress_minus", "btn_progress_plus", "edit_max", "btn_set_max", "btn_clear"}) {
			View shown = view(activity, id, View.class);
			int[] at = new int[2];
			shown.getLocationInWindow(at);
			// Each view must have a non-zero size and lie fully inside the decor view's bounds;
			// the id is the failure message.
			assertTrue(id, shown.getWidth() > 0 && shown.getHeight() > 0
					&& at[0] + shown.getWidth() <= root.getWidth() && at[1] + shown.getHeight() <= root.getHeight());
		}
	}

	@Test
	public void progressScreenWithoutAMaxStepsToZeroPercentAndCloses() {
		UpdateProgressActivity activity = Robolectric.buildActivity(UpdateProgressActivity.class).setup().get();
		// With no max given, one step shows 0% and finishes the activity.
		view(activity, "btn_progress_plus", Button.class).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("0%", view(activity, "txt_percent", TextView.class).getText().toString());
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void progressScreenStepsSetsMaxClearsAndClosesAtTheMax() {
		// The "progress" extra becomes the bar's maximum, here 4.
		Intent intent = new Intent().putExtra("progress", 4);
		UpdateProgressActivity activity = Robolectric.buildActivity(UpdateProgressActivity.class, intent).setup().get();
		ProgressBar bar = view(activity, "progress", ProgressBar.class);
		assertEquals(4, bar.getMax());
		assertEquals("4", view(activity, "txt_max", TextView.class).getText().toString());

		view(activity, "btn_progress_plus", Button.class).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, bar.getProgress());
		// One step of 4 is 1 * 100 / 4 = 25%.
		assertEquals("25%", view(activity, "txt_percent", TextView.class).getText().toString());
		assertEquals("1", view(activity, "txt_count", TextView.class).getText().toString());
		assertEquals("Updating resources…", view(activity, "txt_notice", TextView.class).getText().toString());

		view(activity, "btn_progress_minus", Button.class).performClick();
		assertEquals(1, bar.getProgress());

		view(activity, "edit_max", EditText.class).setText("10");
		view(activity, "btn_set_max", Button.class).performClick();
		assertEquals(10, bar.getMax());

		view(activity, "btn_clear", Button.class).performClick();
		// Clear resets progress and both counters to "0".
		assertEquals(0, bar.getProgress());
		assertEquals("0", view(activity, "txt_count", TextView.class).getText().toString());
		assertEquals("0", view(activity, "txt_max", TextView.class).getText().toString());

		view(activity, "edit_max", EditText.class).setText("1");
		view(activity, "btn_set_max", Button.class).performClick();
		// With max 1, one step from 0 reaches the max, which finishes the activity.
		view(activity, "btn_progress_plus", Button.class).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(true, activity.isFinishing());
	}
}
