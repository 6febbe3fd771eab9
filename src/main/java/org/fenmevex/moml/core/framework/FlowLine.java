package org.fenmevex.moml.core.framework;

/**
 * One run of children from startIndex to endIndex inclusive, with summed and largest sizes on each
 * axis.
 */
public final class FlowLine
{
    private int startIndex;
    private int endIndex;
    private float totalWidth;
    private float totalHeight;
    private float maxWidth;
    private float maxHeight;
    private int count;
    /**
     * Zero means no stretch was applied to this line.
     */
    private float extraSpace = 0;
    private FlowLine next;

    /**
     * Sums and maxima grow with each child. Example: sizes (10, 20) then (30, 5) give total width
     * 40, total height 25, max width 30 and max height 20.
     */
    final void addSize(float width, float height)
    {
        this.addWidth(width);
        this.addHeight(height);
        this.updateMaxWidth(width);
        this.updateMaxHeight(height);
    }

    private void addWidth(float width)
    {
        this.totalWidth += width;
    }

    private void addHeight(float height)
    {
        this.totalHeight += height;
    }

    private void updateMaxWidth(float width)
    {
        if (this.maxWidth < width)
            this.maxWidth = width;
    }

    private void updateMaxHeight(float height)
    {
        if (this.maxHeight < height)
            this.maxHeight = height;
    }

    /**
     * @return the startIndex
     */
    public final int getStartIndex() {
        return startIndex;
    }

    /**
     * @param startIndex the startIndex to set
     */
    public final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * @return the endIndex
     */
    public final int getEndIndex() {
        return endIndex;
    }

    /**
     * @param endIndex the endIndex to set
     */
    public final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
        // Count derives from startIndex, so set the start first. Example: start 2 and end 4 give
        // 3.
        this.count = endIndex - startIndex + 1;
    }

    /**
     * @return the maxWidth
     */
    public final float getMaxWidth() {
        return maxWidth;
    }

    /**
     * @param maxWidth the maxWidth to set
     */
    public final void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * @return the maxHeight
     */
    public final float getMaxHeight() {
        return maxHeight;
    }

    /**
     * @param maxHeight the maxHeight to set
     */
    public final void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * @return the totalWidth
     */
    public final float getTotalWidth() {
        return totalWidth;
    }

    /**
     * @param totalWidth the totalWidth to set
     */
    public final void setTotalWidth(float totalWidth) {
        // Overwrites the running sum; stretchLines uses it to record the filled size.
        this.totalWidth = totalWidth;
    }

    /**
     * @return the totalHeight
     */
    public final float getTotalHeight() {
        return totalHeight;
    }

    /**
     * @param totalHeight the totalHeight to set
     */
    public final void setTotalHeight(float totalHeight) {
        this.totalHeight = totalHeight;
    }

    /**
     * @return the next
     */
    public final FlowLine getNext() {
        return next;
    }

    /**
     * @param next the next to set
     */
    public final void setNext(FlowLine next) {
        this.next = next;
    }

    /**
     * @return the count
     */
    public final int getCount() {
        return count;
    }

    /**
     * @return the extraSpace
     */
    public final float getExtraSpace() {
        return extraSpace;
    }

    /**
     * @param extraSpace the extraSpace to set
     */
    public final void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }
}
