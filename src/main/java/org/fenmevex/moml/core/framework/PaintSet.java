package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * The paints a ChartView draws with. ChartView's constructor sets the axis, text and legend
 * paints; the ones only subclasses use get their defaults here.
 */
final class PaintSet {
	Paint gridPaint;
	Paint boxPaint;
	Paint textPaint;
	Paint textFaintPaint;
	Paint legendPaint;
	Paint yLabelPaint;
	Paint yLabelHaloPaint;
	Paint xLabelPaint;
	Paint xLabelHaloPaint;

	/* Bar labels and their outline */
	Paint labelPaint;
	Paint labelHaloPaint;
	/* Outline of value texts */
	Paint haloPaint;
	/* Flash over a highlighted pie slice; its alpha is reset to 128 after each ray */
	Paint highlightPaint;
	/* Shadow or outline under value texts */
	Paint shadowPaint;

	PaintSet() {
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setColor(Color.argb(0xff, 23, 23, 24));

		labelHaloPaint = new Paint(labelPaint);
		labelHaloPaint.setColor(Color.argb(80, 255, 255, 255));

		haloPaint = new Paint(labelHaloPaint);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setAlpha(128);

		shadowPaint = new Paint(labelPaint);
		shadowPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
	}
}
