/*
 * Posted after a keyboard-visibility callback: it updates the containers once the start page has
 * loaded, then runs any load that was put off.
 */
package org.fenmevex.moml.core.framework;

final class PostLoadRunnable implements Runnable
{
	private ViewCore owner;

	PostLoadRunnable(ViewCore owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
		if(owner.loaded == true)
		{
			owner.loadContainersAndUpdate();
		}
		
		if(owner.pendingLayout == true)
		{
			// Cleared before loading because loadUrl returns at once while pendingLayout is still
			// set.
			owner.pendingLayout = false;
			ViewCore.startLoading(owner);
		}
	}
    
}
