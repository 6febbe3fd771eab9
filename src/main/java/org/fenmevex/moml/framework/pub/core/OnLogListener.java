/*
 * Receives each message MOMLLogHandler forwards, with its severity and tag.
 */
package org.fenmevex.moml.framework.pub.core;

public interface OnLogListener
{
	public abstract void onLog(String severity, String tag, String msg);
}
