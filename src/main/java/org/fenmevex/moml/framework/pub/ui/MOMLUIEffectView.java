/*
 * A FrameLayout holding one full-size FilterEffectDrawView: it decodes image bytes into a bitmap
 * for that view and applies grayscale or sepia filters to it. It also has a static helper that
 * masks a bitmap to rounded corners.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.fenmevex.moml.framework.ui.imagefilter.FilterEffectDrawView;

public class MOMLUIEffectView extends FrameLayout {

	private Context					context;
	private FilterEffectDrawView	filterDrawView	= null;
	private Bitmap					bitmap			= null;

	public MOMLUIEffectView(Context context) {
		this(context, null);
	}

	public MOMLUIEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFilterView();
	}

	public void createBitmap(byte[] data) {
		// decodeByteArray returns null for undecodable data, and that null is passed on to the
		// filter view.
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, createDecodeOptions());
		filterDrawView.setBitmap(bitmap);
	}

	private void initFilterView() {
		filterDrawView = new FilterEffectDrawView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.FILL_PARENT);
		filterDrawView.setLayoutParams(layoutParams);
		this.addView(filterDrawView);
	}

	private static BitmapFactory.Options createDecodeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, so an 800x600 image decodes to 400x300.
		options.inSampleSize = 2;
		options.inPurgeable = true;
		options.inDither = true;
		return options;
	}

	/*
	 * ================== effect ==================
	 */

	public void getGrayScale() {
		// Each effect calls applyIdentityInPlace on the filter view before its own filter.
		filterDrawView.applyIdentityInPlace();
		filterDrawView.applyGrayscale();
	}

	public void getBrownScale() {
		filterDrawView.applyIdentityInPlace();
		filterDrawView.applySepia();
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The output is a new ARGB_8888 bitmap of the same size; the input bitmap is only read.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth() , bitmap.getHeight() , Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth() , bitmap.getHeight() );
		final RectF rectF = new RectF(rect);
		// The corner radius is a fixed 36 pixels, whatever the bitmap size.
		final float roundPx = 12 * 3;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// An opaque rounded rectangle is drawn on the transparent canvas. With SRC_IN, the bitmap
		// then shows only where that shape is opaque, so the corners outside it stay transparent.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
}
