package org.fenmevex.moml.core.framework;

/**
 * 뷰를 배치할 변을 나타내는 방향 enum.
 * <p>
 * 항목 순서는 {@link LayoutEngine#sideNames}의 이름 순서와 같다.
 * </p>
 *
 * @see LayoutEngine
 */
public enum EdgeSide
{
	/**
	 * Order must match LayoutEngine.sideNames index by index.
	 */
	LEFT,

	RIGHT,

	BOTTOM,

	FILL,

	/** 센티넬 값. ordinal이 유효 항목 수를 나타낸다. */
	MAX
	;
}
