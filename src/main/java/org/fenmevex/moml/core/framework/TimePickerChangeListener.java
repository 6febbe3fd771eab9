/*
 * Turns a 24-hour time from the picker into am or pm, a 12-hour hour and the minute on the picker,
 * then runs its onChange function if one is set.
 */
package org.fenmevex.moml.core.framework;

import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.util.Calendar;

import org.fenmevex.moml.framework.pub.ui.MOMLUIDateTimePicker;

/**
 * TimePicker의 변경에 따른 처리를 담당한다.
 * 
 */
public final class TimePickerChangeListener implements OnTimeChangedListener {

	private MOMLUIDateTimePicker picker;
	/**
	 * Reused across changes only to split the hour; its date fields are never read here.
	 */
	private Calendar calendar;

	/**
	 * 생성자
	 * @param picker 변경된 TimePicker
	 */
	public TimePickerChangeListener(MOMLUIDateTimePicker picker) {
		this.picker = picker;
		this.calendar = Calendar.getInstance();
	}

	@Override
	public final void onTimeChanged(TimePicker view, int hour, int minute) {

		this.calendar.set(Calendar.HOUR_OF_DAY, hour);

		//오전과 오후 여부에 대한 정보 저장
		int amPmInt = this.calendar.get(Calendar.AM_PM);
		// For example hour 13 gives pm and a stored hour of 1, while hour 0 gives am and 0, since
		// Calendar.HOUR runs 0 to 11.
		if (amPmInt == Calendar.AM) {
			MOMLUIDateTimePicker.setAmPmOf(this.picker, "am");
		} else {
			MOMLUIDateTimePicker.setAmPmOf(this.picker, "pm");
		}
		//시간 정보 저장
		MOMLUIDateTimePicker.setHourOf(this.picker, this.calendar.get(Calendar.HOUR));
		//분 정보 저장
		MOMLUIDateTimePicker.setMinuteOf(this.picker, minute);
		//값변경 핸들러 호출
		if (MOMLUIDateTimePicker.getOnChangeSelect(this.picker) != null) {
			this.picker.getMomlContext().getFuncManager().functionExecute(
					MOMLUIDateTimePicker.getOnChangeContext(this.picker), MOMLUIDateTimePicker.getOnChangeSelect(this.picker));
		}
	}

}
