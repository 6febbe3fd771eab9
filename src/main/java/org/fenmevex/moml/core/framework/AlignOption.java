package org.fenmevex.moml.core.framework;

/**
 * MOML 레이아웃 정렬 옵션 열거형.
 * <p>
 * 항목 순서는 {@link LayoutEngine#alignNames}의 이름 순서와 같다.
 * </p>
 * 
 * @see LayoutEngine
 */
public enum AlignOption
{
	/**
	 * Order must match LayoutEngine.alignNames index by index. Moving an entry shifts every later
	 * name.
	 */
	VERTICAL,

	HORIZONTAL,

	WIDESIDE,

	NARROWSIDE,

	CENTER,

	VCENTER,

	HCENTER,

	/** 왼쪽 정렬. */
	LEFT,

	/** 오른쪽 정렬. */
	RIGHT,

	HFILL,

	HJUSTIFY,

	/** 위쪽 정렬. */
	TOP,

	/** 아래쪽 정렬. */
	BOTTOM,

	VFILL,

	VJUSTIFY,

	JUSTIFY,

	FILL,

	SUBLEFT,

	SUBRIGHT,

	SUBTOP,

	SUBBOTTOM,

	SUBCENTER,

	/** 센티넬 값. ordinal이 유효 항목 수를 나타낸다. */
	MAX
	;
}
