package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.MapActivity;

/**
 * <p>
 * MOMLMapActivity is an extended MapActivity to show the MOML documents with Google Map.
 * </p>
 * 
 */
public class MOMLMapActivity extends MapActivity implements IMOMLBaseActivityProxy {

	/**
	 * The base activity.
	 */
	private MOMLBaseActivity baseActivity = null;
	
	public MOMLMapActivity() {
		// The base activity gets this activity twice: once as the activity and once as the proxy
		// whose superXxx methods reach the MapActivity implementations. It is built in the
		// constructor so every callback below can delegate from the first call on.
		this.baseActivity = new MOMLBaseActivity(this, this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on the map, so this always reports false.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called here directly. superOnCreate exposes it so the base
		// activity decides when it runs.
		this.baseActivity.onCreate(savedInstanceState);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling goes through the base activity, which can reach the default behaviour
		// through superOnKeyDown.
		return this.baseActivity.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends a touch event to base activity.
	 * @param ev The touch event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event goes to the base activity first. superDispatchTouchEvent gives it the
		// normal dispatch.
		return this.baseActivity.dispatchTouchEvent(ev);
	}

	/**
	 * Registers the activity lifecycle callbacks
	 * @param callbacks The activity lifecycle callbacks.
	 */
	@Override
	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
		this.baseActivity.registerActivityLifecycleCallbacks(callbacks);
	}
	
	@Override
	public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
		this.baseActivity.unregisterActivityLifecycleCallbacks(callbacks);
	}

	/**
	 * Base activity handles the on activity result.
	 * @param requestCode The request code.
	 * @param resultCode The result code.
	 * @param data The intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.baseActivity.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Delegates the pause to the base activity.
	 */
	@Override
	protected void onPause() {
		this.baseActivity.onPause();
	}

	/**
	 * Delegates the resume to the base activity.
	 */
	@Override
	protected void onResume() {
		this.baseActivity.onResume();
	}

	/**
	 * Delegates the destroy to the base activity.
	 */
	@Override
	protected void onDestroy() {
		this.baseActivity.onDestroy();
	}

	//========================================
	// Interface implementations
	//========================================	
	@Override
	public boolean superOnKeyDown(int keyCode, KeyEvent event) {
		// The superXxx methods give the base activity access to the MapActivity implementations,
		// which only this subclass can call.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void superOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public void superOnPause() {
		super.onPause();
	}
	
	@Override
	public void superOnResume() {
		super.onResume();
	}

	@Override
	public void superOnDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void superStartActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void superOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	public boolean superDispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
    /**
     * Sets the MOML handler.
     * @param handler The defined MOML handler.
     */
    @Override
	public void setHandler(MOMLUIObjectHandler handler) {
    	this.baseActivity.setHandler(handler);
    }
    
    /**
     * Loads the MOML application.
     * @param dir The path of application.
     */
    @Override
	public void loadApplication(String dir) {
    	this.baseActivity.loadApplication(dir);
    }
    
    /**
     * Loads the MOML page.
     * @param url The path of page.
     */
    @Override
	public void loadUrl(String url) {
    	this.baseActivity.loadUrl(url);
    }
    
    @Override
	public MOMLView getMomlView() {
    	return this.baseActivity.getMomlView();
    }
    
    @Override
	public void startActivityForResult(MOMLActivityResultHandler callbackForResult, Intent intent, int requestCode) {
    	// This overload takes a result handler, unlike the framework's
    	// startActivityForResult(Intent, int).
    	this.baseActivity.startActivityForResult(callbackForResult, intent, requestCode);
    }
    
    @Override
	public void setLastTouchedEditText(View v) {
    	this.baseActivity.setLastTouchedEditText(v);
    }
}
