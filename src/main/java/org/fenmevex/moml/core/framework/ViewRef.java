package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * Android View 객체를 보관하는 래퍼 클래스.
 */
public final class ViewRef
{
	// ─── 인스턴스 필드 ───
	/** 래핑된 Android View 참조. 외부에서 {@link #getView()} 로 접근. */
	private View view;

	/**
   * View 객체를 설정한다. null이거나 View가 아니면 무시된다.
   * @param view Android View 인스턴스
   */
  final public void setView(Object view)
	{
		// A null or non-View argument leaves any previously set view unchanged.
		if (view == null)
			return;
    if (view instanceof View) {
      this.view = (View) view;
    }
	}

	/**
	 * 래핑된 Android View 객체를 반환한다.
	 * @return View 인스턴스, 설정되지 않았으면 null
	 */
	public final Object getView()
	{
		return view;
	}
}
