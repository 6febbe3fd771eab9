/*
 * Draws every series as markers joined by lines, one column per point, with value labels above the
 * markers and per-point animation. onDraw sizes the text, lets layoutRects fill the plot, legend
 * and axes rectangles, draws axes when shown and then the legend, and only then the points. Each
 * series' animation progress is reshaped by the shared ChartInterpolators curve, and
 * getPointProgress turns it into a per-point value t. getAnimDuration grows with the number of
 * points, so larger charts animate longer.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public final class LineChartView extends ChartView {

	public LineChartView(Context context) {
		super(context);
		setLayoutMode(0);
	}

	@Override
	protected float getSeriesProgress(int series) {
		// The base progress is bent by the shared ease-out curve, e.g. 0.5 becomes 0.875.
		float progress = super.getSeriesProgress(series);
		return ChartInterpolators.getInstance().getInterpolator().getInterpolation(progress);
	}

	@Override
	protected void drawAxes(Canvas canvas, RectF plotRect, RectF labelRect) {
		// The base axes are drawn first, so the X labels and Y axis are painted over them.
		super.drawAxes(canvas, plotRect, labelRect);
		drawXLabels (canvas, plotRect, labelRect);					
		drawYAxis (canvas, plotRect);				
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// text size
		float ts = getUnitSize();
		// Reset on every draw because the per-point loop below shrinks the same paints.
		paints.textPaint.setTextSize(ts);
		paints.shadowPaint.setTextSize(ts);
		
		// rectangles
		RectF plotRect = new RectF();
		RectF legendRect = new RectF();
		RectF axesRect = new RectF();
		layoutRects(plotRect, legendRect, axesRect);

		// axes
		if(getShowAxes())
			drawAxes(canvas, plotRect, axesRect);
		
		drawLegend (canvas, legendRect);
		
		// The point count N is taken from the first series, and points.get(i) runs for i below N,
		// so every series must hold at least N points.
		if(series.size() == 0 || series.get(0).points.size() == 0)
			return;					
		
		int L = series.size();
		int N = series.get(0).points.size();
		float size = plotRect.height();
		
		// Each point owns a column divX wide. For example, a width of 300 and 10 points give 30 px
		// columns, with the marker centred in each.
		float divX = plotRect.width() / N;
		float y1;
		float t, progress;
		PointF start;
		float markerRadius = getUnitSize() / 2;
		float yOffset = markerRadius;
		
		for (int k = 0; k < L; k++) {
			ArrayList<DataPoint> points = series.get(k).points;
			
			progress = getSeriesProgress(k);
			
			// A NaN start means no earlier point, so that point gets a lone marker. NaN values are
			// skipped without touching start, so the line bridges the gap to the next valid point.
			start = new PointF(Float.NaN, Float.NaN);
			
			for (int i = 0; i < N; i++) {
				DataPoint point = points.get(i);				
				y1 = point.value;								
				if (!Float.isNaN(y1)) {	
					
					// animation state of this point
					t = getPointProgress(k, i, progress);
					
					// the first point grows with its animation
					if(i == 0)
						y1 *= t;
					
					RectF r2 = new RectF(plotRect);
					
					r2.left += divX * i;
					r2.right = r2.left + divX;
					// Linear map of the value into the plot height. For example, min 0, max 100,
					// value 25 and height 200 put the top 50 px above the bottom.
					r2.top = r2.bottom - (y1 - minValue) / (maxValue - minValue) * size;
					
					RectF r3 = new RectF(r2); 

					// r3 is a square of side markerRadius, centred on the column centre and on the
					// value's y.
					r3.top -= markerRadius / 2;
					r3.bottom = r3.top + markerRadius;
					
					r3.left = r2.centerX() - markerRadius / 2;
					r3.right = r3.left + markerRadius;
					
					
					if (t > 0) {
						// marker
						if(!Float.isNaN(start.x) && !Float.isNaN(start.y)) {
							// line from the previous point, marker moving towards its target
							RectF r4 = new RectF(r3);
							// offsetTo places the top-left corner at the point t of the way from
							// the previous marker to the target, and the offset of half a side
							// re-centres it. At t=0.5 the marker and its line stop halfway.
							r4.offsetTo(start.x + (r3.centerX() - start.x) * t, start.y + (r3.centerY() - start.y) * t);
							r4.offset( -markerRadius / 2, -markerRadius / 2);
							canvas.drawLine(start.x, start.y, r4.centerX(), r4.centerY(), series.get(k).strokePaint);
							canvas.drawOval(r4, series.get(k).fillPaint);
						} else {
							canvas.drawOval(r3, series.get(k).fillPaint);							
						}
					}
										
					// Set to the full target rather than the animated position, so the next
					// segment starts where this point will finally rest.
					start.x = r3.centerX();
					start.y = r3.centerY();
										
					// Sizes the label so about two characters of the longer of max and min fit in
					// a column, capped at the unit size. For example, divX 30 and "100.0" (5
					// characters) give 12.
					float fontSize = Math.min(divX / Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length()) * 2, ts);
					
					paints.textPaint.setTextSize(fontSize);
					paints.shadowPaint.setTextSize(fontSize);
					
					// formatValue receives both the raw value and y1, which for the first point is
					// scaled by t.
					if (t > 0f && i >= 0) {
						String s = formatValue(point.value, y1);
						// top
						float xPos = start.x, yPos = r3.top - yOffset + fontSize / 10;
						drawOutlinedText(canvas, s, xPos, yPos, paints.textPaint, paints.shadowPaint);
					}
				}
			}
		}
	}

	@Override
	public long getAnimDuration() {
		long len;
		if(series.size() > 0)
			len = 500 + 40 * series.size() * series.get(0).points.size();
		else
			len = 500;			
		return len;
	}	
}
