package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Android View for visualizing multiseries data: axes, labels
 * and a legend, with fill-in and pulse animations.
 */
public class ChartView extends View {
	
	/**
	 * This is the object that stores all the paint objects, once initialized.
	 */
	protected PaintSet paints = new PaintSet();
	
	/**
	 * NaN means "no custom bound". reset() and updateRange() substitute a bound only when it is
	 * not NaN.
	 */
	private float customMax = Float.NaN;
	private float customMin = Float.NaN;
	
	/**
	 * The range drawn on the Y axis. updateRange() recomputes it after every addSeries(), and
	 * custom bounds take precedence over the data.
	 */
	protected float maxValue;
	protected float minValue;
	
	/**
	 * The layout mode specifies how the graph is drawn into the
	 * widget bounds. LAYOUT_GRAPH_ONLY lets the graph take up the
	 * entire view; LAYOUT_GRAPH_PLUS_LEGEND draws a legend to the
	 * right of the graph and shrinks the graph to make room for it.
	 * 
	 * The constructor sets LAYOUT_GRAPH_PLUS_LEGEND.
	 */
	private int layoutMode;

	/**
	 * The data source specifies whether the legend items are taken
	 * from the data series (0) or from the labels (any other value).
	 */
	private int dataSource;
	private boolean showAxes = true;
	
	/**
	 * series holds DataSeries and labels holds LegendItem objects.
	 */
	ArrayList<DataSeries> series = new ArrayList<DataSeries>();
	ArrayList<LegendItem> labels = new ArrayList<LegendItem>();

	/**
	 * The size unit for text and margins: 10 times the display
	 * density, rounded to whole pixels. Initialized once and saved.
	 */
	private static int unitSize = 0;

	/**
	 * Index of the palette color handed out last; -1 until the
	 * palette has been initialized.
	 */
	private int colorIndex = -1;
	
	private int[] palette;
	/**
	 * Bound to the looper of the thread that constructs the view, so everything posted here runs
	 * on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Set by scheduleInvalidate() and cleared by InvalidateTask, so at most one invalidation is
	 * queued at a time.
	 */
	boolean redrawPending;
	/**
	 * A value of 1 means no animation is playing. playAnimation() refuses to start while it is
	 * below 1, and PulseTask pulses only while it equals 1.
	 */
	protected float progress = 1;
	protected long animStartTime;
	protected long animEndTime;
	private long idleTimeout;
	private TimerTask autoHideTask;
	private Timer autoHideTimer;
	/**
	 * A negative value means the pulse thread has not been started.
	 */
	float pulseProgress = -1;

	public static final int LAYOUT_GRAPH_PLUS_LEGEND = 1;
	
	public static final int LAYOUT_GRAPH_ONLY = 0;
	private static final float INDIVIDUAL_ANIMATION_FACTOR = 0.8f;
	private static final float INDIVIDUAL_ANIMATION_MIN_PROGRESS = 0.1f;
	
	public ChartView(Context context) {
		super(context);
		
		float animationFactor = INDIVIDUAL_ANIMATION_FACTOR;
		float animationMinProgress = INDIVIDUAL_ANIMATION_MIN_PROGRESS;
		
		paints.gridPaint = new Paint();
		paints.gridPaint.setAntiAlias(true);
		paints.gridPaint.setStyle(Paint.Style.STROKE);
		paints.gridPaint.setColor(Color.argb(0xff, 0xc4, 0xc4, 0xc4));

		paints.boxPaint = new Paint();
		paints.boxPaint.setAntiAlias(true);
		paints.boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		paints.boxPaint.setStrokeWidth(1.0f);
		paints.boxPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));

		paints.textPaint = new Paint();
		paints.textPaint.setAntiAlias(true);
		paints.textPaint.setStyle(Paint.Style.FILL);
		paints.textPaint.setTextAlign(Paint.Align.CENTER);
		paints.textPaint.setColor(Color.argb(0xff, 23, 23, 24));
		
		// Copied from textPaint, so it inherits anti-aliasing, fill style and centered alignment.
		// Text sizes are set later, per paint, in onLayout().
		paints.textFaintPaint = new Paint(paints.textPaint);
		int faintWhiteColor = Color.argb(80, 255, 255, 255); 
		paints.textFaintPaint.setColor(faintWhiteColor);
		
		paints.legendPaint = new Paint(paints.textPaint);
		paints.legendPaint.setColor(Color.argb(0xff, 00, 20, 80));
		paints.legendPaint.setTextAlign(Paint.Align.LEFT);
		
		paints.yLabelPaint = new Paint(paints.textPaint);
		paints.yLabelPaint.setTextAlign(Paint.Align.RIGHT);
		
		paints.yLabelHaloPaint = new Paint(paints.textFaintPaint);
		paints.yLabelHaloPaint.setTextAlign(Paint.Align.RIGHT);
		
		setLayoutMode(LAYOUT_GRAPH_PLUS_LEGEND);

		paints.xLabelPaint = new Paint(paints.textPaint);
		paints.xLabelPaint.setTextAlign(Paint.Align.CENTER);
		
		paints.xLabelHaloPaint = new Paint(paints.textFaintPaint);
		paints.xLabelHaloPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * This removes all series from the graph and restores the
	 * custom range, if one is set.
	 */
	public final void reset() {
		// Only the series are removed; labels stay. Without a custom bound, the old range stays
		// until the next addSeries().
		series.clear();
		
		if (!Float.isNaN(customMax)) {
			maxValue = customMax;
		}
		if (!Float.isNaN(customMin)) {
			minValue = customMin;
		}

		scheduleInvalidate();
	}

	final float getUnitSize() {
		
		/* 10 density-independent pixels, rounded to whole pixels. */
		if (unitSize == 0) {
			// Computed once and shared by every instance. For example, density 1.5 gives (int)(15
			// + 0.5) = 15, and density 2.625 gives (int)26.75 = 26.
			unitSize = (int)(10.0f *
						 getContext().getResources().getDisplayMetrics().density + 0.5f);
		}
		return unitSize;
	}

	private int getItemCount() {
		// With no series, the legend is empty even when items come from the labels.
		if (series.size() == 0) {
			return 0;
		}

		if (getDataSource() == 0) {
			return series.size();
		} else {
			return labels.size();
		}
	}

	/**
	 * Returns null only when there are no series. Otherwise i must be below getItemCount().
	 */
	private LegendItem getItem(int i) {
		if (series.size() == 0) {
			return null;
		}

		if (getDataSource() == 0) {
			return (LegendItem)series.get(i);
		} else {
			return labels.get(i);
		}
	}

	private float getMaxLabelWidth() {
		int itemCount = getItemCount();
		float maxWidth = 0.0f;
		for (int i = 0; i < itemCount; ++i) {
			LegendItem item = getItem(i);
			if (item.label != null) {	
				maxWidth = Math.max(maxWidth, paints.legendPaint.measureText(item.label));
			}
		}
		return maxWidth;
	}

	/**
	 * Whole values lose their fraction: 3.0f gives "3" and 2.5f gives "2.5".
	 */
	private static String formatNumber(float value) {
		String number = String.valueOf(value);
		if (value == (int)value) {
			number = "" + (int)value;
		}
		return number;
	}	

	/**
	 * Writes the results into the three caller-supplied rects. For any other layout mode they are
	 * left untouched.
	 */
	protected final void layoutRects(RectF rect, RectF legendRect, RectF chartRect) {
		/* The rect is the coordinates of the graph area. It is the
		 * chart area less the margins that are needed when axes
		 * are shown.
		 */
		/* Layout mode is graph only -- everything is contained in
		 * the full viewport and the legend rect is empty.
		 */		
		if (getLayoutMode() == LAYOUT_GRAPH_ONLY) {
			legendRect.left = 0;
			legendRect.right = 0;
			legendRect.top = 0;
			legendRect.bottom = 0;
			chartRect.left = 0;
			chartRect.top = 0;
			chartRect.right = getWidth();
			chartRect.bottom = getHeight();

			float yAxisWidth  = 0;
			float xAxisHeight = 0;
			if (getShowAxes()) {
				// The axis width is sized to the label of maxValue plus one unit.
				yAxisWidth  = this.getUnitSize() + paints.yLabelPaint.measureText(formatNumber(maxValue));
				xAxisHeight = this.getUnitSize();
			}

			rect.left = chartRect.left + yAxisWidth;
			// The graph keeps two units free above it, and one unit plus the X-axis height below
			// it.
			rect.top = chartRect.top + this.getUnitSize() * 2;
			rect.right = chartRect.right;
			rect.bottom = chartRect.bottom - this.getUnitSize() - xAxisHeight;

		} else if (getLayoutMode() == LAYOUT_GRAPH_PLUS_LEGEND) {
			/* Given the size of the view, and the length of labels
			 * for the legend items, shrink the graph rect, leaving
			 * a band on the right for drawing the legend into. The
			 * legend takes at most a third of the view width.
			 */
			int maxLegendWidth = getWidth()/3;
			// Example with unit 15, 4 items and widest label 60: items are 22.5 high, the box is
			// 22.5 * 4 + 30 = 120 high and 60 + 30 + 30 = 120 wide. In a 600 x 400 view the legend
			// spans x 480..600 and y 140..260.
			float maxLabelWidth = getMaxLabelWidth();

			/* XXX: The sizes below have to match up with
			 * what is used in drawLegend()...
			 */
			float itemHeight = this.getUnitSize() * 1.5f;
			float itemMargin = this.getUnitSize() * 2;
			float boxMargin = this.getUnitSize() * 2;
			float boxHeight = itemHeight * getItemCount() + itemMargin;
			float boxWidth = maxLabelWidth + boxMargin + itemMargin;

			// The legend never takes more than a third of the view width, whatever the label
			// lengths.
			legendRect.left = getWidth() - Math.min(boxWidth, maxLegendWidth);
			legendRect.right = getWidth();
			legendRect.top = (getHeight() - boxHeight)/2;
			legendRect.bottom = legendRect.top + boxHeight;

			chartRect.left = 0;
			chartRect.top = 0;
			chartRect.right = legendRect.left;
			chartRect.bottom = getHeight();

			float yAxisWidth  = 0;
			float xAxisHeight = 0;
			if (getShowAxes()) {
				yAxisWidth  = this.getUnitSize() + paints.yLabelPaint.measureText(formatNumber(maxValue));
				xAxisHeight = this.getUnitSize();
			}
			
			rect.left = chartRect.left + yAxisWidth;
			rect.top = chartRect.top + this.getUnitSize() * 2;
			rect.right = chartRect.right;
			rect.bottom = chartRect.bottom - this.getUnitSize() - xAxisHeight;
		}
	}


	/**
	 * For use in animation; returns how far (0 to 1) the indicated
	 * series should be drawn at the current animation progress.
	 * All series share the same progress field, but each one is
	 * given its own slice of it, so they fill in one after another.
	 */
	protected float getSeriesProgress(int index) {
		// Example with 4 series: each slice is 0.25 and the lead-in is 0.2. Series 0 runs 0..0.25,
		// series 1 runs 0.05..0.5, and series 3 runs 0.55..1. The result is clamped to 0..1.
		int seriesCount = series.size();

		/* Series i animates from i/N to (i+1)/N of the overall
		 * progress, where N = seriesCount, starting early by a
		 * lead-in of 0.8/N so that successive series overlap.
		 */
		float waitPortion = (1.0f / seriesCount) * INDIVIDUAL_ANIMATION_FACTOR;
		float animPortion = (1.0f / seriesCount);
		
		/* The first series has no lead-in */
		if (index == 0) {
			waitPortion = 0;
		}
		float seriesStartTime = animPortion * index - waitPortion;
		float seriesEndTime   = animPortion * (index + 1);

		return Math.max(
			Math.min((this.progress - seriesStartTime) /
					 (seriesEndTime - seriesStartTime), 1.0f), 0.0f);
	}

	/**
	 * Like getSeriesProgress, returns how far (0 to 1) the indicated
	 * point of the indicated series should be drawn at the given
	 * series progress, so that the series appears to fill in from
	 * its first point to its last.
	 */
	protected final float getPointProgress(
						int seriesIndex, int pointIndex, float justInfo) {
		/* When we're not animating, avoid all the calculation below */
		if (justInfo == 0 || justInfo == 1) {
			// Returning the endpoints directly also skips the per-point division.
			return justInfo;
		}

		/* Implementation strategy: the progress is divided among
		 * the points in proportion to their values.
		 */
		DataSeries series = this.series.get(seriesIndex);
		// Example with values 1 and 3 (sum 4): point 0 spans 0..0.25 and point 1 spans 0.25..1. At
		// 0.5, point 0 is full and point 1 is at 0.25 / 0.75 = 0.33. NaN points take no share.
		int pointCount = this.series.get(seriesIndex).points.size();
		
		/* Calculate total sum of values */
		float seriesSum = 0.0f;
		for (int i = 0; i < pointCount; ++i) {
			DataPoint point = series.points.get(i);
			if (!Float.isNaN(point.value)) {
				seriesSum += point.value;
			}
		}

		float seriesProgress = 0.0f;
		float valueTotal = 0.0f;
		for (int i = 0; i < pointCount; ++i) {
			DataPoint point = series.points.get(i);
			if (Float.isNaN(point.value)) continue;
			float pointStartTime = valueTotal / seriesSum;
			float pointEndTime   = (valueTotal + point.value) / seriesSum;

			seriesProgress = Math.max(
				Math.min((justInfo - pointStartTime) /
						 (pointEndTime - pointStartTime), 1.0f), 0.0f);
			if (pointIndex == i) break;

			valueTotal += point.value;
		}

		return seriesProgress;
	}

	/**
	 * Draws the Y-axis tick marks, labels and grid lines. The
	 * increment is the power of ten of the larger magnitude of
	 * minValue and maxValue (at least 1), halved or doubled to
	 * keep the number of grid lines reasonable. The loop starts
	 * at minValue less its remainder by the increment.
	 */
	protected final void drawYAxis(Canvas canvas, RectF rect) {
		// Examples: a range of 0..250 gives log10 2.39, so the increment is 100 and the ticks are
		// 0, 100, 200. A range of 0..15 gives 10, halved to 5 (1.5 intervals), so the ticks are 0,
		// 5, 10, 15. A range of -99..99 gives 10, doubled to 20 (19.8 intervals).
		int incrementValue = Math.max(
			(int)Math.pow(10.0, (int)Math.max(
				(float)Math.log10(Math.abs(maxValue)),
				(float)Math.log10(Math.abs(minValue)))), 1);

		/* Halve the increment when it gives fewer than two
		 * intervals, double it when it gives more than ten.
		 */
		if (((maxValue - minValue) / incrementValue < 2) && incrementValue > 1) {
			incrementValue /= 2;
		}
		if (((maxValue - minValue) / incrementValue > 10)) {
			incrementValue <<= 1;
		}

		// Java's remainder keeps the dividend's sign: minValue 7 with step 5 starts at 5, and -7
		// starts at -5.
		float label = minValue - ((int)minValue % incrementValue);
		float markSize = this.getUnitSize()/2.0f;
		while (label <= maxValue) {
			// Maps minValue to rect.bottom and maxValue to rect.top.
			float y = (rect.bottom - (label - minValue) / (maxValue - minValue) *
				rect.height());

			/* Draw the tick mark on the axis */
			canvas.drawLine(
				rect.left - markSize, y, rect.left, y, paints.gridPaint);

			/* Draw the label to its left */
			drawOutlinedText(
				canvas, formatNumber(label), rect.left - markSize * 1.5f,
				y + paints.yLabelPaint.getTextSize()/3, paints.yLabelPaint,
				paints.yLabelHaloPaint);

			/* Draw the grid line itself */
			canvas.drawLine(rect.left - markSize, y, rect.right, y, paints.gridPaint);

			label += incrementValue;
		}
	}

	protected void drawXLabels(Canvas canvas, RectF rect, RectF band) {
		/* Split the graph area into labels.size() columns. Then
		 * center one label in each column.
		 */
		int labelCount = labels.size();
		// Example: a width of 300 with 5 labels gives 60-pixel columns centered at 30, 90, 150 and
		// so on.
		float columnWidth = rect.width() / labelCount;
		float labelY = 0; 

		/* Draw each label's text */
		for (int i = 0; i < labelCount; ++i) {
			/* First calculate the coordinates of the label's rect */
			RectF labelRect = new RectF(rect);
			labelRect.left += columnWidth * i;
			labelRect.right = labelRect.left + columnWidth;
			labelRect.top = rect.bottom;
			labelRect.bottom = band.bottom;

			LegendItem item = labels.get(i);
			if (item.label != null) {
				float labelX = labelRect.centerX();
				labelY = labelRect.top + paints.textPaint.getTextSize();

				/* The text is drawn outlined with the faint color
				 * so that it shows on any background.
				 */
				drawOutlinedText(canvas, item.label, labelX, labelY,
								 paints.textPaint, paints.textFaintPaint);
			}
		}
	}

	protected void drawAxes(Canvas canvas, RectF rect, RectF band) {
		// This check also covers callers that do not test getShowAxes() first.
		if (!showAxes) return;

		/* Draw the Y-axis itself */
		canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paints.gridPaint);

		/* Draw the X-axis itself */
		canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paints.gridPaint);
	}

	protected final void drawLegend(Canvas canvas, RectF rect) {
		/* Nothing to do if we don't have a legend here */ 
		if (getLayoutMode() == LAYOUT_GRAPH_ONLY) {
			return;
		}
		
		/* Draw the legend box itself */
		RectF legendBox = new RectF(rect);
		// The box is inset half a unit on each side, for example 7.5 with unit 15, inside the
		// margins reserved by layoutRects().
		float boxMargin = this.getUnitSize()/2;
		legendBox.left += boxMargin;
		legendBox.top += boxMargin;
		legendBox.right -= boxMargin;
		legendBox.bottom -= boxMargin;
		canvas.drawRect(legendBox, paints.gridPaint);

		int itemCount = getItemCount();
		/* XXX: See layoutRects() re: CONSTANTS here */
		float itemHeight = this.getUnitSize() * 1.5f;
		
		/* All margins are equal -- so they have names but they
		 * are all set to the same value
		 */
		float rightMargin  = this.getUnitSize() * 2;
		float leftMargin   = this.getUnitSize() * 2;

		/* Draw each item's swatch and text */
		for (int i = 0; i < itemCount; ++i) {
			LegendItem item = this.getItem(i);
			if (item == null) continue;

			/* First calculate the coordinates of the item's rect */
			RectF itemRect = new RectF();
			// Item i starts 1.5 units per index plus one unit below the legend top. With unit 15,
			// item 1 starts 37.5 below it.
			itemRect.left = rect.left + leftMargin/2;
			itemRect.top = rect.top + i * itemHeight + rightMargin/2;
			itemRect.right = rect.right - rightMargin/2;
			itemRect.bottom = itemRect.top + itemHeight;

			/* Draw the swatch color */
			RectF swatchRect = new RectF(itemRect);
			swatchRect.right = swatchRect.left + this.getUnitSize();
			swatchRect.top += this.getUnitSize()/4;
			swatchRect.bottom -= this.getUnitSize()/4;
			Paint itemPaint = new Paint();
			itemPaint.setAntiAlias(true);
			itemPaint.setStyle(Paint.Style.FILL);
			itemPaint.setColor(item.color);
			canvas.drawRect(swatchRect, itemPaint);

			/* Calculate the text rect */
			RectF textRect = new RectF(itemRect);
			textRect.left += this.getUnitSize() * 1.5;

			/* Draw the label's text */
			if (item.label != null) {
				paints.legendPaint.setColor(MomlHelper.darkenColor(item.color));
				canvas.drawText(item.label, textRect.left,
					textRect.centerY() + paints.legendPaint.getTextSize()/3,
					paints.legendPaint);
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/* Coordinates of the primary graph area -- the rectangle
		 * that holds the graph contents themselves. It is
		 * calculated by layoutRects() according to the layout
		 * mode and whether axes are shown.
		 */
		RectF rect = new RectF();

		/* Coordinates of the legend area and of the whole chart area */
		RectF legendRect = new RectF();
		RectF chartRect = new RectF();

		/* Establish where the graph area, legend area and chart area are */
		layoutRects(rect, legendRect, chartRect);

		/* Draw the X and Y axes */
		if (getShowAxes()) {
			drawAxes(canvas, rect, chartRect);
		}

		/* Draw the legend if we have one */
		drawLegend(canvas, legendRect);
	}

	/**
	 * Draw text with an outline drawn in the halo paint.
	 */	
	protected static void drawOutlinedText(
		Canvas canvas, String text, float x, float y, Paint fillPaint, Paint haloPaint) {
		// Eight halo copies are drawn, offset by one pixel in every direction including the
		// diagonals. The fill is drawn last so it stays uppermost.
		float d = 1.0f;

		canvas.drawText(text, x - d, y + d, haloPaint);
		canvas.drawText(text, x - d, y - d, haloPaint);
		canvas.drawText(text, x + d, y - d, haloPaint);
		canvas.drawText(text, x + d, y + d, haloPaint);

		canvas.drawText(text, x - d, y, haloPaint);
		canvas.drawText(text, x, y - d, haloPaint);
		canvas.drawText(text, x + d, y, haloPaint);
		canvas.drawText(text, x, y + d, haloPaint);

		canvas.drawText(text, x, y, fillPaint);
	}

	/**
	 * Spreads the color's red, green and blue components over the
	 * range from change to 150, keeping their relative order and
	 * the alpha. A gray color becomes the gray of level change.
	 * Used to derive secondary colors from a series' main color.
	 */
	private static int blendColor(int color, int change) {
		int A, R, G, B;

		A = Color.alpha(color);
		R = Color.red(color);
		G = Color.green(color);
		B = Color.blue(color);

		int min = Math.min(Math.min(R, G), B);
		int max = Math.max(Math.max(R, G), B);
		if (max - min > 0) {
			// Example: (255, 148, 175) with change 50 has min 148 and max 255, giving (150, 50, 50
			// + 2700 / 107 = 75). Integer division truncates.
			R = (R - min) * (150 - change) / (max - min) + change;
			G = (G - min) * (150 - change) / (max - min) + change;
			B = (B - min) * (150 - change) / (max - min) + change;
		} else {
			R = change; G = change; B = change;
		}
		return Color.argb(A, R, G, B);
	}

	private int nextColor() {
		/* Have we initialized colors? */
		if (colorIndex == -1) {
			palette = new int[] {Color.rgb(255, 148, 175),
								 Color.rgb(205, 252, 180),
								 Color.rgb(154, 174, 239),
								 Color.rgb(245, 245, 114),
								 Color.rgb(179, 162, 191),
								 Color.rgb(212, 252, 255),
								 Color.rgb(255, 153, 0x33),
								 Color.rgb(255, 200, 243),
								 Color.rgb(216, 196, 158),
								 Color.rgb(0x79, 0xaf, 0x5f),
								 Color.rgb(0xdb, 0xf2, 0x97),
								 Color.rgb(0xfa, 0xc0, 0xc0),
								 Color.rgb(0xd4, 0xc0, 0xf5),
								 Color.rgb(0x64, 0x96, 0xc0),
								 Color.rgb(0xec, 0x97, 0x65)
			};
			colorIndex = (int)(palette.length * Math.random());
			colorIndex = -1;
		}

		// The first call returns palette[0], and the index wraps to 0 after the fifteenth color.
		if (++colorIndex == palette.length) colorIndex = 0;
		return palette[colorIndex];
	}

	private static boolean isAutoColor(int color) {
		// -1 is also opaque white (0xFFFFFFFF), so passing opaque white selects a palette color
		// instead.
		return (color == -1);
	}

	 /* Add a series of data values to the graph, with a label
	  * that can be used for the legend. If the color is -1, the
	  * next color of the palette is used; otherwise the given
	  * color is the main color for all elements of this series.
	  * Returns the index of the new series.
	  */
	public final int addSeries(String label, int color,
			Float[] values) {

		// The new series is appended, so the returned index stays valid until reset().
		int itemIndex = series.size();
		DataSeries newSeries = new DataSeries();

		newSeries.label = label;
		if (isAutoColor(color)) {
			newSeries.color = this.nextColor();
		} else {
			newSeries.color = color;
		}

		newSeries.fillPaint = new Paint();
		newSeries.fillPaint.setAntiAlias(true);
		newSeries.fillPaint.setStyle(Paint.Style.FILL);
		newSeries.fillPaint.setColor(blendColor(newSeries.color, 50));

		/* The outline uses the main color, the fill and the
		 * halo colors derived from it.
		 */
		newSeries.strokePaint = new Paint(newSeries.fillPaint);
		newSeries.strokePaint.setColor(newSeries.color);
		newSeries.strokePaint.setStyle(Paint.Style.STROKE);
		newSeries.strokePaint.setStrokeWidth(2);
		newSeries.strokePaint.setStrokeJoin(Paint.Join.ROUND);

		newSeries.haloPaint = new Paint(newSeries.fillPaint);
		newSeries.haloPaint.setColor(blendColor(newSeries.color, 100));

		series.add(itemIndex, newSeries);
		
		// Each element is unboxed, so a null element throws a NullPointerException. Use NaN for a
		// missing value.
		for (int i = 0; i < values.length; ++i) {
			DataPoint newPoint = new DataPoint();
			newPoint.value = values[i];
			newSeries.points.add(newPoint);
		}

		this.updateRange();

		return itemIndex;
	}

	private void updateRange() {
		float maxValue = -Float.MAX_VALUE;
		float minValue = Float.MAX_VALUE;

		int pointCount, seriesCount;
		/* Loop through points to determine the maximum values.
		 */
		seriesCount = series.size();
		for (int i = 0; i < seriesCount; ++i) {
			DataSeries series = this.series.get(i);
			pointCount = series.points.size();
			for (int j = 0; j < pointCount; ++j) {
				DataPoint point = series.points.get(j);
				// NaN points do not affect the range.
				if (Float.isNaN(point.value)) continue;
				maxValue = Math.max(point.value, maxValue);
				minValue = Math.min(point.value, minValue);
			}
		}
		
		/* Only override min and max if the user hasn't already
		 * specified custom values.
		 */
		if (Float.isNaN(customMax)) {
			this.maxValue = maxValue;
		} else {
			this.maxValue = customMax;
		}
		
		if (Float.isNaN(customMin)) {
			this.minValue = minValue;
		} else {
			this.minValue = customMin;
		}
	}

	private void assignColor(LegendItem item) {
		item.color = this.nextColor();
	}
	
	private static void initLabelPaints(LegendItem item) {
		item.fillPaint = new Paint();
		item.fillPaint.setAntiAlias(true);
		item.fillPaint.setStyle(Paint.Style.FILL);
		item.fillPaint.setColor(item.color);

		/* The fill uses the main color, the outline and the
		 * halo colors derived from it.
		 */
		item.strokePaint = new Paint(item.fillPaint);
		item.strokePaint.setColor(blendColor(item.color, 50));
		item.strokePaint.setStyle(Paint.Style.STROKE);
		item.strokePaint.setStrokeWidth(4);
		item.strokePaint.setStrokeJoin(Paint.Join.ROUND);

		item.haloPaint = new Paint(item.fillPaint);
		item.haloPaint.setColor(blendColor(item.color, 100));
	}
	
	/**
	 * The first loop creates the items with color 0. The second loop assigns the real colors and
	 * rebuilds the paints.
	 */
	public final void setLabels(ArrayList titles, ArrayList colors) {
		labels.clear();
		for(int i = 0; i < titles.size(); ++i) {
			LegendItem newLabel = new LegendItem();
			labels.add(newLabel);
			newLabel.label = (String)titles.get(i);
			initLabelPaints(newLabel);
		}
		
		/* If there are existing labels, reuse them. */
		for (int i = 0; i < colors.size(); ++i) {
			LegendItem newLabel;
			if (i < labels.size()) {
				newLabel = labels.get(i);
			} else {
				newLabel = new LegendItem();
				// Extra colors beyond the titles add items with a null label. drawXLabels() skips
				// these.
				this.labels.add(newLabel);
			}
			
			/* If the user passes -1 as the color, we assign the
			 * next palette color ourselves; otherwise the given
			 * color is used.
			 */
			newLabel.color = (Integer)colors.get(i);
			if (newLabel.color == -1) {
				this.assignColor(newLabel);
			}

			initLabelPaints(newLabel);
		}
	}
	
	final void scheduleInvalidate() {
		/* Consolidate redraw requests into a single invalidation
		 * posted to the handler.
		 */
		if (!redrawPending) {
			redrawPending = true;
			handler.post(new InvalidateTask(this));
		}
	}	

	/**
	 * Sets the text size of all text paints to the unit size
	 * whenever the view is laid out.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Text sizes are set only here, so before the first layout they keep Paint's default size.
		if (paints.legendPaint != null) {
			this.paints.legendPaint.setTextSize(this.getUnitSize());
		}
		if (paints.textPaint != null) {
			this.paints.textPaint.setTextSize(this.getUnitSize());
		}
		if (paints.textFaintPaint != null) {
			this.paints.textFaintPaint.setTextSize(this.getUnitSize());
		}
		if (paints.yLabelPaint != null) {
			this.paints.yLabelPaint.setTextSize(this.getUnitSize());
		}
		if (paints.yLabelHaloPaint != null) {
			this.paints.yLabelHaloPaint.setTextSize(getUnitSize());
		}
		if (paints.xLabelPaint != null) {
			this.paints.xLabelPaint.setTextSize(getUnitSize());
		}
		if (paints.xLabelHaloPaint != null) {
			this.paints.xLabelHaloPaint.setTextSize(getUnitSize());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.restartAutoHide();
		return super.onTouchEvent(event);
	}
	
	public long getAnimDuration() {
		// Example: 3 series give 500 + 600 = 1100 ms.
		return 500 + 200 * series.size();
	}
	
	/**
	 * The criteria for when an animation can be run is as follows:
	 * (1) The graph view is visible (VISIBLE).
	 * (2) The hosting activity is in its active state.
	 * (3) The screen is turned on.
	 */
	final boolean canAnimate() {
		// Also called from the timer and pulse threads.
		if (getVisibility() != View.VISIBLE) {
			return false;
		}
		
		ViewParent parentContainer = getParent();
		// Other parent types skip the activity check.
		if (parentContainer instanceof MOMLUIFrameLayout) {
			MOMLUIFrameLayout frameLayoutContainer = (MOMLUIFrameLayout)parentContainer;
			if (!frameLayoutContainer.getMomlContext().getActivityEventManager().getEnabled()) {
				return false;
			}
		}
		
		PowerManager powerManager = (PowerManager)(getContext().getSystemService(Context.POWER_SERVICE));
		if (!powerManager.isScreenOn()) {
			return false;
		}
		
		return true;
	}
	
	public void playAnimation() {
		// A progress below 1 means an animation thread is already running.
		if (progress != 1) {
			return;
		}
		
		if (!canAnimate()) {
			return;
		}
		
		/* Fire off a thread that ramps the value of the
		 * animation progress field from 0 to 1, and
		 * invalidates the view about every 10 ms.
		 */
		progress = 0.0f;
		animStartTime = System.currentTimeMillis();
		animEndTime = animStartTime + getAnimDuration();
		Thread animThread = new Thread(new AnimationTask(this));
		animThread.start();
	}

	/**
	 * Call enableAutoHide() to replay the animation automatically
	 * after 10 seconds plus the animation duration, and then
	 * repeatedly at that interval. Touching the view restarts
	 * the countdown.
	 */
	public final void enableAutoHide() {
		// With 2 series the replay period is 10000 + 900 = 10900 ms.
		idleTimeout = 10000;
		restartAutoHide();
	}

	private void restartAutoHide() {
		/* If we were counting before, cancel the timer, because user activity
		 * restarts the countdown.
		 */
		if (autoHideTask != null) {
			autoHideTask.cancel();
		}

		// idleTimeout stays 0 until enableAutoHide(), so touches before that schedule nothing.
		if (idleTimeout <= 0) return;
		autoHideTask = new AnimationStartTask(this);
		long launchDelay = idleTimeout + getAnimDuration();

		/* The animation first runs after the idle period plus the
		 * length of the regular animation, and then every such period.
		 */
		if (autoHideTimer == null) {
			autoHideTimer = new Timer();
		}
		autoHideTimer.scheduleAtFixedRate(autoHideTask, launchDelay, launchDelay);
	}

	/**
	 * Called when a pulse reaches its full strength. It is posted
	 * to the main handler and thus runs in the main UI thread.
	 */
	protected void onAnimationFinished() {}

	/**
	 * Called after each pulse cycle. It is posted to the main
	 * handler and thus runs in the main UI thread.
	 */
	protected static void onIdleTimeout() {}
	
	/**
	 * Starts the pulse thread, which repeatedly ramps
	 * pulseProgress while no regular animation is playing
	 * and the view can animate. Does nothing if the pulse
	 * is already running.
	 */
	public final void startPulse() {
		/* Not already started? */
		if (pulseProgress >= 0) return;
	
		pulseProgress = 0.0f;
		Thread pulseThread = new Thread(new PulseTask(this));
		pulseThread.start();
		return;
	}

	public final void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
		// postInvalidate() may be called from any thread.
		postInvalidate();
	}

	private int getLayoutMode() {
		return layoutMode;
	}

	public final void setDataSource(int dataSource) {
		this.dataSource = dataSource;
		this.postInvalidate();
	}

	private int getDataSource() {
		return dataSource;
	}
	
	public final void hideAxes() {
		showAxes = false;
		this.postInvalidate();
	}

    public final boolean getShowAxes() {
    	return showAxes;
    }

	/**
	 * Examples: step 5 gives "12" for 12.7. Step 0.25 has scale 3 and rounds 1.2345 to "1.23".
	 * Step 0.5 has scale 2 and rounds 1.26 to "1.3".
	 */
	protected static String formatValue(float step, float value) {
		if (step == (int)step) {
			return Integer.toString((int)value);
		}

		String stepString = Float.toString(step);
		int scale = stepString.length() - Integer.toString((int)step).length();
		if (scale < 2) {
			return Float.toString(value);
		}
		
		double multiplier = Math.pow(10, scale - 1);
		return Float.toString((float)((int)((value * multiplier) + 0.5) / multiplier));
	}
	
	public final void setCustomMax(float customMax) {
		// This does not touch maxValue or redraw. It takes effect at the next addSeries() or
		// reset().
		this.customMax = customMax;
	}

	public final float getCustomMax() {
		return customMax;
	}
	
	public final void setCustomMin(float customMin) {
		this.customMin = customMin;
	}

	public final float getCustomMin() {
		return customMin;
	}
}
