package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import org.apache.cordova.CordovaInterface;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;

/**
 * The Cordova host for a PHONEGAPVIEW: the MOML view's context, which also hands Cordova the
 * Activity that shows the view.
 */
public final class CordovaHostContext extends ContextWrapper implements CordovaInterface {
	private final MOMLView momlView;

	public CordovaHostContext(MOMLView momlView) {
		super(momlView.getContext());
		this.momlView = momlView;
	}

	public Activity getActivity() {
		Activity activity = MOMLContextManager.getInstance().getActivity(momlView);
		if (activity == null && getBaseContext() instanceof Activity) {
			activity = (Activity) getBaseContext();
		}
		return activity;
	}
}
