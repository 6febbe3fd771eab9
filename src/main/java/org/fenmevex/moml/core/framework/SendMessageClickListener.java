/*
 * On click, sends an empty message whose what is stepAmount to UpdateProgressActivity's shared
 * handler.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class SendMessageClickListener implements View.OnClickListener
{
	public final void onClick(View v)
	{		
		UpdateProgressActivity.getHandler().sendEmptyMessage(UpdateProgressActivity.stepAmount);
	}
}
