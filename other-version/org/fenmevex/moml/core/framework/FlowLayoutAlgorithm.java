/*
 * Lays out all children of a view's parent in a flow, top to bottom when bit 0x10000000 of the
 * layout flags is set and left to right otherwise. arrangeChildren runs three steps in a fixed
 * order. groupIntoLines measures each child into FlowLine records, stretchLines grows those
 * records when the stretch bits are set, and arrangeLines writes each child's position and size.
 * Every child after the first in a line is placed from its previous view's position, so children
 * must be handled in index order. The property overrides map ids 0 and 1 to width and height.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Holds no fields: every private helper is static, and all per-layout data lives in the FlowLine
 * list built during one arrangeChildren call.
 */
public final class FlowLayoutAlgorithm
    extends LayoutAlgorithm
{
    @Override
    protected final int getPropertyStart() {
        return 2;
    }

    @Override
    protected final int getPropertyCount() {
        return 3;
    }

    /**
     * Writes width for id 0 and height for id 1; any other id leaves the view unchanged.
     */
    @Override
    protected final void setProperty(MOMLUIFrameLayout view, int propID, float propValue) {
        if (propID == 0) {
            view.setMOMLWidth(propValue);
            return;
        }
        if (propID == 1) {
            view.setMOMLHeight(propValue);
            return;
        }
    }

    /**
     * Maps id 0 to 2 and id 1 to 3, the same indices sumLineSizes uses to pick widths (2) or
     * heights (anything else); any other id yields 0.
     */
    @Override
    protected final int getPropertyIndex(int propID) {
        int propIndex = 0;
        if (propID == 0) {
            propIndex = 2;
            return propIndex;
        }
        if (propID == 1) {
            propIndex = 3;
            return propIndex;
        }
        return propIndex;
    }

    /**
     * Reads the child's width or height through the parent's CallContext for ids 0 and 1, and
     * returns 0.0 for any other id.
     */
    @Override
    protected final float getProperty
        (CallContext parentCC, MOMLUIFrameLayout child, int propID) {
        float propValue = 0.0F;
        if (propID == 0) {
            propValue = child.getMOMLWidth(parentCC);
            return propValue;
        }
        if (propID == 1) {
            propValue = child.getMOMLHeight(parentCC);
            return propValue;
        }
        return propValue;
    }

    /**
     * Works on the parent view of the given view, arranging every child of that parent. Returns
     * null when there is no parent, when the parent has no children, or when
     * getSumDirtyFlagCountOfSiblings is nonzero. Otherwise it returns the children whose width or
     * height was changed by stretching.
     */
    @Override
    protected final ArrayList arrangeChildren
        (MOMLUIFrameLayout parent) {
        MOMLUIFrameLayout container = parent.getParentView();
        if (container == null)
            return null;
        CallContext containerCC = new CallContext(container);
        int final_count = container.childViews.size();
        ArrayList lines = null;
        if (final_count > 0 && parent.getSumDirtyFlagCountOfSiblings() == 0) {
            lines = groupIntoLines(container);
            stretchLines(containerCC, container, lines);
            return arrangeLines(container, lines);
        }
        return null;
    }

    // every child is put into the first line
    private static FlowLine createLine(ArrayList lines, int index)
    {
        FlowLine current = null;
        if (lines.size() <= 0)
        {
            current = new FlowLine();
            current.setStartIndex(index);
            current.setEndIndex(index);
            lines.add(current);
        }
        else
            current = (FlowLine)lines.get(0);
        return current;
    }

    /**
     * Adds up maxWidth of each line when propIndex is 2 and maxHeight for any other value; null
     * gives 0. Example: two lines with maxWidth 100 and 80 give 180.
     */
    private static float sumLineSizes(ArrayList lines, int propIndex)
    {
        float sum = 0;
        if (lines == null)
            return 0;
        for (int i = 0; i < lines.size(); i++)
        {
            if (propIndex == 2)
                sum += ((FlowLine)lines.get(i)).getMaxWidth();
            else
                sum += ((FlowLine)lines.get(i)).getMaxHeight();
        }
        return sum;
    }

    /**
     * Builds the line list in child order, feeding each child's measured width and height into the
     * line's totals and maxima. Example: widths 50, 70 and 60 give totalWidth 180 and maxWidth 70.
     */
    private static ArrayList groupIntoLines(MOMLUIFrameLayout parentView)
    {
        int final_count = parentView.childViews.size();
        ArrayList lines = new ArrayList();
        MOMLUIFrameLayout child = null;
        for (int i = 0; i < final_count; i++)
        {
            child = (MOMLUIFrameLayout)parentView.childViews.get(i);
            FlowLine current = createLine(lines, i);

            if ((parentView.getAlignOption() & 268435456) == 268435456) //vertical
                measureHeight(child);
            else //horizontal
                measureWidth(child);

            // Moving the end index to i also recomputes count as i minus start plus 1, so after
            // three children the line spans 0..2 with count 3.
            current.setEndIndex(i);
            current.addSize(measureWidth(child), measureHeight(child));
        }

        return lines;
    }

    /**
     * Grows line sizes so children can fill the parent, using the parent's current width and
     * height. Along the flow axis the free space is split per child and kept in extraSpace. Across
     * the flow axis it is split per line.
     */
    private static void stretchLines(CallContext parentCC, MOMLUIFrameLayout parentView, ArrayList lines)
    {
        int alignOption = LayoutFlags.getLayoutFlags(parentView);
        float height = 0, width = 0;

        // The sums stay 0 unless a stretch bit group is fully set; the branches that use them
        // require those same bits.
        if ((alignOption & 0x1f00) == 0x1f00 || (alignOption & 0x1f) == 0x1f)
        {
            height = sumLineSizes(lines, 3);
            width = sumLineSizes(lines, 2);
        }
        if (lines != null && lines.size() > 0)
        {
            for (int i = 0; i < lines.size(); i++)
            {
                FlowLine line = (FlowLine)lines.get(i);
                int count = lines.size();
                // Floors both divisors at 1 so a division by zero cannot occur.
                if (count <= 0)
                    count = 1;
                int lcount = line.getCount();
                if (lcount <= 0)
                    lcount = 1;
                // Vertical flow: width is shared across lines using the summed line widths, while
                // height is shared among the children of this line.
                if ((alignOption & 0x10000000) == 0x10000000)
                {
                    if ((alignOption & 0x1f00) == 0x1f00 && parentView.getMOMLWidth(parentCC) >= line.getMaxWidth())
                    {
                        // Example: parent width 300, summed width 200, one line: widthDiff is 100,
                        // so maxWidth grows by 100 and totalWidth becomes 300.
                        float widthDiff = (parentView.getMOMLWidth(parentCC) - width)/count;

                        line.setMaxWidth(line.getMaxWidth() + widthDiff);
                        line.setTotalWidth(parentView.getMOMLWidth(parentCC));
                    }

                    if ((alignOption & 0x1f) == 0x1f && parentView.getMOMLHeight(parentCC) >= line.getTotalHeight())
                    {
                        // Example: parent height 400, totalHeight 250, 3 children: heightDiff is
                        // 50, which arrangeVerticalLine later adds to each child's height.
                        float heightDiff = (parentView.getMOMLHeight(parentCC) - line.getTotalHeight())/lcount;

                        line.setMaxHeight(line.getMaxHeight() + heightDiff);
                        line.setTotalHeight(parentView.getMOMLHeight(parentCC));
                        line.setExtraSpace(heightDiff);
                    }

                }
                else
                {
                    if ((alignOption & 0x1f00) == 0x1f00 && parentView.getMOMLWidth(parentCC) >= line.getTotalWidth())
                    {
                        // Example: parent width 300, totalWidth 200, 4 children: widthDiff is 25,
                        // which arrangeHorizontalLine adds to each child's width.
                        float widthDiff = (parentView.getMOMLWidth(parentCC) - line.getTotalWidth())/lcount;

                        line.setMaxWidth(line.getMaxWidth() + widthDiff);
                        line.setTotalWidth(parentView.getMOMLWidth(parentCC));
                        line.setExtraSpace(widthDiff);
                    }

                    if ((alignOption & 0x1f) == 0x1f && parentView.getMOMLHeight(parentCC) >= line.getMaxHeight())
                    {
                        // Mirrors the vertical-flow width case, spreading the free height over the
                        // number of lines.
                        float heightDiff = (parentView.getMOMLHeight(parentCC) - height)/count;

                        line.setMaxHeight(line.getMaxHeight() + heightDiff);
                        line.setTotalHeight(parentView.getMOMLHeight(parentCC));
                    }

                }
            }
        }
    }

    /**
     * Uses the same 0x10000000 bit as arrangeLines' callers to choose the direction, and
     * concatenates each line's resized children; null or empty input gives an empty list.
     */
    private static ArrayList arrangeLines(MOMLUIFrameLayout parentView, ArrayList lines)
    {
        int alignOption = LayoutFlags.getLayoutFlags(parentView);

        ArrayList arranged = new ArrayList();

        if (lines != null && lines.size() > 0)
        {
            for (int i = 0; i < lines.size(); i++)
            {
                FlowLine line = (FlowLine)lines.get(i);
                if ((alignOption & 0x10000000) == 0x10000000)
                    arranged.addAll(arrangeVerticalLine(parentView, lines, line));
                else
                    arranged.addAll(arrangeHorizontalLine(parentView, lines, line));
            }

        }
        return arranged;
    }

    /**
     * Positions the children of one line left to right and applies stretching. Returns only the
     * children whose size was changed.
     */
    private static ArrayList arrangeHorizontalLine(MOMLUIFrameLayout parentView, ArrayList lines, FlowLine line)
    {
        int alignOption = LayoutFlags.getLayoutFlags(parentView);

        float widthDiff = 0;

        int linesCount = lines.size();
        int lineCount = line.getCount();

        CallContext parentCC = new CallContext(parentView);

        // gap that spreads the free width evenly between the children
        if ((alignOption & 0xc00) == 0xc00 && (alignOption & 0x1f00) != 0x1f00 && parentView.getMOMLWidth(parentCC) >= line.getTotalWidth())
        {
            // With one child the divisor is floored at 1. Example: parent width 300, totalWidth
            // 180, padding 10 on each side, 3 children: (300 - 180 - 20) / 2 gives a gap of 50.
            int icount = line.getCount() - 1;
            if (icount <= 0)
                icount = 1;
            widthDiff = (parentView.getMOMLWidth(parentCC) - line.getTotalWidth() - parentView.getLayoutPadding(Edge.LEFT) - parentView.getLayoutPadding(Edge.RIGHT))/icount;
        }

        ArrayList layoutedViews = new ArrayList();
        for (int index = line.getStartIndex(); index <= line.getEndIndex(); index++)
        {
            MOMLUIFrameLayout child = (MOMLUIFrameLayout)parentView.childViews.get(index);
            MOMLUIFrameLayout sibling = child.getPrevView();

            float left = 0, top = 0;
            boolean changed = false;

            CallContext childCC = new CallContext(child);
            CallContext siblingCC = new CallContext(sibling);

            // For the first child, the alignment checks run in order and later ones overwrite
            // earlier ones. Because 0x19 and 0x7 both contain 0x1, their results replace the
            // centered top.
            if (index == line.getStartIndex())
            {
                if ((alignOption & 0x100) == 0x100)
                {
                    // Example: parent width 300, totalWidth 180: left is 150 - 90 = 60.
                    left = (parentView.getMOMLWidth(parentCC)/2) - line.getTotalWidth()/2;
                }

                if ((alignOption & 0x1) == 0x1)
                {
                    top = (parentView.getMOMLHeight(parentCC)/2) - sumLineSizes(lines, 3)/2;
                }

                if ((alignOption & 0x19) == 0x19)
                {
                    top = parentView.getMOMLHeight(parentCC) - sumLineSizes(lines, 3);
                }

                if ((alignOption & 0x7) == 0x7)
                {
                    top = 0;
                }

                if ((alignOption & 0x1900) == 0x1900)
                {
                    left = parentView.getMOMLWidth(parentCC) - line.getTotalWidth();
                }

                if ((alignOption & 0x700) == 0x700)
                {
                    left = 0;
                }

                // Offsets the child inside the line's height unless all 0xe00000 bits are set. It
                // is skipped when the height is stretched. Example: maxHeight 40, child 20,
                // centered: top gains 10.
                if ((alignOption & 0xe00000) != 0xe00000)
                {
                    if ((alignOption & 0x1f) != 0x1f && (alignOption & 0xc0000) == 0xc0000)
                        top += (line.getMaxHeight() - measureHeight(child))/2;
                    else if ((alignOption & 0x1f) != 0x1f && (alignOption & 0x3200000) == 0x3200000)
                        top += (line.getMaxHeight() - measureHeight(child));
                }

                // When the gap spread is active, the first child starts at 0 and the gap places
                // the rest, overriding the horizontal alignment above.
                if ((alignOption & 0xc00) == 0xc00 && (alignOption & 0x1f00) != 0x1f00)
                {
                    left = 0;
                }

                if ((alignOption & 0xc) == 0xc && (alignOption & 0x1f) != 0x1f)
                {
                    top = 0;
                }

                // Margin 0 is added to left and margin 1 to top; later children repeat this so
                // margins are not lost.
                left += child.getLayoutMargin(0);
                top += child.getLayoutMargin(1);

            }
            else
            {
                sibling = child.getPrevView();

                // Starts from the previous child's right edge plus the gap, and removes that
                // child's top margin so it is not counted twice.
                left = sibling.getMOMLLeft(siblingCC) + sibling.getMOMLWidth(siblingCC) + widthDiff;
                top = sibling.getMOMLTop(siblingCC) - sibling.getLayoutMargin(1);

                if ((alignOption & 0xe00000) != 0xe00000)
                {
                    // Undoes the previous child's cross-axis offset and applies this child's.
                    // Example: maxHeight 40, previous 20, child 30, centered: top changes by -10 +
                    // 5.
                    if ((alignOption & 0x1f) != 0x1f && (alignOption & 0xc0000) == 0xc0000)
                        top = top - (line.getMaxHeight() - measureHeight(sibling))/2 + (line.getMaxHeight() - measureHeight(child))/2;
                    else if ((alignOption & 0x1f) != 0x1f && (alignOption & 0x3200000) == 0x3200000)
                        top = top - (line.getMaxHeight() - measureHeight(sibling)) + (line.getMaxHeight() - measureHeight(child));
                }

                left = left + sibling.getLayoutMargin(2) + child.getLayoutMargin(0);
                top += child.getLayoutMargin(1);

            }
            child.setMOMLLeft(left);
            child.setMOMLTop(top);

            // Adds the extraSpace stored by stretchLines, so the parent width must not have
            // changed between the two steps.
            if ((alignOption & 0x1f00) == 0x1f00 && parentView.getMOMLWidth(parentCC) >= line.getTotalWidth())
            {
                child.setMOMLWidth(child.getMOMLWidth(childCC) + line.getExtraSpace());
                changed = true;
            }

            if ((alignOption & 0x1f) == 0x1f && parentView.getMOMLHeight(parentCC) >= line.getMaxHeight())
            {
                // Example: maxHeight 40 with top and bottom margins 4 and 6 sets height 30.
                child.setMOMLHeight(line.getMaxHeight() - child.getLayoutMargin(1) - child.getLayoutMargin(3));
                changed = true;
            }

            // Children that were only moved are left out of the returned list.
            if (changed)
                layoutedViews.add(child);
        }
        return layoutedViews;
    }

    /**
     * Vertical counterpart of arrangeHorizontalLine: it stacks children top to bottom and swaps
     * width and height roles. Returns only resized children.
     */
    private static ArrayList arrangeVerticalLine(MOMLUIFrameLayout parentView, ArrayList lines, FlowLine line)
    {
        int alignOption = LayoutFlags.getLayoutFlags(parentView);

        float heightDiff = 0;

        int arrayCount = lines.size();
        int lineCount = line.getCount();
        CallContext parentCC = new CallContext(parentView);

        // gap that spreads the free height evenly between the children
        if ((alignOption & 0xc) == 0xc && (alignOption & 0x1f) != 0x1f && parentView.getMOMLHeight(parentCC) >= line.getTotalHeight())
        {
            // Example: parent height 500, totalHeight 300, padding 10 and 10, 5 children: (500 -
            // 300 - 20) / 4 gives a gap of 45.
            int icount = line.getCount() - 1;
            if (icount <= 0)
                icount = 1;
            heightDiff = (parentView.getMOMLHeight(parentCC) - line.getTotalHeight() - parentView.getLayoutPadding(Edge.TOP) - parentView.getLayoutPadding(Edge.BOTTOM))/icount;
        }

        ArrayList layoutedViews = new ArrayList();
        for (int index = line.getStartIndex(); index <= line.getEndIndex(); index++)
        {
            MOMLUIFrameLayout child = (MOMLUIFrameLayout)parentView.childViews.get(index);
            MOMLUIFrameLayout sibling = child.getPrevView();

            float left = 0, top = 0;
            boolean changed = false;

            CallContext childCC = new CallContext(child);
            CallContext siblingCC = new CallContext(sibling);

            if (index == line.getStartIndex())
            {
                if ((alignOption & 0x100) == 0x100)
                {
                    // Centers the whole set of lines horizontally, so it uses the summed line
                    // widths instead of this line's width.
                    left = (parentView.getMOMLWidth(parentCC)/2) - sumLineSizes(lines, 2)/2;
                }

                if ((alignOption & 0x1) == 0x1)
                {
                    top = (parentView.getMOMLHeight(parentCC)/2) - line.getTotalHeight()/2;
                }

                // 0x101 contains both 0x100 and 0x1, so this sets the same values as the two
                // preceding checks.
                if ((alignOption & 0x101) == 0x101)
                {
                    left = (parentView.getMOMLWidth(parentCC)/2) - sumLineSizes(lines, 2)/2;
                    top = (parentView.getMOMLHeight(parentCC)/2) - line.getTotalHeight()/2;
                }

                if ((alignOption & 0x19) == 0x19)
                {
                    top = parentView.getMOMLHeight(parentCC) - line.getTotalHeight();
                }

                if ((alignOption & 0x7) == 0x7)
                {
                    top = 0;
                }

                if ((alignOption & 0x1900) == 0x1900)
                {
                    left = parentView.getMOMLWidth(parentCC) - sumLineSizes(lines, 2);
                }

                if ((alignOption & 0x700) == 0x700)
                {
                    left = 0;
                }

                // Offsets the child inside the line's width unless all 0x70000 bits are set. It is
                // skipped when the width is stretched.
                if ((alignOption & 0x70000) != 0x70000)
                {
                    if ((alignOption & 0x1f00) != 0x1f00 && (alignOption & 0xc0000) == 0xc0000)
                        left += (line.getMaxWidth() - measureWidth(child))/2;
                    else if ((alignOption & 0x1f00) != 0x1f00 && (alignOption & 0x190000) == 0x190000)
                        left += (line.getMaxWidth() - measureWidth(child));
                }

                if ((alignOption & 0xc00) == 0xc00 && (alignOption & 0x1f00) != 0x1f00)
                {
                    left = 0;
                }

                if ((alignOption & 0xc) == 0xc && (alignOption & 0x1f) != 0x1f)
                {
                    top = 0;
                }

                left += child.getLayoutMargin(0);
                top += child.getLayoutMargin(1);

            }
            else
            {
                // Keeps the previous child's column by removing its left margin; top starts below
                // that child plus the gap.
                left = sibling.getMOMLLeft(siblingCC) - sibling.getLayoutMargin(0);
                top = sibling.getMOMLTop(siblingCC) + sibling.getMOMLHeight(siblingCC) + heightDiff;

                if ((alignOption & 0x70000) != 0x70000)
                {
                    if ((alignOption & 0x1f00) != 0x1f00 && (alignOption & 0xc0000) == 0xc0000)
                        left = left - (line.getMaxWidth() - measureWidth(sibling))/2 + (line.getMaxWidth() - measureWidth(child))/2;
                    else if ((alignOption & 0x1f00) != 0x1f00 && (alignOption & 0x190000) == 0x190000)
                        left = left - (line.getMaxWidth() - measureWidth(sibling)) + (line.getMaxWidth() - measureWidth(child));
                }

                // Adds the previous child's margin 3 and this child's margin 1 between the two.
                top = top + sibling.getLayoutMargin(3) + child.getLayoutMargin(1);
                left += child.getLayoutMargin(0);

            }
            child.setMOMLLeft(left);
            child.setMOMLTop(top);

            // Sets width to the line's width minus margins 0 and 2. Example: maxWidth 120, margins
            // 5 and 5 give 110.
            if ((alignOption & 0x1f00) == 0x1f00 && parentView.getMOMLWidth(parentCC) >= line.getMaxWidth())
            {
                child.setMOMLWidth(line.getMaxWidth() - child.getLayoutMargin(0) - child.getLayoutMargin(2));
                changed = true;
            }

            if ((alignOption & 0x1f) == 0x1f && parentView.getMOMLHeight(parentCC) >= line.getTotalHeight())
            {
                // Adds the per-child extraSpace that stretchLines stored for this line.
                child.setMOMLHeight(child.getMOMLHeight(childCC) + line.getExtraSpace());
                changed = true;
            }

            if (changed)
                layoutedViews.add(child);
        }
        return layoutedViews;
    }

}
