/*
 * Robolectric tests that start apps defined in assets, look controls up by id, and check what they
 * render and which scripts a tap runs. Labels are checked through their TextView's size, colour,
 * gravity, line count and typeface. Images, buttons and shapes are checked through their
 * background Drawable, which the helpers draw into a bitmap so single pixel colours can be
 * compared. Native graphics mode makes that drawing produce real pixels, and every colour and
 * alpha check depends on it.
 */
package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text, images, buttons and shapes: what they show and what tapping them runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
	/**
	 * Asset paths handed to Screen.start: the text app holds the labels and images, and the
	 * buttons app holds the buttons and shapes.
	 */
	private static final String TEXT = "apps/controls-text/appinfo.xml";
	private static final String BUTTONS = "apps/controls-buttons/appinfo.xml";

	@Test
	public void labelAppliesSizeColourAlignLinesFittingAndFontFile() {
		Screen screen = Screen.start(TEXT);
		TextView big = label(screen, "big");
		assertEquals(30f, big.getTextSize(), 0.01f);
		assertEquals(Color.RED, big.getCurrentTextColor());
		// Gravity packs horizontal and vertical bits together, so only the RIGHT bits are masked
		// out and compared.
		assertTrue((big.getGravity() & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT);
		assertEquals(2, label(screen, "lines").getLineCount());
		TextView fit = label(screen, "fit");
		// Fitting must have shrunk the text below 30 but kept it at or above 8.
		assertTrue(fit.getTextSize() < 30f);
		assertTrue(fit.getTextSize() >= 8f);
		Typeface face = label(screen, "face").getTypeface();
		assertNotNull(face);
		// A loaded font file yields a typeface other than the default one.
		assertNotEquals(Typeface.DEFAULT, face);
	}

	@Test
	public void labelTakesADecimalFontSizeWithoutAUnit() {
		Screen screen = Screen.start(TEXT);
		((MOMLUILabel) screen.find("big")).setFontSize("12.5");
		assertEquals(12.5f, label(screen, "big").getTextSize(), 0.01f);
	}

	@Test
	public void imageShowsAssetsStorageAndInlineBase64() throws Exception {
		Screen screen = Screen.start(TEXT);
		assertEquals(Color.RED, centre(background(screen, "asset")));
		MOMLUIFrameLayout inline = screen.find("inline");
		// The decoded base64 image is the frame layout's last child, hence getChildAt(count - 1).
		assertEquals(Color.BLUE, centre(((ImageView) inline.getChildAt(inline.getChildCount() - 1)).getDrawable()));
		MOMLUIFrameLayout stored = screen.find("stored");
		// The storage: path is converted to the absolute file the app will read, and its folder
		// may not exist yet, hence mkdirs. Copying green.png into a file named blue.png means a
		// green centre proves the file's bytes were shown, not its name.
		File file = new File(stored.getMomlContext().getResFileManager().convertStoragePathToAbolutePath("storage:pics/blue.png"));
		file.getParentFile().mkdirs();
		try (InputStream in = screen.activity.getAssets().open("apps/controls-buttons/img/green.png");
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		screen.tap("load");
		assertEquals(Color.GREEN, centre(background(screen, "stored")));
	}

	@Test
	public void imageShowsAnHttpImageFromThisMachine() throws Exception {
		Screen screen = Screen.start(TEXT);
		byte[] png;
		try (InputStream in = screen.activity.getAssets().open("apps/controls-buttons/img/green.png")) {
			png = in.readAllBytes();
		}
		// Port 0 lets the system pick a free loopback port, which is read back below for the URL;
		// the handler sends the PNG with its exact length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		try {
			Screen.first(screen.find("url"), EditText.class).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/green.png");
			screen.tap("loadhttp");
			// The download finishes asynchronously, so the looper is settled up to ten times until
			// a background appears; if none does, centre gets null and the test fails.
			for (int i = 0; i < 10 && background(screen, "web") == null; i++) {
				screen.settle();
			}
			assertEquals(Color.GREEN, centre(background(screen, "web")));
		} finally {
			// Stopped with no delay in finally, so a failed assertion does not leave the server
			// running.
			server.stop(0);
		}
	}

	@Test
	public void buttonsShowTheirImagesAndRunOnClick() {
		Screen screen = Screen.start(BUTTONS);
		Drawable plain = background(screen, "btn");
		assertEquals(Color.RED, centre(plain));
		// Setting the pressed state on the same drawable switches its centre from red to green, so
		// the background is chosen by state.
		plain.setState(new int[] {android.R.attr.state_pressed});
		assertEquals(Color.GREEN, centre(plain));
		screen.tap("btn");
		assertEquals("plain clicked", screen.text("out"));
		assertNotNull(background(screen, "style"));
		// the round style's shape and border read back from script
		assertEquals("roundRect(10),emboss", ScriptEvaluator.evaluateScript(new CallContext(screen.find("out")), "style.shape+','+style.borderStyle"));
		screen.tap("style");
		assertEquals("style clicked", screen.text("out"));
		screen.tap("shapebtn");
		assertEquals("shape clicked", screen.text("out"));
	}

	@Test
	public void shapesDrawColourGradientCornersAndImageFilterGreys() {
		Screen screen = Screen.start(BUTTONS);
		// At 140 by 40 the centre (70,20) is filled red while the corner pixel (0,0) has alpha 0
		// and is left unpainted.
		Bitmap shape = draw(background(screen, "shapebtn"), 140, 40);
		assertEquals(Color.RED, shape.getPixel(70, 20));
		assertEquals(0, Color.alpha(shape.getPixel(0, 0)));
		Bitmap gradient = draw(background(screen, "shapelbl"), 140, 40);
		// Red is stronger near the top row than near the bottom, so the gradient runs downward.
		assertTrue(Color.red(gradient.getPixel(70, 2)) > Color.red(gradient.getPixel(70, 37)));
		assertEquals(Color.RED, centre(background(screen, "shapeimg")));
		screen.tap("gray");
		int grey = centre(background(screen, "shapeimg"));
		// A grey pixel has equal red, green and blue.
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		// An unknown filter name does not keep the grey: the image returns to its unfiltered red.
		screen.tap("unknownfilter");
		assertEquals(Color.RED, centre(background(screen, "shapeimg")));
	}

	@Test
	public void sourceViewButtonShowsTheDocumentSource() {
		Screen screen = Screen.start(BUTTONS);
		screen.tap("src");
		// The source view is searched for under the activity's content root rather than by id.
		View parent = screen.activity.findViewById(android.R.id.content);
		EditText source = Screen.first(parent, EditText.class);
		assertNotNull(source);
		assertTrue(source.getText().toString().contains("<SRCVIEWBUTTON id=\"src\""));
	}

	private static TextView label(Screen screen, String id) {
		return ((MOMLUILabel) screen.find(id)).getCtrlView();
	}

	private static Drawable background(Screen screen, String id) {
		return ((MOMLUIElement) screen.find(id)).getImgView().getBackground();
	}

	private static Bitmap draw(Drawable drawable, int width, int height) {
		// ARGB_8888 keeps the alpha channel that the corner check reads. setBounds must come
		// before draw, because a drawable without bounds has zero size and paints nothing.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int centre(Drawable drawable) {
		// A 40 by 40 bitmap sampled at (20,20) gives the colour at the drawable's centre, whatever
		// its natural size.
		return draw(drawable, 40, 40).getPixel(20, 20);
	}
}
