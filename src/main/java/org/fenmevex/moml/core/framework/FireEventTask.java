/*
 * Holds a control and an event name so that the event is fired on that control's inner control
 * only when run is called.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;

public final class FireEventTask implements Runnable
{
	private MOMLUIGLControlNative control;
	private final String eventName;

	public FireEventTask(MOMLUIGLControlNative control, String eventName)
	{
		this.control = control;
		this.eventName = eventName;
	}

	@Override
	public final void run()
	{
		control.control.fireEvent(eventName);
	}
}
