/*
 * Renders a month calendar as a control bar, a title and a seven-column day grid, and exposes it
 * to scripts through the ObjectApiInfo registry. The constructor reads the year, month and day
 * attributes into a CalendarInfo state and a Calendar pinned to the first of the month.
 * computeDayMetrics derives the cell counts from that Calendar, and initCalendarView builds the
 * views. Each month change, whether from a script call or a horizontal flick caught in
 * dispatchTouchEvent, follows one order: move the Calendar, recompute metrics, rescale the layout,
 * then refreshCalendar rebuilds every cell and hands them to the adapter. Entries read through
 * XPath from an optional data source are matched by year and month to mark days in the grid.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.fenmevex.moml.core.framework.CalendarBase;
import org.fenmevex.moml.core.framework.CalendarConstants;
import org.fenmevex.moml.core.framework.CalendarDateListener;
import org.fenmevex.moml.core.framework.CalendarDayInfo;
import org.fenmevex.moml.core.framework.CalendarHolder;
import org.fenmevex.moml.core.framework.CalendarInfo;
import org.fenmevex.moml.core.framework.CalendarMetrics;
import org.fenmevex.moml.core.framework.CalendarNextClickListener;
import org.fenmevex.moml.core.framework.CalendarPrevClickListener;
import org.fenmevex.moml.core.framework.CalendarViewBuilder;
import org.fenmevex.moml.core.framework.CalendarViewHolder;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FlickListener;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.CalendarAdapter;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarTitleItem;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Implements the date and flick listener interfaces so the CalendarHolder can route date changes
 * and flicks back to this element.
 */
public class MOMLUICalendar extends MOMLUIElement implements CalendarDateListener, FlickListener {

	/**
	 * Static, so one flag is shared by every calendar instance: while a press on one calendar is
	 * active, another cannot record a new down position until an up or cancel arrives.
	 */
	private static boolean touchActive = false;


	/**
	 * Holds the year, the month, the selected day, the Calendar being shown and the grid metrics
	 * written by computeDayMetrics; it is replaced wholesale when a listener callback hands in a
	 * new CalendarInfo.
	 */
	private CalendarInfo state;
	/**
	 * Day numbers of data entries that fall in the shown month, rebuilt by refreshCalendar; null
	 * when the data list is empty.
	 */
	private ArrayList markedDays;

	/**
	 * Touch positions in view pixels. The down pair is recorded only when no touch is active, and
	 * the up pair is compared against it to detect a flick.
	 */
	private float touchDownX = 0F;
	private float touchDownY = 0F;
	private float touchUpX = 0F;
	private float touchUpY = 0F;
	private float touchMoveY = 0F;

	/**
	 * Built lazily by getObjectApiInfo and shared by all instances.
	 */
	public static ObjectApiInfo objApiInfo;

	/**
	 * The constructor gives it this element as both data source and calendar view.
	 * dispatchTouchEvent reaches the flick callbacks through it, and the adapter receives it as
	 * its event source.
	 */
	private CalendarHolder listeners = null;


	private CalendarMetrics style;

	private CalendarViewBuilder viewFactory;
	/**
	 * Last value from computeAutoHeight, kept so that applyLayoutSizes invalidates the layout only
	 * when the height actually changes.
	 */
	private float autoHeight = 0F;

	/**
	 * Month shown in the grid, kept at day 1; computeDayMetrics and the per-cell clones read it.
	 */
	private Calendar currentCalendar = null;

	/**
	 * One MOMLCalendarData per data source node, refilled by loadDataSourceItems.
	 */
	private ArrayList dataList =  new ArrayList();

	/**
	 * Entry being filled inside the load loop; after loading it refers to the last entry added.
	 */
	private MOMLCalendarData currentData;

	/**
	 * Created on the first refreshCalendar and reused afterwards; setDataSource redraws only once
	 * it exists.
	 */
	private CalendarAdapter adapter;

	private FrameLayout contentFrame;

	private LinearLayout controlBar;

	private MOMLCalendarTitleItem titleItem;

	private GridView dayGrid;
	private TextView titleText;

	private Button prevButton;
	private Button nextButton;

	/**
	 * Both listeners are constructed with this element and attached to the prev and next buttons
	 * by initCalendarView.
	 */
	private OnClickListener prevListener = new CalendarPrevClickListener(this);
	private OnClickListener nextListener = new CalendarNextClickListener(this);

	/**
	 * Registers script names against Java members on the first call. For example, the script
	 * method moveDate maps to moveToDate with 3 arguments, and the property year maps to the
	 * accessor name CalendarYear. The list properties, listContent and dateFormat are registered
	 * with no accessor name.
	 */
	public static ObjectApiInfo getObjectApiInfo() {

		if (objApiInfo == null) {

			objApiInfo =
				ObjectApiInfo.createObjectApiInfo("CALENDAR", "1.0.5", "1.0.5",  "", MOMLUICalendar.class.getSuperclass());

			objApiInfo.registerMethod("prevMonth", "moveToPreMonth", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("nextMonth", "moveToNextMonth", 0, "1.0.5", "1.0.5", "");

			objApiInfo.registerProperty("year", "CalendarYear", "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("month", "CalendarMonth", "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("day", "CalendarDay",   "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("hasControlBar",
					"visibleControlBar", "1.0.5", "1.0.5", "");

			objApiInfo.registerProperty("listYear", null,  "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listMonth", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listDay", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listDate",  null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("listContent", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("dateFormat", null, "1.0.5", "1.0.5", "");


			objApiInfo.registerMethod("moveDate", "moveToDate", 3, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("lineCount", "getCalendarLineCount", 0, "1.0.5", "1.0.5", "");

		}
		return objApiInfo;
	}

	/**
	 * The state objects are built first because initDateFromElement writes into state and
	 * computeDayMetrics reads currentCalendar. With null momlInfos no date is read and
	 * initCalendarView is skipped, so every view field stays null.
	 */
	public MOMLUICalendar(MOMLContext momlContext, MOMLUIFrameLayout parent,
			ElementBuilder momlInfos) {

		super(momlContext, parent, momlInfos);

		currentCalendar = Calendar.getInstance();

		state = new CalendarInfo();

		style = new CalendarMetrics();

		getMomlContext();
		listeners = new CalendarHolder();
		listeners.setDataSource(this);
		listeners.setCalendarView(this);

		if (momlInfos != null) {
			initDateFromElement(momlInfos, currentCalendar);
			state.calendar=currentCalendar;
			initCalendarView();
		}
	}

	@Override
	protected void setMOMLAttribute() {
		// setVisibleControlBar dereferences controlBar, which exists only after initCalendarView
		// has run.
		super.setMOMLAttribute();
		String cSource = getAttrValue("dataSource");
		setDataSource(new CallContext(this), cSource);

		setVisibleControlBar(getAttrScriptResult("hasControlBar"));

 	}

	@Override
	public void initialUpdate() {
		// Order matters: applyLayoutSizes fills the metrics that updateCalendarView passes to the
		// view builder before styling. refreshCalendar runs last, so the cells are built with the
		// final scale and the adapter exists for later setDataSource calls.
		applyLayoutSizes();

		updateCalendarView(uiElement);

		setCalendarDay(state.day);

		refreshCalendar();
		super.initialUpdate();
	}

	/**
	 * If any of the year, month or day attributes is missing, or all three are empty, the current
	 * month is shown and state.day is left untouched. Otherwise the three values are parsed
	 * leniently and the Calendar moves to day 1 of that month while state.day keeps the requested
	 * day; month 7, day 18 gives Calendar month index 6, state.month 7 and state.day 18.
	 */
	private void initDateFromElement(ElementBuilder element,Calendar currentCalendar) {

		String year = element.getAttrValue("year");
		String month = element.getAttrValue("month");
		String day = element.getAttrValue("day");
		if(year != null && month != null && day != null){
			if(year.equals("") && month.equals("") && day.equals("")){
				// Pinning the date to 1 stops later Calendar.add month steps from clamping a late
				// day such as the 31st and drifting across months.
				currentCalendar.set(Calendar.DATE, 1);
				state.year=currentCalendar.get(Calendar.YEAR);
				state.month=currentCalendar.get(Calendar.MONTH) + 1;
			} else {
				int cyear = MOMLMisc.parseLenientInt(year);
				int cmonth = MOMLMisc.parseLenientInt(month);
				int cday = MOMLMisc.parseLenientInt(day);
				currentCalendar.set(Calendar.YEAR, cyear);
				currentCalendar.set(Calendar.MONTH, cmonth - 1);
				currentCalendar.set(Calendar.DATE, 1);
				state.year=cyear;
				state.month=cmonth;
				state.day=cday;
			}
		} else {
			currentCalendar.set(Calendar.DATE, 1);
			state.year=currentCalendar.get(Calendar.YEAR);
			state.month=currentCalendar.get(Calendar.MONTH) + 1;
		}
		computeDayMetrics();
	}

	/**
	 * Scales the 320-unit design to the control width; widths below 320 are treated as 320, so the
	 * scale never drops under 1. For example, width 480 gives scale 1.5, gaps of (int)1.5 = 1,
	 * cell width 474/7 = 67, calendar width 475, a margin of 2.5 on each side, cell height 60 and
	 * row height 45.
	 */
	private void applyLayoutSizes(){

		int scaleWidth = (int)this.ctrlLayoutValues[2];
		if(scaleWidth <= 320){
			scaleWidth = 320;
		}
		float bl = (float)scaleWidth / 320F;
		style.setScale(bl);

		style.setRowHeight(bl);
		int lineCount = state.lineCount;

		float spacingHorizontal = bl;
		float spacingVertical = bl;
		// integer division: cells share the width left after six 1-unit gaps
		float cellWidth = (scaleWidth - (int)spacingHorizontal * 6)/7;
		float cellHeight = bl * 40;
		float gridRowHeight = bl * 30;

		float offsetY = bl;
		float calendarWidth = cellWidth * 7F + (int) spacingHorizontal * 6;
		float marginX = (scaleWidth - calendarWidth)/2;


		style.setCellHeight(cellHeight);
		style.setCellWidth(cellWidth);
		style.setSpacingHorizontal(spacingHorizontal);
		style.setSpacingVertical(spacingVertical);
		// The 30-unit grid row height is stored as the X offset.
		style.setOffsetX(gridRowHeight);
		style.setOffsetY(offsetY);
		style.setMarginX(marginX);

		// The total height comes from the row position after lineCount rows, so computeDayMetrics
		// must already have run for the current month.
		float offsetRow = style.getColumnPosition(lineCount);
		style.setHeight(offsetRow);
		style.setWidth(calendarWidth);

		String uiLayoutModeH = getLayoutValueStr(3);
		// In auto height mode the parent layout is invalidated only when the computed height
		// changes, for example when the new month needs one more row.
		if(uiLayoutModeH.equalsIgnoreCase("auto")){
			float newAutoHeight = computeAutoHeight();
			if( newAutoHeight != autoHeight){
				autoHeight = newAutoHeight;
				invalidateMomlLayout();
			}
		}
	}

	/**
	 * Each call lets the factory create all views, then wires the month buttons and adds the
	 * control bar, the title and the grid container in that order.
	 */
	public void initCalendarView() {

		if(viewFactory == null)
			viewFactory = new CalendarViewBuilder(getWindowContext());
		viewFactory.createAll();
		CalendarViewHolder calendarViews = viewFactory.getViews();
		controlBar = calendarViews.getHeaderLayout();
		titleItem = calendarViews.getTitleItem();
		dayGrid = calendarViews.getGrid();
		contentFrame = calendarViews.getGridContainer();
		prevButton = calendarViews.getPrevButton();
		nextButton = calendarViews.getNextButton();

		titleText = calendarViews.getTitleText();

		prevButton.setOnClickListener(prevListener);
		nextButton.setOnClickListener(nextListener);

		addView(controlBar);
		addView(titleItem);
		addView(contentFrame);
	}

	/**
	 * Applies the current metrics to the built views; does nothing before initCalendarView has
	 * created a factory or when no element info is given.
	 */
	public void updateCalendarView( ElementBuilder momlInfos){
		if(momlInfos == null || viewFactory == null)
			return;
		viewFactory.setMetrics(style);
		viewFactory.styleAll();
	}

	/**
	 * For each data source node, the XPath context is moved to that node. The date then comes from
	 * listDate parsed with dateFormat, or otherwise from separate listYear, listMonth and listDay
	 * expressions; a date attribute, when set, overrides both. Fields that cannot be read stay 0,
	 * so such entries never match a shown month.
	 */
	private void loadDataSourceItems() {
		if(dataSourceId == null)
			return;

		XpathManager xpathManager = new XpathManager();
		dataList.clear();

		if( dataSourceId != null){

			int len =
				DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);

			for( int i = 0; i<len; i++){

				// Runs before the evaluations below so that they read from node i.
				xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, i);
				String date = getAttrValue("listDate");
				currentData = new MOMLCalendarData();
				// When parseDate fails it returns null, and the entry keeps year, month and day at
				// 0.
				if (MOMLMisc.isNotEmpty(date)) {
					Calendar cal = parseDate(xpathManager.xpathEvaluate(getMomlContext().getId(), date));
					if(cal != null){
						currentData.year = cal.get(Calendar.YEAR);
						currentData.month = cal.get(Calendar.MONTH) + 1;
						currentData.day = cal.get(Calendar.DATE);
					}
				} else {
					if (getAttrValue("listYear") != null) {
						String result = xpathManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("listYear"));
						// A non-numeric or null result leaves the field at 0.
						currentData.year = parseIntOrZero(result);
					}
					String listMonth = getAttrValue("listMonth");
					if (listMonth != null) {
						String result = xpathManager.xpathEvaluate(getMomlContext().getId(), listMonth);
						currentData.month = parseIntOrZero(result);
					}
					String listDay = getAttrValue("listDay");
					if (listDay != null) {
						String result = xpathManager.xpathEvaluate(getMomlContext().getId(), listDay);
						currentData.day = parseIntOrZero(result);
					}
				}


				// "date" holds a yyyyMMdd value
				if (getAttrValue("date") != null) {
					String fullDate = xpathManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("date"));
					String strYear = fullDate.substring(0, 4);
					String strMonth = fullDate.substring(4, 6);
					String strDay = fullDate.substring(6, 8);
					currentData.year = Integer.parseInt(strYear);
					currentData.month = Integer.parseInt(strMonth);
					currentData.day = Integer.parseInt(strDay);
				}


				String listContent = getAttrValue("listContent");
				String content = null;
				if (listContent != null) {
					content = xpathManager.xpathEvaluate(getMomlContext().getId(), listContent);
				}

				// Missing content is stored as an empty string, so readers of content need no null
				// check.
				if (content != null) {
					currentData.content = content;
				} else {
					currentData.content = "";
				}
				// Each load starts from an empty dataList, so only this data source's entries stay.
				dataList.add(currentData);
			}
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
	 * both give 0; text with leading or trailing spaces also gives 0.
	 */
	private static int parseIntOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parses with the pattern in the dateFormat attribute. SimpleDateFormat is lenient by default,
	 * so an out-of-range value such as month 13 rolls into the next year instead of failing.
	 * Returns null only when the text cannot be parsed at all.
	 */
	private Calendar parseDate(String datestr){
		Calendar cal;
		String format = getAttrValue("dateFormat");
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date typeDate;
		try {
			typeDate = sdf.parse(datestr);
			cal = Calendar.getInstance();
			cal.setTime(typeDate);
			return cal;
		} catch (ParseException e) {
			e.getMessage();
		}
		return null;
	}

	/**
	 * Redraws from the current state: the title shows the year and month of currentCalendar, the
	 * marked days are recomputed, and each call gives the adapter a fresh list of cell views. The
	 * adapter is created only once and also serves as the grid's item click listener.
	 */
	private void refreshCalendar() {

		titleText.setText(MomlHelper.formatYearMonth(currentCalendar));
		markedDays = collectMarkedDays();

		if(adapter==null){
			adapter = new CalendarAdapter(getMomlContext());
			adapter.setEventSource(listeners);
		}

{
			ArrayList cellItems = createCalendarItem();
			adapter.setData(state, markedDays, cellItems);
			dayGrid.setAdapter(adapter);
			dayGrid.setOnItemClickListener(adapter);
		}

	}

	/**
	 * Loads entries whenever an id is set, but redraws only after refreshCalendar has created the
	 * adapter; a call made before the first refreshCalendar just fills dataList.
	 */
	@Override
	public void setDataSource(CallContext callCtx, String dataSourceId) {
		super.setDataSource(callCtx, dataSourceId);

		if (this.dataSourceId != null)
			loadDataSourceItems();
		if(adapter != null)
			refreshCalendar();
	}

	/**
	 * Derives the grid layout for the month in currentCalendar. monthEndCell is the first-day
	 * offset plus the day count, cellCount adds the blank cells from getLeadingBlanks, and
	 * lineCount is that total divided by 7. For example, offset 3 and 30 days give monthEndCell
	 * 33, and with 2 blanks the grid has 35 cells in 5 rows.
	 */
	private void computeDayMetrics() {

		Calendar cal = currentCalendar;


		int currentMonthDays = MomlHelper.getLastDayOfNextMonth(cal);

		int nextMonthOffset = MomlHelper.getWeekday(cal);

		int cellCount = nextMonthOffset + currentMonthDays;

		int currentMonthDaysTotal = MomlHelper.getLastDayOfMonth(cal);

		MomlHelper.getLastDayOfMonthAfterNext(cal);

		int blankCellCount = MomlHelper.getLeadingBlanks(cal,  currentMonthDays);

		int lineCount = (cellCount + blankCellCount)/7 ;

		state.daysInMonth = currentMonthDays;
		state.firstDayOffset = nextMonthOffset;
		state.monthEndCell = cellCount;
		state.prevMonthDays = currentMonthDaysTotal;
		state.cellCount = (cellCount + blankCellCount);
		state.lineCount = lineCount;
	}

	/**
	 * Reads the year and month from state.calendar so the marks follow the shown month; duplicate
	 * day numbers may appear and do not affect hasMarkedDay.
	 */
	private ArrayList collectMarkedDays() {

		if (dataList != null && dataList.size() > 0) {
			int year = state.calendar.get(Calendar.YEAR);
			int month = state.calendar.get(Calendar.MONTH) + 1;
			ArrayList markedPosDays = new ArrayList();
			for (int i = 0; i < dataList.size(); i++) {
				if( ((MOMLCalendarData)dataList.get(i)).year == year &&
						((MOMLCalendarData)dataList.get(i)).month == month){
					markedPosDays.add(Integer.valueOf(((MOMLCalendarData) dataList
							.get(i)).day));
				}
			}
			return markedPosDays;
		}
		return null;
	}

	/**
	 * Only true or false, in any case, change the visibility and the grid offset. Any other
	 * non-null text is still stored, and getVisibleControlBar then reports it as false. A null
	 * argument changes nothing.
	 */
	public void setVisibleControlBar(String visible) {
		if(visible == null) return;

		if (visible.equalsIgnoreCase("true")){
			controlBar.setVisibility(View.VISIBLE);
			style.setOffset(CalendarConstants.controlBarOffset);
		}else if(visible.equalsIgnoreCase("false")){
			controlBar.setVisibility(View.GONE);
			style.setOffset(0);
		}
		setAttrValue("hasControlBar", visible);
	}

	/**
	 * Normalises the stored attribute: null, or any value other than true or false in any case,
	 * gives "false"; a valid value is returned with its original case.
	 */
	public String getVisibleControlBar() {
		String currentValue = getAttrValue("hasControlBar");
		if (currentValue == null)
			return "false";
		if (currentValue.equalsIgnoreCase("true") || currentValue.equalsIgnoreCase("false"))
			return currentValue;
		return "false";
	}

	/**
	 * Watches the raw touch stream for horizontal flicks before children see it. Any vertical
	 * movement during a move returns false without passing the event on. On up or cancel, a move
	 * of more than 70 pixels horizontally and less than 70 vertically changes the month: with the
	 * down at x 100 and the up at x 200, isLeft is true and the shown month goes back one.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent aEvent) {
		Calendar cal = state.calendar;

		switch (aEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (touchActive == false) {
				touchActive = true;
				touchDownX = aEvent.getX();
				touchDownY = aEvent.getY();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			aEvent.getX();
			touchMoveY = aEvent.getY();

			boolean down = (touchMoveY - touchDownY > 0);
			boolean up = (touchDownY - touchMoveY > 0);

			if (down || up) {
				return false;
			} else {
				break;
			}
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touchActive == true) {
				touchActive = false;
				touchUpX = aEvent.getX();
				touchUpY = aEvent.getY();

				boolean isFlickX = (Math.abs(touchUpX - touchDownX) > 70);

				boolean isStillY = (Math.abs(touchUpY - touchDownY) < 70);
				boolean isLeft = (touchUpX - touchDownX > 0);

				// horizontal flick: cancel the touch for children and switch month
				if (isFlickX == true && isStillY == true) {
            		aEvent.setAction(MotionEvent.ACTION_CANCEL);
            		super.dispatchTouchEvent(aEvent);
					// state.calendar is advanced in place. The holder then routes the new state to
					// onRightFlick or onLeftFlick of the view the constructor registered, which is
					// this element, and those callbacks redraw.
					int year, month;
					if (isLeft == true) {
						cal.add(Calendar.MONTH, -1);
						year = cal.get(Calendar.YEAR);
						month = cal.get(Calendar.MONTH) + 1;
						state.year=year;
						state.month=month;
						state.calendar=cal;
						listeners.getCalendarView().onRightFlick(state);
					} else {
						cal.add(Calendar.MONTH, 1);
						year = cal.get(Calendar.YEAR);
						month = cal.get(Calendar.MONTH) + 1;
						state.year=year;
						state.month=month;
						state.calendar=cal;
						listeners.getCalendarView().onLeftFlick(state);
					}
					// Consumed here: the up event already reached the children as a cancel, so it
					// is not dispatched again.
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(aEvent);
	}


	/**
	 * A left flick, where the finger moves from right to left, shows the next month.
	 */
	@Override
	public void onLeftFlick(CalendarInfo calendar) {
		onClickedNextDateForCalendar(calendar);
	}

	@Override
	public void onRightFlick(CalendarInfo calendar) {
		onClickedPreDateForCalendar(calendar);
	}



	/**
	 * Adopts the new state and notifies scripts, without redrawing the grid or moving
	 * currentCalendar.
	 */
	@Override
	public void onChangedDateForCalendar(CalendarInfo calendar) {
		if (calendar == null) {
			return;
		}

		state = calendar;
		fireEvent("onChange");
	}

	/**
	 * Adopts the supplied state and its Calendar, recomputes the metrics before the layout sizes
	 * because the height depends on lineCount, refreshes the cells last, then fires onFlickLeft.
	 */
	@Override
	public void onClickedPreDateForCalendar(CalendarInfo calendar) {
		if (calendar == null) {
			return;
		}

		this.state = calendar;
		currentCalendar = calendar.calendar;
		computeDayMetrics();
		applyLayoutSizes();
		refreshCalendar();

		fireEvent("onFlickLeft");
	}

	/**
	 * Same steps as the previous-month handler, but fires onFlickRight.
	 */
	@Override
	public void onClickedNextDateForCalendar(CalendarInfo calendar) {
		if (calendar == null) {
			return;
		}

		this.state = calendar;
		currentCalendar = calendar.calendar;
		computeDayMetrics();
		applyLayoutSizes();
		refreshCalendar();

		fireEvent("onFlickRight");
	}

	/**
	 * Steps the Calendar back one month in place. computeDayMetrics reads currentCalendar, which
	 * is the same object as state.calendar after the constructor, moveToDate or a flick callback.
	 */
	public void moveToPreMonth() {

		Calendar cal = state.calendar;

		cal.add(Calendar.MONTH, -1);
		computeDayMetrics();
		state.year=cal.get(Calendar.YEAR);
		state.month=cal.get(Calendar.MONTH) + 1;

		applyLayoutSizes();
		refreshCalendar();
	}

	/**
	 * Same steps as moveToPreMonth, one month forward; December rolls into January of the next
	 * year through Calendar.add.
	 */
	public void moveToNextMonth() {

		Calendar cal = state.calendar;

		cal.add(Calendar.MONTH, 1);
		computeDayMetrics();
		state.year=cal.get(Calendar.YEAR);
		state.month=cal.get(Calendar.MONTH) + 1;

		applyLayoutSizes();
		refreshCalendar();
	}

	/**
	 * Only redraws; the shown month and the selection stay as they are.
	 */
	public void moveToToday() {
		refreshCalendar();
	}

	/**
	 * Takes a 1-based month and shows that month with day as the selected cell; month 2 becomes
	 * Calendar index 1, with the date set to 1. Unlike the setters below, it recomputes the
	 * metrics and redraws.
	 */
	public void moveToDate(int year, int month, int day) {
		Calendar cal = state.calendar;
		cal.set(year, month - 1, 1);
		currentCalendar=cal;
		state.calendar=cal;
		state.year = year;
		state.month = month;
		state.day = day;
		computeDayMetrics();
		applyLayoutSizes();
		refreshCalendar();
	}

	/**
	 * These setters change only state fields; the grid and the shown Calendar stay as they are
	 * until a method that recomputes and redraws runs.
	 */
	public void setCalendarYear(int year) {state.year = year;}
	public void setCalendarMonth(int month) {state.month = month;}
	public void setCalendarDay(int day) {state.day = day;}

	public int getCalendarLineCount() {return state.lineCount;}
	public int getCalendarYear() {return state.year;}
	public int getCalendarMonth() {return state.month;}
	public int getCalendarDay() {return state.day;}

	public void setDateOfCalendar(int year,int month,int day) {
		state.year = year;state.month = month;state.day = day;
	}

	public String getDateOfCalendar() {
		// Returns space-separated, unpadded numbers, so month 3 appears as 3.
		return state.year + " " + state.month + " " + state.day;
	}
	public void reflashCalendar() {
		refreshCalendar();
	}

	/**
	 * Maps a leading cell to a previous-month day: with prevMonthDays 31 and offset 3, cells 0, 1
	 * and 2 show 29, 30 and 31.
	 */
	private int dayOfCell(int i, int offset) {
		return state.prevMonthDays + (i - offset) + 1;
	}

	/**
	 * The cell at index offset shows day 1.
	 */
	private static int dayOfCurrentMonthCell(int i, int offset) {
		return i - offset + 1;
	}

	/**
	 * The first cell after the month's days shows 1: offset 3, needDays 30 and cell 33 give 1.
	 */
	private static int dayOfNextMonthCell(int i, int offset, int needDays) {
		return i - (offset + needDays) + 1;
	}

	/**
	 * Builds one item per grid cell. Cells before firstDayOffset show previous-month days in gray
	 * with tag 0, cells up to monthEndCell show the current month with tag 1, and the rest show
	 * next-month days in gray with tag 2. Each cell falls back to white when the default
	 * background asset cannot be loaded.
	 */
	public ArrayList createCalendarItem() {
		ArrayList cellItems = new ArrayList();
		CalendarBase dates = new CalendarBase();

		int offset = state.firstDayOffset;
		int cellCount = state.monthEndCell;
		int cy = state.year;
		int cm = state.month;
		int needDays = state.daysInMonth;

		for (int cellIndex = 0; cellIndex < state.cellCount; cellIndex++) {

			MOMLCalendarItem aItem = new MOMLCalendarItem( getWindowContext(), this.style);

			if (cellIndex < offset) {
				// trailing days of the previous month
				int day = dayOfCell(cellIndex, offset);
				aItem.setDayText(Integer.toString(day));

				Bitmap bm = MOMLCalendarItem.loadAsset(getWindowContext(),"org_fenmevex_moml_framework/calendar/default.png");

				if(bm == null){
					aItem.setCellColor(style.getColorWhite());
				}else{
					aItem.setCellDrawable(new BitmapDrawable(bm));
				}

				aItem.setDayColor(Color.GRAY);
				aItem.setTag(Integer.valueOf(0));

			} else if (cellIndex >= offset && cellIndex < cellCount) {
				int day = dayOfCurrentMonthCell(cellIndex, offset);
				dates.setDate(cy, cm, day);
				// Cloned so that setting the day for the weekday lookup leaves currentCalendar at
				// day 1.
				Calendar calTmp = (Calendar) currentCalendar.clone();
				calTmp.set(Calendar.DATE, day);
				CalendarDayInfo dInfo = MomlHelper.findMatchingEntry(day,
						cm, dates);

				aItem.setDayText(Integer.toString(day));
				// DAY_OF_WEEK is 1 for Sunday, so the colour index runs from 0 to 6 starting at
				// Sunday.
				aItem.setDayColor(MomlHelper.getHeaderColor(calTmp.get(Calendar.DAY_OF_WEEK) -1));

				Bitmap bm = MOMLCalendarItem.loadAsset(getWindowContext(),"org_fenmevex_moml_framework/calendar/default.png");

				if(bm == null){
					aItem.setCellColor(style.getColorWhite());
				}else{
					aItem.setCellDrawable(new BitmapDrawable(bm));
				}


				int checkLunarMonth = dates.get(5);
				int checkLunarDay = dates.get(6);
				// A matching entry overrides the weekday colour, either with the style's light
				// colour or with its own colour.
				if(dInfo != null){
					if(dInfo.usesLightColor()){
						aItem.setDayColor(style.getColorLight());
					} else {
						aItem.setDayColor(dInfo.getColor());
					}
				}

				String day2 = "";
				// A month.day note is appended only when checkLunarDay is 1 or 15; for example, 3
				// and 15 give 3.15.
				if (checkLunarDay == 1 || checkLunarDay == 15 ){
					day2 = String.format("%s.%s", checkLunarMonth, checkLunarDay);
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(aItem.getNoteText());
					stringBuilder.append(day2);
					aItem.setNote(stringBuilder.toString());
				}

				aItem.setNoteColorGray();
				// getTodayPosition returns -1 outside the real current month, so no cell is
				// flagged as today then.
				aItem.setToday(getTodayPosition(cy, cm, offset) == cellIndex);
				aItem.setPlanned(hasMarkedDay(day));
				// Selection matches the day number alone; neighbouring-month cells never reach
				// this branch, so they are never selected.
				aItem.setSelected(state.day == day);

				aItem.refreshIcons();

				aItem.setTag(Integer.valueOf(1));
			} else if (cellIndex >= cellCount) {
				// leading days of the next month
				aItem.setDayText(Integer.toString(dayOfNextMonthCell(cellIndex,
						offset, needDays)));
				aItem.setDayColor(Color.GRAY);

				Bitmap bm = MOMLCalendarItem.loadAsset(getWindowContext(),"org_fenmevex_moml_framework/calendar/default.png");

				if(bm == null){
					aItem.setCellColor(style.getColorWhite());
				}else{
					aItem.setCellDrawable(new BitmapDrawable(bm));
				}

				aItem.setTag(Integer.valueOf(2));
			}

			cellItems.add(aItem);
		}
		return cellItems;
	}

	/**
	 * Reads the device clock: with offset 3 and today being the 10th, the position is cell 12.
	 */
	public int getTodayPosition(int cy, int cm, int offset) {
		Calendar cal = Calendar.getInstance();

		if (cal.get(Calendar.YEAR) == cy
				&& (cal.get(Calendar.MONTH) + 1) == cm) {
			int date = cal.get(Calendar.DATE);
			return (offset + date - 1);
		}
		return -1;
	}

	private boolean hasMarkedDay(int day) {
		if (markedDays == null || markedDays.size() <= 0)
			return false;
		for (int i = 0; i < markedDays.size(); i++) {
			if (((Integer) markedDays.get(i)).intValue() == day) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Supplies defaults for two attributes: a yyyyMMdd dateFormat and a visible control bar.
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		if ("dateFormat".equals(attrName)) {
			return "yyyyMMdd";
		} else if ("hasControlBar".equals(attrName)){
			return "true";
		} else {
			return super.getDefaultAttrValue(attrName);
		}
	}

	/**
	 * Index 2 is the width and index 3 the height, matching ctrlLayoutValues[2] and
	 * getLayoutValueStr(3) in applyLayoutSizes; the width is the 320 design width times the parent
	 * ratio.
	 */
	@Override
	public float getMOMLAutoSize(int ctrlIdx) {
		if (ctrlIdx == 2) {
			return 320f * getParentWidthRatio();
		} else if (ctrlIdx == 3) {
			return computeAutoHeight();
		} else {
			return 0;
		}
	}

	@Override
	public float getMOMLHeight(CallContext context){
		String uiLayoutModeH = getLayoutValueStr(3);
		if(uiLayoutModeH != null && uiLayoutModeH.equalsIgnoreCase("auto")) {
			return computeAutoHeight();
		} else {
			return super.getMOMLHeight(context);
		}
	}

	/**
	 * Converts the metric height to parent-relative units by dividing by the parent height ratio,
	 * so applyLayoutSizes must have set the height first.
	 */
	private float computeAutoHeight() {
		float h = style.getHeight();
		return (h / getParentHeightRatio());
	}

	/**
	 * These static accessors return the live state and holder fields themselves.
	 */
	public static CalendarInfo getState(MOMLUICalendar calendar) {
		return calendar.state;
	}

	public static CalendarHolder getListeners(MOMLUICalendar calendar) {
		return calendar.listeners;
	}

	/**
	 * One data source entry; its numeric fields stay 0 when they cannot be read, and after
	 * loading, content is never null.
	 */
	public static class MOMLCalendarData {

		public int year;
		public int month;
		public int day;
		public String content;

		protected MOMLCalendarData() {
		}
	}
}
