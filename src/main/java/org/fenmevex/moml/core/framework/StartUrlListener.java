/*
 * Receives the result of the start-page evaluation in ViewCore: success marks the owner loaded,
 * and failure reports a missing start XML error together with the URL.
 */
package org.fenmevex.moml.core.framework;

final class StartUrlListener implements ChangeListener
{
	private ViewCore owner;
	
	StartUrlListener(ViewCore owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onChanged(boolean success) 
	{
		if(success == true)
		{
			if(owner.loaded == false)
			{
				owner.loaded = true;
			}
		}
		else
		{
			owner.context.setError("xml.fileNotFound", "can't find START url XML file", owner.startUrl);
		}
	}
	
}
