/*
 * Forwards log messages to one static listener; messages sent while none is set are dropped.
 */
package org.fenmevex.moml.framework.pub.core;

public class MOMLLogHandler
{
	private static OnLogListener logListener;
	
	public static void setOnLogListenser(OnLogListener listener)
	{
		logListener = listener;
	}
	
	public static void notifyLog(String severity, String tag, String msg)
	{
		if(logListener != null)
			logListener.onLog(severity, tag, msg);
	}
}
