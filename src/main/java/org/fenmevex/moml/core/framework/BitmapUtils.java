/*
 * Static helpers that allocate a bitmap with sides rounded up to powers of two. They draw an
 * existing bitmap or a view into it at the top-left, unscaled, and clip anything larger.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public final class BitmapUtils {
	static {
		Matrix m = new Matrix();
		m.postScale(1.0f, -1.0f);
	}
	
	/**
	 * Doubles from 2 until the value reaches x, so the result is never below 2: 1 gives 2, 3 gives
	 * 4, and 64 stays 64.
	 */
	public static int nextPowerOfTwo(int x) {
		int pow = 2;
		while (pow < x) pow *= 2;
		return pow;
	}
	
	/**
	 * The output size comes from the width and height arguments, not from the source. For example,
	 * 100x60 gives 128x64, and the source is drawn unscaled at the origin.
	 */
	public static Bitmap resizeBitmap(Bitmap tmpBitmap, int width, int height) {
		int bWidth = tmpBitmap.getWidth();
		int bHeight = tmpBitmap.getHeight();
		
		int pHeight = nextPowerOfTwo(height);
		int pWidth = nextPowerOfTwo(width);
		
		Bitmap.Config config = tmpBitmap.getConfig();
		// getConfig returns null for formats without a public config, so ARGB_8888 is used in that
		// case.
		if (config == null) config = Bitmap.Config.ARGB_8888;
		Bitmap tempBitmap = Bitmap.createBitmap(pWidth, pHeight, config);
		
		Canvas canvas = new Canvas(tempBitmap);
		
		canvas.drawBitmap(tmpBitmap, new Matrix(), null);
		
		return tempBitmap;
	}
	
	/**
	 * The view is drawn as it currently is, with no measure or layout here.
	 */
	public static Bitmap drawToPowerOfTwoBitmap(View view, int width, int height) {
		int pWidth = BitmapUtils.nextPowerOfTwo(width);
		int pHeight = BitmapUtils.nextPowerOfTwo(height);
		
		Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		view.draw(canvas);
		return bitmap;
	}
}
