package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lifecycle observer registered on a host activity (IMOMLBaseActivityProxy). MOMLBaseActivity
 * dispatches resume and pause only.
 */
public interface ActivityLifecycleCallbacks {
	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityDestroyed(Activity activity);
}
