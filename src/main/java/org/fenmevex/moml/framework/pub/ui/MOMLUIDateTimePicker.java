/*
 * Wraps an Android DatePicker or TimePicker, chosen by the element's type attribute, and exposes
 * its fields to scripts as properties and as setDate and setTime methods. setMOMLAttribute calls
 * setPickerType, which seeds the fields from the current clock and overrides them from the year,
 * month and day or ampm, hour and minute attributes. It then builds or reuses the picker, reads
 * the onChangeSelect attribute and adds the picker at full size. Setters update the fields and
 * push them to the picker. The static helpers read and write the fields or the parsed onChange
 * values directly.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.fenmevex.moml.core.framework.DatePickerChangeListener;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.TimePickerChangeListener;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIDateTimePicker extends MOMLUIElement{
	/**
	 * Each picker keeps its own date. month is 1-based here.
	 */
	private int year;
	private int month;
	private int day;
	private String amPm;
	private int hour ;
	private int minute;
	private String pickerType;
	private DatePicker.OnDateChangedListener dateChangedListener = new DatePickerChangeListener(this);	
	private TimePicker.OnTimeChangedListener timeChangedListener = new TimePickerChangeListener(this);
	private DatePicker datePicker;
	private TimePicker timePicker;
	private CallContext onChangeContext;
	private String onChangeSelect;	
	/**
	 * Built on the first getObjectApiInfo call and then shared by every picker.
	 */
	public static ObjectApiInfo objApiInfo;
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("DATETIMEPICKER", "1.0.0", "1.0.0", "", MOMLUIDateTimePicker.class.getSuperclass());
			
			objApiInfo.registerProperty("year", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("month", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("day", null, "1.0.0", "1.0.0", "");
			// ampm and type are paired with the AmPm and pickerType accessor stems, matching
			// getAmPm and setPickerType below.
			objApiInfo.registerProperty("ampm", "AmPm", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("hour", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("minute", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("type", "pickerType", "1.0.0", "1.0.0", "");
			
			// Registered twice, with 0 and 3 arguments, matching the two setDatePicker overloads;
			// setTime does the same with setTimePicker.
			objApiInfo.registerMethod("setDate", "setDatePicker", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setDate", "setDatePicker", 3, "1.0.0", "1.0.0", "");

			objApiInfo.registerMethod("setTime", "setTimePicker", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setTime", "setTimePicker", 3, "1.0.0", "1.0.0", "");			
		}
		return objApiInfo;
	}
	
	public MOMLUIDateTimePicker(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder builder) {
		super(momlContext, parent, builder);
	}	

	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		setPickerType(getAttrValue("type"));
	}

	public void setPickerType(String pickerType) {
		ScriptEvaluator engine = new ScriptEvaluator(getMomlContext(), new CallContext(this), null);
		this.pickerType = engine.expandTemplate(pickerType);
		
		// Tests the raw argument, so a missing type attribute selects date. A value other than
		// date or time builds neither picker, and getActivePicker then falls back to datePicker.
		if (pickerType == null) {
			this.pickerType = "date";
		}
		
		if (this.pickerType.equals("date")) {
			// Clock defaults come first so the attributes read in createDatePicker can override
			// them.
			initDefaultDate();
			createDatePicker();
			loadOnChangeSelect();
			// The parent check stops a repeated call from adding the same picker twice, which
			// Android rejects.
			if (datePicker.getParent() == null)
				this.addView(datePicker);
			datePicker.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else if (this.pickerType.equals("time")) {
			initDefaultTime();
			setTimePicker();			
			loadOnChangeSelect();
			if (timePicker.getParent() == null)
				this.addView(timePicker);
			timePicker.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	public String getPickerType() {
		return pickerType;
	}
	
	@Override
	public View getCtrlView() {
		return getActivePicker();
    }
	
	private View getActivePicker() {
		if (pickerType.equals("date")) {
			return datePicker;
		}
		else if (pickerType.equals("time")) {
			return timePicker;			
		}
		
		return datePicker;
	}

	private void initDefaultDate() {
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar months are 0-based, so March gives 2 and is stored as 3.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
	}
	
	private void initDefaultTime() {
		final Calendar cal = Calendar.getInstance();
		DateFormatSymbols sym = new DateFormatSymbols(Locale.ENGLISH);
		// English symbols lowercased give "am" or "pm", the form that setHour and setTimePicker
		// compare against.
		amPm = sym.getAmPmStrings()[cal.get(Calendar.AM_PM)].toLowerCase(Locale.US);		
		// Stored as a 24-hour value from 0 to 23.
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
	}
	
	private void createDatePicker() {
		String yearstr = uiElement.getAttrValue("year");
		String monthstr = uiElement.getAttrValue("month");
		String daystr = uiElement.getAttrValue("day");
		
		// Attribute values must be plain integers; Integer.parseInt throws on anything else.
		if (yearstr != null)
			year = Integer.parseInt(yearstr);
		if (monthstr != null)
			month = Integer.parseInt(monthstr);
		if (daystr != null)
			day = Integer.parseInt(daystr);
		
		// The existing picker is reused, so calling this again re-reads the attributes into the
		// same widget.
		if (datePicker == null)
			datePicker = new DatePicker(getWindowContext());
		updateDatePickerDate();
	}
	
	/**
	 * Acts only once the date picker exists, then reloads year, month and day from the attributes.
	 */
	public void setDatePicker() {
		if (datePicker == null)
			return;
		
		createDatePicker();
	}
	
	public void setDatePicker(int changeYear, int changeMonth, int changeDay) {
		if (datePicker == null)
			return;
		
		String yearstr = Integer.toString(changeYear);
		String monthstr = Integer.toString(changeMonth);
		String daystr = Integer.toString(changeDay);
		
		// All three fields take the arguments; changeMonth is 1-based like the field, so 12 means
		// December.
		if (yearstr != null)
			year = Integer.parseInt(yearstr);
		if (monthstr != null)
			month = Integer.parseInt(monthstr);
		if (daystr != null)
			day = Integer.parseInt(daystr);
		
		updateDatePickerDate();
	}
	
	public void setTimePicker() {
		String amPmstr = uiElement.getAttrValue("ampm");
		String hourstr = uiElement.getAttrValue("hour");
		String minutestr = uiElement.getAttrValue("minute");		
		
		if (amPmstr != null)
			amPm = amPmstr;
		if (hourstr != null)
			hour = Integer.parseInt(hourstr);
		if (minutestr != null)
			minute = Integer.parseInt(minutestr);
			
		if (timePicker == null)
			timePicker = new TimePicker(getWindowContext());	
		// The picker shows 12-hour time, but setCurrentHour takes the 24-hour hour kept in the
		// field.
		timePicker.setIs24HourView(false);
		timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
		// The time listener is attached here; the date listener is passed through DatePicker.init
		// instead.
		timePicker.setOnTimeChangedListener(timeChangedListener);		
	}
	
	public void setTimePicker(String amPmstr, int hourstr, int minutestr) {
		if (timePicker == null)
			return;
			
		if (amPmstr != null) {
			amPm = amPmstr;
			// Turns a 12-hour pm value into 24-hour form: pm with 3 becomes 15, and pm with 12
			// stays 12.
			if (amPm.equals("pm")) {
				if (hourstr < 12)
					hourstr = hourstr + 12;					
			}
		}
		
		timePicker.setCurrentHour(hourstr);
		timePicker.setCurrentMinute(minutestr);
	}
	
	private void loadOnChangeSelect() {
		final String optAction = uiElement.getAttrValue("onChangeSelect");
		if (optAction != null) {
			onChangeContext = new CallContext(this);
			// Keeps the text between the first dot and the first closing brace, so
			// "${obj.handler}" yields "handler". The value needs a brace after the dot.
			int pointIndex = optAction.indexOf(".") + 1;
			int stopIndex = optAction.indexOf("}");
			onChangeSelect = (String) optAction.subSequence(pointIndex, stopIndex);
		}
	}
	
	private void updateDatePickerDate() {
		// Converts back to the picker's 0-based month: a stored 3 is passed as 2.
		datePicker.init(year, month - 1, day, dateChangedListener);	
	}

	public void setYear(int setYear) {
		year = setYear;
		
		updateDatePickerDate();
	}

	public void setMonth(int setMonth) {
		month = setMonth;
		
		updateDatePickerDate();
	}

	public void setDay(int setDay) {
		day = setDay;
		
		updateDatePickerDate();
	}
	
	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
	
	public void setAmPm(String setAmPm) {
		amPm = setAmPm;	
    }
	
	public void setHour(int setHour) {
		// Needs amPm and timePicker to be set, which only the time path does. With "pm", 7 becomes
		// 19.
		if (amPm.equals("pm") && setHour < 12)
			hour = setHour + 12;
		else
			hour = setHour;	
		
		timePicker.setCurrentHour(hour);    
	}
	
	public void setMinute(int setMinute) {	
        minute = setMinute;
        
        timePicker.setCurrentMinute(minute);
    }
	
	public String getAmPm() {
        return amPm;
		
    }
	
	public int getHour() {
        return hour;
    }
	
	public int getMinute() {
        return minute;
    }
	
	/**
	 * No attribute has a default here; the type falls back to date inside setPickerType instead.
	 */
	protected final String getDefaultAttrValue(String name) {
		return null;
	}
	
	/**
	 * These write the picker's date fields without updating the picker.
	 */
	public static void setYearOf(MOMLUIDateTimePicker element, int year){
		element.year = year;
	}

	public static void setMonthOf(MOMLUIDateTimePicker element, int month){
		element.month = month;
	}
	
	public static void setDayOf(MOMLUIDateTimePicker element, int day){
		element.day = day;
	}
	
	/**
	 * Null unless the onChangeSelect attribute was present when the picker was set up.
	 */
	public static String getOnChangeSelect(MOMLUIDateTimePicker element){
		return element.onChangeSelect;
	}
	
	public static CallContext getOnChangeContext(MOMLUIDateTimePicker element){
		return element.onChangeContext;
	}
	
	public static void setAmPmOf(MOMLUIDateTimePicker element, String value){
		element.amPm = value;
	}
	
	public static void setHourOf(MOMLUIDateTimePicker element, int value){
		element.hour = value;
	}
	
	public static void setMinuteOf(MOMLUIDateTimePicker element, int value){
		element.minute = value;
	}
}
