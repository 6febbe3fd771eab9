/*
 * A Runnable that ViewCore.onKeyboardVisibilityChanged posts; it calls applyHandler on the owner's
 * transitionManager on the handler's thread.
 */
package org.fenmevex.moml.core.framework;

final class LayoutRunnable implements Runnable
{
	private ViewCore owner;

	LayoutRunnable(ViewCore owner)
	{
		this.owner = owner;
	}
	
	public final Runnable asRunnable()
	{
		return this;
	}

	@Override
	public final void run() 
	{
		new StringBuilder("momlView width").append(owner.view.getWidth());
		owner.transitionManager.applyHandler();
	}
    
}
