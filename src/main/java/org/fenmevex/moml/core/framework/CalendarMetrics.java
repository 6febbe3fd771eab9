/*
 * Mutable set of calendar layout numbers and colors that CalendarViewBuilder reads when it sizes
 * the header, the grid and the grid's container. Sizes default to a 320 by 560 area of 60 by 60
 * cells with 1-unit spacing. The offsets, marginX, scale and rowHeight fields start at 0 until
 * they are set. The four colors have getters only, so they keep their initial values. The integer
 * offset is used only by getColumnPosition.
 */
package org.fenmevex.moml.core.framework;

public final class CalendarMetrics {

    private float width = 320.0F;
    private float height = 560.0F;
    public final float getWidth() {
        return width;
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    public final float getHeight() {
        return height;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    public final float getCellWidth() {
        return cellWidth;
    }

    public final void setCellWidth(float cellWidth) {
        this.cellWidth = cellWidth;
    }

    public final float getCellHeight() {
        return cellHeight;
    }

    public final void setCellHeight(float cellHeight) {
        this.cellHeight = cellHeight;
    }

    public final float getSpacingVertical() {
        return spacingVertical;
    }

    public final void setSpacingVertical(float spacingVertical) {
        this.spacingVertical = spacingVertical;
    }

    public final float getSpacingHorizontal() {
        return spacingHorizontal;
    }

    public final void setSpacingHorizontal(float spacingHorizontal) {
        this.spacingHorizontal = spacingHorizontal;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public final float getMarginX() {
        return marginX;
    }

    public final void setMarginX(float marginX) {
        this.marginX = marginX;
    }

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final float getRowHeight() {
        return rowHeight;
    }

    public final void setRowHeight(float rowHeight) {
        this.rowHeight = rowHeight;
    }

    public final int getColorLight() {
        return colorLight;
    }

    public final int getColorDark() {
        return colorDark;
    }

    public final int getColorAccent() {
        return colorAccent;
    }

    public final int getColorWhite() {
        return colorWhite;
    }

    private float cellWidth = 60.0F;
    private float cellHeight = 60.0F;

    private float spacingVertical = 1.0F;
    private float spacingHorizontal = 1.0F;

    private float offsetX;
    private float offsetY;

    private float marginX;
    /**
     * Stays 0 unless set, and CalendarViewBuilder multiplies 320 by it to get the grid container's
     * width, so an unset scale gives that container a width of 0.
     */
    private float scale;
    private float rowHeight;

    private int colorLight = -1679264;
    private int colorDark = -12632248;
    private int colorAccent = -12287547;
    private int colorWhite = -1;

    /**
     * Whole-unit shift added last in getColumnPosition, after the float terms have been truncated.
     */
    private int offset = 0;
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Truncates cell height, both offsets and vertical spacing to int before adding them. Each row
     * adds one cell height, plus one spacing per row counted from 1, and offset is added at the
     * end. With the defaults and row 2: 60*2 + (0 + 0 + 1*3) + 0 = 123.
     */
    public final float getColumnPosition(int row) {
        return (int) getCellHeight() * row + ((int) getOffsetX() + (int) getOffsetY() + (int) getSpacingVertical() * (row + 1)) + offset;
    }
}
