package org.fenmevex.moml.core.framework;

/**
 * MOML 레이아웃 값의 종류를 분류하는 열거형.
 * <p>
 * {@link LayoutEngine} 의 {@code resolveValuesOfKind()} 메서드에서
 * 어떤 종류의 값을 처리할지 결정하는 데 사용된다.
 * 해석은 NUM → SCRIPT → REFERENCE → AUTO 순서로 이루어진다.
 * </p>
 *
 * @see LayoutEngine
 * @see ValueValidator
 */
public enum ValueKind {
	/** 숫자 값 */
	NUM,
	/** 다른 뷰의 속성을 참조하는 값 */
	REFERENCE,
	/** 스크립트로 계산하는 값 */
	SCRIPT,
	/** "auto" 값 */
	AUTO
}
