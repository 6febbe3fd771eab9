/*
 * Click handler that calls resetProgress on the UpdateProgressActivity it was given.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
	private UpdateProgressActivity activity;
	
	ButtonClickListener(UpdateProgressActivity activity)
	{
		this.activity = activity;
	}
	public final void onClick(View v)
	{			
		activity.resetProgress();
	}
}
