/*
 * Base Android FrameLayout for MOML views that turns layout attribute strings into positions and
 * sizes, and keeps a parallel tree of MOML children. Setters such as setDefaultLayout, setResize,
 * setAlign, setLayoutMargin and setMomlPadding parse text into fields.
 * setMOMLLeft/Top/Width/Height then scale each value by the parent container ratio, or by a resize
 * share of the parent's growth, and store it both scaled (momlLayoutValues) and divided back
 * (momlRect). momlUpdateLayout writes the scaled values into Android layout params, carrying
 * fractional offsets from ancestors. Path lookup, dirty flags, initial update, data source
 * propagation and removal all walk superView and childViews, which addView and removeView keep in
 * step with the Android child list.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLLayoutView extends FrameLayout {
	/**
	 * Starts as the text of View.getId() at construction. Lookups and every "root" check compare
	 * against this field, not the Android view id.
	 */
	public String id = ""+this.getId();

	public MOMLUIObject uiObject;
	public MOMLUIObjectHandler uiObjectHandler;

	/**
	 * Left, top, width and height divided back by the parent container ratio. The MOML getters
	 * read these when usesLayoutValues says no.
	 */
	public float[] momlRect = new float[4];

	/**
	 * Original width and height. A child's applyResizeRatio measures this view's growth as its
	 * current momlLayoutValues size minus these.
	 */
	protected float[] orgSize = new float[2];

	public MOMLUIFrameLayout superView;
	/**
	 * Mirrors the MOML children added through addView. Order matters because getPrevView,
	 * getNextView and the prev-based default layout read neighbours by position.
	 */
	public ArrayList<MOMLUIFrameLayout> childViews = new ArrayList<MOMLUIFrameLayout>();

	public String layoutType;
	public String layoutValue;
	/**
	 * Comma parts of layoutValue: four (left, top, width, height) for relative layouts, two
	 * (width, height) otherwise. This is why several methods shift indices by 2.
	 */
	public String[] layoutValues;
	public String reSize;
	/**
	 * Percent shares indexed like momlLayoutValues. applyResizeRatio reads resizeParts[aPos] for
	 * positions 0 to 3, so a resize string needs four parts.
	 */
	private String[] resizeParts;

	public UIElement uiElement;

	protected String alignType;
	/**
	 * Bit mask built by applyAlignNames. It stays -1 until setAlign sets or inherits it.
	 */
	protected int alignOption = -1;

	/*
	 * 更新フラグ。The index of array is as follows. Bit 0: left Bit 1: top Bit 2:
	 * width Bit 3: height
	 */
	protected boolean[] dirtyFlags = new boolean[4];

	public boolean isInitialUpdated;

	private MOMLContext momlContext;
	private String layoutMarginText;
	private float[] layoutMarginValues = new float[4];
	private float[] layoutPaddingValues = new float[4];

	/**
	 * Scaled left, top, width and height that momlUpdateLayout turns into Android layout params.
	 */
	public float[] momlLayoutValues = new float[4];

	/**
	 * Added before truncating to int, so float results such as 2.99999 become 3 rather than 2.
	 */
	private float tolerance = 0.0001f;

	/**
	 * Sets no parent link and no UIElement. Methods that read uiElement, such as setMomlPadding
	 * and onInitialUpdate, need it set first.
	 */
	public MOMLLayoutView(MOMLContext momlContext) {
		super(momlContext.getMomlView().getContext());
		this.momlContext = momlContext;
	}

	/**
	 * A given uiFrameLayout attaches the view through addView, which also records it in childViews
	 * and sets superView. The cast requires the instance to be a MOMLUIFrameLayout, as many
	 * methods here assume.
	 */
	public MOMLLayoutView(MOMLContext aMomlContext, MOMLUIFrameLayout uiFrameLayout, UIElement aUIElement) {
		super(aMomlContext.getMomlView().getContext());
		momlContext = aMomlContext;

		this.uiElement = aUIElement;

		if (uiFrameLayout != null) {
			uiFrameLayout.addView((MOMLUIFrameLayout)this);
		}
	}

	public MOMLContext getMomlContext() {
		return momlContext;
	}

	public Context getWindowContext() {
		return momlContext.getMomlView().getContext();
	}

	public View getCtrlView() {
		return null;
	}

	public boolean isInitialUpdated() {
		return isInitialUpdated;
	}

	/**
	 * Null is ignored, so any earlier resize is kept. Shorthand keyword strings are first expanded
	 * into four percents; for example, "right" becomes "0,0,100,0".
	 */
	public void setResize(String aReSize) {
		if (aReSize == null) {
			return;
		}

		aReSize = expandAlignShorthand(aReSize);

		reSize = aReSize;
		resizeParts = reSize.split(",");
	}

	/**
	 * "linear:auto,40" gives type linear and the parts auto and 40. Without a colon, the type
	 * comes from getRealLayoutType. A null or empty value falls back to resolveLayoutDefault, and
	 * every part is trimmed.
	 */
	public void setDefaultLayout(String aValue) {
		// layoutTypeとlayoutValueを分解
		if (aValue != null) {
			int aKeyIndex = 0;
			if ((aKeyIndex = aValue.indexOf(':')) == -1) {
				layoutType = getRealLayoutType();
				layoutValue = aValue;
			} else {
				layoutType = aValue.substring(0, aKeyIndex);
				layoutValue = aValue.substring(aKeyIndex + 1, aValue.length());
			}
		} else {
			layoutType = getRealLayoutType();
		}
		// Runs only after layoutType is known, because the default text depends on the type.
		layoutValue = resolveLayoutDefault(layoutValue, layoutType);
		layoutValues = layoutValue.split(",");

		for (int i = 0; i < layoutValues.length; i++) {
			layoutValues[i] = layoutValues[i].trim();
		}
	}

	/**
	 * Parts fill slots left, top, right and bottom; getMaxChildSize reads 0 and 2 horizontally, 1
	 * and 3 vertically. At most four parts fit, and fewer parts leave later slots at their
	 * previous values. A parse failure throws before layoutMarginText is updated.
	 */
	public void setLayoutMargin(String aLayoutMargin) {
		if (aLayoutMargin == null) {
			return;
		}

		String[] aLayoutMargins = aLayoutMargin.trim().split(",");
		int count = aLayoutMargins.length;
		for (int i = 0; i < count; i++) {
			aLayoutMargins[i] = LayoutFlags.resolveNumber(aLayoutMargins[i], (MOMLUIFrameLayout)this, i);
			layoutMarginValues[i] = Float.parseFloat(aLayoutMargins[i]);
		}
		layoutMarginText = aLayoutMargin;
	}

	public String getLayoutMargins() {
		return layoutMarginText;
	}

	public float getLayoutMargin(int type) {
		return layoutMarginValues[type];
	}

	public float getLayoutPadding(Edge edgeType) {
		return layoutPaddingValues[edgeType.ordinal()];
	}

	/**
	 * Skipped until the view has LayoutParams. The value passes through applyResizeRatio, goes as
	 * is into momlLayoutValues and is divided by the parent width ratio into momlRect. With ratio
	 * 1.5 and no resize, 100 is stored as 150 and momlRect keeps 100.
	 */
	public void setMOMLWidth(float aWidth) {
		if (this.getLayoutParams() == null) {
			return;
		}
		aWidth = applyResizeRatio(aWidth, 2);
		momlRect[2] = aWidth / getParentWidthRatio();
		momlLayoutValues[2] = aWidth;
	}

	/**
	 * Same pattern as setMOMLWidth, for height slot 3 with the parent height ratio.
	 */
	public void setMOMLHeight(float aHeight) {
		if (this.getLayoutParams() == null) {
			return;
		}
		aHeight = applyResizeRatio(aHeight, 3);
		momlRect[3] = aHeight/ getParentHeightRatio();
		momlLayoutValues[3] = aHeight;
	}

	/**
	 * Same pattern for left slot 0, divided by the parent width ratio.
	 */
	public void setMOMLLeft(float aLeft) {
		if (this.getLayoutParams() == null) {
			return;
		}
		aLeft = applyResizeRatio(aLeft, 0);
		momlRect[0] = aLeft/getParentWidthRatio();
		momlLayoutValues[0] = aLeft;
	}

	/**
	 * Same pattern for top slot 1, divided by the parent height ratio.
	 */
	public void setMOMLTop(float aTop) {
		if (this.getLayoutParams() == null) {
			return;
		}
		aTop = applyResizeRatio(aTop, 1);
		momlRect[1] = aTop/ getParentHeightRatio();
		momlLayoutValues[1] = aTop;
	}

	/**
	 * Returns the scaled momlLayoutValues entry only when usesLayoutValues accepts the caller,
	 * otherwise the momlRect entry. The other edge getters make the same choice.
	 */
	public float getMOMLWidth(CallContext callContext) {
		if(usesLayoutValues(callContext)){
			return momlLayoutValues[2];
		} else{
			return momlRect[2];
		}
	}
	public float getMOMLHeight(CallContext callContext) {
		if(usesLayoutValues(callContext)){
			return momlLayoutValues[3];
		}else{
			return momlRect[3];
		}
	}
	public float getMOMLLeft(CallContext callContext) {

		if(usesLayoutValues(callContext)){
			return momlLayoutValues[0];
		}else{
			return momlRect[0];
		}
	}
	public float getMOMLTop(CallContext callContext) {

		if(usesLayoutValues(callContext)){
			return momlLayoutValues[1];
		}else{
			return momlRect[1];
		}
	}
	/**
	 * Both summands come from the same array, so left and width share one scaling.
	 */
	public float getMOMLRight(CallContext callContext) {

		if(usesLayoutValues(callContext)){
			return momlLayoutValues[0] + momlLayoutValues[2];
		}else{
			return momlRect[0] + momlRect[2];
		}
	}

	public float getMOMLBottom(CallContext callContext) {

		if(usesLayoutValues(callContext)){
			return momlLayoutValues[1] + momlLayoutValues[3];
		}else{
			return momlRect[1] + momlRect[3];
		}
	}

	/**
	 * True only for a non-null caller that has a resize attribute and no
	 * isNavigationContainer="true". A null context, a null caller or no resize gives false. The
	 * caller is cast to MOMLControl to read the attribute.
	 */
	private static boolean usesLayoutValues(CallContext callContext){
		boolean isCallerResized = false;

		// Is the caller resized?
		if(callContext != null && callContext.getCaller() != null && callContext.getCaller().reSize != null){
			isCallerResized = true;
		}else{
			return false;
		}


		if(isCallerResized){
			String isNavigationContainer = ((MOMLControl)(callContext.getCaller())).getAttrValue("isNavigationContainer");

			// In presence of isNavigationContainer attribute and the value is true, use momlRect
			if(isNavigationContainer != null && isNavigationContainer.equals("true")){
				return false;
			}

			// Default is momlLayoutValues
			return true;
		}

		return false;
	}

	/**
	 * Keeps the Android child list, childViews and superView in step. Adding through another path
	 * leaves the MOML tree unaware of the view.
	 */
	public void addView(MOMLUIFrameLayout v) {
		super.addView((View)v);
		childViews.add(v);
		v.superView =(MOMLUIFrameLayout)this;
	}

	/**
	 * Only null or empty values are replaced. Relative layouts follow the previous sibling's right
	 * and top when one exists, else start at 0,0; other types get "auto,auto". Non-empty values
	 * pass through unchanged.
	 */
	private String resolveLayoutDefault(String aLayoutValue, String aLayoutType) {
		String result = aLayoutValue;
		if (aLayoutValue == null || aLayoutValue.length() == 0) {
			MOMLUIFrameLayout prevUiView = findUIView("prev", false, true, false, 0);
			if (aLayoutType.equals("relative")) {
				if (prevUiView != null) {
					result = "{prev.right},{prev.top},auto,auto";
				} else {
					result = "0,0,auto,auto";
				}
			} else {
				result = "auto,auto";
			}
		}
		return result;
	}

	/**
	 *
	 * 属性そのものの内容に基づいて返す
	 */
	public String getRealLayoutType() {
		// Precedence is own layoutType, then the parent's alignType, then the parent's layoutType,
		// and finally the relative name.
		String result = LayoutAlgorithm.names[LayoutType.RELATIVE.ordinal()];
		if (layoutType != null) {
			result = layoutType;
		} else {
			if (superView != null) {// superViewが無く、layoutTypeが指定されていない時は、result はRELATIVEになる
				if (superView.alignType != null) {
					result = superView.alignType;
				} else if (superView.layoutType != null) {
					result = superView.layoutType;
				}
			}
		}
		return result;
	}

	// left|right|bottom|fill の指定を resize のパーセント値に変換する
	private static String expandAlignShorthand(String aReSize){
		// Only strings made solely of left, right, bottom, fill and '|' are expanded; anything
		// else is returned unchanged. Bits OR together: right 0x7, bottom 0x19, fill 0x1f.
		// "right|bottom" gives 0x1f and so "0,0,100,100". "bottom" alone fails the 0x7 test (0x19
		// & 0x7 = 0x1) and gives "0,0,0,100". "left" leaves 0 and gives "0,0,0,0".
		Pattern aPattern = Pattern.compile("^(left|right|bottom|fill|\\|)+$");
		Matcher aMatcher = aPattern.matcher(aReSize);
		if(aMatcher.matches()){
			int keyword = 0;
			String[] keywordSplit = aReSize.split("\\|");
			for(int i = 0; i < keywordSplit.length; i++){
				if(keywordSplit[i].equals(KeywordNames.resizeNames[ResizeKeyword.LEFT.ordinal()])){
					// nothing to do
				}else if(keywordSplit[i].equals(KeywordNames.resizeNames[ResizeKeyword.RIGHT.ordinal()])){
					keyword |= 0x7;
				}else if(keywordSplit[i].equals(KeywordNames.resizeNames[ResizeKeyword.BOTTOM.ordinal()])){
					keyword |= 0x19;
				}else if(keywordSplit[i].equals(KeywordNames.resizeNames[ResizeKeyword.FILL.ordinal()])){
					keyword |= 0x1f;
				}
			}
			if((keyword & 0x1f) == 0x1f){
				aReSize = "0,0,100,100";
			}else if((keyword & 0x7) == 0x7){
				aReSize = "0,0,100,0";
			}else if((keyword & 0x19) == 0x19){
				aReSize = "0,0,0,100";
			}else{
				aReSize = "0,0,0,0";
			}
		}
		return aReSize;
	}

	/**
	 * Acts only when the width or height part contains "auto". The new size is the furthest right
	 * or bottom edge among children lying wholly inside the current size. With width 100, children
	 * ending at 80 and 120 give width 80, because the second is skipped. Without children the
	 * current size is re-applied; if no child fits, the auto side becomes 0.
	 */
	public void setAutoContentSize() {
		if (layoutValue == null) {
			return;
		}

		// 自動サイズ調整するかどうかのフラグ
		boolean isAutoWidth = false;
		boolean isAutoHeight = false;
		// 自動サイズ計算（横、縦)
		int widthIdx = 2; // 3番目の要素が幅サイズ
		int heightIdx = 3; // 4番目の要素が高さサイズ
		// Two-part layouts hold only width and height, so the indices shift to 0 and 1.
		if (layoutValues.length == 2) {
			widthIdx -= 2;
			heightIdx -= 2;
		}
		if (layoutValues[widthIdx].contains("auto")) {
			isAutoWidth = true;
		}
		if (layoutValues[heightIdx].contains("auto")) {
			isAutoHeight = true;
		}
		if (!isAutoWidth && !isAutoHeight) {
			return;
		}

		float maxWidth = 0;
		float maxHeight = 0;
		int siblingCount = childViews.size();
		// Own size is read with this view as caller, and each child with itself as caller. Each
		// view's resize setting therefore decides whether momlLayoutValues or momlRect is used.
		CallContext callContext = new CallContext((MOMLUIFrameLayout)this);
		if (siblingCount <= 0) {
			maxWidth = getMOMLWidth(callContext);
			maxHeight = getMOMLHeight(callContext);
		}
		for (int i = 0; i < siblingCount; i++) {
			MOMLUIFrameLayout aView = childViews.get(i);
			CallContext aCallContext =  new CallContext(aView);
			float viewLeft = aView.getMOMLLeft(aCallContext);
			float viewTop = aView.getMOMLTop(aCallContext);
			float viewRight = viewLeft + aView.getMOMLWidth(aCallContext);
			float viewBottom = viewTop + aView.getMOMLHeight(aCallContext);
			// 自身の範囲内に収まる子だけを対象にする
			if (0 <= viewLeft && 0 <= viewTop && getMOMLWidth(callContext) >= viewRight && getMOMLHeight(callContext) >= viewBottom) {
				if(maxWidth < viewRight){
					maxWidth = viewRight;
				}
				if(maxHeight < viewBottom){
					maxHeight = viewBottom;
				}
			}
		}
		// The measured extent goes back through setMOMLWidth and setMOMLHeight, so
		// applyResizeRatio and the parent ratio apply to it again.
		if (isAutoWidth) {
			( (MOMLUIFrameLayout)this).setMOMLWidth(maxWidth);
		}
		if (isAutoHeight) {
			( (MOMLUIFrameLayout)this).setMOMLHeight(maxHeight);
		}
	}

	/**
	 * A cheap '[' check avoids running the regex on plain ids.
	 */
	private static boolean containsIndexBracket(String s) {
		if(s.indexOf('[') < 0){
			return false;
		}
		Matcher aMatcher = indexPattern.matcher(s);
		boolean result = aMatcher.find();
		return result;
	}

	/**
	 * Collects each bracketed integer and the id before the first '['; "list[2][3]" gives id
	 * "list" and indices [2,3]. Empty brackets return null, and non-numeric contents make parseInt
	 * throw. The view itself comes from getArrayUIView.
	 */
	private MOMLUIFrameLayout findIndexedView(String s) {
		Matcher aMatcher = indexPattern.matcher(s);
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		while (aMatcher.find()) {
			String numString = s.substring(aMatcher.start()+1, aMatcher.end() - 1);
			if (!MOMLMisc.isNotEmpty(numString)) {
				return null;
			}
			int idx = Integer.parseInt(numString);
			indexList.add(idx);
		}
		int cutoff = s.indexOf('[');
		String id = "";
		if (cutoff != -1) {
			id = s.substring(0, cutoff);
		}
		MOMLUIFrameLayout result = getArrayUIView(id, indexList);
		return result;
	}

	public MOMLUIFrameLayout getArrayUIView(String id, List<Integer> indexList) {
		return null;
	}

	/**
	 * 相対UIパスを解釈する
	 * 例) {prev.prev.top}
	 */
	public MOMLUIFrameLayout findUIView(String uiPath, boolean forceCreation, boolean fromParentContainer, boolean canUseParentBack,
			int recursionCount) {
		// Only the segment before the first period is resolved here. The rest is resolved
		// recursively on the found view, with recursionCount raised and fromParentContainer false.
		// With canUseParentBack, "parent", "container" and "document" at depth 0 mean this view
		// itself. Other names search the parent container's subtree or this subtree, and
		// forceCreation builds a missing container. Null is returned as soon as any segment fails.
		String viewId = uiPath;
		int period = uiPath.indexOf(".");
		if (period >= 0) {
			viewId = uiPath.substring(0, period);
		}
		if (!MOMLMisc.isNotEmpty(viewId)) {
			return null;
		}
		MOMLUIFrameLayout result = null;
		if (containsIndexBracket(viewId)) {
			result = findIndexedView(viewId);
		} else if (viewId.equals("root")) {
			result = momlContext.getMomlViewInternal().getRootLayout();
		} else if (viewId.equals("caller")) {
			result = (MOMLUIFrameLayout)this;
		} else if (viewId.equals("parent")) {
			if (canUseParentBack && recursionCount == 0) {
				result = (MOMLUIFrameLayout)this;
			} else {
				result = getParentView();
			}
		} else if (viewId.equals("prev")) {
			result = getPrevView();
		} else if (viewId.equals("next")) {
			result = getNextView();
		} else if (viewId.equals("container")) {
			if (canUseParentBack && recursionCount == 0) {
				result = (MOMLUIFrameLayout)this;
			} else {
				result = getParentContainer();
			}
		} else if (viewId.equals("new")) {
			// Each resolution of "new" creates another container with a generated id, so resolving
			// the same path twice adds two views.
			result = createContainerChild(momlContext.getGeneratedId("CONTAINER"));
		} else if (viewId.equals("document")) {
			if (canUseParentBack && recursionCount == 0) {
				result = (MOMLUIFrameLayout)this;
			} else {
				result = MOMLControl.findDocumentContainer(superView);
			}
		} else {
			MOMLUIFrameLayout sibling = null;
			if(fromParentContainer){//MOMLUIContainerのparentから検索
				MOMLUIContainer parantContainer = getParentContainer();
				if (parantContainer != null) {
					sibling = parantContainer.findUIViewById(viewId, false);
				}
			}else{
				sibling = findUIViewById(viewId, false);
			}
			if (sibling == null) {// 同じ階層に同名のviewが無かったら、作成
				if(forceCreation){
					sibling = createContainerChild(viewId);
				}
			}
			result = sibling;
		}
		// For "prev.prev", the previous sibling is found here, and its own findUIView("prev") then
		// returns that sibling's predecessor.
		if (result != null) {
			int nextPeriod = period;
			if (nextPeriod != -1) {
				String subPath = uiPath.substring(nextPeriod + 1);
				result = result.findUIView(subPath, forceCreation, false, canUseParentBack, ++recursionCount);
			}
		}
		return result;
	}

	/**
	 * Depth-first search over childViews. A container child matches by id but is not searched
	 * inside. A non-container child is searched with fromThis true, so it can match itself or its
	 * subtree. Lookups therefore stop at container boundaries, and the first match in child order
	 * wins.
	 */
	public MOMLUIFrameLayout findUIViewById(String id, boolean fromThis) {
		MOMLUIFrameLayout result = null;
		if (fromThis && this.id.equals(id)) {
			return (MOMLUIFrameLayout)this;
		}
		int size = childViews.size();
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = childViews.get(i);
			if (child instanceof MOMLUIContainer) {//自身がMOMLUIContainerで、idが一致すればそのviewを返す
				if (child.id.equals(id)) {
					result = child;
					break;
				}
			} else {//MOMLUIContainerでなければ、その子供から再帰的に検索する
				result = child.findUIViewById(id, true);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	public MOMLUIFrameLayout getParentView() {
		return superView;
	}

	/**
	 * Finds this view by identity in the parent's childViews and returns the entry before it. The
	 * first child, or a view without a parent, gets null. getNextView mirrors this with the entry
	 * after.
	 */
	public MOMLUIFrameLayout getPrevView() {
		if (!(this.superView instanceof MOMLUIFrameLayout)) {
			return null;
		}
		MOMLUIFrameLayout result = null;
		MOMLUIFrameLayout aParentView = superView;
		int size = aParentView.childViews.size();
		for (int i = 0; i < size; i++) {
			if (aParentView.childViews.get(i) == this) {
				if (i - 1 >= 0) {
					result = aParentView.childViews.get(i - 1);
					break;
				}
			}
		}
		return result;
	}

	public MOMLUIFrameLayout getNextView() {
		if (!(this.superView instanceof MOMLUIFrameLayout)) {
			return null;
		}
		MOMLUIFrameLayout result = null;
		MOMLUIFrameLayout aParentView = superView;
		int size = aParentView.childViews.size();
		for (int i = 0; i < size; i++) {
			if (aParentView.childViews.get(i) == this) {
				if (i + 1 < size) {
					result = aParentView.childViews.get(i + 1);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Builds a CONTAINER element filling the nearest container (this view, if it is one) at
	 * "0,0,W,H" with the given id. It materializes the element through makeUIFromElements with
	 * this view's data source info. A null parent container fails at the uiElement read.
	 */
	private MOMLUIContainer createContainerChild(String controlId) {
		MOMLUIContainer parentContainer;
		if (this instanceof MOMLUIContainer) {
			parentContainer = (MOMLUIContainer)this;
		} else {
			parentContainer = ((MOMLUIFrameLayout)this).getParentContainer();
		}
		UIElement elem = new UIElement();
		elem.setChilds(new ArrayList<UIElement>());
		elem.setParentElement(parentContainer.uiElement);
		elem.setName("CONTAINER");

		HashMap attrs = elem.getAttributes();
		String layoutStr = "0,0,%f,%f";
		// Root sizes are divided by the root ratios, so the new layout is in unscaled units. A
		// root width of 300 with ratio 1.5 writes 200, which scaling turns back into 300.
		if (parentContainer.id.equals("root"))
		{
			// ルートビューの値はスケーリングを戻す
			layoutStr = String.format(layoutStr,
					(parentContainer.getMOMLWidth(null) * (1.0f / parentContainer.getWidthRatio())),
					(parentContainer.getMOMLHeight(null) * (1.0f / parentContainer.getHeightRatio())));
		} else  {
			layoutStr = String.format(layoutStr,
					parentContainer.getMOMLWidth(null),
					parentContainer.getMOMLHeight(null));
		}
		attrs.put("layout", layoutStr);
		attrs.put("id", controlId);

		MOMLUIContainer result = (MOMLUIContainer)parentContainer.makeUIFromElements(parentContainer,elem, parentDataSourceId,parentDataSourcePos);


		return result;
	}

	public void setOrgWidth(float aWidth) {
		orgSize[0] = aWidth;
	}

	public void setOrgHeight(float aHeight) {
		orgSize[1] = aHeight;
	}

	public float getOrgWidth() {
		return orgSize[0];
	}

	public float getOrgHeight() {
		return orgSize[1];
	}

	/**
	 * 全てのVisibleを設定
	 */
	public void setMomlVisibility(String value) {
		// Unrecognised values return before setVisibility, leaving the visibility as it was.
		if (value == null) {
			return;
		}
		int v = View.GONE;
		if (value.equals("visible") || value.equals("true") || value.equals("1")) {
			v = View.VISIBLE;
		} else if (value.equals("invisible") || value.equals("false") || value.equals("0")) {
			v = View.INVISIBLE;
		} else if (value.equals("gone")) {
			v = View.GONE;
		} else {
			return;
		}
		this.setVisibility(v);// FrameLayout
	}

	/**
	 * Expects exactly four comma parts; other counts, null and "auto" do nothing. WINDOW,
	 * CONTAINER and POPUP store the values in layoutPaddingValues, which momlUpdateLayout later
	 * adds to the margins. Other elements with a control view get the values passed through
	 * applyResizeRatio and truncated to int as Android padding. getLayoutPadding reads the slots
	 * back by Edge ordinal.
	 */
	public void setMomlPadding(String value) {
		if (value == null || value.equals("auto")) {
			return;
		}
		boolean isAndroidWindow = false;
		View ctrlView = null;

		String[] rect = value.split(",");
		if (rect != null && rect.length == 4) {
			String elemName = uiElement.getName();
			if (elemName.equals("WINDOW") || elemName.equals("CONTAINER") || elemName.equals("POPUP"))
			{
				isAndroidWindow = true;
			}
			float left = parseLayoutFloat(rect[0], Edge.LEFT.ordinal());
			float top = parseLayoutFloat(rect[1], Edge.TOP.ordinal());
			float right = parseLayoutFloat(rect[2], Edge.RIGHT.ordinal());
			float bottom = parseLayoutFloat(rect[3], Edge.BOTTOM.ordinal());
			ctrlView = getCtrlView();

			if (isAndroidWindow)
			{
				layoutPaddingValues[0] = left;
				layoutPaddingValues[1] = top;
				layoutPaddingValues[2] = right;
				layoutPaddingValues[3] = bottom;

			} else if (ctrlView != null) {
				// Right and bottom reuse resize positions 2 and 3, the width and height slots.
				left = (int) applyResizeRatio(left, 0);
				top = (int) applyResizeRatio(top, 1);
				right = (int) applyResizeRatio(right, 2);
				bottom = (int) applyResizeRatio(bottom, 3);
				ctrlView.setPadding((int) left, (int) top, (int) right, (int) bottom);
			}
		}
	}

	/**
	 * Resolution happens before parsing, so a symbolic value must reduce to a number or parseFloat
	 * throws.
	 */
	private float parseLayoutFloat(String s, int paramId)
	{
		String tmp = LayoutFlags.resolveNumber(s, (MOMLUIFrameLayout)this, paramId);
		return Float.parseFloat(tmp);
	}

	/**
	 * Any visibility other than the three Android constants yields an empty string.
	 */
	public String getMomlVisibility() {
		String result = "";
		int visibility = getVisibility();
		if (visibility == View.VISIBLE) {
			result = "visible";
		} else if (visibility == View.INVISIBLE) {
			result = "invisible";
		} else if (visibility == View.GONE) {
			result = "gone";
		}
		return result;
	}

	public float getMOMLAutoSize(int sideIndex) {
		float result = 0;
		return result;
	}

	public void setResolution(String aResolution){

	}

	/**
	 * Each child's remove clears its own subtree; remove clears this list afterwards.
	 */
	public void removeAllChild() {
		int size2 = childViews.size();
		for (int i = 0; i < size2; i++) {
			childViews.get(i).remove();
		}
	}

	/**
	 * Children are emptied depth first, then the Android views and childViews are cleared.
	 * superView stays set, which momlClose uses to detach from the parent.
	 */
	public void remove() {
		removeAllChild();
		removeAllViews();
		childViews.clear();
	}

	/**
	 * onInitialUpdate runs once per view, guarded by isInitialUpdated. The walk always descends,
	 * so later calls still reach children added since.
	 */
	public void initialUpdate() {
		if (!isInitialUpdated) {
			onInitialUpdate();
			isInitialUpdated = true;
		}
		int count = childViews.size();
		for (int i = 0; i < count; i++) {
			MOMLUIFrameLayout aView = childViews.get(i);
			aView.initialUpdate();
		}
	}

	public boolean fireEvent(String eventType){
		if(uiObjectHandler != null && uiObject != null){
			return uiObjectHandler.onEvent(uiObject, eventType);
		}
		return false;
	}

	/**
	 * Walks up through enclosing containers, prefixing each container id and a period via
	 * MOMLMisc.appendString. It stops at a view whose id is "root" or one without a container. The
	 * result is the key findUIObjectHandler uses.
	 */
	public String getFullId(){
		MOMLLayoutView current = this;
		String result = this.id;
		while(!current.id.equals("root")){
			MOMLUIContainer parentContainer = current.getParentContainer();
			if(parentContainer == null){
				break;
			}
			result = MOMLMisc.appendString(".", result);
			result = MOMLMisc.appendString(parentContainer.id, result);
			current = parentContainer;
		}
		return result;
	}

	/**
	 * Order matters: the parent container's handler may replace uiObject in onCreateChild, and
	 * this view's handler is then looked up by full id. Only after both does onCreate fire, so it
	 * reaches the final object and handler. POPUP views are also registered in the action history.
	 */
	public void onInitialUpdate() {
		if (uiObject == null) {
			uiObject = new MOMLUIObject((MOMLUIFrameLayout)this);
		}
		MOMLUIObject replacedUiObject = null;

		MOMLUIContainer parentContainer = getParentContainer();
		if (parentContainer != null) {
			if(parentContainer.uiObjectHandler != null){
				replacedUiObject = parentContainer.uiObjectHandler.onCreateChild(uiObject, uiElement.getName(), id);
			}
		}
		MOMLUIObjectHandler handler = findUIObjectHandler();
		if (handler != null) {
			uiObjectHandler = handler;
		}
		if (replacedUiObject != null) {
			uiObject = replacedUiObject;
			uiObject.setUiControl((MOMLUIFrameLayout)this);
		}
		fireEvent("onCreate");

		getMomlVisibility();

		if(uiElement.getName() != null){
			if(uiElement.getName().equals("POPUP")){
				momlContext.getActionHistoryManager().addHistory("POPUP", this);
			}
		}
	}

	public MOMLUIObjectHandler findUIObjectHandler() {
		return momlContext.getMomlViewInternal().getUIObjectHandler(getFullId());
	}

	/**
	 * Counterpart of addView; it clears the Android child, the childViews entry and the superView
	 * link.
	 */
	public void removeView(MOMLLayoutView view) {
		super.removeView(view);
		childViews.remove(view);
		view.superView = null;
	}

	/**
	 * A null value inherits the parent's type and option. "type:opt|opt" sets alignType to the
	 * prefix and builds the mask; the VERTICAL and HCENTER names give 0x10000000|0x100 =
	 * 0x10000100. A bare relative, linear or flow sets the type. Other bare words leave alignType
	 * unchanged but still reset the option to 0.
	 */
	public void setAlign(String v) {
		String alignKee, alignValue;
		if (v == null) {// アラインの属性が無い場合
			if (superView != null) {
				alignType = superView.alignType;//アラインの属性を継承する
				alignOption = superView.alignOption;
			}
			return;
		}

		int aKeyIndex = 0;
		if ((aKeyIndex = v.indexOf(':')) != -1) {
			alignKee = v.substring(0, aKeyIndex);
			alignType = alignKee;
			alignValue = v.substring(aKeyIndex + 1, v.length());

			String [] options = alignValue.split("\\|");
			applyAlignNames(options);
		} else {
			if (v.equals("relative")) {// 相対レイアウトの属性
				alignType = "relative";
			} else if (v.equals("linear")) {// リニアレイアウトの属性
				alignType = "linear";
			} else if (v.equals("flow")) {// フローレイアウトの属性
				alignType = "flow";
			}
			alignOption = 0; // default
		}
	}

	/**
	 * Options OR into one mask. The low byte carries vertical placement (TOP 0x7, BOTTOM 0x19,
	 * VFILL 0x1f, VJUSTIFY 0xc, VCENTER 0x1) and the next byte the horizontal counterparts. Bits
	 * 16 to 25 hold sub-alignment, and the top bits hold direction and side flags. Unknown names
	 * are ignored, and an empty list leaves 0.
	 */
	private void applyAlignNames(String names[]) {
		alignOption = 0; // default
		if (names.length == 0) {
			return;
		}
		for (int i = 0, length=names.length; i < length; i++) {
			if (names[i].equals(KeywordNames.alignNames[AlignKeyword.VERTICAL.ordinal()])) {// 縦並びの構成
				alignOption = alignOption | 0x10000000;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.HORIZONTAL.ordinal()])) {// 横並びの構成
				// 既定値のまま
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.WIDESIDE.ordinal()])) {// 幅広の構成
				alignOption = alignOption | 0x20000000;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.NARROWSIDE.ordinal()])) {// 高さ広の構成
				alignOption = alignOption | 0x40000000;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.CENTER.ordinal()])) {// align:center
				alignOption = alignOption | 0x101;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.VCENTER.ordinal()])) {// align:vcenter
				alignOption = alignOption | 0x1;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.HCENTER.ordinal()])) {// align:hcenter
				alignOption = alignOption | 0x100;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.LEFT.ordinal()])) {// align:left
				alignOption = alignOption | 0x700;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.RIGHT.ordinal()])) {// align:right
				alignOption = alignOption | 0x1900;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.HFILL.ordinal()])) {// align:hfill
				alignOption = alignOption | 0x1f00;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.HJUSTIFY.ordinal()])) {// align:hjustify
				alignOption = alignOption | 0xc00;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.TOP.ordinal()])) {// align:top
				alignOption = alignOption | 0x7;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.BOTTOM.ordinal()])) {// align:bottom
				alignOption = alignOption | 0x19;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.VFILL.ordinal()])) {// align:vfill
				alignOption = alignOption | 0x1f;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.VJUSTIFY.ordinal()])) {// align:vjustify
				alignOption = alignOption | 0xc;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.FILL.ordinal()])) {// align:fill
				alignOption = alignOption | 0x1f1f;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.JUSTIFY.ordinal()])) {// align:justify
				alignOption = alignOption | 0xc0c;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.SUBCENTER.ordinal()])) {// align:subcenter
				alignOption = alignOption | 0xc0000;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.SUBLEFT.ordinal()])) {// align:subleft
				alignOption = alignOption | 0x70000;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.SUBRIGHT.ordinal()])) {// align:subright
				alignOption = alignOption | 0x190000;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.SUBTOP.ordinal()])) {// align:subtop
				alignOption = alignOption | 0xe00000;
			} else if (names[i].equals(KeywordNames.alignNames[AlignKeyword.SUBBOTTOM.ordinal()])) {// align:subbottom
				alignOption = alignOption | 0x3200000;
			}
		}
	}

	public void setAlignType(String type) {
		alignType = type;
	}

	public String getAlignType() {
		return alignType;
	}

	public int getAlignOption() {
		return alignOption;
	}

	/**
	 * For children lying wholly within the given span, margins included, tracks the smallest start
	 * and the largest end on the chosen side (2 for width, else height). Relative layouts return
	 * the largest end; linear and flow return end minus start. Children spanning 10..40 and 50..70
	 * inside 0..100 give 70, or 60 for linear. With no qualifying child, linear and flow return 0
	 * - 100000.
	 */
	public float getMaxChildSize(float myLeft, float myTop, float myWidth, float myHeight, int typeOfSide){
		getMOMLAutoSize(typeOfSide);
		float maxSize = 0;
		float minPos = 100000;
		int siblingCount = childViews.size();
		for (int i = 0; i < siblingCount; i++) {
			MOMLUIFrameLayout aView = childViews.get(i);
			CallContext aCallContext =  new CallContext(aView);
			if(typeOfSide == 2){//width
				float rightPos = aView.getMOMLLeft(aCallContext) + aView.getMOMLWidth(aCallContext) + ((MOMLUIFrameLayout)aView).getLayoutMargin(2);
				float leftPos = aView.getMOMLLeft(aCallContext) - ((MOMLUIFrameLayout)aView).getLayoutMargin(0);
				if (myLeft <= leftPos && rightPos <= myLeft + myWidth) {
					if(minPos > leftPos){
						minPos = leftPos;
					}
					if(maxSize < rightPos){
						maxSize = rightPos;
					}
				}
			}else{//height
				float bottomPos = aView.getMOMLTop(aCallContext) + aView.getMOMLHeight(aCallContext) + ((MOMLUIFrameLayout)aView).getLayoutMargin(3);
				float topPos = aView.getMOMLTop(aCallContext) - ((MOMLUIFrameLayout)aView).getLayoutMargin(1);
				if (myTop <= topPos && bottomPos <= myTop + myHeight) {
					if(minPos > topPos){
						minPos = topPos;
					}
					if(maxSize < bottomPos){
						maxSize = bottomPos;
					}
				}
			}
		}
		float flowSize = maxSize;
		if(alignType != null && (alignType.equals("linear") || alignType.equals("flow"))){
			flowSize = flowSize - minPos;
		}
		return flowSize;
	}

	/**
	 * 再帰的に兄弟以外の子供や孫も含めLAYOUTがついているか否か
	 */
	public boolean hasLayoutDirtyFlag(MOMLUIFrameLayout aLayoutView) {
		// Returns true as soon as the given view or any descendant, searched depth first, has any
		// edge flag set.
		for (int j = 0; j < 4; j++) {
			if (aLayoutView.dirtyFlags[j] == true) {
				return true;
			}
		}
		int width = aLayoutView.childViews.size();
		for (int i = 0; i < width; i++) {
			if (hasLayoutDirtyFlag(aLayoutView.childViews.get(i)) == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts views, not flags: each view in the subtree with at least one flag set adds one.
	 */
	public int getAllDirtyFlagCount(MOMLUIFrameLayout aLayoutView) {
		int result = 0;
		if (aLayoutView.getDirtyFlagCount() > 0) {
			result++;
		}
		int width = aLayoutView.childViews.size();
		for (int i = 0; i < width; i++) {
			result = result + getAllDirtyFlagCount(aLayoutView.childViews.get(i));
		}
		return result;
	}

	/**
	 * アライメント子供アップデート判定
	 */
	public int getAllDirtyFlagCountOfChild() {
		// 子のgetDirtyFlagが1つ以上ある場合はカウントする。2つ以上あっても1カウントとする
		int result = 0;
		// Only direct children are checked, unlike getAllDirtyFlagCount.
		int width = childViews.size();
		for (int i = 0; i < width; i++) {
			MOMLUIFrameLayout aLayoutView = childViews.get(i);
			int aBrotherDirtyCount = aLayoutView.getDirtyFlagCount();
			if (aBrotherDirtyCount > 0) {
				result++;
			}
		}

		return result;
	}

	public boolean getDirtyFlag(int aEdgeIndex) {
		return dirtyFlags[aEdgeIndex];
	}

	/**
	 * Branches are tried in the order left, top, width, height, bottom, right. The first whose
	 * fragment is in the name and whose flags equal aDirtyFlag makes the result true. bottom needs
	 * both the top and height flags, and right both the left and width flags. "right" with true
	 * needs flags 0 and 2 set; passing false asks whether the flags are clear.
	 */
	public boolean isDirtyFlagWithName(String aFlagName, boolean aDirtyFlag) {
		boolean needUpdate = false;
		if (aFlagName.contains("left") && (aDirtyFlag == getDirtyFlag(0))) {
			needUpdate = true;
		} else if (aFlagName.contains("top") && (aDirtyFlag == getDirtyFlag(1))) {
			needUpdate = true;
		} else if (aFlagName.contains("width") && (aDirtyFlag == getDirtyFlag(2))) {
			needUpdate = true;
		} else if (aFlagName.contains("height") && (aDirtyFlag == getDirtyFlag(3))) {
			needUpdate = true;
		} else if (aFlagName.contains("bottom") && (aDirtyFlag == getDirtyFlag(1)) && (aDirtyFlag == getDirtyFlag(3))) {
			needUpdate = true;
		} else if (aFlagName.contains("right") && (aDirtyFlag == getDirtyFlag(0)) && (aDirtyFlag == getDirtyFlag(2))) {
			needUpdate = true;
		}
		return needUpdate;
	}

	/**
	 * Both ends are inclusive, so (0, 3, false) clears all four flags.
	 */
	public void setDirtyFlagWithRange(int intStart, int intEnd, boolean aDirtyFlag) {
		for (int j = intStart; j <= intEnd; j++) {
			setDirtyFlag(j, aDirtyFlag);
		}
	}

	public void setDirtyFlag(int index, boolean aFlag) {
		dirtyFlags[index] = aFlag;
	}

	public int getDirtyFlagCount() {
		int aFlagCount = 0;
		for (int i = 0; i < 4; i++) {
			if (dirtyFlags[i] == true) {
				aFlagCount++;
			}
		}
		return aFlagCount;
	}

	/**
	 * Sums every set flag over all of the parent's children, this view included; returns 0 without
	 * a parent.
	 */
	public int getSumDirtyFlagCountOfSiblings() {
		int result = 0;
		if (superView == null) {
			return 0;
		}

		MOMLUIFrameLayout aView = superView;
		int width = aView.childViews.size();
		for (int i = 0; i < width; i++) {
			MOMLUIFrameLayout aLayoutView = aView.childViews.get(i);
			int aBrotherDirtyCount = aLayoutView.getDirtyFlagCount();
			result = result + aBrotherDirtyCount;
		}
		return result;
	}

	/**
	 * Without resize, only the parent ratio applies. With resize, the value stays unscaled and
	 * gains a share of parent growth: resizeParts[aPos] percent of the root's mGrowWidth or
	 * mGrowHeight, or otherwise of the parent's current size minus its orgSize. A parent grown
	 * from 200 to 260 with part 50 adds 30. Left and top in two-part layouts, auto parts and views
	 * without a parent are returned unchanged. layoutValues must already be set.
	 */
	private float applyResizeRatio(float value, int aPos) {
		// resize属性が無い場合は親の比率だけを掛ける
		if (reSize == null) {
			return value * getTypeRatio(aPos);
		}

		// 定義された属性がauto の場合は何もしない
		int aPosLayoutValue = aPos;
		if (layoutValues.length < 4) {
			if (aPos == 0) {
				return value;
			} else if (aPos == 1) {
				return value;
			} else {
				aPosLayoutValue -= 2;
			}
		}

		if (layoutValues[aPosLayoutValue].trim().equals("auto")) {
			return value;
		}

		MOMLUIFrameLayout aParentView = superView;
		if (aParentView == null) {
			return value;
		}
		// resize計算
		int ratio = Integer.parseInt(resizeParts[aPos].trim());
		MOMLUIFrameLayout parent=aParentView;
		if (parent.id.equals("root")) {
			// Even positions (left, width) follow width growth; odd positions follow height
			// growth.
			if (aPos % 2 == 0) {
				return value + ((MOMLUIContainer)parent).mGrowWidth * (ratio / 100.0f);
			} else {
				return value + ((MOMLUIContainer)parent).mGrowHeight * (ratio / 100.0f);
			}
		} else {
			if (aPos % 2 == 0) {
				return value + (aParentView.momlLayoutValues[2] - aParentView.orgSize[0]) * (ratio / 100.0f);
			}
			else {
				return value + (aParentView.momlLayoutValues[3]- aParentView.orgSize[1]) * (ratio / 100.0f);
			}
		}
	}

	/**
	 * 親階層をたどってContainerを見つける
	 *
	 * @return 見つけたContainer.
	 */
	public MOMLUIContainer getParentContainer() {
		// Skips plain layouts up to the nearest MOMLUIContainer ancestor, and returns null when
		// there is none.
		MOMLUIFrameLayout current = superView;
		while (current != null && !(current instanceof MOMLUIContainer)) {
			current = current.superView;
		}
		return (MOMLUIContainer)current;
	}

	/**
	 * Root and views without a container use 1.0; others take the nearest container's width ratio.
	 * getParentHeightRatio mirrors this for height.
	 */
	public float getParentWidthRatio() {
		float result = 1.0f;
		if (id.equals("root")) {
			return result;
		}

		MOMLUIContainer aContainer = getParentContainer();
		if (aContainer == null) {
			return result;
		}
		result = aContainer.getWidthRatio();
		return result;
	}

	public float getParentHeightRatio() {
		float result = 1.0f;
		if (id.equals("root")) {
			return result;
		}

		MOMLUIContainer aContainer = getParentContainer();
		if (aContainer == null) {
			return result;
		}
		result = aContainer.getHeightRatio();
		return result;
	}

	/**
	 * Even indices (left, width) use the width ratio, odd ones the height ratio.
	 */
	public float getTypeRatio(int aTypeOfSide) {// Width:幅 = 0,2 / Height:高さ = 1,3
		float result;
		result = getParentHeightRatio();
		if (aTypeOfSide % 2 == 0) {
			result = getParentWidthRatio();
		}

		return result;
	}

	/**
	 * An index past a two-part array shifts down by 2. Only the text between the first '{' and the
	 * first '}' is evaluated, after LayoutFlags resolves it; "{prev.right}" evaluates
	 * "prev.right". Non-literal text without braces is evaluated whole, and literals are resolved
	 * and parsed directly. Each loader is released right after its evaluation.
	 */
	public float getLayoutValue(int type) {
		String[] values = layoutValues;
		if (type >= values.length) {
			type = type - 2;
		}
		String value = values[type];
		float result = 0.0f;
		int bracket = value.indexOf("{");
		// {} を含んだ演算
		CallContext aCallContext =  new CallContext((MOMLUIFrameLayout)this);
		if (bracket >= 0) {
			int lastBracket = value.indexOf("}");
			String expr = value.substring(bracket + 1, lastBracket);
			expr = LayoutFlags.resolveExpression(expr, (MOMLUIFrameLayout)this, type);
			ElementLoader loader = new ElementLoader(momlContext,aCallContext,null);
			result = (float)loader.evaluate(expr);
			loader.release();
		} else {// 通常の演算
			if(!ResourceUtil.isLiteral(values[type])){//式の場合
				ElementLoader loader = new ElementLoader(momlContext, aCallContext,null);
				result = (float)loader.evaluate(LayoutFlags.resolveExpression(values[type], (MOMLUIFrameLayout)this, type));
				loader.release();
			}else{//リテラル値の場合は、evaluateを呼び出さない。
				result = (float) Float.parseFloat(LayoutFlags.resolveNumber(values[type].trim(), (MOMLUIFrameLayout)this, type));
			}
		}
		return result;
	}

	/**
	 * Relative layouts index all four slots. Others keep only width and height, so types 0 and 1
	 * have no slot and return null. setLayoutValueStr ignores them the same way.
	 */
	public String getLayoutValueStr(int type) {
		if (LayoutAlgorithm.names[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType())) {
			return layoutValues[type];
		}
		if(type < 2){
			return null;
		}
		return layoutValues[type - 2];
	}

	public void setLayoutValueStr(int type, String v) {
		if (LayoutAlgorithm.names[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType())) {
			layoutValues[type] = v;
			return;
		}
		if(type < 2){
			return;
		}
		layoutValues[type - 2] = v;
	}

	/**
	 * remove clears the subtree while superView is still set, so the following removeView can
	 * detach this view from its parent.
	 */
	public boolean momlClose() {
		remove();
		if (superView != null) {
			superView.removeView(this);
		}
		return true;
	}

	/**
	 * Unlike setDefaultLayout, parts are not trimmed and no default is filled in; a null value
	 * throws.
	 */
	public void setLayoutValue(String value) {
		layoutValue = value;
		layoutValues = value.split(",");
	}

	public String getLayoutValue() {
		return layoutValue;
	}

	public boolean getIsInitialUpdated(){
		return isInitialUpdated;
	}

	/**
	 * The non-greedy match makes "a[1][2]" yield "[1]" and "[2]" separately.
	 */
	private static Pattern indexPattern = Pattern.compile("\\[.*?\\]");

	/**
	 * Data source context passed on to containers built by createContainerChild; the position
	 * defaults to -1.
	 */
	public String parentDataSourceId = null;
	public int parentDataSourcePos = -1;

	/**
	 * Skipped until LayoutParams exist. Bounds come from getMomlUpdateLayoutValues, and padding
	 * stored by setMomlPadding is scaled by the parent ratio and added to the margins. FrameLayout
	 * params also get LEFT|TOP gravity, so the margins act as offsets from the top-left corner.
	 */
	public void momlUpdateLayout() {
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		if (layoutParams == null) {
			return;
		}
		int[] fractionBounds = getMomlUpdateLayoutValues();
		if (layoutParams instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) layoutParams).leftMargin = fractionBounds[0] +(int)(this.getLayoutPadding(Edge.LEFT) * this.getParentWidthRatio());
			((FrameLayout.LayoutParams) layoutParams).topMargin = fractionBounds[1] +(int)(this.getLayoutPadding(Edge.TOP) * this.getParentHeightRatio());
			((FrameLayout.LayoutParams) layoutParams).gravity =  Gravity.LEFT | Gravity.TOP;
		} else if (layoutParams instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) layoutParams).leftMargin = fractionBounds[0] +(int)(this.getLayoutPadding(Edge.LEFT) * this.getParentWidthRatio());
			((LinearLayout.LayoutParams) layoutParams).topMargin = fractionBounds[1] +(int)(this.getLayoutPadding(Edge.TOP) * this.getParentHeightRatio());
		}

		layoutParams.width = fractionBounds[2];
		layoutParams.height = fractionBounds[3];
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Carries the fractional part of the summed ancestor positions, so truncation follows absolute
	 * edges. With ancestor fraction 0.6, left 5.7 and width 20.5, left becomes int(6.3001) = 6.
	 * The leftover 0.3 is added to the width, giving int(20.8001) = 20.
	 */
	public int[] getMomlUpdateLayoutValues(){
		int[] fractionBounds = new int[4];

		// 親ビューの座標の端数を加味する
		float parentLeft = getFractionalParentOffset(0);
		float parentTop = getFractionalParentOffset(1);
		fractionBounds[0] = (int) (momlLayoutValues[0]+tolerance+parentLeft);
		fractionBounds[1] = (int) (momlLayoutValues[1]+tolerance+parentTop);

		float xFraction = momlLayoutValues[0] + parentLeft - (int) (momlLayoutValues[0] + parentLeft+tolerance);
		float yFraction = momlLayoutValues[1] + parentTop - (int) (momlLayoutValues[1] + parentTop+tolerance);
		fractionBounds[2] = (int) (momlLayoutValues[2] + xFraction+tolerance);
		fractionBounds[3] = (int) (momlLayoutValues[3] + yFraction+tolerance);

		return fractionBounds;
	}

	/**
	 * Sums this slot over every ancestor reached through superView and keeps only the fraction.
	 * Ancestors at 10.6 and 3.2 sum to 13.8 and return about 0.8, subject to float rounding.
	 */
	private float getFractionalParentOffset(int momlLayoutValueIndex) {
		MOMLUIFrameLayout parentLayoutView = (MOMLUIFrameLayout)this;
		float offset = 0.0f;
		while (parentLayoutView.superView instanceof MOMLUIFrameLayout) {
			parentLayoutView = parentLayoutView.superView;
			offset += parentLayoutView.momlLayoutValues[momlLayoutValueIndex];
		}
		return offset - (int) offset;
	}

	public final void setUpdateFlag(boolean value){
		momlContext.setUpdateFlag(value);
	}

	/**
	 * Propagates recursively, so every descendant gets the same id and position.
	 */
	public void setParentDataSourceInfo(String dataSourceId, int dataSourcePos) {
		parentDataSourceId = dataSourceId;
		parentDataSourcePos = dataSourcePos;

		int childCount = childViews.size();
		for (int i = 0; i < childCount; i++) {
			MOMLUIFrameLayout aView = childViews.get(i);
			aView.setParentDataSourceInfo(dataSourceId, dataSourcePos);
		}
	}
}
