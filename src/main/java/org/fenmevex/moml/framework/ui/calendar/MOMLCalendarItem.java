/*
 * Builds one day cell of a calendar grid. The cell is a fixed-size frame sized from
 * CalendarMetrics and holds three full-cell image layers (today, selection, plan marker), a
 * centered day number, and a caption frame with a small note text. Callers set the flags with
 * setToday, setSelected and setPlanned, then call refreshIcons, which loads each marker image from
 * app assets or clears it. The flag setters alone do not change what is shown. Text, colors and
 * background are applied directly to the child views.
 */
package org.fenmevex.moml.framework.ui.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.CalendarMetrics;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;

/*
 * MOMLCalendarItem is the view which represents each date(day) in Calendar.
 * Elements are TextView which displays date, select bar, today bar, plan bar ...
 */

public class MOMLCalendarItem extends FrameLayout
{
	private FrameLayout root;
	private TextView dayText;
	private TextView noteText;
	private FrameLayout captionContainer;
	private ImageView planIcon = null;
	private ImageView selectIcon = null;
	private ImageView todayIcon = null;

	private boolean today = false;
	private boolean selected = false;
	private boolean planned = false;
	
	private Context context;
	
	private CalendarMetrics metrics;
	
	/**
	 * Creates no child views and no metrics. The setters and refreshIcons need the views that only
	 * the CalendarMetrics constructor builds.
	 */
	public MOMLCalendarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MOMLCalendarItem(Context context, CalendarMetrics calendarMetrics)
	{
		super(context);
		
		this.metrics = calendarMetrics;

		this.context = context;
		root = new FrameLayout(context);
		// The root uses AbsListView.LayoutParams so it can sit as a list or grid cell. The float
		// cell sizes are truncated to whole pixels.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int)metrics.getCellWidth(), (int)metrics.getCellHeight());
		root.setLayoutParams(lp);

		// The add order sets the drawing order: later children draw over earlier ones. So the plan
		// icon covers the select icon, which covers the today icon, and the day text and caption
		// paint above all three.
		root.addView(createTodayIcon());
		root.addView(createSelectIcon());
		root.addView(createPlanIcon());
		root.addView(createDayText());
		root.addView(createCaption());

		this.addView(root);
	}

	private View createTodayIcon()
	{
		// Each marker layer spans the whole cell, and FIT_XY stretches its image to the cell size
		// whatever the image's aspect ratio.
		LayoutParams param = new LayoutParams((int)metrics.getCellWidth(), (int)metrics.getCellHeight());
		param.leftMargin = 0;
		param.topMargin = 0;
		param.gravity = Gravity.TOP | Gravity.RIGHT;

		todayIcon = new ImageView(context);
		todayIcon.setLayoutParams(param);
		todayIcon.setScaleType(ScaleType.FIT_XY);
		return todayIcon;
	}

	private View createSelectIcon()
	{
		LayoutParams param = new LayoutParams((int)metrics.getCellWidth(), (int)metrics.getCellHeight());
		param.leftMargin = 0;
		param.topMargin = 0;
		param.gravity = Gravity.TOP | Gravity.RIGHT;

		selectIcon = new ImageView(context);
		selectIcon.setLayoutParams(param);
		selectIcon.setScaleType(ScaleType.FIT_XY);
		return selectIcon;
	}

	private View createPlanIcon()
	{
		LayoutParams param = new LayoutParams((int)metrics.getCellWidth(), (int)metrics.getCellHeight());
		param.leftMargin = 0;
		param.topMargin = 0;
		param.gravity = Gravity.TOP | Gravity.RIGHT;

		planIcon = new ImageView(context);
		planIcon.setLayoutParams(param);
		planIcon.setScaleType(ScaleType.FIT_XY);
		return planIcon;
	}

	private View createDayText()
	{
		LayoutParams param = new LayoutParams((int)metrics.getCellWidth(), (int)metrics.getCellHeight());
		param.leftMargin = 0;
		param.topMargin = 0;
		param.gravity = Gravity.CENTER;

		dayText = new TextView(context);
		dayText.setLayoutParams(param);
		// setTextSize(float) takes sp units, so the day number is 25sp and the note is 6sp.
		dayText.setTextSize(25);
		dayText.setGravity(Gravity.CENTER);
		return dayText;
	}

	private View createNoteText()
	{
		// Height is 20 row heights and the bottom margin is 5. For example, rowHeight 1.5 gives 30
		// px tall and a 7 px margin, since 7.5 is truncated.
		LayoutParams param = new LayoutParams((int)metrics.getCellWidth(), (int)(metrics.getRowHeight() * 20));
		param.leftMargin = 0;
		param.topMargin = 0;
		param.bottomMargin = (int)(metrics.getRowHeight() * 5);
		param.gravity = Gravity.TOP | Gravity.LEFT;
		
		noteText = new TextView(context);
		noteText.setLayoutParams(param);
		noteText.setTextSize(6);
		noteText.setGravity(Gravity.CENTER_HORIZONTAL);
		return noteText;
	}

	private View createCaption()
	{
		LayoutParams param = new LayoutParams((int)metrics.getCellWidth(), (int)metrics.getCellHeight());
		param.leftMargin = 0;
		// Pushes the caption down by 30 scaled units. For example, scale 1.5 gives a 45 px offset
		// from the cell top.
		param.topMargin = (int)(30 * metrics.getScale());
		param.gravity = Gravity.TOP | Gravity.LEFT;
		
		captionContainer = new FrameLayout(context);
		captionContainer.setLayoutParams(param);
		captionContainer.addView(createNoteText());
		
		return captionContainer; 
	}

	/**
	 * Decodes the asset again on every call for each flag that is true. If loadAsset returns null,
	 * setImageBitmap leaves that layer blank.
	 */
	public final void refreshIcons()
	{
		// update today icon
		if(today) {
			Bitmap bmpToday = loadAsset(context, "org_fenmevex_moml_framework/calendar/today.png");
			todayIcon.setImageBitmap(bmpToday);
		}
		else {
			todayIcon.setImageDrawable(null);
		}

		if(selected) {
			Bitmap bmpSelect = loadAsset(context, "org_fenmevex_moml_framework/calendar/select.png");
			selectIcon.setImageBitmap(bmpSelect);
		}
		else {
			selectIcon.setImageDrawable(null);
		}

		if(planned) {
			Bitmap bmpPlan = loadAsset(context, "org_fenmevex_moml_framework/calendar/plan.png");
			planIcon.setImageBitmap(bmpPlan);
		}
		else {
			planIcon.setImageDrawable(null);
		}
	}

	/**
	 * Returns null when the asset is missing (silently), or on any other exception (its stack
	 * trace is printed). decodeStream also returns null for data it cannot decode. The finally
	 * block closes the stream on every path, including after a successful decode.
	 */
	public static Bitmap loadAsset(Context context, String filename)
	{
		InputStream is = null;
		try {
			is = context.getAssets().open(filename);
			if(is == null) return null;
			FullySkippingInputStream bis = new FullySkippingInputStream(is);
			return BitmapFactory.decodeStream(bis);
		}
		catch(FileNotFoundException e) {
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(is != null) {
				try {
					is.close();
				}
				catch(IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * These three flag setters only record state. The display changes when refreshIcons runs next.
	 */
	public final void setToday(boolean isToday)
	{
		today = isToday;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Overrides View.setSelected without calling super, so only this field changes, not the
	 * framework's selected state.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setPlanned(boolean isPlanned)
	{
		planned = isPlanned;
	}

	/**
	 * Note text shown on the day.
	 * 
	 * @param text
	 */
	public final void setNote(String text)
	{
		noteText.setText(text);
	}
	
	/**
	 * 0xFF555555 is an opaque dark gray.
	 */
	public final void setNoteColorGray() { noteText.setTextColor(0xFF555555); }

	public final void setDayText(String text)
	{
		dayText.setText(text);
	}
	
	public final void setDayColor(int color)
	{
		dayText.setTextColor(color);
	}

	public final void setCellColor(int color)
	{
		root.setBackgroundColor(color);
	}

	public final void setCellDrawable(Drawable drawable)
	{
		root.setBackgroundDrawable(drawable);
	}
	
	public final String getNoteText() {
		// Concatenating with an empty string turns the possibly styled CharSequence into a plain
		// String.
		return noteText.getText() + "";
	}
}
