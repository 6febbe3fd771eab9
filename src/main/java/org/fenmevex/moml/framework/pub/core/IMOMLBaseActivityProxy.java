/*
 * The host activity implements this so that MOMLBaseActivity, which is not itself an Activity, can
 * reach the activity's superclass behaviour. MOMLBaseActivity's lifecycle methods call the
 * matching super* method, so each super* must go straight to the Activity superclass; routing it
 * back into MOMLBaseActivity would recurse.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Implemented by the host activities (MOMLFragmentActivity, MOMLMapActivity). The super* methods
 * give MOMLBaseActivity the activity's superclass behaviour; the rest is the host's public API.
 */
public interface IMOMLBaseActivityProxy
{
	public boolean superOnKeyDown( int keyCode, KeyEvent event );

	public void superOnCreate( Bundle savedInstanceState );

	public void superOnPause();

	public void superOnResume();

	public void superOnDestroy();

	public void superStartActivityForResult( Intent intent, int requestCode );

	public void superOnActivityResult( int requestCode, int resultCode, Intent data );

	public boolean superDispatchTouchEvent( MotionEvent ev );

	public void setHandler( MOMLUIObjectHandler handler );

	public void loadApplication( String appId );

	public void loadUrl( String appUrl );

	public MOMLView getMomlView();

	public void setMomlView( MOMLView momlView );

	/**
	 * MOMLBaseActivity stores the handler and then calls superStartActivityForResult; a second
	 * call before the result arrives replaces the pending handler.
	 */
	public void startActivityForResult( MOMLActivityResultHandler handler, Intent intent, int requestCode );

	public void registerActivityLifecycleCallbacks( ActivityLifecycleCallbacks activityLifecycleCallbacks );

	public void unregisterActivityLifecycleCallbacks( ActivityLifecycleCallbacks activityLifecycleCallbacks );
}
