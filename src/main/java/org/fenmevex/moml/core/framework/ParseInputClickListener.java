/*
 * On click, parses maxEdit's text as an int and passes it to UpdateProgressActivity.setMax.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ParseInputClickListener implements View.OnClickListener
{
	private UpdateProgressActivity activity;
	ParseInputClickListener(UpdateProgressActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View v)
	{			
		int getValue;
		// Empty text gives 0; non-numeric text makes Integer.parseInt throw NumberFormatException,
		// which is not caught here.
		if(!activity.maxEdit.getText().toString().equals("") && activity.maxEdit.getText().toString() != null)
		 getValue = Integer.parseInt(activity.maxEdit.getText().toString());
		else
		{
			getValue = 0;						
		}	
		UpdateProgressActivity.setMax(getValue);		
	}
}
