package org.fenmevex.moml.core.framework;

import android.graphics.Paint;

/**
 * The paints are derived from color, so they are rebuilt whenever the color is assigned.
 */
class LegendItem {
	
	public boolean highlighted;

	/* The ChartView displays this text next to its color swatch rectangle */
	public String label;
	
	/* This is the main color of the item */
	public int color;
	
	/* Paints derived from the main color */
	public Paint fillPaint;
	public Paint strokePaint;
	public Paint haloPaint;

}
