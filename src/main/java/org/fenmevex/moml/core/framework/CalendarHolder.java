/*
 * Keeps one CalendarDateListener data source and one FlickListener calendar view in mutable fields
 * with plain getters and setters. The constructor also creates a CalendarBase instance and keeps
 * no reference to it.
 */
package org.fenmevex.moml.core.framework;

public final class CalendarHolder {
    private CalendarDateListener dataSource;
    private FlickListener calendarView;

    public final CalendarDateListener getDataSource() {
        return dataSource;
    }

    public final FlickListener getCalendarView() {
        return calendarView;
    }

    public final void setDataSource(CalendarDateListener dataSource) {
        this.dataSource = dataSource;
    }

    public final void setCalendarView(FlickListener calendarView) {
        this.calendarView = calendarView;
    }

    public CalendarHolder() {
        new CalendarBase();
    }
}
