package org.fenmevex.moml.core.framework;

/**
 * MOML 레이아웃 타입 열거형.
 * <p>
 * 항목 순서는 {@link LayoutStrategy#typeNames}의 이름 순서와 같다.
 * </p>
 *
 * @see RelativeStrategy
 * @see LinearStrategy
 * @see FlowLayoutArranger
 */
public enum LayoutType
{
	/** "relative" 레이아웃. */
	RELATIVE,

	/** "linear" 레이아웃. */
	LINEAR,

	/** "flow" 레이아웃. */
	FLOW,

	/** 배열 크기 식별용 센티넬 값. ordinal이 유효 항목 수를 나타낸다. */
	MAX;
}
