/*
 * Holds the layout frame of one MOML screen element as an Android FrameLayout and links these
 * frames into a tree through superView and the ordered childViews list. Each edge is kept twice:
 * ctrlLayoutValues in screen values, and momlRect as the same numbers divided by the nearest
 * parent container's ratio. Layout strings parsed by setDefaultLayout and setResize feed the
 * setMOML* setters, and momlUpdateLayout later turns ctrlLayoutValues into Android LayoutParams.
 * findUIView resolves dotted view paths over the tree. initialUpdate binds script objects and
 * fires onCreate once per view, walking the tree from the top down.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * MOML의 모든 화면 구성 요소가 가지는 프레임 정보를 저장하며, 트리 계층 구조를 만드는 뷰(위젯)
 */
public class MomlLayoutFrame extends FrameLayout {
	/** 뷰 아이디 */
	public String id;
	/** MOML 좌표계의 위치와 크기 (left, top, width, height) */
	public float[] momlRect;
	/** 부모 뷰 */
	public MOMLUIFrameLayout superView;
	/** 자식 프레임 뷰들 */
	public ArrayList<MOMLUIFrameLayout> childViews;
	/** 자식 프레임 추가 위치 */
	private int nextChildAddIndex;
	/** 자식 뷰 배치 타입 */
	protected String alignType;
	/** @see #getAlignOption() */
	protected int alignOption;
	/** 원본 크기 (width, height) */
	protected float[] orgSize;
	/** 위치 수정 여부 (left, top, width, height) */
	protected boolean[] dirtyFlags;
	/** onCreate 이벤트를 한번만 발생시키기 위한 초기화 여부 */
	public boolean isInitialUpdated;
	/**
	 * Supplies the host view, UI manager, generated ids and handler lookup; both constructors set
	 * it and nothing replaces it.
	 */
	private MOMLContext momlContext;
	/** 레이아웃 margin 문자열 */
	private String layoutMargins;
	/** 레이아웃 margin 값 (left, top, right, bottom) */
	private float[] layoutMarginValues;
	/** 레이아웃 padding 값 (left, top, right, bottom) */
	private float[] layoutPaddingValues;
	/** 레이아웃 타입 */
	public String layoutType;
	/** 레이아웃 값 */
	public String layoutValue;
	/** 레이아웃 값 배열 */
	public String[] layoutValues;
	/** 화면 좌표계의 레이아웃 값 (left, top, width, height) */
	public float[] ctrlLayoutValues;
	/**
	 * Non-greedy match for a single bracketed index such as "[0]". It is static and compiled once,
	 * so every instance shares it.
	 */
	private static Pattern bracketPattern;
	/** 리사이즈 비율 문자열 */
	public String reSize;
	/**
	 * Percent parts of reSize in left, top, width, height order, read by applyResizeRatio; only
	 * set when setResize gets a non-null string.
	 */
	private String[] resizeParts;
	/**
	 * Added before each int truncation in getMomlUpdateLayoutValues so that a float such as
	 * 9.99999 becomes 10 and not 9.
	 */
	private float roundingEpsilon = 0.0001f;
	public ElementBuilder uiElement;
	/**
	 * Cache filled on the first getDocumentContainer call and returned unchanged after that.
	 */
	private MOMLUIContainer documentContainer;
	/** 자식에게 전달되는 부모 데이터소스 id */
	public String parentDataSourceId;
	/** 자식에게 전달되는 부모 데이터소스 위치 */
	public int parentDataSourcePos;

	static {
		bracketPattern = Pattern.compile("\\[.*?\\]");
	}

	/**
	 * Leaves uiElement null, so it must be assigned before any call that reads it, such as
	 * setMomlPadding, onInitialUpdate or findDocumentContainer.
	 */
	public MomlLayoutFrame(MOMLContext aMomlContext) {
		super(aMomlContext.getMomlView().getContext());

		momlRect = new float[4];
		alignOption = -1;
		orgSize = new float[2];
		dirtyFlags = new boolean[4];
		layoutMarginValues = new float[4];
		layoutPaddingValues = new float[4];
		ctrlLayoutValues = new float[4];
		childViews = new ArrayList<MOMLUIFrameLayout>();
		parentDataSourceId = null;
		parentDataSourcePos = -1;

		// A fresh Android view reports View.NO_ID, so id starts as "-1" until it is replaced.
		id = String.valueOf(this.getId());
		momlContext = aMomlContext;
	}

	public MomlLayoutFrame(MOMLContext aMomlContext, MOMLUIFrameLayout aParentElement, ElementBuilder elem) {
		super(aMomlContext.getMomlView().getContext());

		momlRect = new float[4];
		alignOption = -1;
		orgSize = new float[2];
		dirtyFlags = new boolean[4];
		layoutMarginValues = new float[4];
		layoutPaddingValues = new float[4];
		ctrlLayoutValues = new float[4];
		childViews = new ArrayList<MOMLUIFrameLayout>();
		parentDataSourceId = null;
		parentDataSourcePos = -1;

		id = String.valueOf(this.getId());
		momlContext = aMomlContext;
		uiElement = elem;

		// Attaches as the last step of this constructor, so the parent's childViews already holds
		// this view before any subclass constructor body runs.
		if (aParentElement != null)
			aParentElement.addView((MOMLUIFrameLayout)this);
	}

	public MOMLContext getMomlContext() {
		return momlContext;
	}

	public Context getWindowContext() {
		return momlContext.getMomlView().getContext();
	}

	/**
	 * setMomlPadding skips control padding whenever this returns null.
	 */
	public View getCtrlView() {
		// 하위 클래스가 실제 컨트롤 뷰를 돌려준다.
		return null;
	}

	public boolean isInitialUpdated() {
		return isInitialUpdated;
	}

	/**
	 * A null argument leaves both reSize and resizeParts unchanged. Align words are first turned
	 * into percentages, so "right" is stored as "0,0,100,0".
	 */
	public void setResize(String aResize) {
		if(aResize == null)
			return;

		reSize = alignToRectValue(aResize);
		resizeParts = reSize.split(",");
	}

	/**
	 * With "type:value", both parts are taken from the string; for example "linear:10,auto" gives
	 * type linear and value "10,auto". Without a colon, or for null, the type is inherited through
	 * getRealLayoutType. For null, the previous layoutValue is kept and goes through the defaults
	 * below.
	 */
	public void setDefaultLayout(String aLayout) {
		if(aLayout != null) {
			int index;
			if ((index = aLayout.indexOf(':')) == -1) {
				layoutType = getRealLayoutType();
				layoutValue = aLayout;
			} else {
				layoutType = aLayout.substring(0, index);
				layoutValue = aLayout.substring(index + 1, aLayout.length());
			}
		} else {
			layoutType = getRealLayoutType();
		}

		// An empty or missing value is replaced by a default, and each part is trimmed so that
		// later "auto" checks and numeric parsing see clean text.
		layoutValue = resolveLayoutValue(layoutValue, layoutType);
		layoutValues = layoutValue.split(",");
		for (int i = 0; i < layoutValues.length; i++) {
			layoutValues[i] = layoutValues[i].trim();
		}
	}

	/**
	 * Each part is converted with its index as the edge (left, top, right, bottom). The raw string
	 * is stored only when splitting returns parts; when splitting returns null, nothing changes.
	 */
	public void setLayoutMargin(String aMargin) {
		String sValues[];
		if ((sValues = MOMLMisc.splitMarginValues(aMargin)) != null) {
			String value;
			int i, len;
			for (i = 0, len = sValues.length; i < len; i++) {
				value = MomlHelper.convertUnit(sValues[i], (MOMLUIFrameLayout)this, i);
				layoutMarginValues[i] = Float.parseFloat(value);
			}
			layoutMargins = aMargin;
		}
	}

	public String getLayoutMargins() {
		return layoutMargins;
	}

	public float getLayoutMargin(int intLoc) {
		return layoutMarginValues[intLoc];
	}

	public float getLayoutPadding(ScreenEdge edge) {
		return layoutPaddingValues[edge.ordinal()];
	}

	/**
	 * Does nothing until LayoutParams exist. Example: width 100 with no resize and a parent width
	 * ratio of 1.5 gives ctrlLayoutValues[2] = 150 and momlRect[2] = 100.
	 */
	public void setMOMLWidth(float width) {
		if (getLayoutParams() == null)
			return;

		float convertWidth = applyResizeRatio(width, 2);
		momlRect[2] = convertWidth / getParentWidthRatio();
		ctrlLayoutValues[2] = convertWidth;
	}

	public void setMOMLHeight(float height) {
		if (getLayoutParams() == null)
			return;

		float convertHeight = applyResizeRatio(height, 3);
		momlRect[3] = convertHeight / getParentHeightRatio();
		ctrlLayoutValues[3] = convertHeight;
	}

	public void setMOMLLeft(float left) {
		if (getLayoutParams() == null)
			return;

		float convertLeft = applyResizeRatio(left, 0);
		momlRect[0] = convertLeft / getParentWidthRatio();
		ctrlLayoutValues[0] = convertLeft;
	}

	public void setMOMLTop(float top) {
		if (getLayoutParams() == null)
			return;

		float convertTop = applyResizeRatio(top, 1);
		momlRect[1] = convertTop / getParentHeightRatio();
		ctrlLayoutValues[1] = convertTop;
	}

	/**
	 * Includes the start view when it is itself a container; returns null for a null context or
	 * when no container is found.
	 */
	private static MOMLUIContainer findCallerContainer(CallContext callContext) {
		if (callContext == null)
			return null;

		MOMLUIFrameLayout container = callContext.getParent();
		while (container != null && !(container instanceof MOMLUIContainer))
			container = container.superView;
		return (MOMLUIContainer)container;
	}

	/**
	 * Three cases, shared by every getMOML* method. A resized caller that is not a navigation
	 * container gets the raw screen value. A caller in a different container gets the screen value
	 * in its own units; for example, 150 with a caller ratio of 3 gives 50. In every other case
	 * momlRect is returned.
	 */
	public float getMOMLWidth(CallContext callContext) {
		if (isCtrlLayoutRequired(callContext))
			return ctrlLayoutValues[2];

		MOMLUIContainer caller = findCallerContainer(callContext);
		if (caller != null && caller != getParentContainer())
			return ctrlLayoutValues[2] / caller.getWidthRatio();
		else
			return momlRect[2];
	}

	public float getMOMLHeight(CallContext callContext) {
		if (isCtrlLayoutRequired(callContext))
			return ctrlLayoutValues[3];

		MOMLUIContainer caller = findCallerContainer(callContext);
		if (caller != null && caller != getParentContainer())
			return ctrlLayoutValues[3] / caller.getHeightRatio();
		else
			return momlRect[3];
	}

	public float getMOMLLeft(CallContext callContext) {
		if (isCtrlLayoutRequired(callContext))
			return ctrlLayoutValues[0];

		MOMLUIContainer caller = findCallerContainer(callContext);
		if (caller != null && caller != getParentContainer())
			return ctrlLayoutValues[0] / caller.getWidthRatio();
		else
			return momlRect[0];
	}

	public float getMOMLTop(CallContext callContext) {
		if (isCtrlLayoutRequired(callContext))
			return ctrlLayoutValues[1];

		MOMLUIContainer caller = findCallerContainer(callContext);
		if (caller != null && caller != getParentContainer())
			return ctrlLayoutValues[1] / caller.getHeightRatio();
		else
			return momlRect[1];
	}

	/**
	 * Right is left plus width, expressed in whichever unit the case above selects.
	 */
	public float getMOMLRight(CallContext callContext) {
		if (isCtrlLayoutRequired(callContext))
			return ctrlLayoutValues[0] + ctrlLayoutValues[2];

		MOMLUIContainer caller = findCallerContainer(callContext);
		if (caller != null && caller != getParentContainer())
			return (ctrlLayoutValues[0] + ctrlLayoutValues[2]) / caller.getWidthRatio();
		else
			return momlRect[0] + momlRect[2];
	}

	public float getMOMLBottom(CallContext callContext) {
		if (isCtrlLayoutRequired(callContext))
			return ctrlLayoutValues[1] + ctrlLayoutValues[3];

		MOMLUIContainer caller = findCallerContainer(callContext);
		if (caller != null && caller != getParentContainer())
			return (ctrlLayoutValues[1] + ctrlLayoutValues[3]) / caller.getHeightRatio();
		else
			return momlRect[1] + momlRect[3];
	}

	/**
	 * Casts the caller to MOMLUIElement, so the caller must be one whenever it has a reSize value.
	 */
	private static boolean isCtrlLayoutRequired(CallContext callContext) {
		if (callContext == null || callContext.getCaller() == null || callContext.getCaller().reSize == null)
			return false;

		String navigationContainer = ((MOMLUIElement)callContext.getCaller()).getAttrValue("isNavigationContainer");
		if (navigationContainer != null && navigationContainer.equals("true"))
			return false;

		return true;
	}

	/**
	 * 다음 자식 View가 추가될 위치를 설정한다.
	 * @param afterIndex 추가 위치
	 */
	public void setNextChildAddViewIndex(int afterIndex) {
		// addView inserts into childViews at this index, so the value must lie between 0 and the
		// current child count or the insert throws.
		nextChildAddIndex = afterIndex;
	}

	public int getNextChildAddViewIndex() {
		return nextChildAddIndex;
	}

	public void addView(MOMLUIFrameLayout aChildView) {
		// The Android child list always appends, so only childViews follows nextChildAddIndex.
		super.addView(aChildView);
		childViews.add(nextChildAddIndex, aChildView);
		// Moving the index past the new child keeps later adds in order. Example: with [a,b] and
		// index 1, adding x gives [a,x,b] and index 2.
		nextChildAddIndex++;
		aChildView.superView = (MOMLUIFrameLayout)this;
	}

	private String resolveLayoutValue(String value, String type) {
		String resultValue = value;
		// Defaults for a missing value: relative places the view right of its previous sibling, or
		// at the origin when there is none. Every other type gets the two-part "auto,auto",
		// meaning width and height only.
		if (value == null || value.length() == 0) {
			// fromRoot is false here, so a missing previous sibling yields null and no container
			// is created.
			MOMLUIFrameLayout prevView = findUIView("prev", false, true, false, 0);
			if (type.equals("relative")) {
				if(prevView != null)
					resultValue = "{prev.right},{prev.top},auto,auto";
				else
					resultValue = "0,0,auto,auto";
			} else {
				resultValue = "auto,auto";
			}
		}

		return resultValue;
	}

	/**
	 * Lookup order is the view's own layoutType, then the parent's alignType, then the parent's
	 * layoutType, and finally the relative name. Because of this fallback the result is never
	 * null.
	 */
	public String getRealLayoutType() {
		String realType = LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()];
		if ( layoutType != null ) {
			realType = layoutType;
		}
		else if ( superView != null ) {
			if ( superView.alignType != null ) {
				realType = superView.alignType;
			}
			else if ( superView.layoutType != null ) {
				realType = superView.layoutType;
			}
		}

	    return realType;
	}

	private static String alignToRectValue(String align) {
		String pattern = "^(left|right|bottom|fill|\\|)+$";
		// Only strings made entirely of the words left, right, bottom and fill plus '|' are
		// converted; any other string is returned unchanged.
		if (Pattern.compile(pattern).matcher(align).matches()) {
			int option = 0;
			String parts[] = align.split("\\|");
			for (int i = 0; i < parts.length; i++) {
				if(parts[i].equals(LayoutEngine.sideNames[EdgeSide.LEFT.ordinal()])) {
					// left는 기본이므로 처리할 필요 없음
				} else if(parts[i].equals(LayoutEngine.sideNames[EdgeSide.RIGHT.ordinal()])) {
					option |= 0x7;
				}  else if(parts[i].equals(LayoutEngine.sideNames[EdgeSide.BOTTOM.ordinal()])) {
					option |= 0x19;
				} else if(parts[i].equals(LayoutEngine.sideNames[EdgeSide.FILL.ordinal()])) {
					option |= 0x1f;
				 }
			}
			// Fill is tested first, so "right|bottom" (0x7 | 0x19 = 0x1f) counts as fill and
			// becomes "0,0,100,100". "bottom" alone gives 0x19 and "0,0,0,100", and "left" alone
			// gives "0,0,0,0".
			if((option & 0x1f) == 0x1f)
				return "0,0,100,100";
			else if((option & 0x7) == 0x7)
				return "0,0,100,0";
			else if((option & 0x19) == 0x19)
				return "0,0,0,100";
			else
				return "0,0,0,0";
		}
		return align;
	}

	/**
	 * Nothing happens without a layout value or when neither size part contains "auto".
	 */
	public void setAutoContentSize() {
		if (layoutValue == null)
			return;

		int widthIndex = 2;
		int heightIndex = 3;

		// relative가 아닐 경우 length가 2로 왔을 경우 처리
		if(layoutValues.length == 2) {
			widthIndex = 0;
			heightIndex = 1;
		}

		boolean widthAuto = layoutValues[widthIndex].contains("auto");
		boolean heightAuto = layoutValues[heightIndex].contains("auto");

		if (!widthAuto && !heightAuto)
			return;

		float newWidth = 0, newHeight = 0;
		int length = childViews.size();
		CallContext callContext = new CallContext((MOMLUIFrameLayout)this);
		// With no children, the view keeps its current size.
		if (length <= 0) {
			newWidth = getMOMLWidth(callContext);
			newHeight = getMOMLHeight(callContext);
		}

		float tempWidth, tempHeight, left, top;
		MOMLUIFrameLayout fl;
		for (int i = 0; i < length; i++) {
			fl = childViews.get(i);
			CallContext calleeContext = new CallContext(fl);
			left = fl.getMOMLLeft(calleeContext);
			top = fl.getMOMLTop(calleeContext);
			tempWidth = left + fl.getMOMLWidth(calleeContext);
			tempHeight = top + fl.getMOMLHeight(calleeContext);

			// Only children with a non-negative origin that lie fully inside the current bounds
			// count. Example: in a 100x100 frame, children at (0,0,50,20) and (10,30,40,40) give
			// 50x70. When children exist but none qualifies, the size becomes 0.
			if ((0.0f <= left && 0.0f <= top) && (getMOMLWidth(callContext) >= tempWidth && getMOMLHeight(callContext) >= tempHeight)) {
				if (newWidth < tempWidth)
					newWidth = tempWidth;

				if (newHeight < tempHeight)
					newHeight = tempHeight;
			}
		}

		if (widthAuto)
			this.setMOMLWidth(newWidth);
		if (heightAuto)
			this.setMOMLHeight(newHeight);
	}

	private static boolean containsBracketIndex(String aViewId) {
		// A cheap character check avoids running the regex on ids without brackets.
		if (aViewId.indexOf('[') < 0)
			return false;

		Matcher m = bracketPattern.matcher(aViewId);
		return m.find();
	}

	private MOMLUIFrameLayout findIndexedUIView(String aViewId) {
		Matcher m = bracketPattern.matcher(aViewId);
		int idLoc;
		String idxString;
		ArrayList indicies = new ArrayList();
		// Collects the indexes in order, so "grid[2][5]" gives [2, 5] for the name "grid". An
		// invalid bracket content returns null, and a non-integer makes parseInt throw.
		while (m.find()) {
			if (!MOMLMisc.isValidString(idxString = aViewId.substring(m.start()+1, m.end()-1)))
				return null;
			indicies.add(Integer.parseInt(idxString));
		}

		idLoc = aViewId.indexOf('[');
		String arrayName = "";
		if(idLoc != -1) {
			arrayName = aViewId.substring(0, idLoc);
		}

		return getArrayUIView(arrayName, indicies);
	}

	/**
	 * Hook for indexed lookup; the base class resolves no array reference.
	 */
	protected MOMLUIFrameLayout getArrayUIView(String aViewId, List indicies) {
		// base class has no implementation
		return null;
	}

	/**
	 * 뷰 아이디를 이용해 뷰를 찾는다.
	 *
	 * 예) root.cont1.txt1.left
	 * @param aViewId 뷰 아이디 및 MOML 내장 키 정보
	 * @param fromRoot 찾지 못했을 경우 새 컨테이너를 생성할지 여부
	 * @param inParent 부모 컨테이너에서 찾을지 여부
	 * @param selfAtRoot depth가 0일 때 parent, container, document가 자기 자신을 가리키게 할지 여부
	 * @param depth 현재 탐색 깊이
	 * @return 뷰 아이디에 해당하는 뷰 객체
	 */
	public MOMLUIFrameLayout findUIView(String aViewId, boolean fromRoot, boolean inParent, boolean selfAtRoot, int depth) {
		String idFirst;
		int idLoc;
		MOMLUIFrameLayout fl = null;

		// '.' 이 있으면 순차적으로 처리하고 없으면 뷰 참조 처리를 한다.
		if((idLoc = aViewId.indexOf(".")) >= 0) {
			idFirst = aViewId.substring(0, idLoc);
		} else {
			idFirst = aViewId;
		}
		// id의 유효성 검사
		if (!MOMLMisc.isValidString(idFirst))
			return null;

		// 대괄호 인덱스 참조 처리
		// 예> root.cont1.arrayName[0].view1.opacity
		if (containsBracketIndex(idFirst)) {
			fl = findIndexedUIView(idFirst);
		} else {
			if (idFirst.equals("root")) {
				fl = momlContext.getMomlViewInternal().getContainer();
			} else if (idFirst.equals("caller")) {
				fl = (MOMLUIFrameLayout)this;
			} else if (idFirst.equals("parent")) {
				// parent, container and document point to this view itself only at depth 0 and
				// only when selfAtRoot is set.
				if (selfAtRoot && depth == 0) {
					// selfAtRoot를 true할 경우 self-reference
					fl = (MOMLUIFrameLayout)this;
				} else {
					fl = getParentView();
				}
			} else if (idFirst.equals("prev")) {
				fl = getPrevView();
			} else if (idFirst.equals("next")) {
				fl = getNextView();
			} else if (idFirst.equals("container")) {
				if (selfAtRoot && depth == 0) {
					// selfAtRoot를 true할 경우 self-reference
					fl = (MOMLUIFrameLayout)this;
				} else {
					fl = getParentContainer();
				}
			} else if (idFirst.equals("new")) {
				String containerId;
				// Each "new" segment creates a new container with a generated id, so resolving the
				// same path twice yields two containers.
				containerId = momlContext.getGeneratedId("CONTAINER");
				fl = createChildContainer(containerId);
			} else if (idFirst.equals("document")) {
				if (selfAtRoot && depth == 0) {
					// selfAtRoot를 true할 경우 self-reference
					fl = (MOMLUIFrameLayout)this;
				} else {
					fl = getDocumentContainer();
				}
			} else {
				// Plain ids are searched from the parent container when inParent is set, and
				// otherwise from this view's subtree.
				if (inParent) {
					MOMLUIContainer fc = getParentContainer();
					if (fc != null)
						fl = fc.findUIViewById(idFirst, false);
				} else {
					fl = findUIViewById(idFirst, false);
				}

				// 찾지 못했으면 새 컨테이너를 만든다.
				if (fl == null && fromRoot)
					fl = createChildContainer(idFirst);
			}
		}

		if (fl != null && idLoc != -1) {
			return fl.findUIView(aViewId.substring(idLoc + 1), fromRoot, false, selfAtRoot, ++depth);
		}

		return fl;
	}
	/**
	 * 하위 트리를 순환하면서 일치하는 id를 가진 자식 뷰를 찾는다. 컨테이너 자식은 하위로 들어가지 않는다.
	 * @param localViewId 찾는 뷰의 id
	 * @param recursive true이면 자기 자신의 id도 검사
	 * @return 찾은 뷰, 없으면 null
	 */
	public MOMLUIFrameLayout findUIViewById(String localViewId, boolean recursive) {
		MOMLUIFrameLayout candidateView;

		// Checks the view's own id only when recursive is set, which is how nested calls also
		// match non-container children themselves.
		if (recursive) {
			if (id.equals(localViewId))
				return (MOMLUIFrameLayout)this;
		}

		int len = childViews.size(), i;
		for (i = 0; i < len; i++) {
			candidateView = childViews.get(i);
			// Container children match by their own id and are never searched inside, so each
			// container bounds its own id namespace. With duplicate ids, the first match in child
			// order wins.
			if (candidateView instanceof MOMLUIContainer) {
				if (candidateView.id.equals(localViewId))
					return candidateView;
			} else {
				candidateView = candidateView.findUIViewById(localViewId, true);
				if (candidateView != null)
					return candidateView;
			}
		}

		return null;
	}

	/**
	 * 부모 View를 가져온다.
	 * @return
	 */
	public MOMLUIFrameLayout getParentView() {
		return superView;
	}

	/**
	 * 이전 View를 가져온다.
	 * @return
	 */
	public MOMLUIFrameLayout getPrevView() {
		int len;
		// The instanceof test also rejects a null superView.
		if (!(superView instanceof MOMLUIFrameLayout))
			return null;

		MOMLUIFrameLayout parentView = superView;
		len = parentView.childViews.size();
		for (int i = 0; i < len; i++) {
			// Compares by identity, so only this exact view's slot counts; the first child gets
			// null.
			if (parentView.childViews.get(i) != this)
				continue;
			if (i - 1 >= 0)
				return parentView.childViews.get(i - 1);
		}

		return null;
	}

	/**
	 * 다음 View를 가져온다.
	 * @return
	 */
	public MOMLUIFrameLayout getNextView() {
		int len;
		if (!(superView instanceof MOMLUIFrameLayout))
			return null;

		MOMLUIFrameLayout parentView = superView;
		len = parentView.childViews.size();
		for (int i = 0; i < len; i++) {
			if (parentView.childViews.get(i) != this)
				continue;
			// The last child gets null.
			if (i + 1 < len)
				return parentView.childViews.get(i + 1);
		}

		return null;
	}

	private MOMLUIContainer createChildContainer(String containerId) {
		// The new container goes under this view when it is a container, and otherwise under its
		// parent container, which must exist.
		MOMLUIContainer parent = null;
		if (this instanceof MOMLUIContainer) {
			parent = (MOMLUIContainer)this;
		} else {
			parent = ((MOMLUIFrameLayout)this).getParentContainer();
		}
		ElementBuilder newElement = new ElementBuilder();
		newElement.setChilds(new ArrayList());
		newElement.setParentElement(parent.uiElement);
		newElement.setName("CONTAINER");
		HashMap attributes = newElement.getAttributes();
		// Both branches express the parent's screen size in the parent's own units: momlRect times
		// the parent ratio equals ctrlLayoutValues. Locale.US keeps '.' as the decimal mark so the
		// comma-separated layout stays parseable; for example, 180 becomes "180.000000".
		if(parent.id.equals("root")) {
			String layoutValue = String.format(Locale.US, "0,0,%f,%f", parent.getMOMLWidth(null) * (1.0f / parent.getWidthRatio()), parent.getMOMLHeight(null) * (1.0f / parent.getHeightRatio()));
			attributes.put("layout", layoutValue);
		} else {
			String layoutValue = String.format(Locale.US, "0,0,%f,%f", parent.getMOMLWidth(null) * parent.getParentWidthRatio() / parent.getWidthRatio(), parent.getMOMLHeight(null) * parent.getParentHeightRatio() / parent.getHeightRatio());
			attributes.put("layout", layoutValue);
		}
		attributes.put("id", containerId);
		// Passes this view's data source id and position, so the new container is built with the
		// same data source binding.
		return (MOMLUIContainer)parent.makeUIFromElements(parent, newElement, parentDataSourceId, parentDataSourcePos);
	}

	/**
	 * resize를 위해 원본 사이즈를 지정한다.
	 * @param width
	 */
	public void setOrgWidth(float width) {
		// Children with a resize read the growth of this view as ctrlLayoutValues minus this
		// original size in applyResizeRatio.
		orgSize[0] = width;
	}

	public void setOrgHeight(float height) {
		orgSize[1] = height;
	}

	public float getOrgWidth() {
		return orgSize[0];
	}

	public float getOrgHeight() {
		return orgSize[1];
	}

	/**
	 * 요소의 시각적인 모습을 결정한다.
	 * getVisibility/setVisibility를 MOML용으로 변경해서 Wrapping한다.
	 * @param visibility
	 */
	public void setMomlVisibility(String visibility) {
		if (visibility == null)
			return;

		// Other strings leave the visibility unchanged.
		if (visibility.equals("visible") ||
				visibility.equals("true") ||
					visibility.equals("1"))
				setVisibility(View.VISIBLE);
		else if(visibility.equals("invisible") ||
				visibility.equals("false") ||
					visibility.equals("0"))
			setVisibility(View.INVISIBLE);
		else if(visibility.equals("gone"))
			setVisibility(View.GONE);
	}

	/**
	 * padding을 설정한다.
	 * @param padding
	 */
	public void setMomlPadding(String padding) {
		if ((padding == null) || (padding.equals("auto"))) {
			return ;
		}

		String sValues[];
		// Only a four-part padding is used; any other split is ignored.
		if ((sValues = MOMLMisc.splitPaddingValues(padding)) != null && sValues.length == 4) {
			boolean isRootWindowOrContainerOrPopup = false;
			String name = uiElement.getName();
			if(name.equals("WINDOW") || name.equals("CONTAINER") || name.equals("POPUP")) {
				isRootWindowOrContainerOrPopup = true;
			}
			float left 			= parseLayoutFloat(sValues[0], ScreenEdge.LEFT.ordinal());
			float topPadding 	= parseLayoutFloat(sValues[1], ScreenEdge.TOP.ordinal());
			float right 		= parseLayoutFloat(sValues[2], ScreenEdge.RIGHT.ordinal());
			float bottomPadding = parseLayoutFloat(sValues[3], ScreenEdge.BOTTOM.ordinal());

			View ctrlView = getCtrlView();
			// WINDOW, CONTAINER and POPUP only store the values unscaled, and their children add
			// them in momlUpdateLayout. Other elements apply them to the control view as truncated
			// pixel padding.
			if(isRootWindowOrContainerOrPopup == true) {
				layoutPaddingValues[0] 	= left;
				layoutPaddingValues[1] 	= topPadding;
				layoutPaddingValues[2] 	= right;
				layoutPaddingValues[3] 	= bottomPadding;
			}
			else if(ctrlView != null){
				// Right and bottom reuse the width and height resize indexes 2 and 3.
				ctrlView.setPadding((int)applyResizeRatio(left, 0), (int)applyResizeRatio(topPadding, 1),
						(int)applyResizeRatio(right, 2), (int)applyResizeRatio(bottomPadding, 3));
			}
		}
	}

	private float parseLayoutFloat(String value, int position) {
		String convertVal = MomlHelper.convertUnit(value, (MOMLUIFrameLayout)this, position);

		return Float.parseFloat(convertVal);
	}

	/**
	 * 요소의 시각적인 모습을 알아낸다.
	 * getVisibility/setVisibility를 MOML용으로 변경해서 Wrapping한다.
	 * @return visible, invisible, gone 중 하나. 그 외에는 빈 문자열
	 */
	public String getMomlVisibility() {
		// Any state other than the three known ones gives "".
		String visibility = "";
		int momlVisibility = getVisibility();
		if(momlVisibility == View.VISIBLE) {
			visibility = "visible";
		} else if(momlVisibility == View.INVISIBLE) {
			visibility = "invisible";
		} else if(momlVisibility == View.GONE) {
			visibility = "gone";
		}

		return visibility;
	}

	public void setResolution(String aResolution) {
	}

	/**
	 * Calls remove on each child, but childViews itself is not changed; only removeView takes
	 * entries out.
	 */
	public void removeAllChild() {
		MOMLUIFrameLayout childView;
		int len = childViews.size(), i;
		for (i = 0; i < len; i++) {
			childView = childViews.get(i);
			childView.remove();
		}
	}

	/**
	 * Children are emptied first, then the Android child views of this view are detached.
	 */
	public void remove() {
		removeAllChild();
		removeAllViews();
	}

	public void initialUpdate() {
		// The once-only guard sets the flag before firing onCreate. Children are visited on every
		// call, so later calls still reach views added after the first pass.
		if (!isInitialUpdated) {
			onInitialUpdate();
			isInitialUpdated = true;
			fireEvent("onCreate");
		}
		int len = childViews.size(), i;
		for (i = 0; i < len; i++) {
			childViews.get(i).initialUpdate();
		}
	}

	/**
	 * Returns the handler's result, or null when the handler or the UI object is missing.
	 */
	public String fireEvent(String aEventName, String... aParams) {
		if(uiObjectHandler != null && uiObject != null)
			return uiObjectHandler.onEvent(uiObject, aEventName, aParams);
		else
			return null;
	}

	/** 스크립트에 노출되는 UI 객체 */
	public MOMLUIObject uiObject;
	/** UI 객체 이벤트 핸들러 */
	public MOMLUIObjectHandler uiObjectHandler;

	/**
	 * 부모 컨테이너들의 id를 root까지 '.'로 이어 붙인 전체 ID를 돌려준다.
	 * 예) root.win1.btn1
	 * @return 전체 ID, root에 닿지 못하면 null
	 */
	public String getFullId() {
		String fullId = id;
		MomlLayoutFrame view = this;
		MOMLUIContainer fc;

		// Climbs through containers only, skipping plain frames. Example: btn1 in frame f1 in
		// container win1 under root gives "root.win1.btn1". A view that never reaches "root" gets
		// null.
		while (!view.id.equals("root")) {
			if ((fc = view.getParentContainer()) == null)
				return null;
			fullId = MOMLMisc.appendString(fc.id, MOMLMisc.appendString(".", fullId));
			view = fc;
		}

		return fullId;
	}

	protected void onInitialUpdate() {
		// A default UI object always exists, because the parent container's onCreateChild receives
		// it.
		if (uiObject == null) {
			uiObject = new MOMLUIObject((MOMLUIFrameLayout)this);
		}
		// These locals shadow the fields, so each field write below uses this.
		MOMLUIObjectHandler uiObjectHandler = null;
		MOMLUIObject uiObject = null;
		MOMLUIContainer parentContainer;
		if ((parentContainer = getParentContainer()) != null) {
			if (parentContainer.uiObjectHandler != null) {
				uiObject = parentContainer.uiObjectHandler.onCreateChild(this.uiObject, uiElement.getName(), id);
			}
		}

		// The handler is looked up by full id and replaces the field only when one is found.
		if ((uiObjectHandler = findUIObjectHandler()) != null) {
			this.uiObjectHandler = uiObjectHandler;
		}

		// An object returned by the parent's handler replaces the default and is bound back to
		// this view.
		if (uiObject != null) {
			this.uiObject = uiObject;
			this.uiObject.setUiControl((MOMLUIFrameLayout)this);
		}
		getMomlVisibility();

		if((uiElement.getName() != null) && (uiElement.getName().equals("POPUP"))) {
			// POPUP elements are recorded in the action history manager.
			momlContext.getActionHistoryManager().addAction("POPUP", this);
		}
	}

	public MOMLUIObjectHandler findUIObjectHandler() {
		return momlContext.getMomlViewInternal().findUiObjectHandler(getFullId());
	}

	public void removeView(MomlLayoutFrame aView) {
		super.removeView(aView);

		int index;
		if ((index = childViews.indexOf(aView)) >= 0) {
			// 추가 위치보다 앞의 뷰가 빠지면 추가 위치를 당긴다.
			if ( index < nextChildAddIndex )
				nextChildAddIndex -= 1;
		}

		childViews.remove(aView);
		aView.superView = null;
	}

	/**
	 * 자식 뷰들에 적용될 배치 옵션을 결정한다.
	 * @param anAlign
	 */
	public void setAlign(String anAlign) {
		// A null argument copies the parent's type and options; without a parent, nothing changes.
		if (anAlign == null) {
			if (superView != null) {
				alignType = superView.alignType;
				alignOption = superView.alignOption;
			}
			return;
		}

		String sValue[];
		int index;
		if ((index = anAlign.indexOf(':')) != -1) {
			alignType = anAlign.substring(0, index);
			sValue = anAlign.substring(index + 1).split("\\|");
			applyAlignOptions(sValue);
		} else {
			// A word other than relative, linear or flow keeps the previous alignType, while the
			// option is always reset to 0.
			if (anAlign.equals("relative")) {
				alignType = "relative";
			} else if (anAlign.equals("linear")) {
				alignType = "linear";
			} else if (anAlign.equals("flow")) {
				alignType = "flow";
			}
			alignOption = 0;
		}
	}

	/**
	 * Options combine with OR. Bits 0 to 4 hold vertical placement, bits 8 to 12 horizontal
	 * placement, bits 16 to 25 the sub options, and bits 28 to 30 the vertical, wideside and
	 * narrowside flags. Example: "vertical|center" gives 0x10000101. Unknown words are ignored.
	 */
	private void applyAlignOptions(String[] anAlign) {
		int i, len;
		alignOption = 0;
		if (anAlign.length == 0)
			return;

		for (i = 0, len = anAlign.length; i < len; i++) {
			if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.VERTICAL.ordinal()]))
				alignOption |= 0x10000000;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.HORIZONTAL.ordinal()]))
				alignOption |= 0; // 가로 배치는 기본값
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.WIDESIDE.ordinal()]))
				alignOption |= 0x20000000;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.NARROWSIDE.ordinal()]))
				alignOption |= 0x40000000;

			// 사용자 옵션 적용 시작
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.CENTER.ordinal()]))
				alignOption |= 0x101;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.VCENTER.ordinal()]))
				alignOption |= 0x1;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.HCENTER.ordinal()]))
				alignOption |= 0x100;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.LEFT.ordinal()]))
				alignOption |= 0x700;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.RIGHT.ordinal()]))
				alignOption |= 0x1900;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.HFILL.ordinal()]))
				alignOption |= 0x1f00;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.HJUSTIFY.ordinal()]))
				alignOption |= 0xc00;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.TOP.ordinal()]))
				alignOption |= 0x7;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.BOTTOM.ordinal()]))
				alignOption |= 0x19;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.VFILL.ordinal()]))
				alignOption |= 0x1f;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.VJUSTIFY.ordinal()]))
				alignOption |= 0xc;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.FILL.ordinal()]))
				alignOption |= 0x1f1f;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.JUSTIFY.ordinal()]))
				alignOption |= 0xc0c;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.SUBCENTER.ordinal()]))
				alignOption |= 0xc0000;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.SUBLEFT.ordinal()]))
				alignOption |= 0x70000;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.SUBRIGHT.ordinal()]))
				alignOption |= 0x190000;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.SUBTOP.ordinal()]))
				alignOption |= 0xe00000;
			else if (anAlign[i].equals(LayoutEngine.alignNames[AlignOption.SUBBOTTOM.ordinal()]))
				alignOption |= 0x3200000;
		}
	}

	public void setAlignType(String anAlign) {
		alignType = anAlign;
	}

	public String getAlignType() {
		return alignType;
	}

	/**
	 * 배치 옵션을 돌려준다.
	 * @return
	 */
	public int getAlignOption() {
		return alignOption;
	}

	/**
	 * An offset of 2 measures widths; any other value measures heights. Only children whose
	 * margin-extended span fits inside the aligned range count. Linear and flow return the span;
	 * other types return the far edge. Example: spans 10..60 and 40..90 in 0..100 give 80 for
	 * linear and 90 for relative, and other types give 0 when none fits.
	 */
	public float getMaxChildSize(float alignedLeft, float alignedTop, float alignedWidth, float alignedHeight, int offset) {
		float childStart, childEnd;
		MOMLUIFrameLayout childLayout;

		getMOMLAutoSize(offset);

		float calcMin, calcMax;

		calcMin = 100000.0f;
		calcMax = 0.0f;

		int len = childViews.size(), i;
		for (i = 0; i < len; i++) {
			childLayout = childViews.get(i);
			CallContext callContext = new CallContext(childLayout);
			if (offset == 2) {
				childEnd = childLayout.getMOMLLeft(callContext) + childLayout.getMOMLWidth(callContext) + childLayout.getLayoutMargin(2);
				childStart = childLayout.getMOMLLeft(callContext) - childLayout.getLayoutMargin(0);
				// 정렬 영역 안에 있는 자식만 계산한다.
				if (alignedLeft <= childStart && childEnd <= alignedLeft + alignedWidth) {
					if (childStart < calcMin)
						calcMin = childStart;
					if (calcMax < childEnd)
						calcMax = childEnd;
				}
			} else {
				childEnd = childLayout.getMOMLTop(callContext) + childLayout.getMOMLHeight(callContext) + childLayout.getLayoutMargin(3);
				childStart = childLayout.getMOMLTop(callContext) - childLayout.getLayoutMargin(1);
				if (alignedTop <= childStart && childEnd <= alignedTop + alignedHeight) {
					if (childStart < calcMin)
						calcMin = childStart;
					if (calcMax < childEnd)
						calcMax = childEnd;
				}
			}
		}

		float maxSize = calcMax;
		if (alignType != null && (alignType.equals("linear") || alignType.equals("flow")))
			maxSize = calcMax - calcMin;

		return maxSize;
	}

	public float getMOMLAutoSize(int offset) {
		// 하위 클래스에서 재정의
		return 0.0f;
	}

	/**
	 * Tests the given layout, not this view. A container loaded from a file is searched inside
	 * only at the top, and only when checkContainer is set.
	 */
	public boolean hasLayoutDirtyFlag(MOMLUIFrameLayout layout, boolean checkContainer) {
		for (int i = 0; i < 4; i++) {
			if (layout.dirtyFlags[i]) {
				return true;
			}
		}

		if ((checkContainer == false) && (layout instanceof MOMLUIContainer) && ((MOMLUIContainer)layout).isLoadedFromFile()) {
			return false;
		}

		int len = layout.childViews.size(), i;
		for (i = 0; i < len; i++) {
			if (hasLayoutDirtyFlag(layout.childViews.get(i), false)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts views that have at least one dirty flag, not the flags themselves, with the same
	 * boundary at containers loaded from a file.
	 */
	public int getAllDirtyFlagCount(MOMLUIFrameLayout layout, boolean checkContainer) {
		int count = 0;
		if (layout.getDirtyFlagCount() > 0) {
			count++;
		}

		if ((checkContainer == false) && (layout instanceof MOMLUIContainer) && ((MOMLUIContainer)layout).isLoadedFromFile()) {
			return count;
		}

		int len = layout.childViews.size(), i;
		for (i = 0; i < len; i++) {
			count += getAllDirtyFlagCount(layout.childViews.get(i), false);
		}

		return count;
	}

	/**
	 * Looks at direct children only, counting each child that has any dirty flag once.
	 */
	public int getAllDirtyFlagCountOfChild() {
		int count = 0;
		int len = childViews.size(), i;
		MOMLUIFrameLayout childLayout;

		for (i = 0; i < len; i++) {
			childLayout = childViews.get(i);
			if (childLayout.getDirtyFlagCount() > 0) {
				count++;
			}
		}

		return count;
	}

	public boolean getDirtyFlag(int flag) {
		return dirtyFlags[flag];
	}

	public boolean isDirtyFlagWithName(String name, boolean booleanVal) {
		boolean isSameFlag = false;

		// Clauses are tried in order, and a clause whose name matches but whose flag differs does
		// not stop the chain. Bottom needs both top and height to equal booleanVal; right needs
		// both left and width.
		if (name.contains("left") && booleanVal == getDirtyFlag(0)) {
			isSameFlag = true;
		} else if (name.contains("top") && booleanVal == getDirtyFlag(1)) {
			isSameFlag = true;
		} else if (name.contains("width") && booleanVal == getDirtyFlag(2)) {
			isSameFlag = true;
		} else if (name.contains("height") && booleanVal == getDirtyFlag(3)) {
			isSameFlag = true;
		} else if (name.contains("bottom") &&
				(booleanVal == getDirtyFlag(1)) &&
				(booleanVal == getDirtyFlag(3))) {
			isSameFlag = true;
		} else if (name.contains("right") &&
				(booleanVal == getDirtyFlag(0)) &&
				(booleanVal == getDirtyFlag(2))) {
			isSameFlag = true;
		}

		return isSameFlag;
	}

	public void setDirtyFlagWithRange(int startIndex, int endIndex, boolean booleanVal) {
		// Both ends are inclusive, so (0, 3, true) marks all four edges.
		for(int i = startIndex ; i <= endIndex ; i++) {
			setDirtyFlag(i, booleanVal);
		}
	}

	public void setDirtyFlag(int flag, boolean booleanVal) {
		dirtyFlags[flag] = booleanVal;
	}

	public int getDirtyFlagCount() {
		int dirtyFlagCount = 0;
		for (int i = 0; i < 4; i++) {
			if (dirtyFlags[i])
				dirtyFlagCount++;
		}

		return dirtyFlagCount;
	}

	/**
	 * Sums flags, not views, over every child of the parent, this one included; returns 0 without
	 * a parent.
	 */
	public int getSumDirtyFlagCountOfSiblings() {

		int count = 0;
		int len = 0, i;
		MOMLUIFrameLayout parentView, childLayout;

		if (superView == null)
			return 0;

		parentView = superView;
		len = parentView.childViews.size();

		for (i = 0; i < len; i++) {
			childLayout = parentView.childViews.get(i);
			count += childLayout.getDirtyFlagCount();
		}

		return count;
	}

	private float applyResizeRatio(float oldValue, int index) {
		int valueIndex = index;
		// Without a resize, the value is only scaled by the parent ratio, using width for even
		// indexes and height for odd ones.
		if(reSize == null)
			return oldValue * getTypeRatio(index);

		// With a two-part layout, left and top pass through unchanged, and width and height read
		// parts 0 and 1.
		if(layoutValues.length < 4) {
			if((index == 0) || (index == 1)) {
				return oldValue;
			}
			valueIndex = index - 2;
		}
		if(layoutValues[valueIndex].trim().equals("auto"))
			return oldValue;

		MOMLUIFrameLayout parent = superView;
		if(parent == null) {
			return oldValue;
		}
		// The percentage comes from resizeParts at the original index. Example: a parent grown
		// from an original width of 300 to 360 and a width part of 100 turn 200 into 260. A root
		// parent supplies its mGrowWidth or mGrowHeight instead.
		int ratio = Integer.parseInt(resizeParts[index].trim());
		if(parent.id.equals("root")) {
			if(index % 2 == 0) {
				return oldValue + ((MOMLUIContainer)parent).mGrowWidth * (ratio / 100.0f);
			} else {
				return oldValue + ((MOMLUIContainer)parent).mGrowHeight * (ratio / 100.0f);
			}
		} else {
			if(index % 2 == 0)
				return oldValue + (parent.ctrlLayoutValues[2] - parent.orgSize[0]) * (ratio / 100.0f);
			else
				return oldValue + (parent.ctrlLayoutValues[3] - parent.orgSize[1]) * (ratio / 100.0f);
		}
	}

	public MOMLUIContainer getParentContainer() {
		MOMLUIFrameLayout view = superView;
		// Starts at the parent, so a container never returns itself.
		while ((view != null) && ((view instanceof MOMLUIContainer) == false)) {
			view = view.superView;
		}

		return (MOMLUIContainer)view;
	}

	public static MOMLUIContainer findDocumentContainer(MOMLUIFrameLayout ui) {
		if(ui == null)
			return null;

		MOMLUIFrameLayout outerParent = null;
		MOMLUIFrameLayout endParent = ui;
		int docId = ui.uiElement.getDocumentId();
		// Climbs while the document id matches the start view's id, so the result is the outermost
		// view of that document, provided it is a container.
		while ((endParent != null) && (docId == endParent.uiElement.getDocumentId())) {
			outerParent = endParent;
			endParent = endParent.superView;
		}

		if((outerParent != null) && (outerParent instanceof MOMLUIContainer)){
			return (MOMLUIContainer)outerParent;
		}
		return null;
	}

	public MOMLUIContainer getDocumentContainer() {
		if(documentContainer == null) {
			// Searches from the parent, so the view itself is never its own document container.
			documentContainer = findDocumentContainer(superView);
		}

		return documentContainer;
	}

	public float getParentWidthRatio() {
		// The root and views with no parent container use a ratio of 1.
		if(id.equals("root"))
			return 1.0f;

		MOMLUIContainer parent = getParentContainer();
		if(parent == null) {
			return 1.0f;
		}
		return parent.getWidthRatio();
	}

	public float getParentHeightRatio() {
		if(id.equals("root"))
			return 1.0f;

		MOMLUIContainer parent = getParentContainer();
		if(parent == null) {
			return 1.0f;
		}
		return parent.getHeightRatio();
	}

	public float getTypeRatio(int index) {
		float ratio = getParentHeightRatio();
		if(index % 2 == 0)
			ratio = getParentWidthRatio();
		return ratio;
	}

	public float getLayoutValue(int index) {
		// Two-part layouts map width and height indexes 2 and 3 to parts 0 and 1.
		if(index >= layoutValues.length)
			index -= 2;
		float value = 0.0f;
		int startLoc = layoutValues[index].indexOf("{");
		CallContext callContext = new CallContext((MOMLUIFrameLayout)this);

		// Only the text inside the first {...} is evaluated, after unit conversion. Non-numeric
		// text without braces is evaluated whole, and plain numbers are only unit-converted.
		// Script state is cleared after each evaluation.
		if(startLoc >= 0) {
			int endLoc = layoutValues[index].indexOf("}");

			String convertStr = layoutValues[index].substring(startLoc + 1, endLoc);
			convertStr = MomlHelper.convertUnitsToPixels(convertStr, (MOMLUIFrameLayout)this, index);
			ScriptEvaluator evaluator = new ScriptEvaluator(momlContext, callContext, null);
			value = (float)evaluator.evaluateDouble(convertStr);
			ScriptEvaluator.clearScriptState();

		} else {
			if(ValueValidator.isNumeric(layoutValues[index]) == false) {
				ScriptEvaluator evaluator = new ScriptEvaluator(momlContext, callContext, null);
				value = (float)evaluator.evaluateDouble(MomlHelper.convertUnitsToPixels(layoutValues[index], (MOMLUIFrameLayout)this, index));
				ScriptEvaluator.clearScriptState();
			} else {
				value = Float.parseFloat(MomlHelper.convertUnit(layoutValues[index].trim(), (MOMLUIFrameLayout)this, index));
			}
		}

		return value;
	}

	public String getLayoutValueStr(int intLoc) {
		// Layout types other than relative have no left or top, so indexes 0 and 1 give null and 2
		// and 3 map to 0 and 1.
		if(LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType()))
			return layoutValues[intLoc];
		else if(intLoc < 2) {
			return null;
		}
		return layoutValues[intLoc - 2];
	}

	public void setLayoutValueStr(int intLoc, String aVal) {
		// Same index mapping as getLayoutValueStr; writes to left or top are ignored for
		// non-relative types.
		if(LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType()))
			layoutValues[intLoc] = aVal;
		else if(intLoc < 2)
			return;
		else
			layoutValues[intLoc - 2] = aVal;
	}

	public boolean momlClose() {
		remove();
		if(superView != null) {
			// The static type selects removeView(MomlLayoutFrame), so the parent's childViews and
			// insert index are updated too.
			superView.removeView(this);
		}

		return true;
	}

	public void setLayoutValue(String layoutValue) {
		this.layoutValue = layoutValue;
		// Unlike setDefaultLayout, the parts are not trimmed and no defaults are applied.
		layoutValues = this.layoutValue.split(",");
	}

	public String getLayoutValue() {
		return layoutValue;
	}

	public boolean getIsInitialUpdated() {
		return isInitialUpdated;
	}

	public void momlUpdateLayout() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params == null) {
			return;
		}
		int[] layoutValues = getMomlUpdateLayoutValues();
		float[] paddingVal = new float[4];

		MOMLUIFrameLayout parentView = getParentView();
		// Only WINDOW, CONTAINER and POPUP parents store padding, so other parents add 0.
		if(parentView != null){
			paddingVal[0] = parentView.getLayoutPadding(ScreenEdge.LEFT);
			paddingVal[1] = parentView.getLayoutPadding(ScreenEdge.TOP);
			paddingVal[2] = parentView.getLayoutPadding(ScreenEdge.RIGHT);
			paddingVal[3] = parentView.getLayoutPadding(ScreenEdge.BOTTOM);
		}

		// FrameLayout params also get LEFT|TOP gravity so the margins measure from the top-left
		// corner. Other params types get only the size.
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams)params).leftMargin = layoutValues[0] + (int)(paddingVal[0] * getParentWidthRatio());
			((FrameLayout.LayoutParams)params).topMargin = layoutValues[1] + (int)(paddingVal[1] * getParentHeightRatio());
			((FrameLayout.LayoutParams)params).gravity = Gravity.LEFT | Gravity.TOP;
		} else if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams)params).leftMargin = layoutValues[0] + (int)(paddingVal[0] * getParentWidthRatio());
			((LinearLayout.LayoutParams)params).topMargin = layoutValues[1] + (int)(paddingVal[1] * getParentHeightRatio());
		} else if (params instanceof AbsoluteLayout.LayoutParams) {
			((AbsoluteLayout.LayoutParams)params).x = layoutValues[0] + (int)(paddingVal[0] * getParentWidthRatio());
			((AbsoluteLayout.LayoutParams)params).y = layoutValues[1] + (int)(paddingVal[1] * getParentHeightRatio());
		}
		params.width = layoutValues[2];
		params.height = layoutValues[3];

		setLayoutParams(params);
	}

	/**
	 * UI의 레이아웃을 위해 뷰트리를 상향 탐색하여
	 * 자신의 뷰를 위치시킬 좌표값을 얻는다.
	 * @return left, top, width, height
	 */
	public int[] getMomlUpdateLayoutValues() {
		int[] layoutVal = new int[4]; // left, top, width, height
		float sumLeft = 0.0f;
		float sumTop = 0.0f;
		float leftRemain = 0.0f;
		float topRemain = 0.0f;

		// Adds the fractional part of the ancestors' offsets and carries the leftover into the
		// size, so rounding follows the sub-pixel position. Example: left 10.6 with an ancestor
		// fraction 0.7 gives 11, a remainder of 0.3, and width 50.5 becomes 50.
		sumLeft = sumParentOffset(0);
		sumTop = sumParentOffset(1);
		layoutVal[0] = (int)(ctrlLayoutValues[0] + roundingEpsilon + sumLeft);
		layoutVal[1] = (int)(ctrlLayoutValues[1] + roundingEpsilon + sumTop);
		leftRemain = ctrlLayoutValues[0] + sumLeft;
		leftRemain -= (int)(ctrlLayoutValues[0] + sumLeft + roundingEpsilon);
		topRemain = ctrlLayoutValues[1] + sumTop;
		topRemain -= (int)(ctrlLayoutValues[1] + sumTop + roundingEpsilon);

		layoutVal[2] = (int)(ctrlLayoutValues[2] + leftRemain + roundingEpsilon);
		layoutVal[3] = (int)(ctrlLayoutValues[3] + topRemain + roundingEpsilon);

		return layoutVal;
	}

	/**
	 * 주어진 축 방향의 부모 offset 합계의 소수부를 구한다.
	 * @param axis 오프셋 축 방향 (left(0), top(1))
	 * @return
	 */
	private float sumParentOffset(int axis) {
		float sumOffset = 0.0f;
		MOMLUIFrameLayout parentView = (MOMLUIFrameLayout)this;
		// The walk ends at the first ancestor without a frame parent. Example: ancestor offsets
		// 20.7 and 5.25 sum to 25.95 and give 0.95.
		while (parentView.superView instanceof MOMLUIFrameLayout) {
			parentView = parentView.superView;
			sumOffset += parentView.ctrlLayoutValues[axis];
		}
		sumOffset -= (int)sumOffset;

		return sumOffset;
	}

	public void invalidateMomlLayout() {
		// The layout is queued in the UI manager instead of being run at once.
		momlContext.getUIManager().addPendingLayout((MOMLUIFrameLayout)this);
	}

	public void setParentDataSourceInfo(String aParentDatasourceID, int aParentDatasourcePos) {
		parentDataSourceId = aParentDatasourceID;
		parentDataSourcePos = aParentDatasourcePos;
		// Passes the values to every descendant through recursion.
		for(int i = 0, len = childViews.size(); i < len; ++i) {
			childViews.get(i).setParentDataSourceInfo(parentDataSourceId, parentDataSourcePos);
		}
	}
}
