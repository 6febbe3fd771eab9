/*
 * Moves a MOMLUICalendar's shared Calendar forward one month, copies the new year and month into
 * the calendar's state, and then notifies the data source with that state.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.Calendar;

import org.fenmevex.moml.framework.pub.ui.MOMLUICalendar;

/**
 * Calendar의 next버튼의 click listener이다.
 * 
 *
 */
public final class CalendarNextClickListener implements OnClickListener {
	private MOMLUICalendar calendar;

	/**
	 * MOMLUICalendar을 받는 생성자이다
	 * @param c
	 */
	public CalendarNextClickListener(MOMLUICalendar c) {
		this.calendar = c;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		Calendar vc = MOMLUICalendar.getState(calendar).calendar;
		
		// Calendar.add rolls the year over: from month 12 the year increases and the month wraps
		// to 1.
		vc.add(Calendar.MONTH, +1);
		
		MOMLUICalendar.getState(calendar).year = vc.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to store months as 1 to 12.
		MOMLUICalendar.getState(calendar).month = vc.get(Calendar.MONTH) + 1;
		
		MOMLUICalendar.getListeners(calendar).getDataSource().onClickedNextDateForCalendar(
				MOMLUICalendar.getState(calendar));
	}
}
