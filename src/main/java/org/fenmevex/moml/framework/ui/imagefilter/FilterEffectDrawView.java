/*
 * Draws one bitmap, fitted to the view height and centered, through a shared Paint whose color
 * filter the apply methods replace. Each apply method wraps a fixed 4x5 matrix, or a lighting
 * filter, in a color filter on that paint. Most of them then invalidate so the next onDraw shows
 * the effect. The bitmap setters replace the source and redraw. The drawing size comes from
 * setSize, not from measured layout.
 */
package org.fenmevex.moml.framework.ui.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.fenmevex.moml.core.framework.MomlHelper;

public class FilterEffectDrawView extends View
{
	private Paint paint;
	private Bitmap bitmap = null;
	private ColorMatrix colorMatrix;
	
	/**
	 * Used until setSize is called. setSize does not invalidate, so a new size shows on the next
	 * redraw.
	 */
	private int viewWidth = 400;
	private int viewHeight = 300;

	/**
	 * Each row is row-major and gives one output channel (R, G, B, A) as weighted inputs plus an
	 * offset in 0-255 units. Results are clamped to 0-255.
	 */
	private static float[] identityMatrix = {
		1,0,0,0,0,
		0,1,0,0,0,
		0,0,1,0,0,
		0,0,0,1,0,
		0,0,0,0,1
	};
	/**
	 * The luminance weights sum to 1. Pure red 255 becomes about 76 in every channel.
	 */
	private static float[] grayscaleMatrix = {
		0.299f, 0.587f, 0.114f, 0, 0,
		0.299f, 0.587f, 0.114f, 0, 0,
		0.299f, 0.587f, 0.114f, 0, 0,
		0, 0, 0, 1f, 0,
	};
	private static float[] grayscaleGreenMatrix = {
		0.587f, 0.587f, 0.587f, 0, 0,
		0.299f, 0.299f, 0.299f, 0, 0,
		0.114f, 0.114f, 0.114f, 0, 0,
		0, 0, 0, 2f, 0,
		0, 0, 0, 0, 2f,
	};
	/**
	 * Each color becomes 255 minus itself, so 55 becomes 200. Alpha is unchanged.
	 */
	private static float[] invertMatrix = {
		-1, 0, 0, 0, 255,
		0, -1, 0, 0, 255,
		0, 0, -1, 0, 255,
		0, 0, 0, 1, 0
	};
	/**
	 * White exceeds range: red is 255 × 1.351, about 344, which is clamped to 255.
	 */
	private static float[] sepiaMatrix = {
		0.393f, 0.769f, 0.189f, 0, 0,
		0.349f, 0.686f, 0.168f, 0, 0,
		0.272f, 0.534f, 0.131f, 0, 0,
		0, 0, 0, 1, 0,
		0, 0, 0, 0, 1,
	};
	/**
	 * Adds 40 to each color: 200 becomes 240, and 230 clamps to 255.
	 */
	private static float[] brightnessMatrix = {
		1, 0, 0, 0, 40,
		0, 1, 0, 0, 40,
		0, 0, 1, 0, 40,
		0, 0, 0, 1, 0,
		0, 0, 0, 0, 1,
	};
	/**
	 * Output is 2c minus 103.5. So 128 becomes 152.5, and any value at or below 51.75 becomes 0.
	 */
	private static float contrastMatrix[] = {
		2.0f, 0, 0, 0, -103.5f,
		0, 2.0f, 0, 0, -103.5f,
		0, 0, 2.0f, 0, -103.5f,
		0, 0, 0, 1f, 0,
	};
	/**
	 * Mid-gray 128 maps to 128 × 1.186 − 51, about 100.8, which darkens and slightly desaturates.
	 */
	private static float[] softContrastMatrix = {
		0.8f, 0.193f, 0.193f, 0, -51.000004f,
		0.193f, 0.8f, 0.193f, 0, -51.000004f,
		0.193f, 0.193f, 0.8f, 0, -51.000004f,
		0, 0, 0, 1f, 0,
	};

	public FilterEffectDrawView(Context context) {
		super(context, null);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		paint.setColor(Color.WHITE);
	}

	public FilterEffectDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
	}
	
	public final void setSize(int cx, int cy)
	{
		viewWidth = cx;
		viewHeight = cy;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawImage(canvas);
	}
	
	private void drawImage(Canvas canvas)
	{
		// An OutOfMemoryError during scaling is caught, so that frame draws nothing.
		try {
			Matrix m = new Matrix();
			int left, top;
			m.setScale(-1, 1);
			
			int screenWidth = viewWidth;
			int screenHeight = viewHeight;
			Bitmap bmp = MomlHelper.scaleBitmapToHeight(screenHeight, bitmap);
			// center the scaled bitmap in the view
			left = (viewWidth - bmp.getWidth()) / 2;
			top = (screenHeight - bmp.getHeight()) / 2;
			bmp = Bitmap.createScaledBitmap(bmp, 
					bmp.getWidth(),
					bmp.getHeight(), 
					true);
			
			canvas.drawBitmap(bmp, left, top, paint);
		}
		catch(OutOfMemoryError ex) {
		}
	}
	
	/**
	 * Unlike the other apply methods, the two identity variants do not invalidate, so the filter
	 * shows on the next redraw.
	 */
	public final View applyIdentity()
	{
		paint.setAntiAlias(true);
		colorMatrix = new ColorMatrix(identityMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		return this;
	}
	
	public final void applyIdentityInPlace()
	{
		paint.setAntiAlias(true);
		colorMatrix = new ColorMatrix(identityMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}

	public final View applyGrayscale() {
		paint.setAntiAlias(true);
		colorMatrix = new ColorMatrix(grayscaleMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();
		return this;		
	}
	
	public final View applyGrayscaleGreen() {
		paint.setAntiAlias(true);
		colorMatrix = new ColorMatrix(grayscaleGreenMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();
		return this;		
	}
	
	public final View applyInvert() {	
		paint.setAntiAlias(true);	
		colorMatrix = new ColorMatrix(invertMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();
		return this;
	}
	
	public final View applyLighting()
	{
		// The multiplier 0xffffffff leaves each channel unchanged. The add value 50 fills only the
		// blue byte, so blue rises by 50, for example 100 to 150, capped at 255.
		paint.setColorFilter(new LightingColorFilter(0xffffffff, 50));
		invalidate();
		return this;
	}
	
	public final View applySepia()
	{
		paint.setAntiAlias(true);
		colorMatrix = new ColorMatrix(sepiaMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();		
		return this;
	}
	
	public final View applyBrightness() {
		colorMatrix = new ColorMatrix(brightnessMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();
		return this;
	}
	
	public final View applyContrast() {
		paint.setAntiAlias(true);
		colorMatrix = new ColorMatrix(contrastMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();
		return this;
	}
	
	/**
	 * setBitmap, setSourceBitmap and replaceBitmap all do the same thing: store the bitmap and
	 * request a redraw.
	 */
	public final View setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		invalidate();
		return this;
	}
	
	public final View setSourceBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
		return this;
	}
	
	public final View replaceBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		invalidate();
		return this;
	}
	
	public final View applySoftContrast()
	{
		paint.setAntiAlias(true);
		colorMatrix = new ColorMatrix(softContrastMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		invalidate();
		return this;
	}
	
	/**
	 * Stores the bitmap without invalidating, so it appears only on the next draw that something
	 * else triggers.
	 */
	public final void storeBitmap(Bitmap bmp)
	{
		bitmap = bmp;
	}
	

}
