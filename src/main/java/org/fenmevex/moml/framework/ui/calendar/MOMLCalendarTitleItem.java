package org.fenmevex.moml.framework.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.CalendarConstants;
import org.fenmevex.moml.core.framework.CalendarMetrics;

public class MOMLCalendarTitleItem extends FrameLayout
{
	private LinearLayout weekHeader;
	private LinearLayout divider;
	private TextView[] dayLabels;
	
	private Context context;

	public MOMLCalendarTitleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MOMLCalendarTitleItem(Context context)
	{
		super(context);
		
		this.context = context;

		weekHeader = new LinearLayout(context);
		divider = new LinearLayout(context);
		addView(weekHeader);
		addView(divider);
	}

	/**
	 * Layout, Paint the Title view elements depending on the current CalendarMetrics
	 * 
	 * The screen elements here are <br>
	 *   - Week day headers <br> 
	 *   - Divider bar with gray line <br>
	 *    
	 * @param metrics CalendarMetrics for the current configuration
	 */
	public final void applyMetrics(CalendarMetrics metrics)
	{
		// Header width is 320 scaled, e.g. 480 px at scale 1.5, independent of the getWidth value
		// used for the labels.
		LayoutParams param = new LayoutParams(
				(int)(320.0f * metrics.getScale()),
				(int)metrics.getOffsetX());

		// header: one week-day row, as tall as the gap (offsetX) MOMLUICalendar leaves above the grid
		param.topMargin = CalendarConstants.topMargin;
		param.gravity = Gravity.TOP | Gravity.LEFT;
		weekHeader.setLayoutParams(param);
		weekHeader.setBackgroundColor(Color.WHITE);

		// Labels are built once. Later calls only resize them, so text and colors keep the values
		// from the first metrics.
		if(dayLabels == null) {
			dayLabels = new TextView[7];
			for(int i = 0; i < 7; i++)
			{
				dayLabels[i] = new TextView(context);

				// Each column gets a seventh of the width, truncated; e.g. width 320 gives 45 px
				// labels and leaves 5 px unused at the right.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(metrics.getWidth() / 7.0f), (int)metrics.getOffsetX());
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				dayLabels[i].setLayoutParams(lp);
				dayLabels[i].setText(CalendarConstants.dayNames[i]);
				dayLabels[i].setTextSize(13);
				dayLabels[i].setTextColor(dayColor(metrics, i));
				dayLabels[i].setGravity(Gravity.CENTER);

				weekHeader.addView(dayLabels[i]);
			}
		}
		else {
			for(int i = 0; i < dayLabels.length; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(metrics.getWidth() / 7.0f), (int)metrics.getOffsetX());
				dayLabels[i].setLayoutParams(lp);
			}
		}
		layoutDivider(metrics);
	}

	private void layoutDivider(CalendarMetrics metrics)
	{
		LayoutParams param = new LayoutParams(
				(int)(320.0f * metrics.getScale()),
				(int)(metrics.getRowHeight()));
		// placed right below the header
		param.topMargin = (int) (CalendarConstants.topMargin + metrics.getOffsetX());
		param.gravity = Gravity.TOP | Gravity.LEFT;

		divider.setLayoutParams(param);
		
		divider.setBackgroundColor(0xFF78787B);
	}
	
	// Helper methods
	//
	private static int dayColor(CalendarMetrics metrics, int dayIndex)
	{
		// first and last columns have their own colors
		if (dayIndex == 0) {
			return metrics.getColorLight();
		}
		else if (dayIndex == 6) {
			return metrics.getColorAccent();
		}
		else
		{
			return metrics.getColorDark();
		}
	}

}
