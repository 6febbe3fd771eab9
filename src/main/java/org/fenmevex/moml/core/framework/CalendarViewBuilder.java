/*
 * Builds the calendar's Android views in two passes and stores them in a CalendarViewHolder.
 * createAll makes the views and nests them: the two buttons and the title text go into a header
 * LinearLayout, and the grid goes inside an inner LinearLayout within a FrameLayout. styleAll then
 * sizes and styles each view from the CalendarMetrics passed to setMetrics, so both createAll and
 * setMetrics must come before it. Callers take the finished views from getViews.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarTitleItem;

public final class CalendarViewBuilder {

    /**
     * Created with the builder and filled by the create methods; the style methods read their
     * views back from it.
     */
    private CalendarViewHolder views = new CalendarViewHolder();

    public final void setMetrics(CalendarMetrics metrics) {
        this.metrics = metrics;
    }

    /**
     * Null until setMetrics is called; every style method except the button texts dereferences it.
     */
    private CalendarMetrics metrics;

    private Context context;

    /**
     * The order matters: createHeaderLayout adds the buttons and title text, so they must exist
     * first, and createGridContainer wraps a grid that createGrid has already made.
     */
    public final void createAll() {
        createPrevButton();
        createNextButton();
        createTitleText();

        createHeaderLayout();

        createTitleItem();

        createGrid();
        createGridContainer();
    }

    /**
     * Only restyles views already in the holder, so it must run after createAll.
     */
    public final void styleAll() {
        styleLeftButton();
        styleRightButton();
        styleTitleText();
        styleHeaderLayout();
        applyMetricsToTitleItem();
        styleGrid();
        styleGridContainer();
    }

    public final CalendarViewHolder getViews() {
        return views;
    }

    public CalendarViewBuilder(Context context) {
        this.context = context;
    }

    private void createPrevButton() {
        Button v = new Button(context);
        views.setPrevButton(v);
    }

    private void styleLeftButton() {
        Button title = views.getPrevButton();
        title.setText("LEFT");

        // LinearLayout params, because the button's parent is the header LinearLayout.
        LinearLayout.LayoutParams prmsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prmsTitle.leftMargin = 0;
        // TextView.setTextSize(float) uses sp. With the default width of 320 this gives 320/42 ≈
        // 7.6.
        title.setTextSize(metrics.getWidth() / 42.0f);
        title.setLayoutParams(prmsTitle);
    }

    private void createTitleText() {
        TextView v = new TextView(context);
        views.setTitleText(v);
    }

    private void styleTitleText() {
        TextView titleText = views.getTitleText();
        titleText.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams prmsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prmsTitle.leftMargin = 60;
        // With the default width of 320 this gives 320/32 = 10, larger than the button text.
        titleText.setTextSize(metrics.getWidth() / 32.0f);
        titleText.setLayoutParams(prmsTitle);

        views.setTitleText(titleText);
    }

    private void createNextButton() {
        Button v = new Button(context);
        views.setNextButton(v);
    }

    private void styleRightButton() {
        Button title = views.getNextButton();
        title.setText("RIGHT");

        LinearLayout.LayoutParams prmsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prmsTitle.leftMargin = 60;
        title.setTextSize(metrics.getWidth() / 42.0f);
        title.setLayoutParams(prmsTitle);
    }

    private void createHeaderLayout() {
        LinearLayout headerLayout = new LinearLayout(context);
        // The header centers its three children horizontally and vertically.
        headerLayout.setBackgroundColor(-1717986817);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.addView(views.getPrevButton());
        headerLayout.addView(views.getTitleText());
        headerLayout.addView(views.getNextButton());

        views.setHeaderLayout(headerLayout);
    }

    private void styleHeaderLayout() {
        // The header is 6 wider than the metrics width, so 326 with the defaults. Its height comes
        // from CalendarConstants.headerHeight.
        int headerW = (int) metrics.getWidth() + 6;
        int headerH = CalendarConstants.headerHeight;

        LinearLayout headerLayout = views.getHeaderLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(headerW, headerH);
        headerLayout.setLayoutParams(params);
    }

    private void createTitleItem() {
        MOMLCalendarTitleItem v = new MOMLCalendarTitleItem(context);
        views.setTitleItem(v);
    }

    private void applyMetricsToTitleItem() {
        MOMLCalendarTitleItem v = views.getTitleItem();
        v.applyMetrics(metrics);
    }

    private void createGrid() {
        GridView grid = new GridView(context);
        views.setGrid(grid);
    }

    private void styleGrid() {

        GridView grid = views.getGrid();
        int gridWidth = (int) metrics.getWidth();
        // Six rows of cells plus six vertical spacings: 60*6 + 6 = 366 with the defaults.
        int gridHeight = (int) metrics.getCellHeight() * 6 + (int) (metrics.getSpacingVertical() * 6);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, gridHeight);
        grid.setLayoutParams(params);

        // Seven columns, with spacing truncated to whole pixels.
        grid.setNumColumns(7);
        grid.setVerticalSpacing((int) metrics.getSpacingVertical());
        grid.setHorizontalSpacing((int) metrics.getSpacingHorizontal());
        grid.setVerticalScrollBarEnabled(false);

        // An empty StateListDrawable draws nothing, so no highlight appears behind a touched cell.
        grid.setSelector(new StateListDrawable());
    }

    private void createGridContainer() {
        FrameLayout container = new FrameLayout(context);

        LinearLayout innerlayout = new LinearLayout(context);
        innerlayout.setBackgroundColor(-5072787);

        GridView grid = views.getGrid();
        innerlayout.addView(grid);

        container.addView(innerlayout);

        views.setGridContainer(container);
    }

    private void styleGridContainer() {

        FrameLayout container = views.getGridContainer();
        // The cast depends on createGridContainer having added the inner LinearLayout as the
        // container's first child.
        LinearLayout inner = (LinearLayout) container.getChildAt(0);
        int[] arr = new int[4];
        arr[0] = (int) metrics.getMarginX();
        arr[1] = (int) (metrics.getOffsetX() + metrics.getSpacingHorizontal() + CalendarConstants.headerHeight);
        arr[2] = (int) metrics.getWidth();
        // The inner layout counts seven spacings against the grid's six, so it is one spacing
        // taller: 367 against 366 with the defaults.
        arr[3] = (int) (metrics.getCellHeight() * 6) + (int) (metrics.getSpacingVertical() * 7);

        FrameLayout.LayoutParams iparams = new FrameLayout.LayoutParams(arr[2], arr[3]);
        iparams.gravity = Gravity.TOP | Gravity.LEFT;
        iparams.leftMargin = arr[0];
        inner.setLayoutParams(iparams);

        arr = new int[4];
        arr[0] = (int) (metrics.getOffsetX() + metrics.getSpacingHorizontal() + CalendarConstants.headerHeight);
        arr[1] = (int) (metrics.getOffsetX() + metrics.getSpacingHorizontal() + CalendarConstants.headerHeight);
        // The container's width is 320 times the scale. Its top margin is offsetX plus horizontal
        // spacing plus CalendarConstants.headerHeight.
        arr[2] = (int) (320 * metrics.getScale());
        arr[3] = (int) (metrics.getCellHeight() * 6) + (int) (metrics.getSpacingVertical() * 6);

        iparams = new FrameLayout.LayoutParams(arr[2], ViewGroup.LayoutParams.WRAP_CONTENT);
        iparams.gravity = Gravity.TOP | Gravity.LEFT;
        iparams.topMargin = arr[1];
        container.setLayoutParams(iparams);
        container.setBackgroundColor(Color.WHITE);
    }
}
