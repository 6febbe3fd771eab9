package org.fenmevex.moml.core.framework;

/**
 * One entry of MomlHelper's back-key stack: a tag (NAVIGATION_SELECT, POPUP, WEBVIEW_PAGE) and
 * the object it concerns.
 */
final class BackStackEntry {

	final String tag;
	final Object payload;

	BackStackEntry(String tag, Object payload) {
		this.tag = tag;
		this.payload = payload;
	}
}
