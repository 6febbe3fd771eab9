/*
 * FragmentActivity that hands its lifecycle callbacks, key and touch dispatch, and the
 * IMOMLBaseActivityProxy operations to a MOMLBaseActivity helper. The superXxx methods expose the
 * FragmentActivity implementations so the helper can call the platform versions itself. The
 * overrides here never call super directly, so the helper must invoke superOnCreate, superOnPause
 * and the rest. Without those calls Android's lifecycle checks throw.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MOMLFragmentActivity
	extends FragmentActivity
	implements IMOMLBaseActivityProxy
{

	/**
	 * Built in the field initializer, so it exists before onCreate; it receives this activity in
	 * both constructor arguments.
	 */
	private MOMLBaseActivity baseActivity = new MOMLBaseActivity( this, this );

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		baseActivity.onCreate( savedInstanceState );
	}	

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		return baseActivity.onKeyDown( keyCode, event );
	}	
	
	@Override
	protected void onPause()
	{
		baseActivity.onPause();
	}
	
	@Override
	protected void onResume()
	{
		baseActivity.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		baseActivity.onDestroy();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		baseActivity.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
		return baseActivity.dispatchTouchEvent( ev );	
	}	

	/**
	 * Gives the helper the default FragmentActivity key handling, which the onKeyDown override
	 * here otherwise hides.
	 */
	public boolean superOnKeyDown( int keyCode, KeyEvent event )
	{
		return super.onKeyDown( keyCode, event );
	}	

	public void superOnCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	public void superOnPause( )
	{
		super.onPause();
	}	

	public void superOnResume()
	{
		super.onResume();
	}
	
	public void superOnDestroy()
	{
		super.onDestroy();
	}	
	

	/**
	 * Calls the platform startActivityForResult directly, whereas the three-argument
	 * startActivityForResult below goes through the helper with a result handler.
	 */
	public void superStartActivityForResult( Intent intent, int requestCode )
	{
		super.startActivityForResult( intent, requestCode );
	}	

	public void superOnActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	public boolean superDispatchTouchEvent( MotionEvent ev )
	{
		return super.dispatchTouchEvent( ev );
	}	

	@Override
	public void setHandler( MOMLUIObjectHandler handler )
	{
		baseActivity.setHandler( handler );
	}
	
	@Override
	public void loadApplication( String appId )
	{
		baseActivity.loadApplication( appId );
	}	
	
	@Override
	public void loadUrl( String appUrl )
	{
		baseActivity.loadUrl( appUrl );
	}	

	@Override
	public MOMLView getMomlView()
	{
		return baseActivity.getMomlView();
	}

	@Override
	public void setMomlView( MOMLView momlView )
	{
		baseActivity.setMomlView( momlView );
	}

	@Override
	public void startActivityForResult( MOMLActivityResultHandler handler,
			Intent intent, int requestCode )
	{
		baseActivity.startActivityForResult( handler, intent, requestCode );
	}

	/**
	 * Routed to the helper rather than to the platform, so what these callbacks observe depends on
	 * MOMLBaseActivity.
	 */
	@Override
	public void registerActivityLifecycleCallbacks( ActivityLifecycleCallbacks activityLifecycleCallbacks )
	{
		baseActivity.registerActivityLifecycleCallbacks( activityLifecycleCallbacks );
	}
	
	@Override
	public void unregisterActivityLifecycleCallbacks( ActivityLifecycleCallbacks activityLifecycleCallbacks )
	{
		baseActivity.unregisterActivityLifecycleCallbacks( activityLifecycleCallbacks );
	}

} // end class
