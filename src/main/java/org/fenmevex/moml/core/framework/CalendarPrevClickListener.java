/*
 * Moves a MOMLUICalendar's shared Calendar back one month, copies the new year and month into the
 * calendar's state, and then notifies the data source with that state.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.Calendar;

import org.fenmevex.moml.framework.pub.ui.MOMLUICalendar;

/**
 * Calendar의 prev button의 click listener이다.
 * 
 *
 */
public final class CalendarPrevClickListener implements OnClickListener {
	private MOMLUICalendar calendar;


	/**
	 * MOMLUICalendar을 받는 생성자이다.
	 * @param c
	 */
	public CalendarPrevClickListener(MOMLUICalendar c) {
		this.calendar = c;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		Calendar vc = MOMLUICalendar.getState(calendar).calendar;
		// From month 1 this moves to month 12 of the previous year.
		vc.add(Calendar.MONTH, -1);
		
		MOMLUICalendar.getState(calendar).year = vc.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to store months as 1 to 12.
		MOMLUICalendar.getState(calendar).month = vc.get(Calendar.MONTH) + 1;
		
		// The data source is notified only after year and month are updated, so it reads the new
		// values.
		MOMLUICalendar.getListeners(calendar).getDataSource().onClickedPreDateForCalendar(
				MOMLUICalendar.getState(calendar));
	}
}
