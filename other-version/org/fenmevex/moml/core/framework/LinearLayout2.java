/*
 * Lays out all children of a view's parent as wrapped lines, first along the horizontal axis and,
 * when flag bit 0x10000000 is set, along the vertical axis. buildLines splits the children into
 * FlowLine ranges by their accumulated outer sizes. stretchLines then grows line sizes and records
 * per-child extra space, and positionLines places each child relative to the one before it. Every
 * step rereads the same LayoutFlags bits, and the children whose size was changed are returned.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class LinearLayout2 extends LayoutAlgorithm {
	
	/**
	 * Dimension 0 maps to index 2 and 1 to index 3, matching getWidthIndex and getHeightIndex; any
	 * other value gives 0.
	 */
	@Override
	protected final int getLayoutIndex(int dimension) {
		int index = 0;
		if (0 == dimension) {
			index = 2;
		} else if (1 == dimension) {
			index = 3;
		}
		return index;
	}

	/**
	 * Dimensions other than 0 and 1 give size 0.
	 */
	@Override
	protected final float getSize(CallContext context, MOMLUIFrameLayout frameView, int dimension) {
		float size = 0;
		if (0 == dimension) {
			size = frameView.getMOMLWidth(context);
		} else if (1 == dimension) {
			size = frameView.getMOMLHeight(context);
		}
		return size;
	}

	@Override
	protected final int getWidthIndex() {
		return 2;
	}

	@Override
	protected final int getHeightIndex() {
		return 3;
	}

	/**
	 * Dimensions other than 0 and 1 are ignored.
	 */
	@Override
	protected final void setSize(MOMLUIFrameLayout frameView, int dimension, float length) {
		if (0 == dimension) {
			frameView.setMOMLWidth(length);
		} else if (1 == dimension) {
			frameView.setMOMLHeight(length);
		}
	}
	
	/**
	 * The given view is not laid out itself; all children of its parent, the view's siblings, are.
	 * It returns null when there is no parent, when the parent has no children, or while any
	 * sibling still has a non-zero dirty flag count.
	 */
	@Override
	protected final ArrayList layoutChildren(MOMLUIFrameLayout view) {
		MOMLUIFrameLayout parentView = view.getParentView();
		if (parentView == null) {
			return null;
		}
		if (parentView.childViews.size() <= 0 || view.getSumDirtyFlagCountOfSiblings() != 0) {
			return null;
		}
		
		/**
		 * リニアレイアウト実行処理
		 */

		// 連結ラインのリストを構築する
		ArrayList lines = buildLines(parentView);

		// 連結ライン内のボックス要素をストレッチする
		stretchLines(parentView, lines);

		// 連結ライン内のボックスを配置する
		ArrayList updatedViews = positionLines(parentView, lines);

		return updatedViews;
	}

	/**
	 * Lines are only appended in order, so lineid is at most one past the end. A new line starts
	 * as the single index viewIndex.
	 */
	private static FlowLine getOrCreateLine(ArrayList lines, int lineid, int viewIndex) {
		FlowLine line;
		if (lines.size() < lineid + 1) {
			// 新しい連結ラインを生成する
			line = new FlowLine();
			line.setStartIndex(viewIndex);
			line.setEndIndex(viewIndex);
			lines.add(line);
			
			// setNext stores the line before this one; layoutRowItems and layoutColumnItems read
			// it back through getNext as prevline.
			if (lineid > 0) {
				FlowLine prevline = (FlowLine)lines.get(lineid - 1);
				line.setNext(prevline);
			}
		} else {
			// すでに存在する連結ラインを取得する
			line = (FlowLine)lines.get(lineid);
		}
		return line;
	}

	/**
	 * すべての連結ラインのサイズの合計値を算出する(2:幅、それ以外:高さ)
	 */
	private static float sumLineSizes(ArrayList lines, int dimension) {
		float sumsize = 0.0f;
		if (lines == null) {
			return 0.0f;
		}
		for (int id = 0; id < lines.size(); id++) {
			if (dimension == 2) {
				sumsize += ((FlowLine)lines.get(id)).getMaxWidth();
			} else {
				sumsize += ((FlowLine)lines.get(id)).getMaxHeight();
			}
		}
		return sumsize;
	}

	/**
	 * 子ボックスの配置サイズをもとに連結ラインを構築する
	 */
	private static ArrayList buildLines(MOMLUIFrameLayout view) {
		
		int children = view.childViews.size();
		int comboid = LayoutFlags.getFlags(view);
		int lineid = 0;
		float basesize = 0.0f;
		CallContext context = new CallContext(view);

		// 親ボックスにおけるX方向(垂直モードの場合：Y方向)の配置可能サイズを算出する
		float si = 0.0f;
		// The available main-axis length is the parent's height in vertical mode or its width
		// otherwise. An "auto" size uses a very large value, so no child ever wraps.
		if ((comboid & 0x10000000) == 0x10000000) {
			if (view.getLayoutValueStr(3).equals("auto")) {
				si = 2.1474836E9F;
			} else {
				si = view.getMOMLHeight(context);
			}
		} else {
			if (view.getLayoutValueStr(2).equals("auto")) {
				si = 2.1474836E9F;
			} else {
				si = view.getMOMLWidth(context);
			}
		}

		// 子ボックス配置サイズに応じて連結ラインを構築する
		ArrayList lines = new ArrayList();
		for (int idx = 0; idx < children; idx++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)view.childViews.get(idx);
			FlowLine line = getOrCreateLine(lines, lineid, idx);

			// 現在の配置サイズ途中和を算出する
			if ((comboid & 0x10000000) == 0x10000000) {
				basesize += getOuterHeight(child);
			} else {
				basesize += getOuterWidth(child);
			}
			if (si < basesize) {
				// 要素配置範囲外のボックスの場合、次の連結ラインに移る
				if (idx != 0) { // 親の最初の子ボックスは必ず追加する
					lineid++;
				}
				line = getOrCreateLine(lines, lineid, idx);
				
				// 次の連結ラインの配置サイズ途中和を算出する
				if ((comboid & 0x10000000) == 0x10000000) {
					basesize = getOuterHeight(child);
				} else {
					basesize = getOuterWidth(child);
				}
			} else {
				// 現在の連結ライン内に要素追加をする
				line.setEndIndex(idx);
			}

			// Runs after any wrap, so the child's size is added to the line it actually ended up
			// in.
			line.addSize(getOuterWidth(child), getOuterHeight(child));
		}
		
		return lines;
	}
	
	/**
	 * 連結ライン内におけるボックスストレッチ処理を行う
	 */
	private static void stretchLines(MOMLUIFrameLayout view, ArrayList lines) {
		int comboid = LayoutFlags.getFlags(view);
		float sumHeight = 0.0f;
		float sumWidth = 0.0f;
		CallContext context = new CallContext(view);

		// The line sums are only needed when stretching along some axis.
		if (((comboid & 0x1f00) == 0x1f00) || ((comboid & 0x1f) == 0x1f)) {
			sumHeight = sumLineSizes(lines, 3);
			sumWidth = sumLineSizes(lines, 2);
		}

		if (null == lines || lines.size() <= 0) {
			return;
		}
		for (int id = 0; id < lines.size(); id++) {
			FlowLine line = (FlowLine)lines.get(id);
			// numLines and numViews are clamped to 1 so the divisions never divide by zero.
			int numLines = lines.size();
			if (numLines <= 0) {
				numLines = 1;
			}
			int numViews = line.getCount();
			if (numViews <= 0) {
				numViews = 1;
			}
			// Main-axis stretch spreads the leftover among a line's views and stores it as extra
			// space for each child. Cross-axis stretch spreads the leftover among the lines, and
			// only when all lines fit. Example, horizontal mode: width 300, line total 240, three
			// views give 20 extra each; heights summing to 200 in a 260-high parent with two lines
			// add 30 to each line's max height.
			if ((comboid & 0x10000000) == 0x10000000) {
				// 要素幅ストレッチ
				if (((comboid & 0x1f00) == 0x1f00) && (sumWidth <= view.getMOMLWidth(context))) {
					float streo = (view.getMOMLWidth(context) - sumWidth) / numLines;
					line.setMaxWidth(line.getMaxWidth() + streo);
					line.setTotalWidth(view.getMOMLWidth(context));
				}
				// 要素高さストレッチ
				if ((comboid & 0x1f) == 0x1f) {
					float streo = (view.getMOMLHeight(context) - line.getTotalHeight()) / numViews;
					line.setMaxHeight(line.getMaxHeight() + streo);
					line.setTotalHeight(view.getMOMLHeight(context));
					line.setExtraSpace(streo);
				}
			} else {
				// 要素幅ストレッチ
				if ((comboid & 0x1f00) == 0x1f00) {
					float streo = (view.getMOMLWidth(context) - line.getTotalWidth()) / numViews;
					line.setMaxWidth(line.getMaxWidth() + streo);
					line.setTotalWidth(view.getMOMLWidth(context));
					line.setExtraSpace(streo);
				}
				// 要素高さストレッチ
				if (((comboid & 0x1f) == 0x1f) && (sumHeight <= view.getMOMLHeight(context))) {
					float streo = (view.getMOMLHeight(context) - sumHeight) / numLines;
					line.setMaxHeight(line.getMaxHeight() + streo);
					line.setTotalHeight(view.getMOMLHeight(context));
				}
			}
		}
	}

	/**
	 * 連結ライン内における子ボックス位置計算処理を行う
	 */
	private static ArrayList positionLines(MOMLUIFrameLayout view, ArrayList lines) {
		// The mode bit picks the per-line placement routine; the children changed in each line are
		// gathered into one list.
		int comboid = LayoutFlags.getFlags(view);
		ArrayList updatedViews = new ArrayList();
		
		if (null == lines || lines.size() <= 0) {
			return updatedViews;
		}
		for (int id = 0; id < lines.size(); id++) {
			FlowLine line = (FlowLine)lines.get(id);
			ArrayList views;
			if ((comboid & 0x10000000) == 0x10000000) {
				views = layoutColumnItems(view, lines, line);
			} else {
				views = layoutRowItems(view, lines, line);
			}
			updatedViews.addAll(views);
		}
		
		return updatedViews;
	}

	/**
	 * 垂直モードで連結ライン内の子ボックスの位置を決定する
	 */
	private static ArrayList layoutColumnItems(MOMLUIFrameLayout view, ArrayList lines, FlowLine line) {
		int comboid = LayoutFlags.getFlags(view);

		float xConstraint = 0.0f;
		float yConstraint = 0.0f;

		int numLines = lines.size();
		int numViews = line.getCount();
		
		CallContext context = new CallContext(view);

		// STRETCHをかけない場合は要素間に余白を設ける
		if (((comboid & 0xc00) == 0xc00) && (comboid & 0x1f00) != 0x1f00) {
			int numSpaces = numLines - 1;
			if (numSpaces <= 0) {
				numSpaces = 1;
			}
			// 横方向の余白調整を行う
			xConstraint = (view.getMOMLWidth(context) - sumLineSizes(lines, 2) - view.getLayoutPadding(LayoutEdge.LEFT) - view.getLayoutPadding(LayoutEdge.RIGHT)) / numSpaces;
		}
		// Same rule along the line: the free height left after the line's total height and the top
		// and bottom padding is divided by the gaps between views.
		if (((comboid & 0xc) == 0xc) && (comboid & 0x1f) != 0x1f) {
			int numSpaces = numViews - 1; // 要素と要素間を選択する
			if (numSpaces <= 0) {
				numSpaces = 1;
			}
			// 縦方向の余白調整を行う
			yConstraint = (view.getMOMLHeight(context) - line.getTotalHeight() - view.getLayoutPadding(LayoutEdge.TOP) - view.getLayoutPadding(LayoutEdge.BOTTOM)) / numSpaces;
		}
		
		// このラインの全子ボックス要素を配置する
		ArrayList updatedViews = new ArrayList();
		for (int idx = line.getStartIndex(); idx <= line.getEndIndex(); idx++) {
			MOMLUIFrameLayout childew = (MOMLUIFrameLayout)view.childViews.get(idx);
			MOMLUIFrameLayout prevview = childew.getPrevView();
			FlowLine prevline = line.getNext();
			
			CallContext childContext = new CallContext(childew);
			CallContext prevContext = new CallContext(prevview);
		
			// ベースとなる配置座標を計算する
			float bbasex = 0.0f;
			float bbasey = 0.0f;
			boolean saveChangeView = false;
			float basex, basey;
			if (idx == line.getStartIndex()) { // 連結ラインの最初の子ボックスの場合
				// Later checks overwrite earlier ones, so their order sets precedence. For
				// example, flags matching both 0x1 and 0x19 end with the bottom value, and 0x7 or
				// 0x700 reset to the start edge.
				if ((comboid & 0x100) == 0x100) { // 水平方向中央配置
					bbasex = (view.getMOMLWidth(context) / 2.0f) - (sumLineSizes(lines, 2) / 2.0f);
				}
				if ((comboid & 0x1) == 0x1) { // 垂直方向中央配置
					bbasey = (view.getMOMLHeight(context) / 2.0f) - (line.getTotalHeight() / 2.0f);
				}
				if ((comboid & 0x19) == 0x19) { // 下端配置
					bbasey = view.getMOMLHeight(context) - line.getTotalHeight();
				}
				if ((comboid & 0x7) == 0x7) { // 上端配置
					bbasey = 0.0f;
				}
				if ((comboid & 0x1900) == 0x1900) { // 右端配置
					bbasex = view.getMOMLWidth(context) - sumLineSizes(lines, 2);
				}
				if ((comboid & 0x700) == 0x700) { // 左端配置
					bbasex = 0.0f;
				}
				
				// Within a line narrower children are shifted by half, or all, of the difference
				// between the line's max width and their outer width.
				if ((comboid & 0x70000) != 0x70000) { // ライン寄せ位置を調整する
					if ((comboid & 0xc0000) == 0xc0000) {
						bbasex += (line.getMaxWidth() - getOuterWidth(childew)) / 2.0f;
					} else if ((comboid & 0x190000) == 0x190000) {
						bbasex += (line.getMaxWidth() - getOuterWidth(childew));
					}
				}
	
				basex = bbasex + childew.getLayoutMargin(0);
				basey = bbasey + childew.getLayoutMargin(1);
				// For a later line the x start is the previous child's left minus its own margin,
				// i.e. where its line began, plus that line's max width. The previous child's
				// alignment offset is then undone and the new child's applied.
				if (prevview != null) { // 前の連結ラインの子ボックスを基準に配置する
					float linebase = prevview.getMOMLLeft(prevContext) - prevview.getLayoutMargin(0) + prevline.getMaxWidth();
	
					if ((comboid & 0x1f00) == 0x1f00) {
						sumLineSizes(lines, 2);
						view.getMOMLWidth(context);
					}
	
					if ((comboid & 0x70000) != 0x70000) { // ライン寄せ位置を調整する
						if ((comboid & 0x1f00) != 0x1f00 && (comboid & 0xc0000) == 0xc0000) { // ライン中央寄せの場合
							linebase = linebase - (prevline.getMaxWidth() - getOuterWidth(prevview)) / 2.0f + (line.getMaxWidth() - getOuterWidth(childew)) / 2.0f;
						} else if ((comboid & 0x1f00) != 0x1f00 && (comboid & 0x190000) == 0x190000) { // ライン右寄せの場合
							linebase = linebase - (prevline.getMaxWidth() - getOuterWidth(prevview)) + (line.getMaxWidth() - getOuterWidth(childew));
						}
					}
	
					basex = linebase + childew.getLayoutMargin(0);
					if ((comboid & 0xc00) == 0xc00 && (comboid & 0x1f00) != 0x1f00) {
						basex += xConstraint;
					}
				} else if ((comboid & 0xc00) == 0xc00 && (comboid & 0x1f00) != 0x1f00) {
					basex = 0.0f;
				}
				// With even spacing the first child of every line starts at the top edge.
				if ((comboid & 0xc) == 0xc && (comboid & 0x1f) != 0x1f) {
					basey = 0.0f;
				}
			} else {
				// 2番目以降の子ボックスの場合は、この連結ライン内の前の子ボックスの下に配置する
				MOMLUIFrameLayout prevv = childew.getPrevView();
				// linebase recovers the line's left edge by removing the previous child's margin.
				// basey places this child below the previous one with both margins and the spacing
				// gap between them.
				float linebase = prevv.getMOMLLeft(prevContext) - prevv.getLayoutMargin(0);
				basey = prevv.getMOMLTop(prevContext) + prevv.getMOMLHeight(prevContext) + prevv.getLayoutMargin(3) + childew.getLayoutMargin(1) + yConstraint;
				
				if ((comboid & 0x1f00) == 0x1f00) {
					sumLineSizes(lines, 2);
					view.getMOMLWidth(context);
				}
				
				if ((comboid & 0x70000) != 0x70000) { // ライン寄せ位置を調整する
					if ((comboid & 0x1f00) != 0x1f00 && (comboid & 0xc0000) == 0xc0000) { // ライン中央寄せの場合
						// Example with line max width 50, previous outer width 30 and this child
						// 40: the previous centring offset of 10 is removed and 5 is added.
						linebase = linebase - (line.getMaxWidth() - getOuterWidth(prevv)) / 2.0f + (line.getMaxWidth() - getOuterWidth(childew)) / 2.0f;
					} else if ((comboid & 0x1f00) != 0x1f00 && (comboid & 0x190000) == 0x190000) { // ライン右寄せの場合
						linebase = linebase - (line.getMaxWidth() - getOuterWidth(prevv)) + (line.getMaxWidth() - getOuterWidth(childew));
					}
				}
	
				basex = linebase + childew.getLayoutMargin(0);
			}
	
			childew.setMOMLLeft(basex);
			childew.setMOMLTop(basey);
	
			// 子ボックスの位置確定に伴い、必要な場合はストレッチ調整をする
			if (((comboid & 0x1f00) == 0x1f00) && (sumLineSizes(lines, 2) <= view.getMOMLWidth(context))) { // 幅ストレッチ
				childew.setMOMLWidth(line.getMaxWidth() - childew.getLayoutMargin(0) - childew.getLayoutMargin(2));
				saveChangeView = true;
			}
			if ((comboid & 0x1f) == 0x1f) { // 高さストレッチ
				childew.setMOMLHeight(childew.getMOMLHeight(childContext) + line.getExtraSpace());
				line.getStartIndex();
				saveChangeView = true;
			}
	
			if (saveChangeView) {
				updatedViews.add(childew);
			}
		}

		return updatedViews;
	}

	/**
	 * 水平モードで連結ライン内の子ボックスの位置を決定する
	 */
	private static ArrayList layoutRowItems(MOMLUIFrameLayout view, ArrayList lines, FlowLine line) {
		int comboid = LayoutFlags.getFlags(view);
		
		float xConstraint = 0.0f;
		float yConstraint = 0.0f;

		int numLines = lines.size();
		int numViews = line.getCount();
		
		CallContext context = new CallContext(view);

		// STRETCHをかけない場合は要素間に余白を設ける
		if ((comboid & 0xc00) == 0xc00 && (comboid & 0x1f00) != 0x1f00) {
			int numSpaces = numViews - 1;
			if (numSpaces <= 0) {
				numSpaces = 1;
			}
			// 横方向の余白調整を行う
			xConstraint = (view.getMOMLWidth(context) - line.getTotalWidth() - view.getLayoutPadding(LayoutEdge.LEFT) - view.getLayoutPadding(LayoutEdge.RIGHT)) / numSpaces;
		}
		// The gap between lines uses the height left after all lines and the vertical padding.
		if (((comboid & 0xc) == 0xc) && (comboid & 0x1f) != 0x1f) {
			int numSpaces = numLines - 1; // ラインとライン間を選択する
			if (numSpaces <= 0) {
				numSpaces = 1;
			}
			// 縦方向の余白調整を行う
			yConstraint = (view.getMOMLHeight(context) - sumLineSizes(lines, 3) - view.getLayoutPadding(LayoutEdge.TOP) - view.getLayoutPadding(LayoutEdge.BOTTOM)) / numSpaces;
		}
		
		// このラインの全子ボックス要素を配置する
		ArrayList updatedViews = new ArrayList();
		for (int idx = line.getStartIndex(); idx <= line.getEndIndex(); idx++) {
			MOMLUIFrameLayout childew = (MOMLUIFrameLayout)view.childViews.get(idx);
			MOMLUIFrameLayout prevview = childew.getPrevView();
			FlowLine prevline = line.getNext();
			
			CallContext childContext = new CallContext(childew);
			CallContext prevContext = new CallContext(prevview);
		
			// ベースとなる配置座標を計算する
			float bbasex = 0.0f;
			float bbasey = 0.0f;
			boolean saveChangeView = false;
			float basex, basey;
			if (idx == line.getStartIndex()) { // 連結ラインの最初の子ボックスの場合
				if ((comboid & 0x100) == 0x100) { // 水平方向中央配置
					bbasex = (view.getMOMLWidth(context) / 2.0f) - (line.getTotalWidth() / 2.0f);
				}
				if ((comboid & 0x1) == 0x1) { // 垂直方向中央配置
					bbasey = (view.getMOMLHeight(context) / 2.0f) - (sumLineSizes(lines, 3) / 2.0f);
				}
				// With both centring bits set the child is centred on both axes; the end and start
				// edge checks below can still override it.
				if ((comboid & 0x101) == 0x101) {
					bbasex = (view.getMOMLWidth(context) / 2.0f) - (line.getTotalWidth() / 2.0f);
					bbasey = (view.getMOMLHeight(context) / 2.0f) - (sumLineSizes(lines, 3) / 2.0f);
				}
				if ((comboid & 0x19) == 0x19) { // 下端配置
					bbasey = view.getMOMLHeight(context) - sumLineSizes(lines, 3);
				}
				if ((comboid & 0x7) == 0x7) { // 上端配置
					bbasey = 0.0f;
				}
				if ((comboid & 0x1900) == 0x1900) { // 右端配置
					bbasex = view.getMOMLWidth(context) - line.getTotalWidth();
				}
				if ((comboid & 0x700) == 0x700) { // 左端配置
					bbasex = 0.0f;
				}
				
				if ((comboid & 0xe00000) != 0xe00000) { // ライン寄せ位置を調整する
					if ((comboid & 0xc0000) == 0xc0000) {
						bbasey += (line.getMaxHeight() - getOuterHeight(childew)) / 2.0f;
					} else if ((comboid & 0x3200000) == 0x3200000) {
						bbasey += (line.getMaxHeight() - getOuterHeight(childew));
					}
				}
	
				basex = bbasex + childew.getLayoutMargin(0);
				basey = bbasey + childew.getLayoutMargin(1);
				// A later line begins at the previous child's top minus its margin, where that
				// line began, plus that line's max height, then gets the cross-axis gap.
				if (prevview != null) { // 前の連結ラインの子ボックスを基準に配置する
					float linebase = prevview.getMOMLTop(prevContext) - prevview.getLayoutMargin(1) + prevline.getMaxHeight();
	
					if ((comboid & 0x1f) == 0x1f) {
						sumLineSizes(lines, 3);
						view.getMOMLHeight(context);
					}
	
					if ((comboid & 0xe00000) != 0xe00000) { // ライン寄せ位置を調整する
						if ((comboid & 0x1f) != 0x1f && (comboid & 0xc0000) == 0xc0000) { // ライン中央寄せの場合
							linebase = linebase - (prevline.getMaxHeight() - getOuterHeight(prevview)) / 2.0f + (line.getMaxHeight() - getOuterHeight(childew)) / 2.0f;
						} else if ((comboid & 0x1f) != 0x1f && (comboid & 0x3200000) == 0x3200000) { // ライン下寄せの場合
							linebase = linebase - (prevline.getMaxHeight() - getOuterHeight(prevview)) + (line.getMaxHeight() - getOuterHeight(childew));
						}
					}
	
					basey = linebase + childew.getLayoutMargin(1);
					if ((comboid & 0xc) == 0xc && (comboid & 0x1f) != 0x1f) {
						basey += yConstraint;
					}
				} else if ((comboid & 0xc) == 0xc && (comboid & 0x1f) != 0x1f) {
					basey = 0.0f;
				}
				// With even spacing the first child of every line starts at the left edge.
				if ((comboid & 0xc00) == 0xc00 && (comboid & 0x1f00) != 0x1f00) {
					basex = 0.0f;
				}
			} else {
				// 2番目以降の子ボックスの場合は、この連結ライン内の前の子ボックスの右に配置する
				MOMLUIFrameLayout prevv = childew.getPrevView();
				// The next child goes after the previous child's right edge, with both horizontal
				// margins and the spacing gap between them.
				basex = prevv.getMOMLLeft(prevContext) + prevv.getMOMLWidth(prevContext) + prevv.getLayoutMargin(2) + childew.getLayoutMargin(0) + xConstraint;
				float linebase = prevv.getMOMLTop(prevContext) - prevv.getLayoutMargin(1);
				
				if ((comboid & 0x1f) == 0x1f) {
					sumLineSizes(lines, 3);
					view.getMOMLHeight(context);
				}
				
				// The previous child's cross-axis offset within the line is removed and this
				// child's is applied, so differently sized children share the line's top and are
				// centred or bottom-aligned within it.
				if ((comboid & 0xe00000) != 0xe00000) { // ライン寄せ位置を調整する
					if ((comboid & 0x1f) != 0x1f && (comboid & 0xc0000) == 0xc0000) { // ライン中央寄せの場合
						linebase = linebase - (line.getMaxHeight() - getOuterHeight(prevv)) / 2.0f + (line.getMaxHeight() - getOuterHeight(childew)) / 2.0f;
					} else if ((comboid & 0x1f) != 0x1f && (comboid & 0x3200000) == 0x3200000) { // ライン下寄せの場合
						linebase = linebase - (line.getMaxHeight() - getOuterHeight(prevv)) + (line.getMaxHeight() - getOuterHeight(childew));
					}
				}
	
				basey = linebase + childew.getLayoutMargin(1);
			}
	
			childew.setMOMLLeft(basex);
			childew.setMOMLTop(basey);
	
			// 子ボックスの位置確定に伴い、必要な場合はストレッチ調整をする
			if ((comboid & 0x1f00) == 0x1f00) { // 幅ストレッチ
				childew.setMOMLWidth(childew.getMOMLWidth(childContext) + line.getExtraSpace());
				line.getStartIndex();
				saveChangeView = true;
			}
			if (((comboid & 0x1f) == 0x1f) && (sumLineSizes(lines, 3) <= view.getMOMLHeight(context))) { // 高さストレッチ
				childew.setMOMLHeight(line.getMaxHeight() - childew.getLayoutMargin(1) - childew.getLayoutMargin(3));
				saveChangeView = true;
			}
	
			if (saveChangeView) {
				updatedViews.add(childew);
			}
		}
		
		return updatedViews;
	}


}
