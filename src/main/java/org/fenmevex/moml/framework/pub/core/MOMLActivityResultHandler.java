package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;

/**
 * One-shot receiver of an activity result, passed to startActivityForResult of the host activity.
 */
public abstract class MOMLActivityResultHandler {
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
