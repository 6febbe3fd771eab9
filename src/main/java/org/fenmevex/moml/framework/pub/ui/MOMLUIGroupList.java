package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * <h1>그룹 리스트</h1>
 * 같은 계층 관계에 있는 노드들을 그룹화 해주는 그룹 리스트 클래스.<br>
 * 리스트 클래스를 확장해서 사용한다.
 */
public class MOMLUIGroupList extends MOMLUIList {

	public MOMLUIGroupList(final MOMLContext momlContext, final MOMLUIFrameLayout size,final ElementBuilder impl) {
		super(momlContext, size, impl);
	}

	@Override
	protected final String getDefaultAttrValue(final String attrName) {
		// No attribute has a default here; null is always returned, and the parent's defaults are
		// not used.
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public final void setUpAdapter() {

	}
}
