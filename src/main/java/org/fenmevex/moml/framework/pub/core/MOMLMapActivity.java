/*
 * Runs a MOML application inside a Google Maps MapActivity by forwarding lifecycle, key, touch and
 * result calls to a MOMLBaseActivity. Because those overrides do not call super, the super*
 * methods give the delegate its only path back to the MapActivity implementations. onDestroy also
 * passes this activity to MOMLUIMapView.releaseMapView after the delegate's teardown.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.maps.MapActivity;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

public class MOMLMapActivity extends MapActivity implements IMOMLBaseActivityProxy
{
	private MOMLBaseActivity baseActivity;
	
	public MOMLMapActivity()
	{
		// The delegate is built in the constructor, before onCreate, so it exists for every
		// forwarded callback.
		baseActivity = new MOMLBaseActivity(this, this);
	}
	
    /**
     * MapActivity requires this; the activity reports that no route is shown.
     */
    @Override
    protected boolean isRouteDisplayed()
	{
		return false;
	}
    
    /**
     * Android requires super.onCreate to run; here that happens only if the delegate calls
     * superOnCreate, and onPause, onResume and onDestroy work the same way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	baseActivity.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return baseActivity.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return baseActivity.dispatchTouchEvent(ev);
    }
    
    /**
     * Lifecycle callback registration goes to the delegate instead of the platform implementation.
     */
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback)
    {
    	baseActivity.registerActivityLifecycleCallbacks(callback);
    }
    
    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback)
    {
    	baseActivity.unregisterActivityLifecycleCallbacks(callback);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    { 
    	baseActivity.onActivityResult(requestCode, resultCode, data);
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
    	MOMLUIMapView.releaseMapView(this);
    }
    
	/**
	 * This and the other super* methods reach the MapActivity implementations directly; calling
	 * the overridden names instead would loop back into the delegate.
	 */
	@Override
	public boolean superOnKeyDown(int keyCode, KeyEvent event)
    {
    	return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void superOnCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void superOnPause()
	{
		super.onPause();
	}
	
	@Override
	public void superOnResume()
	{
		super.onResume();
	}
	
	@Override
	public void superOnDestroy()
    {
    	super.onDestroy();
    }
	
	@Override
	public void superStartActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void superOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev)
    {
    	return super.dispatchTouchEvent(ev);
    }
    
    
	public void setHandler(MOMLUIObjectHandler handler)
	{
		baseActivity.setHandler(handler);
	}

	public void loadApplication(String path)
	{
		baseActivity.loadApplication(path);
	}

	public void loadUrl(String url)
	{
		baseActivity.loadUrl(url);
	}

	public MOMLView getMomlView()
	{
		return baseActivity.getMomlView();
	}
	
	public void setMomlView(MOMLView momlView)
	{
		baseActivity.setMomlView(momlView);
	}
	
	/**
	 * This overload takes a result handler; the plain platform call stays reachable through
	 * superStartActivityForResult.
	 */
	@Override
	public void startActivityForResult(MOMLActivityResultHandler activityResultHandler, Intent intent, int requestCode)
	{
		baseActivity.startActivityForResult(activityResultHandler, intent, requestCode);
	}
}
