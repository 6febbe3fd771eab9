package org.fenmevex.moml.core.framework;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The colour filters of an image's filter option (see MomlHelper.applyColorFilter): each sets a
 * colour matrix filter on the paint the bitmap is drawn with.
 */
final class ColorEffects {

	private static void apply(Paint paint, ColorMatrix cm) {
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	/** Scales each channel by c around the middle grey and adds b. */
	private static ColorMatrix contrast(float c, float b) {
		float t = (1 - c) * 128 + b;
		return new ColorMatrix(new float[] {
				c, 0, 0, 0, t,
				0, c, 0, 0, t,
				0, 0, c, 0, t,
				0, 0, 0, 1, 0 });
	}

	private static ColorMatrix saturation(float s) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(s);
		return cm;
	}

	private static ColorMatrix tint(float r, float g, float b) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(r, g, b, 1);
		return cm;
	}

	static void applyBalance(Paint paint) {
		apply(paint, contrast(1.1f, 0));
	}

	static void applyColorful(Paint paint) {
		apply(paint, saturation(1.8f));
	}

	static void applyGray(Paint paint) {
		apply(paint, saturation(0));
	}

	static void applyLomo(Paint paint) {
		ColorMatrix cm = saturation(1.3f);
		cm.postConcat(contrast(1.3f, 0));
		apply(paint, cm);
	}

	static void applySepia(Paint paint) {
		ColorMatrix cm = saturation(0);
		cm.postConcat(tint(1.0f, 0.95f, 0.82f));
		apply(paint, cm);
	}

	static void applySmooth(Paint paint) {
		ColorMatrix cm = saturation(0.8f);
		cm.postConcat(contrast(0.9f, 10));
		apply(paint, cm);
	}

	/** Darkened, higher contrast tone (a colour filter cannot shade the edges alone). */
	static void applyVignette(Paint paint) {
		ColorMatrix cm = contrast(1.2f, -25);
		apply(paint, cm);
	}

	static void applyVintage(Paint paint) {
		ColorMatrix cm = saturation(0.5f);
		cm.postConcat(tint(1.05f, 0.95f, 0.8f));
		cm.postConcat(contrast(0.85f, 15));
		apply(paint, cm);
	}
}
