/*
 * Listener set in ViewCore.checkUpdates; startLoading runs the owner's initializeLoad.
 */
package org.fenmevex.moml.core.framework;

public final class ViewStarter
{
	private ViewCore owner;

	public final void startLoading() 
	{
		ViewCore.startLoading(owner);
	}
	
	public ViewStarter(ViewCore owner)
	{
		this.owner = owner;
	}

}
