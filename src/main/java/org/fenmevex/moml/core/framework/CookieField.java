package org.fenmevex.moml.core.framework;

/**
 * The two parts of a "name=value" cookie pair (CookieHelper.parseCookiePart).
 */
enum CookieField {
	NAME,
	VALUE
}
