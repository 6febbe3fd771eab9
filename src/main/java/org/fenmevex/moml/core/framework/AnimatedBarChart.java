/*
 * Renders each data series as a group of pseudo-3D bars, one per point, that grow in with an
 * animated progress value and carry a sweeping white shine and value labels. onDraw lays out
 * groups and bars, draws a front rectangle plus slanted right and top faces per bar, and picks
 * either per-series or per-bar growth timing. drawAxes draws x labels beneath the same geometry,
 * then the y axis. The series, labels, paints, progress, pulseProgress, minValue and maxValue used
 * here are inherited. Every series is read using the first series' point count.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

public final class AnimatedBarChart extends ChartView
{
	/**
	 * Advanced modulo the total bar count each time an animation finishes, wrapping back to zero
	 * after the last bar.
	 */
	private int animationStep = 0;

	public AnimatedBarChart(Context context)
	{
		super(context);
	}

	@Override
	protected final void drawXLabels(Canvas canvas, RectF axesRect, RectF xLabelRect)
	{
		int numSeries = series.size();
		int numValues = series.get(0).points.size();

		// Draw text under tick points.
		float barGroupWidth = axesRect.width()/numSeries;
		float xOffset = barGroupWidth/20.0f;
		float barWidth = (barGroupWidth - xOffset*2)/numValues;
		float barGap = barWidth/10.0f;
		// Equals the bar depth used in onDraw, so per-bar labels shift left by it; with 90 px bars
		// this is (90-9)/4 = 20.25.
		float textHalfWidth = ((barWidth - barGap)/4.0f);
		for (int i=0; i<numSeries; ++i)
		{
			// Label goes under the full series
			DataSeries ds = series.get(i);
			// A series without a label gets one label per bar from the shared legend labels,
			// indexed by point position, so labels must hold at least numValues items; otherwise
			// one label is centred under the whole group.
			if ((ds.label == null) || (ds.label.equals("")))
			{
				for (int j=0; j<numValues; j++)
				{
					// Label goes below the individual bar
					RectF labelRect = new RectF(axesRect);
					labelRect.left += barGroupWidth*i + xOffset + barWidth*j - textHalfWidth;
					labelRect.right = labelRect.left + barWidth;
					labelRect.top = axesRect.bottom;
					labelRect.bottom = xLabelRect.bottom;

					LegendItem legendItem = labels.get(j);
					if (legendItem.label != null)
					{
						// Baseline sits one text height below the bottom edge of the axes.
						drawOutlinedText(
								canvas,
								legendItem.label,
								labelRect.centerX(),
								labelRect.top + paints.labelPaint.getTextSize(),
								paints.labelPaint,
								paints.labelHaloPaint);
					}
				}
			}
			else
			{
				RectF labelRect = new RectF(axesRect);
				labelRect.left += barGroupWidth*i;
				labelRect.right = labelRect.left + barGroupWidth;
				labelRect.top = axesRect.bottom;
				labelRect.bottom = xLabelRect.bottom;

				if (ds.label != null)
				{
					drawOutlinedText(
							canvas,
							ds.label,
							labelRect.centerX(),
							labelRect.top + paints.labelPaint.getTextSize(),
							paints.labelPaint,
							paints.labelHaloPaint);
				}
			}
		}
	}

	@Override
	protected final void drawAxes(Canvas canvas, RectF axesRect, RectF xLabelRect)
	{
		// Base axes first, then the x labels and the y axis are drawn over them.
		super.drawAxes(canvas, axesRect, xLabelRect);
		drawXLabels(canvas, axesRect, xLabelRect);
		drawYAxis(canvas, axesRect);
	}

	@Override
	protected final void onAnimationFinished()
	{
		// Empty data would make the modulus below zero, and integer modulo by zero throws.
		if (series.size() == 0)
			return;
		
		if(series.get(0).points.size() == 0)
			return;
		int numSeries = series.size();
		int numValues = series.get(0).points.size();
		animationStep = (animationStep+1)%(numSeries*numValues);
	}

	private void drawShine(Canvas canvas, RectF rf, float progress)
	{
		// Draws only while the inherited pulse value is positive; progress is the 0..1 position
		// within this bar.
		if (pulseProgress > 0.0f)
		{
			canvas.save();
			// The clip keeps the gradient inside the front face; restore removes it afterwards.
			canvas.clipRect(rf);

			int[] shineColors = new int[3];
			shineColors[0] = Color.argb(0, 255, 255, 255);
			shineColors[1] = Color.argb(192, 255, 255, 255);
			shineColors[2] = Color.argb(0, 255, 255, 255);

			float shineWidth = rf.width();
			// Moves the left edge from one width before the bar to one width past its left edge;
			// for a 40 px bar at x=100, progress 0.25 gives 100 + 0.25*80 - 40 = 80.
			float shineLeft =(rf.left + progress*(shineWidth + shineWidth)) - shineWidth;

			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					shineColors);
			gd.setCornerRadius(0.0f);
			gd.setBounds((int)shineLeft, (int)rf.top, (int)rf.right, (int)rf.bottom);
			gd.draw(canvas);

			canvas.restore();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		// Set the size of the default text
		float textHeight = getUnitSize();
		// Reset every frame because the per-bar loop below shrinks these paints for value labels.
		paints.textPaint.setTextSize(textHeight);
		paints.haloPaint.setTextSize(textHeight);
		super.onDraw(canvas);
		
		if (series.size() == 0)
			return;
		
		if (series.get(0).points.size() == 0)
			return;
		
		// Get available drawing rects.
		RectF chartRect = new RectF();
		RectF yLabelRect = new RectF();
		RectF xLabelRect = new RectF();
		layoutRects(chartRect, yLabelRect, xLabelRect);
		
		int numSeries = series.size();
		int numValues = series.get(0).points.size();

		// For example 600 px wide, 2 series, 3 values: groups of 300, xOffset 15, bars of 90, gap
		// 9, depth 20.25.
		float barGroupWidth = chartRect.width()/numSeries;
		float barWidth = barGroupWidth;
		float chartHeight = chartRect.height();
		float xOffset = barWidth/20.0f;
		barWidth = (barWidth - xOffset*2)/numValues;
		float barGap = barWidth/10.0f;
		// This is the depth/width of the non-front part of each bar
		float depth = (barWidth - barGap)/4.0f;
		// Vertical rise of the side faces, limited to the unit size
		float depthHeight = Math.min(depth, getUnitSize());
		float pulse = pulseProgress;
		// Each bar owns an equal slice of the pulse timeline, ordered by series, then by point.
		float pulseRatio = 1.0f/numSeries/numValues;
		for (int i=0;i<numSeries;++i)
		{
			DataSeries ds = series.get(i);
			// Series after the first start their animation early so they overlap
			float leave = 1.0f/numSeries*0.8f;
			float seriesScale = 1.0f/numSeries;
			if (i == 0)
				leave = 0.0f;
			// Series i animates from i/n minus 0.8/n up to (i+1)/n; with 2 series, series 0 runs
			// 0..0.5 and series 1 runs 0.1..1.0, so they overlap.
			float seriesP = seriesScale*i - leave;
			float percent = Math.max(Math.min((progress - seriesP)/(seriesScale*(i+1) - seriesP), 1.0f),0.0f );
			float localInterpolation = 
				ChartInterpolators.getInstance().getInterpolator()
				.getInterpolation(percent);
			// Sum of the non-NaN values, used to split a lone series' growth into consecutive
			// windows.
			float maxY = 0;
			for (int j=0;j<numValues;j++)
			{
				DataPoint point = ds.points.get(j);
				if (!Float.isNaN(point.value))
				{
					maxY += point.value;
				}
			}
			float maxX = 0;
			for (int j=0; j<numValues; ++j)
			{
				DataPoint point = ds.points.get(j);
				LegendItem legendItem = labels.get(j);
				float localY = point.value;
				if (!Float.isNaN(localY))
				{
					float yScreen;
					// A lone series grows bar by bar, each during its share of the total: values 1
					// and 3 give windows 0..0.25 and 0.25..1, so at interpolation 0.5 the second
					// bar shows 3*(0.25/0.75) = 1.
					if (numSeries == 1)
					{
						float xP = maxX/maxY;
						float percentX = (maxX+localY)/maxY;
						yScreen = localY*Math.max(Math.min((localInterpolation - xP)/(percentX - xP), 1.0f),0.0f );
					}
					else
					{
						yScreen = localY*localInterpolation;
					}

					//Draw bar
					RectF rf = new RectF(chartRect);
					rf.left += barGroupWidth*i + xOffset + barWidth*j;
					rf.right = rf.left + barWidth;
					// Added after yScreen is computed so the next bar's window starts where this
					// one ends.
					maxX += point.value;
					// Maps the animated value from the minValue..maxValue range onto the chart
					// height, measured up from the bottom.
					rf.top = rf.bottom - (yScreen - minValue)/(maxValue-minValue)*chartHeight;

					// Draw front face of bar
					RectF rfFront = new RectF(rf);
					// Leaves room on the right for the gap and the slanted side face.
					rfFront.right -=  barGap + depth;
					canvas.drawRect(rfFront, legendItem.fillPaint);
					
					// With 2 series and 3 values, bar (1,2) owns pulse range 5/6..1, and progPulse
					// rescales the pulse within it to 0..1.
					float xStart = pulseRatio*(i*numValues+j);
					float xEnd = pulseRatio*(i*numValues+j +1);
					if ((pulse >= xStart) && (pulse < xEnd))
					{
						float progPulse = pulse - xStart;
						progPulse /= (xEnd - xStart);
						drawShine(canvas, rfFront, progPulse);
					}

					// Draw right face of bar
					Path path2 = new Path();
					path2.moveTo(rfFront.right, rfFront.top);
					// Side and top faces are offset right by depth and up by depthHeight to give
					// the 3D look.
					path2.lineTo(rfFront.right + depth, rfFront.top - depthHeight);
					path2.lineTo(rfFront.right + depth, rfFront.bottom - depthHeight);
					path2.lineTo(rfFront.right, rfFront.bottom);
					path2.close();
					canvas.drawPath(path2, legendItem.haloPaint);

					// Draw top face of bar
					Path path = new Path();
					path.moveTo(rfFront.left, rfFront.top);
					path.lineTo(rfFront.left + depth, rfFront.top - depthHeight);
					path.lineTo(rfFront.right + depth, rfFront.top - depthHeight);
					path.lineTo(rfFront.right, rfFront.top);
					path.close();
					canvas.drawPath(path, legendItem.haloPaint);

					
					// Text size is twice the bar width per character of the longer bound: 90 px
					// bars with maxValue 100.0 (5 characters) give 36, capped at the default text
					// height.
					float length = Math.max(String.valueOf(maxValue).length(),String.valueOf(minValue).length());
					float outer = Math.min(barWidth/length*2.0f, textHeight);
					
					paints.textPaint.setTextSize(outer);
					paints.haloPaint.setTextSize(outer);

					// Value text sits just above the top face, and only once the bar has risen
					// above zero.
					if (yScreen > 0.0)
					{
						drawOutlinedText(
								canvas,
								formatValue(point.value, yScreen),
								rfFront.left + rfFront.width()/2,
								rfFront.top - depthHeight - outer/4,
								paints.textPaint,
								paints.haloPaint);
					}
				}
			}
		}
	}
}
