/*
 * Draws the first series as a pie flattened by scaling the canvas vertically, with stacked halo
 * layers below it for depth and percentage labels on top. onDraw runs three passes after the
 * legend: the halos, then the slice fills with outline, highlight and a sweeping light ray, then
 * the labels, so labels sit above every slice. Once the animation progress reaches 1, the halos
 * are drawn into a bitmap and reused until the size changes, the selection changes or the
 * animation replays. A touch-down hit-tests the slice by angle, selects it so it shifts outward,
 * and starts a thread that toggles the slice's highlight. That thread posts redraws through the
 * handler created with the view.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class PieChartView extends ChartView {

	/**
	 * Created when the view is constructed, so posted redraw tasks run on the constructing
	 * thread's looper.
	 */
	private Handler flashHandler = new Handler();
	/**
	 * -1 means no selection, and hitTestSlice returns -1 on a miss, so tapping outside clears the
	 * selection.
	 */
	private int selectedIndex = -1;
	/**
	 * The halo depth as a fraction of the square side. For example, a 300 px square gives 30 halo
	 * layers.
	 */
	private Float innerRatio = 0.1f;
	/**
	 * Applied to the canvas in onDraw and undone by dividing touch y in hitTestSlice, so both must
	 * use the same value.
	 */
	private Float verticalScale = 0.8f;

	/**
	 * Returns the sum of the non-NaN values of the first series, or 0 when it is empty. Slice
	 * angles are value/total*360.
	 */
	private float getItemCount() {
		if (series.size() == 0 || series.get(0).points.size() == 0)
			return 0;

		ArrayList<DataPoint> points = series.get(0).points;
		float total = 0;
		for (int i = 0; i < points.size(); i++) {
			float value = points.get(i).value;
			if(!Float.isNaN(value))
				total += value;
		}
		return total;
	}

	/**
	 * Becomes true only after the halos have been rendered into cacheBitmap at full progress.
	 */
	private boolean cacheValid;

	/**
	 * Returns the largest square centred in r, with sizes truncated to int. For example, 300x200
	 * at the origin gives left 50, top 0, 200x200.
	 */
	private static RectF toSquare(RectF r) {
		RectF r2 = new RectF();
		int width = (int) r.width();
		int height = (int) r.height();
		int min = Math.min(width, height);
		r2.left = r.left + (width - min) / 2;
		r2.top = r.top + (height - min) / 2;
		r2.right = r2.left + min;
		r2.bottom = r2.top + min;
		return r2;
	}

	private Bitmap cacheBitmap;

	public PieChartView(Context context) {
		super(context);
		paints.textPaint.setColor(Color.rgb(0, 0, 0));
		setLayoutMode(LAYOUT_GRAPH_PLUS_LEGEND);
		hideAxes();
	}

	@Override
	public void playAnimation() {
		// Forces the halos to be redrawn frame by frame as the new animation runs.
		cacheValid = false;
		super.playAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// rectangles
		RectF plotRect = new RectF();
		RectF legendRect = new RectF();
		layoutRects(plotRect, legendRect, new RectF());

		drawLegend(canvas, legendRect);

		if (series.size() == 0 || series.get(0).points.size() == 0)
			return;

		if (toSquare(plotRect).width() < 0)
			return;

		if (toSquare(plotRect).height() < 0)
			return;

		ArrayList<DataPoint> points = series.get(0).points;
		
		// Everything drawn after this, including the cached bitmap, is flattened by verticalScale.
		canvas.scale(1, verticalScale);

		// calculate sum
		float total = getItemCount();

		// calculate metrics
		float itemAngle;
		float diameter;
		float offset;
		int vOff;
		
		// Despite its name, this is the distance the selected slice moves outward, e.g. 20 px for
		// a 300 px square.
		diameter = toSquare(plotRect).width() / 15;
		vOff = (int) (toSquare(plotRect).height() * innerRatio);
		
		
		// The bitmap must reach below the plot by the halo depth plus the selection shift.
		int cacheWidth = (int) plotRect.right;
		int cacheHeight = (int) (plotRect.bottom + vOff + diameter);

		if(cacheBitmap != null && (cacheWidth != cacheBitmap.getWidth() || cacheHeight != cacheBitmap.getHeight()))
			cacheValid = false;
		
		if(!cacheValid) {
			Canvas cacheCanvas = canvas;
			// Only at full progress is the halo drawing captured in the bitmap. During animation
			// it goes straight to the canvas every frame.
			if(progress == 1f) {
				cacheValid = true;
				// buffer or initialize buffer bitmap
				if(cacheBitmap != null && (cacheWidth != cacheBitmap.getWidth() || cacheHeight != cacheBitmap.getHeight())) {
					cacheBitmap.recycle();
					cacheBitmap = null;
				}
				if(cacheBitmap == null) {
					cacheBitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_8888);
				}
				// Cleared first because a reused bitmap still holds the previous halos.
				cacheBitmap.eraseColor(Color.TRANSPARENT);
				cacheCanvas = new Canvas(cacheBitmap);
				
			}
			
			// Layers go from the deepest (vOff px down, plus j/30 px right by integer division) up
			// to 1 px, so nearer layers overdraw deeper ones.
			for(int j = vOff; j>0; j--) {
			
				// draw the slice halos layer by layer
				offset = 270;			
				
				for (int k = 0; k < series.get(0).points.size(); k++) {
					DataPoint point = series.get(0).points.get(k);
					// graphics object of the slice					
					LegendItem label = labels.get(k);
					
					if(!Float.isNaN(point.value)) {
						
						RectF r2 = new RectF(plotRect);
						r2 = toSquare(r2);
						
						// draw the pie
						itemAngle = point.value / total * 360;
						
						if ((k == selectedIndex) && (progress == 1f)) {
							float t = itemAngle / 2;
							// Offsets start at 270, the canvas angle pointing up, so offset-270 is
							// the angle clockwise from the top. The slice moves along its
							// bisector, e.g. a 0–90° slice moves up and right by diameter*sin 45°.
							r2.offset(diameter * (float) Math.sin((offset - 270 + t) / 180 * Math.PI), -diameter * (float) Math.cos((offset - 270 + t) / 180 * Math.PI));						
						}
						
						RectF rect = new RectF(r2);
						
						// draw pie halo
						rect.offset(j / 30, j);
						// Reveals slices in angle order. For example, at progress 0.5 only 180°
						// show, and a slice that starts at 150° is clipped to a 30° sweep.
						if ((360 * progress) > offset - 270) {
							float startAngle = offset;
							cacheCanvas.drawArc(rect, startAngle, Math.min(itemAngle, 360 * progress - (offset - 270)), true, label.haloPaint);
						}					
						
						offset += itemAngle;
	
					}
				}
			}
		}
		
		// The bitmap was drawn unscaled and is scaled here, matching the halos drawn directly on
		// the scaled canvas during animation.
		if(cacheValid)
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
			
		
		offset = 270;
		for (int k = 0; k < points.size(); k++) {
			DataPoint point = points.get(k);
			// graphics object of the slice					
			LegendItem label = labels.get(k);
			
			if(!Float.isNaN(point.value)) {
								
				// draw the pie
				itemAngle = point.value / total * 360;
			
				RectF r2 = new RectF(plotRect);
				r2 = toSquare(r2);
				
				
				if ((k == selectedIndex) && (progress == 1f)) {
					float t = itemAngle / 2;
					r2.offset(diameter * (float) Math.sin((offset - 270 + t) / 180 * Math.PI), -diameter * (float) Math.cos((offset - 270 + t) / 180 * Math.PI));						
				}
				
				RectF rect = new RectF(r2);		
				
				if ((360 * progress) >= offset - 270) {
					float startAngle = offset;				
					float sweep = Math.min(itemAngle, 360 * progress - (offset - 270));
					
					canvas.drawArc(r2, startAngle, sweep, true, label.fillPaint);
	
					// outline the selected slice
					if(progress == 1f && getMaxLabelWidth() == k) {
						canvas.drawArc(r2, startAngle, sweep, true, label.strokePaint);												
					}					
					
					// highlighted slice
					if (label.highlighted) {
						canvas.drawArc(r2, startAngle, sweep, true, paints.highlightPaint);													
					}
				}
				
				// flash light ray

				if ((pulseProgress > 0) && (pulseProgress < 1)) {
					float starOffset = 360 * pulseProgress;
					float starLength = 180 / toSquare(plotRect).width();
					for (float m = 0; m < 30; m = m + starLength) {

						if((starOffset >= offset - 270) && (starOffset < (offset + itemAngle - 270))) {
							// calculate point on border of the slice
							float px = (toSquare(plotRect).width() / 2) * (float) Math.sin(((starOffset - m) / 180) * Math.PI);
							float py = -(toSquare(plotRect).width() / 2) * (float) Math.cos(((starOffset - m) / 180) * Math.PI);

							// fade out with distance into ray
							int c = 0 + (int) (155 * (30 - m) / 30);
							paints.highlightPaint.setAlpha(c);
	
							canvas.drawLine(rect.centerX(), rect.centerY(), rect.centerX() + px, rect.centerY() + py, paints.highlightPaint);
						}
	
					}
					// Restored because the same paint draws the highlighted slice.
					paints.highlightPaint.setAlpha(128);				
	
				}
				offset += itemAngle;

			}
		}
		offset = 270;
		for (int k = 0; k < points.size(); k++) {
			DataPoint point = points.get(k);
				
			if(!Float.isNaN(point.value)) {
			
				// draw the pie
				itemAngle = point.value / total * 360;
			
				RectF r2 = new RectF(plotRect);
				r2 = toSquare(r2);
				
				
				if ((k == selectedIndex) && (progress == 1f)) {
					float t = itemAngle / 2;
					r2.offset(diameter * (float) Math.sin((offset - 270 + t) / 180 * Math.PI), -diameter * (float) Math.cos((offset - 270 + t) / 180 * Math.PI));						
				}

	
				// draw the percentage label inside the slice
				float s;
				float radius;
				float x;
				float y;
				
				if ((360 * progress) >= offset - 270) {					
	
					s = Math.min(itemAngle, 360 * progress - (offset - 270));
					// A label is drawn only once its slice is fully revealed and holds at least 1%
					// of the total.
					if(((progress == 1) || (s >= itemAngle)) && ((point.value / total) >= 0.01f)) {
						radius = (r2.width() / 2) * 2 / 3;
						// set text position
						x = r2.centerX() + radius * (float) Math.sin(((offset - 270 + itemAngle / 2) / 180) * Math.PI);					
						y = r2.centerY() - radius * (float) Math.cos(((offset - 270 + itemAngle / 2) / 180) * Math.PI);
						
						String s2;
						// Rounds the share to a whole percent, e.g. 45.72° gives 12.7+0.5,
						// truncated to 13.
						s2 = String.valueOf((int) ((itemAngle) * 100 / 360 + 0.5));
						s2 += "%";
						// The text grows with the share, e.g. a 300 px square and a 25% slice give
						// 10*(1+1.5) = 25.
						float yOffset = r2.width() / 30 * (1 + (itemAngle / 360) * 6);
		
						// top label
						float xPos = x, yPos = y + yOffset / 2;
						paints.textPaint.setTextSize(yOffset);
						paints.shadowPaint.setTextSize(yOffset);
						// The shadow is drawn offset by (1,2) first so the main text covers it.
						canvas.drawText(s2, xPos + 1, yPos + 2, paints.shadowPaint);
						canvas.drawText(s2, xPos, yPos, paints.textPaint);		
					}
	
				}
				offset += itemAngle;
			}
		}
	
	}

	/**
	 * The halo layers also shift with the selected slice, so the cache is dropped before
	 * redrawing.
	 */
	private void getItem(int k) {
		cacheValid = false;
		selectedIndex = k;
		invalidate();
	}

	private int getMaxLabelWidth() {
		return selectedIndex;
	}

	boolean flashRedrawPending = false;
	/**
	 * Called from the flash thread; at most one invalidate is posted while flashRedrawPending is true.
	 */
	private void nextColor() {

		if (!flashRedrawPending) {
			flashRedrawPending = true;
			flashHandler.post(new PieChartInvalidateTask(this));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Returns the index of the slice under a touch point, or -1 when there is no data or the point
	 * lies outside the pie's square.
	 */
	private int hitTestSlice(float x, float y) {
		if (series.size() == 0 || series.get(0).points.size() == 0)
			return -1;

		ArrayList<DataPoint> points = series.get(0).points;

		// rectangle
		RectF r = new RectF();
		layoutRects(r, new RectF(), new RectF());

		r = toSquare(r);
		
		// Undoes the canvas scale. x needs no change because the horizontal scale is 1.
		y /= verticalScale;

		// Only the bounding square is tested, so corner points outside the circle still map to a
		// slice by angle.
		if (!r.contains(x, y))
			return -1;

		// calculate angle of tapped point, clockwise from the top
		double angle = Math.atan2(x - r.centerX(), -(y - r.centerY())) * 180 / Math.PI;
		if (angle < 0)
			angle += 360;

		// calculate sum
		float total = getItemCount();

		// calculate metrics
		float itemAngle;
		float offset;
		offset = 0;
		for (int k = 0; k < points.size(); k++) {
			DataPoint point = points.get(k);
			if(!Float.isNaN(point.value)) {
				itemAngle = point.value / total * 360;
				// Strict bounds, so a point exactly on a slice edge returns -1.
				if (angle > offset && angle < offset + itemAngle)
					return k;
				offset += itemAngle;
			}
		}
		return -1;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch-down updates the selection, even to -1, and the event is always passed on to
		// super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int k = hitTestSlice(event.getX(), event.getY());
			getItem(k);
			startHighlight(k);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the point at index, or null for an empty series or an out-of-range index.
	 * startHighlight uses this to ignore misses.
	 */
	private DataPoint isAutoColor(int index) {
		if (series.size() == 0)
			return null;

		ArrayList<DataPoint> points = series.get(0).points;
		if (index < 0 || index >= points.size())
			return null;

		return points.get(index);
	}

	/**
	 * Sets the highlight, posts a redraw and sleeps, then clears it, posts again and sleeps.
	 * Because it sleeps, it has to run off the UI thread.
	 */
	final void highlightSlice(int source, long flashDuration, long pauseDuration) {
		try {
			LegendItem label = labels.get(source);
			if (label == null) {
				return;
			}

			// flash slice fill color
			label.highlighted = true;
			nextColor();
			Thread.sleep(flashDuration);
			label.highlighted = false;
			nextColor();
			Thread.sleep(pauseDuration);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void startHighlight(int selectedIndex) {
		if (isAutoColor(selectedIndex) == null)
			return;

		// highlight the pie slice
		(new Thread(new FlashTask(this).withIndex(selectedIndex))).start();
	}


	

}
