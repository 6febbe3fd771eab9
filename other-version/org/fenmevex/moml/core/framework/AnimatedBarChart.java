/*
 * Draws grouped bars for each series as pseudo-3D blocks: a front rectangle, slanted right and top
 * plates, and a value label above. onDraw gives each series an equal-width column. It grows the
 * bars with an eased progress that is staggered per series and read from animationProgress, while
 * highlightFactor moves a shimmer across the bars one at a time. drawChart paints the labels under
 * the plot area and the frame over the base drawing. All layout takes the bar count from the first
 * series and expects tickStyles to hold a style for each value index.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

public final class AnimatedBarChart extends ChartView
{
	private int phase = 0;

	public AnimatedBarChart(android.content.Context context)
	{
		super(context);
	}

	@Override
	protected final void drawLabels(Canvas g, RectF innerBounds, RectF itemsBounds)
	{
		// Needs at least one series; the first series' value count sets the bar count of every
		// column.
		int seriesLength = seriesList.size();
		int dataLength = ((ChartSeries)seriesList.get(0)).values.size();

		//bar area
		float eachWidth = innerBounds.width() / seriesLength;

		//margins
		float outerMargin = (float)(eachWidth / 20.0f);

		//bar size
		float eachBarWidth = (eachWidth - outerMargin * 2) / dataLength;
		// Same geometry as onDraw: with 2 series in a 400-wide area, eachWidth is 200 and
		// outerMargin 10, and 3 values give eachBarWidth 60, eachMargin 6 and offsetX 13.5, the
		// depth of the side plate.
		float eachMargin = eachBarWidth / 10.0f;
		float offsetX = (eachBarWidth - eachMargin) / 4.0f;

		for(int i = 0; i < seriesLength; i++){
			ChartSeries series = (ChartSeries)seriesList.get(i);

			// An unnamed series gets each tick label under its bar, shifted left by offsetX; a
			// named series gets one label centred under its whole column.
			if(series.name == null || series.name.equals("")){
				for(int j = 0; j < dataLength; j++){
					RectF rect = new RectF(innerBounds);
					rect.left = rect.left + eachWidth * i + outerMargin + eachBarWidth * j - offsetX;
					rect.right = rect.left + eachBarWidth;
					rect.top = innerBounds.bottom;
					rect.bottom = itemsBounds.bottom;

					SeriesStyle tickStyle = (SeriesStyle)tickStyles.get(j);
					if(tickStyle.label != null){
						drawLabel(g, tickStyle.label, rect.centerX(), rect.top + style.labelPaint.getTextSize(), style.labelPaint, style.labelStrokePaint);
					}
				}
			}
			else{
				RectF rect = new RectF(innerBounds);
				rect.left = rect.left + eachWidth * i;
				rect.right = rect.left + eachWidth;
				rect.top = innerBounds.bottom;
				rect.bottom = itemsBounds.bottom;

				if(series.name != null){
					drawLabel(g, series.name, rect.centerX(), rect.top + style.labelPaint.getTextSize(), style.labelPaint, style.labelStrokePaint);
				}
			}
		}
	}

	@Override
	protected final void drawChart(Canvas g, RectF innerBounds, RectF outerBounds)
	{
		super.drawChart(g, innerBounds, outerBounds);

		drawLabels(g, innerBounds, outerBounds);
		drawFrame(g, innerBounds);
	}

	@Override
	protected final void onAnimationStep()
	{
		if(seriesList.size() == 0){
			return;
		}

		int seriesLength = seriesList.size();
		int dataLength = ((ChartSeries)seriesList.get(0)).values.size();

		// Both guards keep the modulus above zero; with 2 series of 3 values phase runs 0 to 5 and
		// then returns to 0.
		if(dataLength == 0){
			return;
		}

		//phase
		phase = (phase + 1) % (seriesLength * dataLength);
	}

	/**
	 * Paints a white band that fades in and out, clipped to one bar. At progress 0 the gradient
	 * starts one bar width left of the bar, and at 1 it starts at the bar's right edge, where it
	 * has no width.
	 */
	private void drawShimmer(Canvas g, RectF rect, float progress)
	{
		if(!(highlightFactor > 0)){
			return;
		}

		g.save();
		g.clipRect(rect);

		//the gradient sweeps from one bar width left of the bar to its right edge
		float barWidth = rect.width();
		float leftShift = barWidth;
		float totalWidth = barWidth + leftShift;
		float leftOffset = -leftShift;

		// For a bar at left 100 that is 40 wide, progress 0.5 gives 100 + 0.5 * 80 - 40 = 100, so
		// the whole band, peaking at 120, lies inside the bar.
		float left = rect.left + progress * totalWidth + leftOffset;

		GradientDrawable drawable = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
				Color.argb(0, 255, 255, 255),
				Color.argb(192, 255, 255, 255),
				Color.argb(0, 255, 255, 255),
		});
		drawable.setCornerRadius(0);
		drawable.setBounds((int)left, (int)rect.top, (int)rect.right, (int)rect.bottom);

		drawable.draw(g);
		g.restore( );
	}

	@Override
	protected final void onDraw(Canvas g)
	{
		//set text size for values
		float textSize = getBaseTextSize();

		// The per-bar loop below overwrites these sizes, so each draw starts again from the base
		// size.
		style.valuePaint.setTextSize(textSize);
		style.valueStrokePaint.setTextSize(textSize);

		super.onDraw(g);

		if(seriesList.size() == 0){
			return;
		}

		int seriesLength = seriesList.size();
		int dataLength = ((ChartSeries)seriesList.get(0)).values.size();

		if(dataLength == 0){
			return;
		}

		RectF innerBounds = new RectF();
		computeBounds(innerBounds, new RectF(), new RectF());

		//bar area
		float eachWidth = innerBounds.width() / seriesLength;
		float height = innerBounds.height();

		//margins
		float outerMargin = (float)(eachWidth / 20.0f);

		//bar size
		float eachBarWidth = (eachWidth - outerMargin * 2) / dataLength;
		float eachMargin = eachBarWidth / 10.0f;

		float side = (float)(eachBarWidth - eachMargin) / 4.0f;
		float offsetY = Math.min(side, getBaseTextSize());

		//animation
		float distribution = 1.0f / seriesLength;
		float animationFactor = highlightFactor;

		for(int i = 0; i < seriesLength; i++){
			ChartSeries series = (ChartSeries)seriesList.get(i);

			//overlapping time slot of each series
			float delay = distribution * 0.80f;
			if(i == 0){
				delay = 0;
			}
			// Every series after the first starts 0.8 of a slot early, overlapping its
			// predecessor. With 2 series, series 0 runs over progress 0 to 0.5 and series 1 over
			// 0.1 to 1.0, a duration of 0.9.
			float start = distribution * i - delay;
			float endDelay = 0;
			float end = distribution * (i + 1.0f) - endDelay;
			float duration = end - start;

			//animation of each series
			float progress = Math.max(Math.min(((float)animationProgress - start) / duration, 1.0f), 0.0f);
			float easeFactor = Easings.getInstance().getInterpolator().getInterpolation(progress);

			//sum
			float sum = 0;
			for(int j = 0; j < dataLength; j++){
				ChartValue value = (ChartValue)series.values.get(j);
				if(!Float.isNaN(value.value)){
					sum = sum + value.value;
				}
			}

			//accumulated values of the series drawn so far
			float accumulated = 0;

			//draw
			for(int j = 0; j < dataLength; j++){
				ChartValue value = (ChartValue)series.values.get(j);
				SeriesStyle tickStyle = (SeriesStyle)tickStyles.get(j);

				if(!Float.isNaN(value.value)){
					//calculate start and end ratio
					float value2 = value.value;

					// A lone series grows its bars one after another. Each bar owns the part of
					// the eased progress between the running total before it and after it, divided
					// by the sum. With values 1 and 3 the sum is 4, so bar 0 grows over 0 to 0.25
					// and bar 1 over 0.25 to 1; at ease 0.5 bar 0 is full and bar 1 is a third
					// grown.
					if(seriesLength == 1){
						float startNum = accumulated;
						float endNum = accumulated + value.value;

						float startRatio = startNum / sum;
						float endRatio = endNum / sum;
						float progress2 = Math.max(Math.min((easeFactor - startRatio) / (endRatio - startRatio), 1.0f), 0.0f);

						value2 = value2 * progress2;
					}
					else{
						value2 = value2 * easeFactor;
					}

					// Heights map value2 linearly from minValue..maxValue onto the plot height:
					// with range 0 to 100 and height 200, a value of 50 puts the top 100 above the
					// bottom.
					float each_height = height;

					RectF child = new RectF(innerBounds);
					child.left = child.left + eachWidth * i + outerMargin + eachBarWidth * j;
					child.right = child.left + eachBarWidth;

					accumulated += value.value;

					//calculate animation
					child.top = child.bottom - (value2 - minValue) / (maxValue - minValue) * each_height;

					//front plate
					RectF front = new RectF(child);
					// Narrowed by the gap plus the side depth so the slanted right plate fits
					// inside the bar's slot.
					front.right -= (eachMargin + side);
					g.drawRect(front, tickStyle.fillPaint);

					//shimmer animation
					float shimmerStart = 1.0f / seriesLength / dataLength * (i * dataLength + j);
					float shimmerEnd = 1.0f / seriesLength / dataLength * (i * dataLength + j + 1);

					// highlightFactor is split into seriesLength * dataLength equal slots in
					// series-major order. With 2 series of 3 values each slot is 1/6 wide, and
					// series 1, value 0 owns 0.5 to about 0.667.
					if(animationFactor >= shimmerStart && animationFactor < shimmerEnd){
						float shimmerProgress = (animationFactor - shimmerStart) / (shimmerEnd - shimmerStart);
						drawShimmer(g, front, shimmerProgress);
					}

					//3D
					//the right-side plate
					Path rightSide = new Path();
					rightSide.moveTo(front.right, front.top);
					rightSide.lineTo(front.right + side, front.top - offsetY);
					rightSide.lineTo(front.right + side, front.bottom - offsetY);
					rightSide.lineTo(front.right, front.bottom);
					rightSide.close();

					g.drawPath(rightSide, tickStyle.sidePaint);

					//the top-side plate
					Path topSide = new Path();
					topSide.moveTo(front.left, front.top);
					topSide.lineTo(front.left + side, front.top - offsetY);
					topSide.lineTo(front.right + side, front.top - offsetY);
					topSide.lineTo(front.right, front.top);
					topSide.close();

					g.drawPath(topSide, tickStyle.sidePaint);

					//side value
					float candidateTextSizeX = eachBarWidth / Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length()) * 2;
					// Bar width divided by the longer string form of maxValue or minValue, times
					// two, capped at the base size: a 60-wide bar with maxValue 100.0 (five
					// characters) gives 24.
					float candidateTextSize = Math.min(candidateTextSizeX, textSize);

					//set text size for values
					style.valuePaint.setTextSize(candidateTextSize);
					style.valueStrokePaint.setTextSize(candidateTextSize);

					//x, y
					if(value2 > 0){
						// Only bars with a positive animated value are labelled; the label sits
						// above the top plate by offsetY plus a quarter of the text size.
						String sideY = formatValue(value.value, value2);
						float x = front.left + front.width() / 2;
						float y = front.top - offsetY - candidateTextSize / 4;
						drawLabel(g, sideY, x, y, style.valuePaint, style.valueStrokePaint);
					}
				}
			}
		}
	}
}
