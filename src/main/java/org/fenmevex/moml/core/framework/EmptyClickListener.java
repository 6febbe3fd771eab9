/*
 * Click handler whose onClick body is empty, so clicks on a view using it have no effect.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener
{
	public final void onClick(View v)
	{
		
	}
}
