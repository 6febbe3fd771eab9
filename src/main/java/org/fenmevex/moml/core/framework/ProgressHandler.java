/*
 * Drives the update screen from messages. Every non-null message sets the notice text; what 1
 * advances the bar by stepAmount and refreshes the count and percent labels, and what 110 finishes
 * the activity.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for actions caused by messages
 */
final class ProgressHandler extends Handler
{				
	private UpdateProgressActivity activity;
	
	ProgressHandler(UpdateProgressActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if(msg != null)
		{
			String trace = "mHandler ------------ msg.what : " + msg.what + "getProgressValue() : " + UpdateProgressActivity.getProgress();
			// The string resource id is looked up by name at runtime in a fixed package.
			activity.noticeText.setText(activity.getBaseContext().getResources().getIdentifier("org_fenmevex_moml_framework_res_updating", "string", "org.fenmevex.moml.framework"));
			if(msg.what == 1)
			{
				UpdateProgressActivity.progressBar.incrementProgressBy(UpdateProgressActivity.stepAmount);
			
				++activity.count;			
				UpdateProgressActivity.countText.setText(String.valueOf(activity.count));
				activity.percentText.setText(Integer.toString(UpdateProgressActivity.getPercent())+"%");
			}
			else if(msg.what == 110)
			{		
				activity.finish();
			}
		}
		
		// Runs for every message, null included, so reaching max ends the activity whatever the
		// code.
		if(UpdateProgressActivity.getProgress() == UpdateProgressActivity.getMax())
		{
			activity.finish();
		}
	}
}
