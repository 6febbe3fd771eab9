/*
 * Callbacks for horizontal flicks, each given a CalendarInfo.
 */
package org.fenmevex.moml.core.framework;

public interface FlickListener {
	public void onRightFlick(CalendarInfo calInfo);
	public void onLeftFlick(CalendarInfo calInfo);
}
