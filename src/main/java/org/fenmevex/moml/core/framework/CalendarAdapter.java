package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;

/**
 * This is the grid for one month: leading blank cells, then the days, then trailing blanks. Cell
 * views come from setData and are reused by position; none are created here.
 */
public final class CalendarAdapter
    extends WindowListAdapter
{
	private CalendarHolder eventSource = null;
    private int daysInMonth;
    private int dayCellCount;
    private int trailingBlanks;
    private int year;
    private int month;
    private int leadingBlanks;
    private Calendar calendar;
    private CalendarInfo calInfo = null;
    private ArrayList selectedDays = null;

    private ArrayList itemViews;

    public  void setEventSource(CalendarHolder anEventSource) {
    	eventSource = anEventSource;
    }

    public CalendarAdapter(MOMLContext momlContext) {
        momlContext.getMomlView().getContext();
    }

    /** Sets the data of the adapter.
     * @param calInfo The current displayed calendar information.
     * @param selDays The selected days in the month of the current calendar info.
     * @param views The item views of the calendar cells.
     */
    public void setData(CalendarInfo calInfo, ArrayList selDays, ArrayList views) {
    	this.calInfo = calInfo;
    	selectedDays = selDays;
    	itemViews = views;

    	updateCalendar(calInfo);
    }

    /**
     * This works on a clone, so calInfo.calendar is untouched until onItemClick reassigns it.
     * After that, both refer to the same object until the next setData.
     */
    private void updateCalendar(CalendarInfo calInfo) {
    	// Work on a copy of the displayed calendar.
    	calendar = (Calendar) calInfo.calendar.clone();
    	daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	year = MomlHelper.getYear(calendar);
    	month = MomlHelper.getMonth(calendar);


        // Compute the number of day cells required. Since months may
        // start on any day of the week, we'll need to add extra cells
        // to round out the first week.
        leadingBlanks = MomlHelper.getWeekday(calendar);
        // For example, 3 leading blanks and 31 days give 34 day cells.
        dayCellCount = leadingBlanks + daysInMonth;

        // Compute the number of trailing blanks in the last week of the
        // month (since we always want to show full weeks).
        trailingBlanks = MomlHelper.getLeadingBlanks(calendar, daysInMonth);
        MomlHelper.getLastDayOfMonth(calendar);

    }

    @Override
    public final int getCount() {
        // itemViews must hold at least leadingBlanks + daysInMonth + trailingBlanks views, or
        // getView will index past its end.
        return dayCellCount + trailingBlanks;
    }

    @Override
    public final Object getItem(int position) {
        return itemViews.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
    	MOMLCalendarItem calItemView = (MOMLCalendarItem)itemViews.get(position);
    	// Blank cells map to days outside 1..daysInMonth.
    	int day = dayForPosition(position);
    	calItemView.setToday(todayPosition() == position);
    	calItemView.setPlanned(isMarkedDay(day));
    	calItemView.setSelected(calInfo.day == day);
    	calItemView.refreshIcons();

        return calItemView;
    }

    /** Callback invoked when the user touches a calendar day cell.
     * @param parent The parent adapter view.
     * @param view The view that has been selected.
     * @param position The index of the cell selected.
     * @param id The id of the item selected.
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
    	// The tag selects the action: 0 is previous month, 1 is a day, 2 is next month. Untagged
    	// views are ignored, and any other tag only reassigns calInfo.day below.
    	Integer buttonType = (Integer)view.getTag();
    	if(buttonType == null) {
    		return;
    	}

    	int day = dayForPosition(position);

    	switch (buttonType) {
    	case 0: // previous month
    		calendar.add(Calendar.MONTH, -1);
    		calInfo.year = calendar.get(Calendar.YEAR);
    		calInfo.month = calendar.get(Calendar.MONTH) + 1;
    		calInfo.calendar = calendar;
    		// A click in a leading blank of the previous-month case selects day 1. The value is
    		// stored only at the end, after the listener has run.
    		if (day <= 0) {
    			day = 1;
    		}
    		eventSource.getDataSource().onClickedPreDateForCalendar(calInfo);
    		break;

    	case 2: // next month
    		calendar.add(Calendar.MONTH, 1);
    		calInfo.year = calendar.get(Calendar.YEAR);
    		calInfo.month = calendar.get(Calendar.MONTH) + 1;
    		calInfo.calendar = calendar;
    		// The clamp uses daysInMonth of the month shown before stepping.
    		if (day > daysInMonth) {
    			day = daysInMonth;
    		}
    		eventSource.getDataSource().onClickedNextDateForCalendar(calInfo);
    		break;

    	case 1: // day
    		calInfo.day = day;

    		new StringBuilder("onItemClick , mCalInfo >").append(calInfo.year)
    				.append(" 년 ")
    				.append(calInfo.month)
    				.append(" 월 ")
    				.append(calInfo.day)
    				.append(" 일");

    		eventSource.getDataSource().onChangedDateForCalendar(calInfo);
    		// The grid is redrawn so that the selected highlight moves.
    		this.notifyDataSetChanged();
    		break;
    	}

        // This runs for every tagged click after the listener. Month-change listeners therefore
        // still see the previous day in calInfo.day.
        calInfo.day = day;
    }

    /** Check whether the specified day has been selected or not.
     * @param day
     * @return
     */
    private boolean isMarkedDay(int day) {
    	if(selectedDays == null || selectedDays.size() <= 0){
    		return false;
    	}

        boolean isSelected = false;
        for(int i = 0;i<selectedDays.size();i++){
        	if(((Integer)selectedDays.get(i)).intValue() == day){
        		isSelected = true;
        		break;
        	}
        }
        return isSelected;
    }

    private int dayForPosition(int position) {
    	// For example, with 3 leading blanks, position 3 is day 1 and position 0 is day -2.
    	int day = position - leadingBlanks + 1;
        return day;
    }

    private int todayPosition() {
        int todayPosition = -1;
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so it is compared here as month + 1. For example, today
        // the 5th with 3 blanks gives position 7. The result is -1 when another month is shown.
        if ((today.get(Calendar.YEAR) == year) && ((today.get(Calendar.MONTH) + 1) == month)) {
        	todayPosition = leadingBlanks + today.get(Calendar.DAY_OF_MONTH) - 1;
        }
        return todayPosition;
    }
}
