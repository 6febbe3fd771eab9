/*
 * Plain holder for the calendar views that CalendarViewBuilder creates in one pass and restyles in
 * the next. Every field starts null and changes only through its setter. The builder's create pass
 * sets the fields and its style pass reads them back.
 */
package org.fenmevex.moml.core.framework;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarTitleItem;

public final class CalendarViewHolder {

    private Button prevButton;
    private TextView titleText;
    private Button nextButton;
    /**
     * Once built, this is the parent of prevButton, titleText and nextButton, in that order.
     */
    private LinearLayout headerLayout;
    private MOMLCalendarTitleItem titleItem;
    private GridView grid;

    /**
     * Its first child is a LinearLayout that holds the grid, and styleGridContainer depends on
     * that structure.
     */
    private FrameLayout gridContainer;

    public final MOMLCalendarTitleItem getTitleItem() {
        return titleItem;
    }

    public final void setTitleItem(MOMLCalendarTitleItem titleItem) {
        this.titleItem = titleItem;
    }

    public final LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    public final void setHeaderLayout(LinearLayout headerLayout) {
        this.headerLayout = headerLayout;
    }

    public final FrameLayout getGridContainer() {
        return gridContainer;
    }

    public final void setGridContainer(FrameLayout gridContainer) {
        this.gridContainer = gridContainer;
    }

    public final GridView getGrid() {
        return grid;
    }

    public final void setGrid(GridView grid) {
        this.grid = grid;
    }

    public final Button getPrevButton() {
        return prevButton;
    }

    public final void setPrevButton(Button prevButton) {
        this.prevButton = prevButton;
    }

    public final Button getNextButton() {
        return nextButton;
    }

    public final void setNextButton(Button nextButton) {
        this.nextButton = nextButton;
    }

    public final TextView getTitleText() {
        return titleText;
    }

    public final void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }
}
