/*
 * Dialog button listener that finishes the activity returned by MOMLBaseActivity.getActivity for
 * the stored activity, whichever button was clicked.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.MOMLBaseActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private MOMLBaseActivity activity;

	public FinishOnClickListener(MOMLBaseActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		MOMLBaseActivity.getActivity(activity).finish();
	}
}
