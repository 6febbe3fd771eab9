package org.fenmevex.moml.core.framework;

import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIDateTimePicker;

/**
 * DatePicker의 변경사항을 처리하기 위한 클래스이다.
 * 
 */
public final class DatePickerChangeListener implements OnDateChangedListener {

	private MOMLUIDateTimePicker picker;

	/**
	 * 생성자
	 * @param picker 변경된 DatePicker
	 */
	public DatePickerChangeListener(MOMLUIDateTimePicker picker) {
		this.picker = picker;
	}

	/**
	 * The date goes into this picker's fields; then its onChange handler runs if one is set.
	 */
	@Override
	public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		//새로 변경된 날짜 정보를 저장함
		MOMLUIDateTimePicker.setYearOf(this.picker, year);
		// DatePicker months run from 0 to 11, so one is added: 0 (January) is stored as 1.
		MOMLUIDateTimePicker.setMonthOf(this.picker, monthOfYear + 1);
		MOMLUIDateTimePicker.setDayOf(this.picker, dayOfMonth);
		//값변경 핸들러 실행
		if (MOMLUIDateTimePicker.getOnChangeSelect(this.picker) != null) {
			this.picker.getMomlContext().getFuncManager().functionExecute(
					MOMLUIDateTimePicker.getOnChangeContext(this.picker), MOMLUIDateTimePicker.getOnChangeSelect(this.picker));
		}

	}

}
