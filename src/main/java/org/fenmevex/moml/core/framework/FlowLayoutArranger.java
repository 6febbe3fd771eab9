/*
 * Lays out a container's children in wrapping lines. The lines run left to right, or top to bottom
 * when the 0x10000000 align bit is set. getChildrenToLayout drives the pass: splitIntoLines groups
 * children into LineSlot runs by outer size, stretchLines spreads spare container space into those
 * runs, and layoutAllLines positions each child with placeItemsHorizontally or
 * placeItemsVertically. The LineSlot list is the shared state. Each entry keeps its first and last
 * child index, summed and largest sizes, a weight, and a link to the line before it. Children are
 * placed in order, since each is positioned from the one before it, and the result lists the
 * children whose width or height was changed.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class FlowLayoutArranger extends LayoutStrategy {

	/**
	 * Maps the two computed-value indexes onto dirty flags: 0 gives 2 and 1 gives 3, and any other
	 * index gives 0.
	 */
	@Override
	protected final int mapDirtyIndex(int index) {
		int tIndex = 0;
		if (index == 0) {
			tIndex = 2;
		} else if (index == 1) {
			tIndex = 3;
		}
		
		return tIndex;
	}

	/**
	 * Index 0 reads the view's width and index 1 its height; any other index yields 0.
	 */
	@Override
	protected final float getComputedValue(CallContext ctx, MOMLUIFrameLayout view, int index) {
		float v = 0;

		if (index == 0) {
			v = view.getMOMLWidth(ctx);
		} else if (index == 1) {
			v = view.getMOMLHeight(ctx);
		}

		return v;
	}

	@Override
	protected final int getBaseDirtyFlag() {
		return 2;
	}	

	@Override
	protected final int getDirtyFlagSpan() {
		return 3;
	}

	/**
	 * Mirrors getComputedValue: index 0 writes the width, 1 the height, and other indexes change
	 * nothing.
	 */
	@Override
	protected final void setComputedValue(MOMLUIFrameLayout view, int dirtyIndex, float newValue) {
		if (dirtyIndex == 0) {
			view.setMOMLWidth(newValue);
		} else if (dirtyIndex == 1) {
			view.setMOMLHeight(newValue);
		}
	}

	
	/**
	 * Lays out the whole parent of the given view, not only the view. Returns null when there is
	 * no parent, when the parent has no children, or while the siblings' summed dirty flag count
	 * is not zero, so the pass runs only once every sibling's size is settled.
	 */
	@Override
	protected final ArrayList getChildrenToLayout(MOMLUIFrameLayout view) {
		MOMLUIFrameLayout container = view.getParentView();
		
		if (container == null) {
			return null;
		}
		
		CallContext ctx = new CallContext(container);
		
		if ((container.childViews.size() > 0) && (view.getSumDirtyFlagCountOfSiblings() == 0)) {
			ArrayList l = splitIntoLines(container);
			
			// Stretching must come before placement, because placement reads the widened line
			// sizes and the per-item weight that stretching stores.
			FlowLayoutArranger.stretchLines(ctx, container, l);
			
			return layoutAllLines(container, l);
		} else {
			return null;
		}
	}

	// Returns the line with the given number, creating it (linked to the line before it) when missing.
	protected static LineSlot getOrCreateLine(ArrayList lines, int lineNo, int startIndex) {
		LineSlot line;
				
		// Appending puts the new line at position lineNo only when lineNo equals lines.size();
		// splitIntoLines raises its line number by at most one per child, which keeps that true.
		if (lines.size() < (lineNo + 1)) {
			line = new LineSlot();
			
			// A new line begins holding just the child at startIndex, so a single-child line has
			// equal start and end indexes.
			line.setStartIndex(startIndex);
			line.setEndIndex(startIndex);
			lines.add(line);
			if (lineNo > 0) {
				// The link holds the preceding line, which placement reads to find where the
				// previous row or column ended.
				line.setNext((LineSlot) lines.get(lineNo - 1));
			}
		} else {
			line = (LineSlot) lines.get(lineNo);
		}
		return line;
	}
	
	/**
	 * Adds up every line's cross size: the largest width for axis 2, the largest height for any
	 * other axis, and 0 for a null list.
	 */
	private static float sumLineSizes(ArrayList lines, int axis) {
		float f = 0;

		if (lines == null) {
			return 0;
		}

		for (int i = 0; i < lines.size(); i++) {
			if (axis == 2) {
				f += ((LineSlot) lines.get(i)).getMaxWidth();
			} else {
				f += ((LineSlot) lines.get(i)).getMaxHeight();
			}
		}

		return f;
	}

	protected ArrayList splitIntoLines(MOMLUIFrameLayout container) {
		int lineno = 0;
		int childViewCount = container.childViews.size();
		int align = MomlHelper.getAlignFlags(container);

		float sum = 0;
		float containerSize;

		CallContext ctx = new CallContext(container);
		
		if ((align & 0x10000000) == 0x10000000) {
			if (container.getLayoutValueStr(3).equals("auto")) {
				containerSize = 2147483647;
			} else { 
				containerSize = container.getMOMLHeight(ctx);
			}
		} else {
			if (container.getLayoutValueStr(2).equals("auto")) {
				containerSize = 2147483647;
			} else {
				containerSize = container.getMOMLWidth(ctx);
			}
		}
		ArrayList lines = new ArrayList();

		for (int i = 0; i < childViewCount; i++) {
			MOMLUIFrameLayout childView = container.childViews.get(i);
			LineSlot line = FlowLayoutArranger.getOrCreateLine(lines, lineno, i);
			if ((align & 0x10000000) == 0x10000000) {
				sum += getOuterHeight(childView);
			} else {
				sum += getOuterWidth(childView);
			}

			if (containerSize < sum) {
				if (i != 0) {
					lineno++;
				}
				line = FlowLayoutArranger.getOrCreateLine(lines, lineno, i);
				if ((align & 0x10000000) == 0x10000000) {
					// The total restarts from this child alone, since it is the first entry of the
					// new line.
					sum = getOuterHeight(childView);
				} else {
					sum = getOuterWidth(childView);
				}
			} else {
				line.setEndIndex(i);
			}
			// Every child adds both of its outer sizes to its line, wrapped or not, so the line's
			// sums and maxima include it.
			line.addSizes(getOuterWidth(childView), getOuterHeight(childView));
		}

		return lines;
	}

	/**
	 * Spreads leftover container space when a stretch flag is fully set: 0x1f00 across, 0x1f down.
	 * On the main axis, the gap is split between the line's items and kept as the line weight,
	 * which placement later adds to each child's size. On the cross axis, the gap is split evenly
	 * over the lines and added to each line's largest size. Example: a horizontal flow 300 wide
	 * with a line summing 240 over three items gives an extra of 20, so each child later grows by
	 * 20 and the line sum becomes 300.
	 */
	private static void stretchLines(CallContext ctx, MOMLUIFrameLayout container, ArrayList lines) {
		int Align = MomlHelper.getAlignFlags(container);

		float sumHeightOfLines = 0;
		float sumWidthOfLines = 0;
		// Totals are taken once, before any line changes, so every line's share comes from the
		// unstretched sizes.
		if (((Align & 0x1f00) == 7936) || ((Align & 0x1f) == 31)) {
			sumHeightOfLines = sumLineSizes(lines, 3);
			sumWidthOfLines = sumLineSizes(lines, 2);
		}

		if ((lines != null) && (lines.size() > 0)) {
			for (int j = 0; j < lines.size(); j++) {
				float extra;
				LineSlot line = (LineSlot) lines.get(j);

				int lineCount = lines.size();
				// Counts are held at one or more so the divisions below cannot divide by zero.
				if (lineCount <= 0) {
					lineCount = 1;
				}
				int itemCount = line.getCount();
				if (itemCount <= 0) {
					itemCount = 1;
				}

				if ((Align & 0x10000000) == 0x10000000) {
					// Space only grows, never shrinks: each case applies only when the container
					// is at least the size it is compared with.
					if (((Align & 0x1f00) == 7936) && (container.getMOMLWidth(ctx) >= line.getMaxWidth())) {
						extra = (container.getMOMLWidth(ctx) - sumWidthOfLines) / lineCount;
						line.setMaxWidth(line.getMaxWidth() + extra);
						line.setSumWidth(container.getMOMLWidth(ctx));
					}

					if (((Align & 0x1f) == 31) && (container.getMOMLHeight(ctx) >= line.getSumHeight())) {
						extra = (container.getMOMLHeight(ctx) - line.getSumHeight()) / itemCount;
						line.setMaxHeight(line.getMaxHeight() + extra);
						line.setSumHeight(container.getMOMLHeight(ctx));
						line.setWeight(extra);
					}
				} else {
					if (((Align & 0x1f00) == 7936) && (container.getMOMLWidth(ctx) >= line.getSumWidth())) {
						extra = (container.getMOMLWidth(ctx) - line.getSumWidth()) / itemCount;
						line.setMaxWidth(line.getMaxWidth() + extra);
						line.setSumWidth(container.getMOMLWidth(ctx));
						line.setWeight(extra);
					}

					if (((Align & 0x1f) == 31) && (container.getMOMLHeight(ctx) >= line.getMaxHeight())) {
						extra = (container.getMOMLHeight(ctx) - sumHeightOfLines) / lineCount;
						line.setMaxHeight(line.getMaxHeight() + extra);
						line.setSumHeight(container.getMOMLHeight(ctx));
					}
				}

			}
		}
	}

	/**
	 * Lines are handled in order, and the children each call reports as resized are gathered into
	 * one list.
	 */
	private static ArrayList layoutAllLines(MOMLUIFrameLayout container, ArrayList lines) {
		int Align = MomlHelper.getAlignFlags(container);

		ArrayList dirtyView = new ArrayList();

		if ((lines != null) && (lines.size() > 0)) {
			for (int j = 0; j < lines.size(); j++) {
				LineSlot line = (LineSlot) lines.get(j);
				if ((Align & 0x10000000) == 0x10000000) {
					dirtyView.addAll(placeItemsVertically(container, lines, line));
				} else {
					dirtyView.addAll(placeItemsHorizontally(container, lines, line));
				}
			}
		}
		return dirtyView;
	}

	// Tests whether the horizontal or vertical alignment part of the flags matches the requested alignment.
	private static boolean matchesFlags(int test_byte, int bit) {
		boolean flag = false;

		int h = test_byte & 0x1f00;
		int v = test_byte & 0x1f;

		// The request picks which part is tested. Any horizontal bits send it to the horizontal
		// set, so a request with both parts checks only the horizontal one. Each request accepts a
		// fixed list of stored values, and one stored value can match several requests: 0xd00
		// matches both 0xc00 and 0x100, and a horizontal part of 0 matches 0x700. Requests not
		// listed give false.
		if ((bit & 0x1f00) != 0) {  // horizontal flags
			if (bit == 0x1f00) {
				if (h == 0x1f00) {
					flag = true;
				}
			} else if (bit == 0xc00) {
				if ((h == 0xc00) || (h == 0xd00) || (h == 0xf00) || (h == 0x1d00)) {
					flag = true;
				}
			} else if (bit == 0x100) {
				if ((h == 0x100) || (h == 0xd00)) {
					flag = true;
				}
			} else if (bit == 0x700) {
				if ((h == 0x700) || (h == 0xf00) || (h == 0xc00) || (h == 0)) {
					flag = true;
				}
			} else if (bit == 0x1900) {
				if ((h == 0x1900) || (h == 0x1d00)) {
					flag = true;
				}
			}
		} else if ((bit & 0x1f) != 0) {  // vertical flags
			if (bit == 0x1f) {
				if (v == 0x1f) {
					flag = true;
				}
			} else if (bit == 0xc) {
				if ((v == 0xc) || (v == 0xd) || (v == 0xf) || (v == 0x1d)) {
					flag = true;
				}
			} else if (bit == 0x1) {
				if ((v == 0x1) || (v == 0xd)) {
					flag = true;
				}
			} else if (bit == 0x7) {
				if ((v == 0x7) || (v == 0xf) || (v == 0xc) || (v == 0)) {
					flag = true;
				}
			} else if (bit == 0x19) {
				if ((v == 0x19) || (v == 0x1d)) {
					flag = true;
				}
			}
		}

		return flag;
	}

	/**
	 * Positions one horizontal line. cWidth and cHeight are the container size less padding. The
	 * first child of a line takes its left from the line's alignment and its top from the previous
	 * line, and each later child follows the child before it. Margins are read by index here: 0
	 * left, 1 top, 2 right, 3 bottom.
	 */
	private static ArrayList placeItemsHorizontally(MOMLUIFrameLayout container, ArrayList lines, LineSlot line) {
		int Align = MomlHelper.getAlignFlags(container);
		int i;
		MOMLUIFrameLayout prevView;
		float extraSpaceX = 0;
		float extraSpaceY = 0;

		int itemCount = line.getCount();

		CallContext ctx = new CallContext(container);

		float cWidth = container.getMOMLWidth(ctx) - container.getLayoutPadding(ScreenEdge.LEFT)
				- container.getLayoutPadding(ScreenEdge.RIGHT);
		float cHeight = container.getMOMLHeight(ctx) - container.getLayoutPadding(ScreenEdge.TOP)
				- container.getLayoutPadding(ScreenEdge.BOTTOM);

		// Shares spare width evenly between the gaps of a line with two or more items; cWidth 300,
		// a line sum of 240 and four items give three gaps of 20.
		if (matchesFlags(Align, 0xc00)) {
			i = itemCount - 1;
			if (i > 0) {
				extraSpaceX = (cWidth - line.getSumWidth()) / i;
			}
		}

		// Shares spare height the same way, over the gaps between lines.
		if (matchesFlags(Align, 0xc)) {
			i = lines.size() - 1;
			if (i > 0) {
				extraSpaceY = (cHeight - sumLineSizes(lines, 3)) / i;
			}
		}

		ArrayList dirtyView = new ArrayList();
		for (int index = line.getStartIndex(); index <= line.getEndIndex(); index++) {
			MOMLUIFrameLayout childView = container.childViews.get(index);
			prevView = childView.getPrevView();
			LineSlot prevLine = line.getNext();
			CallContext childCtx = new CallContext(childView);
			
			CallContext prevCtx = new CallContext(prevView);

			float newLeft = 0;
			float newTop = 0;

			boolean dirty = false;

			// The checks below run in order, so later ones win: the 0x700 and 0x1f00 cases, and
			// any positive gap share, reset the left to 0 after centring or end placement.
			if (index == line.getStartIndex()) {
				if (matchesFlags(Align, 0x100)) {
					// Centring example: cWidth 300 and a line sum of 240 give a left of 30.
					newLeft = cWidth / 2 - line.getSumWidth() / 2;
				}
				if (matchesFlags(Align, 0x1)) {
					newTop = cHeight / 2 - sumLineSizes(lines, 3) / 2;
				}
				if (matchesFlags(Align, 0x19)) {
					newTop = cHeight - sumLineSizes(lines, 3);
				}
				if (matchesFlags(Align, 0x7)) {
					newTop = 0;
				}
				if (matchesFlags(Align, 0x1900)) {
					newLeft = cWidth - line.getSumWidth();
				}
				if ((matchesFlags(Align, 0x700)) || (matchesFlags(Align, 0x1f00))) {
					newLeft = 0;
				}
				if (extraSpaceX > 0) {
					newLeft = 0;
				}
				// Cross alignment within the line: the 0xc0000 pattern centres the child in the
				// line's largest height, and the 0x3200000 pattern moves it to the line's bottom.
				// Both are skipped when all 0xe00000 bits are set.
				if ((Align & 0xe00000) != 0xe00000) {
					if ((Align & 0xc0000) == 786432) {
						newTop += (line.getMaxHeight() - getOuterHeight(childView)) / 2;
					} else if ((Align & 0x3200000) == 52428800) {
						newTop += line.getMaxHeight() - getOuterHeight(childView);
					}
				}

				if (prevView != null) {
					// When the child has a previous view, the top set above is replaced. The new
					// top is the previous view's top less its top margin, plus the height of the
					// line linked through getNext.
					newTop = prevView.getMOMLTop(prevCtx) - prevView.getLayoutMargin(1) + prevLine.getMaxHeight();

					if (matchesFlags(Align, 0x1f)) {
						sumLineSizes(lines, 3);
						container.getMOMLHeight(ctx);
					}

					if ((!matchesFlags(Align, 0x1f)) && ((Align & 0xe00000) != 0xe00000)) {
						if ((Align & 0xc0000) == 786432) {
							// Takes off the previous child's offset within its own line and puts
							// on this child's offset within its line, so the alignment carries
							// into the new line.
							newTop -= (prevLine.getMaxHeight() - getOuterHeight(prevView)) / 2;

							newTop += (line.getMaxHeight() - getOuterHeight(childView)) / 2;
						} else if ((Align & 0x3200000) == 52428800) {
							newTop -= prevLine.getMaxHeight() - getOuterHeight(prevView);

							newTop += line.getMaxHeight() - getOuterHeight(childView);
						}
					}
					newTop += extraSpaceY;
				} else if (extraSpaceY > 0) {
					// Without a previous view, a positive gap share between lines pins the first
					// line to the top.
					newTop = 0;
				}

				newLeft += childView.getLayoutMargin(0);
			} else {
				prevView = childView.getPrevView();
				// Later children sit after the previous child's right edge and right margin, plus
				// their own left margin and any gap share.
				newLeft = prevView.getMOMLLeft(prevCtx) + prevView.getMOMLWidth(prevCtx)
						+ prevView.getLayoutMargin(2)
						+ childView.getLayoutMargin(0) + extraSpaceX;
				// Starts from the previous child's top less its top margin; the offset swap below
				// replaces that child's in-line alignment with this one's.
				newTop = prevView.getMOMLTop(prevCtx) - prevView.getLayoutMargin(1);

				if ((Align & 0x1f) == 31) {
					sumLineSizes(lines, 3);
					container.getMOMLHeight(ctx);
				}

				if ((!matchesFlags(Align, 0x1f)) && ((Align & 0xe00000) != 0xe00000)) {
					if ((Align & 0xc0000) == 786432) {
						newTop -= (line.getMaxHeight() - getOuterHeight(prevView)) / 2;

						newTop += (line.getMaxHeight() - getOuterHeight(childView)) / 2;
					} else if ((Align & 0x3200000) == 52428800) {
						newTop -= line.getMaxHeight() - getOuterHeight(prevView);

						newTop += line.getMaxHeight() - getOuterHeight(childView);
					}
				}
			}
			// The top margin is added here for every child, in both branches.
			newTop += childView.getLayoutMargin(1);

			childView.setMOMLLeft(newLeft);
			childView.setMOMLTop(newTop);

			// Main-axis stretch: the child grows by the per-item weight set in stretchLines and is
			// reported as changed.
			if (matchesFlags(Align, 0x1f00)) {
				childView.setMOMLWidth(childView.getMOMLWidth(childCtx) + line.getWeight());
				line.getStartIndex();
				dirty = true;
			}

			// Cross-axis stretch applies only when all lines fit the container height; the child
			// then fills its line's height less its top and bottom margins.
			if (matchesFlags(Align, 0x1f)) {
				if (sumLineSizes(lines, 3) <= container.getMOMLHeight(ctx)) {
					childView.setMOMLHeight(line.getMaxHeight() - childView.getLayoutMargin(1)
							- childView.getLayoutMargin(3));
					dirty = true;
				}
			}

			if (dirty) {
				dirtyView.add(childView);
			}
		}

		return dirtyView;
	}

	/**
	 * Mirrors placeItemsHorizontally with the axes swapped. Lines are columns, 0xc00 spreads gaps
	 * across columns, and 0xc spreads gaps between items down a column. Cross alignment uses the
	 * 0x70000 group with the 0xc0000 and 0x190000 patterns. The first child of a column takes its
	 * top margin inside the first-item branch.
	 */
	private static ArrayList placeItemsVertically(MOMLUIFrameLayout container, ArrayList lines, LineSlot line) {
		int Align = MomlHelper.getAlignFlags(container);
		int i;
		MOMLUIFrameLayout prevView;
		float extraSpaceX = 0;
		float extraSpaceY = 0;

		int itemCount = line.getCount();

		CallContext ctx = new CallContext(container);
		float cWidth = container.getMOMLWidth(ctx) - container.getLayoutPadding(ScreenEdge.LEFT)
				- container.getLayoutPadding(ScreenEdge.RIGHT);
		float cHeight = container.getMOMLHeight(ctx) - container.getLayoutPadding(ScreenEdge.TOP)
				- container.getLayoutPadding(ScreenEdge.BOTTOM);

		if (matchesFlags(Align, 0xc00)) {
			i = lines.size() - 1;
			if (i > 0) {
				extraSpaceX = (cWidth - sumLineSizes(lines, 2)) / i;
			}
		}

		if (matchesFlags(Align, 0xc)) {
			i = itemCount - 1;
			if (i > 0) {
				extraSpaceY = (cHeight - line.getSumHeight()) / i;
			}
		}

		ArrayList dirtyView = new ArrayList();
		for (int index = line.getStartIndex(); index <= line.getEndIndex(); index++) {
			MOMLUIFrameLayout childView = container.childViews.get(index);
			prevView = childView.getPrevView();
			LineSlot prevLine = line.getNext();
			CallContext childCtx = new CallContext(childView);
			CallContext prevCtx = new CallContext(prevView);

			float newLeft = 0;
			float newTop = 0;

			boolean dirty = false;

			if (index == line.getStartIndex()) {
				if (matchesFlags(Align, 0x100)) {
					newLeft = cWidth / 2 - sumLineSizes(lines, 2) / 2;
				}
				if (matchesFlags(Align, 0x1)) {
					newTop = cHeight / 2 - line.getSumHeight() / 2;
				}
				if (matchesFlags(Align, 0x19)) {
					newTop = cHeight - line.getSumHeight();
				}
				if ((matchesFlags(Align, 0x7)) || (matchesFlags(Align, 0x1f))) {
					newTop = 0;
				}
				if (matchesFlags(Align, 0x1900)) {
					newLeft = cWidth - sumLineSizes(lines, 2);
				}
				if ((matchesFlags(Align, 0x700)) || (matchesFlags(Align, 0x1f00))) {
					newLeft = 0;
				}
				// A positive gap share between items forces the column to start at the top.
				if (extraSpaceY > 0) {
					newTop = 0;
				}
				if ((Align & 0x70000) != 458752) {
					if ((Align & 0xc0000) == 786432) {
						newLeft += (line.getMaxWidth() - getOuterWidth(childView)) / 2;
					} else if ((Align & 0x190000) == 1638400) {
						newLeft += line.getMaxWidth() - getOuterWidth(childView);
					}
				}

				if (prevView != null) {
					// A later column begins at the previous view's left less its left margin, plus
					// the width of the column linked through getNext.
					newLeft = prevView.getMOMLLeft(prevCtx) - prevView.getLayoutMargin(0)
							+ prevLine.getMaxWidth();

					if (matchesFlags(Align, 0x1f00)) {
						sumLineSizes(lines, 2);
						container.getMOMLWidth(ctx);
					}

					if ((!matchesFlags(Align, 0x1f00)) && ((Align & 0x70000) != 458752)) {
						if ((Align & 0xc0000) == 786432) {
							newLeft -= (prevLine.getMaxWidth() - getOuterWidth(prevView)) / 2;

							newLeft += (line.getMaxWidth() - getOuterWidth(childView)) / 2;
						} else if ((Align & 0x190000) == 1638400) {
							newLeft -= prevLine.getMaxWidth() - getOuterWidth(prevView);

							newLeft += line.getMaxWidth() - getOuterWidth(childView);
						}
					}
					newLeft += extraSpaceX;
				} else if (extraSpaceX > 0.0D) {
					newLeft = 0;
				}

				newLeft += childView.getLayoutMargin(0);
				newTop += childView.getLayoutMargin(1);
			} else {
				prevView = childView.getPrevView();
				newLeft = prevView.getMOMLLeft(prevCtx) - prevView.getLayoutMargin(0);
				// Later children stack under the previous child's bottom edge and bottom margin,
				// plus their own top margin and any gap share.
				newTop = prevView.getMOMLTop(prevCtx) + prevView.getMOMLHeight(prevCtx)
						+ prevView.getLayoutMargin(3) + childView.getLayoutMargin(1)
						+ extraSpaceY;

				if (matchesFlags(Align, 0x1f00)) {
					sumLineSizes(lines, 2);
					container.getMOMLWidth(ctx);
				}

				if ((!matchesFlags(Align, 0x1f00)) && ((Align & 0x70000) != 458752)) {
					if ((Align & 0xc0000) == 786432) {
						newLeft -= (line.getMaxWidth() - getOuterWidth(prevView)) / 2;

						newLeft += (line.getMaxWidth() - getOuterWidth(childView)) / 2;
					} else if ((Align & 0x190000) == 1638400) {
						newLeft -= line.getMaxWidth() - getOuterWidth(prevView);

						newLeft += line.getMaxWidth() - getOuterWidth(childView);
					}
				}

				newLeft += childView.getLayoutMargin(0);
			}

			childView.setMOMLLeft(newLeft);
			childView.setMOMLTop(newTop);

			if (matchesFlags(Align, 0x1f00)) {
				// The width fills the column only when all columns fit the container width.
				if (sumLineSizes(lines, 2) <= container.getMOMLWidth(ctx)) {
					childView.setMOMLWidth(line.getMaxWidth() - childView.getLayoutMargin(0)
							- childView.getLayoutMargin(2));
					dirty = true;
				}
			}

			if (matchesFlags(Align, 0x1f)) {
				// The height grows by the per-item weight from stretchLines.
				childView.setMOMLHeight(childView.getMOMLHeight(childCtx) + line.getWeight());
				line.getStartIndex();
				dirty = true;
			}

			if (dirty) {
				dirtyView.add(childView);
			}
		}

		return dirtyView;
	}
}
