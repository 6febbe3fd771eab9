package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * 레이아웃 방식별 전략.
 * <p>
 * Relative / Linear / Flow 서브클래스가 상속하며, LayoutEngine 은
 * {@link #getBaseDirtyFlag()} / {@link #mapDirtyIndex(int)} / {@link #setComputedValue} 등을 통해
 * 타입과 무관하게 같은 해석 루프를 돌린다.
 * </p>
 * <ul>
 *   <li>{@link RelativeStrategy}</li>
 *   <li>{@link LinearStrategy}</li>
 *   <li>{@link FlowLayoutArranger}</li>
 * </ul>
 */
public abstract class LayoutStrategy
{
	// ─── 레이아웃 타입 이름 배열 (LayoutType ordinal 순 정렬) ───
	/** 레이아웃 타입별 이름: "relative", "linear", "flow" */
	public final static String[] typeNames =
	{ "relative", "linear", "flow" };

	
	// ═══════════════════════════════════════════════════
	// 서브클래스가 구현하는 메서드
	// ═══════════════════════════════════════════════════

	/**
	 * 레이아웃 해석 후 더티 플래그를 다시 전파할 자식 목록을 반환한다.
	 * 기본 구현은 null을 반환한다.
	 * @param layout 자식을 추출할 컨테이너
	 * @return 자식 목록, 없으면 null
	 */
	protected ArrayList<MOMLUIFrameLayout> getChildrenToLayout(MOMLUIFrameLayout layout) { return null; }

	/**
	 * 주어진 인덱스에 해당하는 현재 계산값을 반환한다.
	 * @param innerContext 호출 컨텍스트
	 * @param layout 값을 읽을 레이아웃
	 * @param dirtyFlag 값 인덱스
	 * @return 현재 계산값
	 */
	protected abstract float getComputedValue(CallContext innerContext, MOMLUIFrameLayout layout, int dirtyFlag);

	/**
	 * 주어진 인덱스에 계산값을 설정한다.
	 * @param layout 값을 설정할 레이아웃
	 * @param dirtyFlag 값 인덱스
	 * @param value 설정할 값
	 */
	protected abstract void setComputedValue(MOMLUIFrameLayout layout, int dirtyFlag, float value);

	/**
	 * 레이아웃 값 인덱스를 더티 플래그 인덱스로 변환한다.
	 * @param dirtyFlag 레이아웃 값 인덱스
	 * @return 더티 플래그 인덱스
	 */
	protected abstract int mapDirtyIndex(int dirtyFlag);

	/**
	 * 이 레이아웃 타입이 사용하는 더티 플래그의 시작 인덱스를 반환한다.
	 */
	protected abstract int getBaseDirtyFlag();

	/**
	 * 이 레이아웃 타입이 사용하는 더티 플래그 범위 값을 반환한다.
	 */
	protected abstract int getDirtyFlagSpan();

	
	// ═══════════════════════════════════════════════════
	// 공통 치수 계산
	// ═══════════════════════════════════════════════════
	
	/**
	 * 뷰의 너비에 좌우 여백을 더한 값을 반환한다.
	 * @param layout 대상 레이아웃
	 */
	protected static float getOuterWidth(MOMLUIFrameLayout layout)
	{
		// A new CallContext bound to the measured view is built on every call.
		CallContext innerContext = new CallContext(layout);

		// Margins 0 and 2 are left and right, the same pair computeChildExtent adds when measuring
		// width.
		return layout.getMOMLWidth(innerContext) + layout.getLayoutMargin(0) + layout.getLayoutMargin(2);
	}
	
	/**
	 * 뷰의 높이에 상하 여백을 더한 값을 반환한다.
	 * @param layout 대상 레이아웃
	 */
	protected static float getOuterHeight(MOMLUIFrameLayout layout)
	{
		// A new CallContext bound to the measured view is built on every call.
		CallContext innerContext = new CallContext(layout);

		// Margins 1 and 3 are top and bottom. LinearStrategy adds both outer sizes of each child
		// to its line slot.
		return layout.getMOMLHeight(innerContext) + layout.getLayoutMargin(1) + layout.getLayoutMargin(3);
	}
			
}
