/*
 * Android Handler for one application, bound to the Looper of the thread that creates it, since
 * the no-argument super() is used. Message code 0 asks MOMLApplication to ensure the application's
 * progress bar.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppHandler extends Handler {
	private MOMLApplication application;

	public AppHandler(MOMLApplication application) {
		super();
		this.application = application;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			MOMLApplication.ensureProgressBar(this.application);
			break;
		default:
			// any other message ends in a NullPointerException
			((Object) null).hashCode();
			break;
		}
		super.handleMessage(msg);
	}
}
