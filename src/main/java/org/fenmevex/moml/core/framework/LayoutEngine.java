package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 레이아웃 해석을 담당하는 오케스트레이터.
 * <p>
 * MOML 뷰의 레이아웃 값을 값 종류에 따라 NUM → SCRIPT → REFERENCE → AUTO 순서로
 * 해석하며, 레이아웃 타입별 처리는 {@link LayoutStrategy} 서브클래스에 위임한다.
 * </p>
 * <p>
 * <b>사용법</b>: {@link #layoutUntilClean(MOMLUIFrameLayout)}을 호출하면
 * 루트 레이아웃의 더티 플래그를 기반으로 전체 레이아웃 트리를 해석한다.
 * </p>
 *
 * <pre>
 *   LayoutEngine
 *   ├─ ValueValidator   : 값 종류 판별
 *   ├─ MomlHelper       : 단위 변환, 레퍼런스 추출
 *   └─ LayoutStrategy   : 레이아웃 타입별 전략
 *        ├─ RelativeStrategy
 *        ├─ LinearStrategy
 *        └─ FlowLayoutArranger
 * </pre>
 */
public final class LayoutEngine
{
	// ─── 정렬 / 방향 이름 상수 ───
	/** 정렬 옵션 이름 배열 ({@link AlignOption} 순서) */
	public static String[] alignNames = 
		{ "vertical", "horizontal", "wideSide", "narrowSide", "center",
		"vCenter", "hCenter", "left", "right", "hFill", "hJustify",
		"top", "bottom", "vFill", "vJustify", "justify", "fill",
		"subLeft", "subRight", "subTop", "subBottom", "subCenter" };

	/** 방향 이름 배열 ({@link EdgeSide} 순서) */
	public static String[] sideNames =
		{ "left", "right", "bottom", "fill" };

	// ─── 인스턴스 필드 ───
	private MOMLContext context;
	/** 레이아웃 타입별 전략 객체 배열 (LayoutType ordinal로 인덱싱) */
	private LayoutStrategy[] strategies = null;

	// ═══════════════════════════════════════════════════
	// 생성자
	// ═══════════════════════════════════════════════════

	/**
	 * LayoutEngine을 생성한다. context를 보관하고 3가지 레이아웃 전략을 초기화한다.
	 * @param context MOML 실행 컨텍스트
	 */
	public LayoutEngine(MOMLContext context)
	{
		// Kept for the error report in layoutUntilClean and for view lookup when resolving
		// references.
		this.context = context;

		// 레이아웃 전략 객체 초기화
		this.strategies = new LayoutStrategy[LayoutType.MAX.ordinal()];
		// Slots are indexed by LayoutType ordinal, the same order as LayoutStrategy.typeNames, so
		// strategyFor can look a strategy up by name. MAX.ordinal() is 3, which is the array size.
		this.strategies[LayoutType.RELATIVE.ordinal()] = new RelativeStrategy();
		// LinearStrategy is a FlowLayoutArranger that overrides only splitIntoLines.
		this.strategies[LayoutType.LINEAR.ordinal()] = new LinearStrategy(context);
		this.strategies[LayoutType.FLOW.ordinal()] = new FlowLayoutArranger();
	}

	// ═══════════════════════════════════════════════════
	// 최상위 레이아웃 해석 (공개 API)
	// ═══════════════════════════════════════════════════

	/**
	 * 루트 레이아웃부터 더티 플래그가 전부 해소될 때까지 레이아웃을 반복 해석한다.
	 * 반복 횟수를 제한하여 무한루프를 방지하고, 한계에 이르면 오류를 설정한다.
	 * @param rootLayout 레이아웃을 해석할 루트 MOMLUIFrameLayout
	 */
	final public void layoutUntilClean(MOMLUIFrameLayout rootLayout)
	{
		// 1단계: 루트부터 자손까지 더티 플래그를 전파하여 설치한다
		propagateDirtyDown(rootLayout, true);

		// 2단계: 더티 플래그가 전부 해소될 때까지 루트에서 말단으로 반복 해석한다
		int spin = 0;

		// The dirty check runs first, so spin is only incremented for a pass that is needed. The
		// loop ends once the tree is clean or spin reaches 50, which allows at most 49 passes.
		while (rootLayout.hasLayoutDirtyFlag(rootLayout, true) && ++spin < 50)
		{
			resolveDirty(rootLayout, true);
		} // while

		// spin is 50 only when the tree was still dirty at the 50th check. A clean finish leaves
		// it below 50.
		if (spin == 50)
		{
			// 레이아웃 해석이 한계 안에서 완료되지 않았다
			new StringBuilder("error CHECKMAX : ").append(rootLayout.getAllDirtyFlagCount(rootLayout, true));

			// An incomplete layout is reported through the context, not thrown. Values resolved so
			// far stay in place.
			this.context.setError("script", "layout", "layout is not completed");
		} // if

	} //

	/**
	 * 레이아웃 트리 전체를 재귀적으로 순회하면서 각 노드의 momlUpdateLayout()을 호출한다.
	 * @param layout 이 노드부터 후손까지 재귀 순회하는 시작 MOMLUIFrameLayout
	 */
	final public void updateLayoutTree(MOMLUIFrameLayout layout)
	{
		// The child count is read before momlUpdateLayout, so the loop covers the children present
		// before the update.
		int len = layout.childViews.size();
		// Pre-order: a parent is updated before any of its children.
		layout.momlUpdateLayout();

		for (int index = 0; index < len; index++)
		{
			MOMLUIFrameLayout child = layout.childViews.get(index);
			updateLayoutTree(child);
		} // for

	} // 

	// ═══════════════════════════════════════════════════
	// 더티 플래그 전파 — propagateDirtyDown / markChildrenDirty
	// ═══════════════════════════════════════════════════

	/**
	 * 더티 플래그를 모든 자손으로 재귀 전파한다.
	 * 각 노드의 레이아웃 타입에 따라 시작 더티 인덱스를 구하여 3개 범위로 설치한다.
	 * @param layout 더티 플래그를 설치할 대상 MOMLUIFrameLayout
	 * @param enCleanChild true이면 이 노드에도 설치하고, false이면 자손에만 설치한다
	 */
	private void propagateDirtyDown(MOMLUIFrameLayout layout, boolean enCleanChild)
	{
		// The layout type must be "relative", "linear" or "flow". strategyFor returns null for any
		// other name, and the next call would then throw NullPointerException.
		LayoutStrategy strategy = this.strategyFor(layout.getRealLayoutType());

		int dirtyOffset = strategy.getBaseDirtyFlag();
		strategy.getDirtyFlagSpan();

		// resolveDirty passes false after a container has been resolved. The container's own
		// cleared flags then stay clear, and only its descendants are marked for recomputation.
		if (enCleanChild)
			layout.setDirtyFlagWithRange(dirtyOffset, 3, true);

		// 자식 전파
		int childCount = layout.childViews.size();

		for (int i = 0; i < childCount; i++)
		{
			MOMLUIFrameLayout child = layout.childViews.get(i);
			// Descendants always get their own flags set, whatever enCleanChild was for this node.
			propagateDirtyDown(child, true);
		} // for

	} //

	/**
	 * 직계 자식 노드의 더티 플래그만 설치한다 (자손으로는 전파하지 않는다).
	 * @param layout 자식들의 더티 플래그를 설치할 레이아웃
	 */
	private void markChildrenDirty(MOMLUIFrameLayout layout)
	{
		int childCount = layout.childViews.size();

		for (int i = 0; i < childCount; i++)
		{
			MOMLUIFrameLayout child = layout.childViews.get(i);

			LayoutStrategy strategy = this.strategyFor(child.getRealLayoutType());

			int dirtyOffset = strategy.getBaseDirtyFlag();
			strategy.getDirtyFlagSpan();

			// Only direct children are marked here. Grandchildren keep whatever flags they had.
			child.setDirtyFlagWithRange(dirtyOffset, 3, true);
		} // for

	} // markChildrenDirty()

	// ═══════════════════════════════════════════════════
	// 재귀 해석 — resolveDirty
	// ═══════════════════════════════════════════════════

	/**
	 * 단일 노드의 더티 플래그를 해소하고 자손으로 재귀한다.
	 * 컨테이너의 해석이 끝나면 비율을 계산하고 자손에 더티 플래그를 다시 설치한다.
	 * @param layout 레이아웃을 해석할 대상 MOMLUIFrameLayout
	 * @param force false이면 파일에서 읽어 온 컨테이너의 자손은 해석하지 않는다
	 */
	private void resolveDirty(MOMLUIFrameLayout layout, boolean force)
	{
		// 1단계: 더티 플래그가 있으면 레이아웃을 해석한다
		if (layout.getDirtyFlagCount() > 0)
		{
			this.resolveLayout(layout);

			// Ratios and re-marking happen only once every value of the container is resolved. A
			// partly resolved container is retried on a later pass.
			if (layout instanceof MOMLUIContainer && layout.getDirtyFlagCount() == 0)
			{
				// 컨테이너 자식들의 비율을 구한다
			  MOMLUIContainer container = (MOMLUIContainer)layout;
			  // Ratios are computed from the container's now fixed values before its descendants
			  // are marked dirty again.
			  container.calcLayoutRatios();

				// 자신은 제외하고 자손들의 더티 플래그를 다시 설치한다
				this.propagateDirtyDown(container, false);

			} // if

		} // if

		// force is true only for the root call from layoutUntilClean, and every recursive call
		// passes false. A file-loaded container below the root therefore resolves its own values
		// above, but its subtree is skipped.
		if (force == false && layout instanceof MOMLUIContainer && ((MOMLUIContainer)layout).isLoadedFromFile())
		{
			// 파일에서 읽어 온 컨테이너의 자손은 더 이상 해석하지 않는다
			return;
		} // if

		// 자식 순회 및 재귀
		int childCount = layout.childViews.size();

		for (int i = 0; i < childCount; i++)
		{
			MOMLUIFrameLayout child = layout.childViews.get(i);
			this.resolveDirty(child, false);

		} // for

	} // resolveDirty()

	// ═══════════════════════════════════════════════════
	// 내부 헬퍼 메서드 — resolveChildDirtyFlags / resolveChildrenOnce / resolveValuesOfKind / resolveLayout / strategyFor
	// ═══════════════════════════════════════════════════

	/**
	 * 자식들의 더티 플래그가 남아 있는 동안 자식들을 반복 해석한다.
	 * 반복 횟수를 제한하여 무한루프를 방지한다.
	 * @param layout 자식들을 해석할 부모 레이아웃
	 */
	private void resolveChildDirtyFlags(MOMLUIFrameLayout layout)
	{
		// This uses the same limit of at most 49 passes. Reaching the limit sets no error here and
		// leaves the remaining flags as they are.
		int childDirtyCount = layout.getAllDirtyFlagCountOfChild();
		int spin = 0;

		/*
		 * 자식의 더티 플래그 수가 1 이상이면 해소를 반복한다
		 */
		while (childDirtyCount > 0 && ++spin < 50)
		{
			this.resolveChildrenOnce(layout);

			childDirtyCount = layout.getAllDirtyFlagCountOfChild();

		} // while

	} // resolveChildDirtyFlags()

	/**
	 * 지정한 부모에 대해 더티 플래그가 있는 모든 자식을 1회 해석한다.
	 */
	private void resolveChildrenOnce(final MOMLUIFrameLayout parent)
	{
		// A null parent is accepted and does nothing.
		if (parent == null)
			return;

		int childCount = parent.childViews.size();

		for (int i = 0; i < childCount; i++)
		{
			MOMLUIFrameLayout child = parent.childViews.get(i);

			//  더티 플래그가 설정되어 있는 경우
			if (child.getDirtyFlagCount() > 0)
			{
				// Only direct children are resolved. resolveLayout does not recurse into
				// grandchildren.
				this.resolveLayout(child);
			} // if

		} // for

	} // resolveChildrenOnce()

	/**
	 * 레이아웃 값 중 주어진 종류에 해당하고 더티 플래그가 남은 값들을 해석한다.
	 * 해석에 성공한 값은 전략을 통해 설정하고 해당 더티 플래그를 해제한다.
	 * @param channelCtx 호출 컨텍스트
	 * @param sequence 레이아웃 타입별 전략
	 * @param layout 해석할 레이아웃
	 * @param kinds 이번에 해석할 값 종류
	 */
	private void resolveValuesOfKind(CallContext channelCtx, LayoutStrategy sequence, MOMLUIFrameLayout layout, ValueKind kinds)
	{
		// Each value is addressed by its value index. The strategy maps that index to the dirty
		// flag index it owns.
		String[] dimeSambo = layout.layoutValues;

		for (int box = 0; box < dimeSambo.length; box++)
		{
			String value = dimeSambo[box];
			int bit = sequence.mapDirtyIndex(box);

			// A value is handled only in the stage for its own kind and only while its flag is
			// set, so each stage resolves a disjoint subset.
			if (layout.getDirtyFlag(bit) && valueKindOf(value) == kinds)
			{
				// -99999.0f marks a value as not resolved yet. A result exactly equal to it is
				// treated the same way, and the value stays dirty.
				float compRet = -99999.0f;

				if (ValueKind.NUM == kinds)
					compRet = MOMLMisc.parseLenientFloat(MomlHelper.convertUnit(value.trim(), layout, box));

				else if (ValueKind.SCRIPT == kinds)
					compRet = MOMLUIFrameLayout.getLayoutValue(channelCtx, layout, value, box);

				else if (ValueKind.REFERENCE == kinds)
					compRet = this.resolveReferenceValue(channelCtx, layout, box);

				else if (ValueKind.AUTO == kinds)
					compRet = this.resolveAutoValue(channelCtx, layout, box);

				// A failed value keeps its flag and is tried again on a later pass, possibly after
				// the views it depends on have been resolved.
				if (compRet != -99999.0f)
				{
					// 너비/높이는 원래 크기로도 보관한다
					if (bit == 2) { layout.setOrgWidth(compRet); }
					else if (bit == 3) { layout.setOrgHeight(compRet); }

					// The value is stored by value index, but the flag is cleared by mapped index.
					// For RelativeStrategy the two are the same.
					sequence.setComputedValue(layout, box, compRet);
					layout.setDirtyFlag(bit, false);
				} // if

			} // if

		} // for

	} // resolveValuesOfKind();

	/*************************************** resolveLayout ***************************************************/

	/**
	 * 레이아웃 값을 5단계로 해석한다: NUM → SCRIPT → REFERENCE → AUTO → 자식 더티 전파.
	 * 각 단계마다 더티 플래그가 남아있을 때만 해당 값 종류를 해석한다.
	 * @param layout 레이아웃을 해석할 대상 MOMLUIFrameLayout
	 */
	private void resolveLayout(MOMLUIFrameLayout layout)
	{
		// A view without a layout value is left as is, dirty flags included.
		if (layout.getLayoutValue() == null)
			return;

		// 레이아웃 타입에 따른 전략 획득
		LayoutStrategy strategy = this.strategyFor(layout.getRealLayoutType());

		// CallContext 한 번 생성하여 모든 값 계산에서 공유.
		CallContext innerContext = new CallContext(layout);

		// 4단계 순서로 값 해석
		if (layout.getDirtyFlagCount() > 0)
			this.resolveValuesOfKind(innerContext, strategy, layout, ValueKind.NUM);

		// Each stage re-checks the count, so later stages are skipped once everything is resolved.
		// Values resolved in an earlier stage are already clear when a later stage of the same
		// pass checks them.
		if (layout.getDirtyFlagCount() > 0)
			this.resolveValuesOfKind(innerContext, strategy, layout, ValueKind.SCRIPT);

		if (layout.getDirtyFlagCount() > 0)
			this.resolveValuesOfKind(innerContext, strategy, layout, ValueKind.REFERENCE);

		if (layout.getDirtyFlagCount() > 0)
			this.resolveValuesOfKind(innerContext, strategy, layout, ValueKind.AUTO);

		// 전략이 돌려준 자식들의 자손에 더티 플래그를 전파한다
		ArrayList<MOMLUIFrameLayout> childList = strategy.getChildrenToLayout(layout);

		// The base strategy returns null, which means no extra propagation.
		if (childList != null)
		{
			for (int i = 0; i < childList.size(); i++)
			{
				MOMLUIFrameLayout childLayout = childList.get(i);
				// Passing false keeps each listed child's own flags as they are and marks only its
				// descendants.
				propagateDirtyDown(childLayout, false);
			}
		}

	} //

	/**
	 * 레이아웃 타입 문자열에 대응하는 전략 객체를 반환한다.
	 * @param typeName 레이아웃 타입 이름 ("relative", "linear", "flow")
	 * @return 해당 타입의 LayoutStrategy, 매칭 실패 시 null
	 */
	private LayoutStrategy strategyFor(String typeName)
	{
		  // Returns null for an unknown name. A null typeName throws NullPointerException at
		  // equals.
		  LayoutStrategy selected = null;

		  if (typeName.equals(LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()]))
		  {
			  selected = this.strategies[LayoutType.RELATIVE.ordinal()];
		  }
		  else if (typeName.equals(LayoutStrategy.typeNames[LayoutType.LINEAR.ordinal()]))
		  {
			  selected = this.strategies[LayoutType.LINEAR.ordinal()];
		  }
		  else if (typeName.equals(LayoutStrategy.typeNames[LayoutType.FLOW.ordinal()]))
		  {
			  selected = this.strategies[LayoutType.FLOW.ordinal()];
		  }

		  return selected;
	}

	// ═══════════════════════════════════════════════════
	// 값 종류 판별
	// ═══════════════════════════════════════════════════

	/**
	 * 주어진 값 문자열의 종류를 판별한다.
	 * 판별 순서: NUM → AUTO → REFERENCE → SCRIPT (그 밖의 값은 SCRIPT로 처리)
	 * @param value MOML 값 문자열
	 * @return 판별된 {@link ValueKind}
	 */
	private static ValueKind valueKindOf(String value)
	{
		// Order matters. A numeric string is never taken as a reference, and only the exact,
		// case-sensitive text "auto" with no surrounding spaces counts as AUTO.
		if (ValueValidator.isNumeric(value))
			return ValueKind.NUM;

		if (value.equals("auto"))
			return ValueKind.AUTO;

		if (ValueValidator.containsPropertyRef(value))
			return ValueKind.REFERENCE;

		return ValueKind.SCRIPT;
	}

	// ═══════════════════════════════════════════════════
	// 크기 계산 보조 — computeAutoSize / computeChildExtent
	// ═══════════════════════════════════════════════════

	/**
	 * auto 크기를 계산한다.
	 * 자식이 없으면 뷰 자신의 auto 크기를, 있으면 세 구역별 자식 최대 크기 중 가장 큰 값을 사용한다.
	 * @param channelCtx 속성 접근용 호출 컨텍스트
	 * @param self 자기 자신
	 * @param dirtyFlag 2(너비) 또는 3(높이)
	 * @return 계산된 크기
	 */
	private static float computeAutoSize(CallContext channelCtx, MOMLUIFrameLayout self, int dirtyFlag)
	{
		// dirtyFlag 2 measures width. Any other value is treated as height.
		float autoSize;

		if (self.childViews.size() == 0)
		{
			autoSize = self.getMOMLAutoSize(dirtyFlag);
		} else
		{
			float w = 0.0f;

			if (dirtyFlag == 2)
			{
				// The measured axis is split into three equal regions starting at 0, 1/3 and 2/3.
				// Example: a width of 300 gives regions from 0, 100 and 200, each 100 wide. The
				// result is the largest of the three child sizes.
				float sw = 0.0f, tw = 0.0f, mw = 0.0f;

				// width의 1/3 영역들에 있는 자식들의 영역에 따라 크기를 구한다
				sw = self.getMaxChildSize(0.0f, 0, self.getMOMLWidth(channelCtx) / 3.0f, self.getMOMLHeight(channelCtx), dirtyFlag);
				tw = self.getMaxChildSize(self.getMOMLWidth(channelCtx) / 3.0f, 0, self.getMOMLWidth(channelCtx) / 3.0f, self.getMOMLHeight(channelCtx), dirtyFlag);
				mw = self.getMaxChildSize(self.getMOMLWidth(channelCtx) * 0.6666667f, 0, self.getMOMLWidth(channelCtx) / 3.0f, self.getMOMLHeight(channelCtx), dirtyFlag);

				w = sw;
				if (w < tw) w = tw;

				if (w < mw)
					w = mw;
			} else
			{
				float sh = 0.0f, th = 0.0f, mh = 0.0f;

				// height의 1/3 영역들에 있는 자식들의 영역에 따라 크기를 구한다
				sh = self.getMaxChildSize(0, 0.0f, self.getMOMLWidth(channelCtx), self.getMOMLHeight(channelCtx) / 3.0f, dirtyFlag);
				th = self.getMaxChildSize(0, self.getMOMLHeight(channelCtx) / 3.0f, self.getMOMLWidth(channelCtx), self.getMOMLHeight(channelCtx) / 3.0f, dirtyFlag);
				mh = self.getMaxChildSize(0, self.getMOMLHeight(channelCtx) * 0.6666667f, self.getMOMLWidth(channelCtx), self.getMOMLHeight(channelCtx) / 3.0f, dirtyFlag);

				w = sh;
				if (w < th) w = th;
				if (w < mh) w = mh;
			} // if else

			autoSize = w;

		} // else

		return autoSize;
	}

	/**
	 * 자식 뷰들이 차지하는 전체 영역을 계산한다.
	 * 앞쪽 구역의 끝, 가운데 구역의 폭, 끝쪽 구역의 길이를 더한다.
	 * @param layout 자식들을 보유한 레이아웃
	 * @param dirtyFlag 2(너비) 또는 3(높이)
	 * @return float[] {centerRatio, extentSize} 배열.
	 *         centerRatio: 가운데 또는 끝쪽 구역에 자식이 있으면 1.0, 아니면 0.0
	 */
	private static float[] computeChildExtent(MOMLUIFrameLayout layout, int dirtyFlag)
	{
		int size = layout.childViews.size();
		float centerPos = 0.0f;
		float extentSize = 0.0f;
		float tailSize = 0.0f;
		float leftOverL, leftOverR, childOffset, childSize, childEnd;

		// With no children, the center ratio is 0 and the view's own auto size is used as the
		// extent.
		if (layout.childViews.size() == 0)
		{
			// 자식이 없으면 자신의 auto 크기를 사용한다
			return new float[] { 0.0f, layout.getMOMLAutoSize(dirtyFlag) };
		} // if

		for (int i = 0; i < size; i++)
		{
			MOMLUIFrameLayout child = layout.childViews.get(i);
			CallContext innerContext = new CallContext(child);

			// 가로/세로 분기 후 오프셋/크기만 정규화
			if (dirtyFlag == 2)
			{
				// Margin indices are 0 left, 2 right, 1 top and 3 bottom. The leading margin is
				// subtracted from the start, and both margins are added to the size.
				leftOverL = child.getLayoutMargin(0); // 왼쪽 간격
				leftOverR = child.getLayoutMargin(2); // 오른쪽 간격
				childOffset = child.getMOMLLeft(innerContext) - leftOverL;
				childSize = child.getMOMLWidth(innerContext) + leftOverL + leftOverR;
			}
			else
			{
				leftOverL = child.getLayoutMargin(1); // 위쪽 간격
				leftOverR = child.getLayoutMargin(3); // 아래쪽 간격
				childOffset = child.getMOMLTop(innerContext) - leftOverL;
				childSize = child.getMOMLHeight(innerContext) + leftOverL + leftOverR;
			}

			childEnd = childOffset + childSize;

			// The thresholds divide the provisional size of 100000 that resolveAutoValue sets
			// before measuring. A child is in front if it ends before 33333, in the middle if it
			// lies between 33333 and 66666, and in the tail if it starts after 66666. All bounds
			// are strict, so a child touching a boundary can fall in no region.
			if (childEnd > 0.0f && childEnd < 33333.0f)
			{
				// 앞쪽 구역 자식
				if (extentSize < childEnd) extentSize = childEnd;
			}

			// 가운데 구역 자식
			if (childOffset > 33333.0f && childEnd < 66666.0f)
			{
				// 중심(50000)보다 앞에서 시작하면 왼쪽 폭의 두 배를 확보한다
				if (childOffset < 50000.0f)
				{
					// A middle child is measured around 50000, so its extent is twice its larger
					// distance from that center. Example: offset 49950 and end 50050 give 100.
					if (centerPos < (50000.0f - childOffset) * 2)
						centerPos = (50000.0f - childOffset) * 2;
				} // if

				// 중심보다 뒤에서 끝나면 오른쪽 폭의 두 배를 확보한다
				if (childEnd > 50000.0f && centerPos < (childEnd - 50000.0f) * 2)
					centerPos = (childEnd - 50000.0f) * 2;
			} // if

			// 끝쪽 구역 자식
			if (childOffset > 66666.0f && tailSize < 100000.0f - childOffset)
				tailSize = 100000.0f - childOffset;

		} // for

		float centerRatio = 0.0f;

		// Middle and tail children were placed against the provisional size, so the caller lays
		// them out again once the real size is set.
		if (centerPos > 0 || tailSize > 0)
		{
			centerRatio = 1.0f;
		}

		// Example: a front child ending at 120, plus the middle and tail children above, gives 120
		// + 100 + 80 = 300 with centerRatio 1.
		return new float[] { centerRatio, extentSize + centerPos + tailSize };
	}


	// ═══════════════════════════════════════════════════
	// REFERENCE / AUTO 값 해석
	// ═══════════════════════════════════════════════════

	/**
	 * 레퍼런스 값을 해석한다. 참조하는 모든 뷰의 해당 속성이 해석된 경우에만 값을 반환한다.
	 * @param innerContext 호출 컨텍스트
	 * @param self 자기 자신
	 * @param dirtyFlag 현재 해석할 값 인덱스
	 * @return 계산된 값, 또는 {@code -99999.0f} (아직 해석되지 않은 경우)
	 */
	private float resolveReferenceValue(CallContext innerContext, MOMLUIFrameLayout self, int dirtyFlag)
	{
		String initValue = self.layoutValues[dirtyFlag];
		ArrayList<String> refs = MomlHelper.extractDimensionRefs(initValue);
		int refSize = refs.size();

		if (refSize > 0)
		{
			// refCount reaches refSize only when no break happened, that is, when every referenced
			// view was found and passed the check.
			int refCount = 0;

			for (int idx = 0; idx < refSize; idx++)
			{
				// 레퍼런스에서 참조할 뷰 id 부분을 얻는다
				String parentJunior = MomlHelper.stripLastSegment(refs.get(idx));
				MOMLUIFrameLayout refContainer = this.context.findByMOMLViewForJni(innerContext, parentJunior);

				// 참조 뷰를 찾지 못하면 중단한다
				if (refContainer == null)
					break;

				// 참조 뷰의 해당 속성이 아직 해석되지 않았으면 중단한다
				String propName = referenceName(refs.get(idx));

				if (!refContainer.isDirtyFlagWithName(propName, false))
					break;

				refCount++;
			}

			// 참조가 전부 해석되었으면 값을 계산한다
			if (refCount == refSize)
				return MOMLUIFrameLayout.getLayoutValue(innerContext, self, self.layoutValues[dirtyFlag], dirtyFlag);
		}

		// This is also returned when no reference was extracted at all, so such a value stays
		// dirty.
		return -99999.0f;
	}

	/**
	 * 레퍼런스 문자열에서 마지막 점(.) 이후의 속성 이름을 추출한다.
	 * 예: {@code "box_id.width"} → {@code "width"}
	 * @param refString 레퍼런스 문자열
	 * @return 점 이후의 속성 이름, 또는 찾지 못하면 null
	 */
	private static String referenceName(String refString)
	{
		// The last dot is used, so "a.b.width" gives "width". Without a dot the result is null.
		int offset = refString.lastIndexOf(".");
		if (offset >= 0)
			return refString.substring(offset + 1);
		return null;
	}

	/**
	 * auto 값을 해석한다.
	 * 자식이 없으면 뷰 자신의 auto 크기에 패딩을 더하고,
	 * 자식이 있으면 자식들을 해석한 뒤 자식 크기를 기반으로 계산한다.
	 * @param channelCtx 호출 컨텍스트
	 * @param self 자기 자신
	 * @param dirtyFlag 현재 해석할 값 인덱스
	 * @return 계산된 값, 또는 {@code -99999.0f} (아직 해석되지 않은 경우)
	 */
	private float resolveAutoValue(CallContext channelCtx, MOMLUIFrameLayout self, int dirtyFlag)
	{
		// dirtyFlag is the value index, and atpIdx is its mapped flag index, where 2 is width and
		// 3 is height. The value index is used to set and read values, and the flag index is used
		// to measure and to add padding.
		LayoutStrategy straegy = this.strategyFor(self.getRealLayoutType());
		float autoSize = 0.0f;
		int atpIdx = straegy.mapDirtyIndex(dirtyFlag);

		// A leaf has no children to measure, so no provisional size is set.
		if (self.childViews.size() == 0)
		{
			autoSize = self.getMOMLAutoSize(atpIdx);

			// Padding 크기 추가
			if (atpIdx == 2)
				autoSize += self.getLayoutPadding(ScreenEdge.LEFT) + self.getLayoutPadding(ScreenEdge.RIGHT);
			else if (atpIdx == 3)
				autoSize += self.getLayoutPadding(ScreenEdge.TOP) + self.getLayoutPadding(ScreenEdge.BOTTOM);

			return autoSize;

		} // if

		// 자식에 해석되지 않은 값이 남아 있는 경우
		if (self.getAllDirtyFlagCountOfChild() > 0)
		{
			// 임시로 최대 크기를 설정하고 자식들을 해석한다
			straegy.setComputedValue(self, dirtyFlag, 100000.0f);

			int nextChildCount = self.childViews.size();

			for (int i = 0; i < nextChildCount; i++)
			{
				MOMLUIFrameLayout next = self.childViews.get(i);
				// Children are resolved against the provisional size 100000, so computeChildExtent
				// can tell from their positions which third each one sits in.
				this.resolveDirty(next, false);
			} // for

			float scnewDim = 0.0f;
			float centerRt = 0.0f;

			float[] components = computeChildExtent(self, atpIdx);

			centerRt = components[0]; // 가운데/끝쪽 자식 존재 여부
			scnewDim = components[1]; // 자식 전체 영역

			autoSize = scnewDim;

			// Padding 크기 추가
			if (atpIdx == 2)
				autoSize += self.getLayoutPadding(ScreenEdge.LEFT) + self.getLayoutPadding(ScreenEdge.RIGHT);
			else if (atpIdx == 3)
				autoSize += self.getLayoutPadding(ScreenEdge.TOP) + self.getLayoutPadding(ScreenEdge.BOTTOM);

			// Only middle or tail children depend on the real size. Front-only children keep the
			// positions they already have.
			if (centerRt > 0.0f)
			{
				// 계산된 크기로 다시 설정하고 자식들을 재해석한다
				straegy.setComputedValue(self, dirtyFlag, autoSize);

				// Only direct children are reset. resolveChildDirtyFlags then runs up to 49 passes
				// over them.
				this.markChildrenDirty(self);
				this.resolveChildDirtyFlags(self);
			}

			return autoSize;

		} else
		{
			if (self.getAllDirtyFlagCountOfChild() > 0)
				return -99999.0f;

			// 임시로 최대 크기를 설정하고 자식들을 재해석한다
			straegy.setComputedValue(self, dirtyFlag, 100000.0f);

			// The children are already clean here, so they are marked dirty again to be laid out
			// against the provisional size.
			this.markChildrenDirty(self);
			this.resolveChildDirtyFlags(self);

			autoSize = computeAutoSize(channelCtx, self, atpIdx);

			// Padding 크기 추가
			if (atpIdx == 2)
				autoSize += self.getLayoutPadding(ScreenEdge.LEFT) + self.getLayoutPadding(ScreenEdge.RIGHT);
			else if (atpIdx == 3)
				autoSize += self.getLayoutPadding(ScreenEdge.TOP) + self.getLayoutPadding(ScreenEdge.BOTTOM);

			// 계산된 크기로 다시 설정하고 자식들을 재해석한다
			straegy.setComputedValue(self, dirtyFlag, autoSize);

			// Children are laid out a second time, now against the final size.
			this.markChildrenDirty(self);
			this.resolveChildDirtyFlags(self);

		} // if else


		// Unlike the branch above, the result is read back through the strategy after the final
		// set.
		return straegy.getComputedValue(channelCtx, self, dirtyFlag);


	} // resolveAutoValue()

}
