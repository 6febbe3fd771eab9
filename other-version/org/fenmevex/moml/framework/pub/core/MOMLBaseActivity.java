package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.HttpRequestHelper;
import org.fenmevex.moml.core.framework.QuitDialogListener;

public class MOMLBaseActivity {

	MOMLView momlView;

	private Activity	activity;
	private IMOMLBaseActivityProxy proxy;
	
	UnLockReceiver unlockReceiver;
	boolean paused=false;

	private MOMLActivityResultHandler resultHandler;

	public static class UnLockReceiver extends BroadcastReceiver {

		private MOMLBaseActivity activity;

		public UnLockReceiver(MOMLBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Runs once the keyguard is dismissed and finishes the activation that onResume put
			// off while the screen was locked.
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				// The hint is cleared only if onPause set it, the same as the unlocked branch of
				// onResume.
				if(activity.paused) {
					activity.paused=false;
					activity.momlView.userLeaveHint(activity.paused);
				}

				activity.momlView.onActivate(true);

				//
				//Unregister receiver.
				//
				if(activity.unlockReceiver != null )
				{
					// A receiver is registered on each locked resume, so it is dropped after the
					// first unlock and the field is nulled so the next locked resume registers a
					// new one.
					getActivity(activity).unregisterReceiver(activity.unlockReceiver);
					activity.unlockReceiver = null;
				}
			}
		}
	}
	
	//
	// Callbacks list.
	//
	private ArrayList lifecycleCallbacks = new ArrayList();
	
	/**
	 * Register life cycle events callback of MOML activity
	 * 
	 * @param callback Callback interface
	 */
	public void registerActivityLifecycleCallbacks(
			ActivityLifecycleCallbacks callback) {
		
		synchronized (lifecycleCallbacks) {
			lifecycleCallbacks.add(callback);
		}
	}
	/**
	 * Unregister life cycle events callback of MOML activity
	 * 
	 * @param callback Callback interface
	 */
	public void unregisterActivityLifecycleCallbacks(
			ActivityLifecycleCallbacks callback) {
		
		synchronized (lifecycleCallbacks) {
			lifecycleCallbacks.remove(callback);
		}
	}
	
	/**
	 * Copies the list under the lock so callbacks run without holding it, and a callback can
	 * register or unregister during dispatch. Returns null rather than an empty array when nothing
	 * is registered.
	 */
	private Object[] snapshotCallbacks() {
		Object[] callbacks = null;
		
		synchronized (lifecycleCallbacks) {
			if (lifecycleCallbacks.size() > 0) {
				callbacks = lifecycleCallbacks.toArray();
			}
		}
		
		return callbacks;
	}
	
	public static Activity getActivity(MOMLBaseActivity activity){
		return activity.activity;
	}
	
	private void notifyResumed(Activity activity) {
		
		Object[] callbacks = snapshotCallbacks();
		if (callbacks == null) {
			return;
		}
		
		for(int i = 0; i < callbacks.length; i++) {
			((ActivityLifecycleCallbacks)callbacks[i]).onActivityResumed(activity);
		}
	}
	
	private void notifyPaused(Activity activity) {
		
		Object[] callbacks = snapshotCallbacks();
		if (callbacks == null) {
			return;
		}
		
		for(int i = 0; i < callbacks.length; i++) {
			((ActivityLifecycleCallbacks)callbacks[i]).onActivityPaused(activity);
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param proxy Activity프록시
	 * @param activity Activity
	 */
	public MOMLBaseActivity(IMOMLBaseActivityProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}
	
	/**
	 * Proxy for onCreate.
	 * 
	 * @param savedInstanceState last state
	 */


	public void onCreate(Bundle savedInstanceState) {
		
		// The superclass runs first, as Activity requires. The view is created and registered here
		// but loads nothing.
		proxy.superOnCreate(savedInstanceState);
		
		momlView = new MOMLView(activity);

		activity.setContentView(momlView);
		
		MOMLContextManager.getInstance().registerActivity(momlView, activity);
		
		//
		// Return without load.
		// Caller must manually call loadUrl or loadApplication.
		//
	}
	
	/**
	 * Proxy for onKeyDown.
	 * 
	 * @param keyCode Code of key 
	 * @param event Event structure
	 * @return true if event dispatched
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The view sees every key first. A key it consumes skips both the quit dialog and the
		// superclass.
		if(momlView.relayKeyEvent(keyCode, event)==true)
			return true;
		
		//
		// Back key dispatching.
		// Confirm quit by dialog. Yes or No.
		//
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {		
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if(confirmQuit()==true)
					return true;
			}
		}
		
		return proxy.superOnKeyDown(keyCode, event);
	}

	/**
	 * Returns true only after the dialog is shown. A false lastActivity returns false with no
	 * dialog. That happens when the front task has more than one activity or its top activity is a
	 * different class from this view's context. If the task query throws, lastActivity stays true
	 * and the dialog is still shown.
	 */
	private boolean confirmQuit() {
		boolean lastActivity = true;
		try {
			ActivityManager am = (ActivityManager) momlView.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

			if (taskList == null)
				return false;

			// getRunningTasks lists the most recent task first, so index 0 is the task in front.
			ActivityManager.RunningTaskInfo rtinfo = taskList.get(0);
			if (rtinfo == null)
				return false;

			if (rtinfo.numActivities != 1
					|| !rtinfo.topActivity.getClassName().equals(momlView.getContext().getClass().getName()))
				lastActivity = false;

		} catch (Exception e) {
			// The quit dialog is still shown by the finally block.
		} finally {
			if (lastActivity == false)
				return false;

			String msg_title = "Quit";
			String msg_text = "Do you want to quit?";
			String msg_yes = "yes";
			String msg_no = "no";
			// Each text keeps its English default if the app has no string under that name.
			// getIdentifier returns 0 for it, so getString throws and the remaining lookups are
			// skipped.
			try {
				msg_title = activity.getResources().getString(activity.getResources().getIdentifier(
						"org_fenmevex_moml_framework_quit_title", "string", activity.getPackageName()));
				msg_text = activity.getResources().getString(activity.getResources().getIdentifier(
						"org_fenmevex_moml_framework_quit_msg", "string", activity.getPackageName()));
				msg_yes = activity.getResources().getString(activity.getResources().getIdentifier(
						"org_fenmevex_moml_framework_quit_yes", "string", activity.getPackageName()));
				msg_no = activity.getResources().getString(activity.getResources().getIdentifier(
						"org_fenmevex_moml_framework_quit_no", "string", activity.getPackageName()));
			} catch (NotFoundException e) {
				e.printStackTrace();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(activity)
					.setTitle(msg_title).setMessage(msg_text).setPositiveButton(msg_yes, new QuitDialogListener(this))
					.setNegativeButton(msg_no, null);

			alert.show();
		}

		return true;
	}
	
	/**
	 * Returns MOML view.
	 * @return MOMLView
	 */
	public MOMLView getMomlView() {
		return momlView;
	}

	/**
	 * Performs load application url.
	 * @param url URL
	 */
	public void loadApplication(String url) {
		// Before onCreate, momlView is null and the call does nothing.
		if (momlView != null) {
			momlView.loadApplication(url);
		}
	}

	/**
	 * Set handler of context of root element.
	 * @param handler Handler object
	 */
	public void setHandler(MOMLUIObjectHandler handler) {
		if (momlView != null) {
			momlView.getRoot().setHandler(handler);
		}	
	}	
	
	/**
	 * Loads the given URL.
	 * @param url URL
	 */
	public void loadUrl(String url) {
		if (momlView != null) {
			momlView.loadUrl(url);
		}
	}
	
	/**
	 * Proxy for onPause.
	 */
	public void onPause() {
	
		//
		//notify userleavehint. due to PAUSE.
		//
		paused=true;		
		// The flag is set before the view is told, so the two agree. onResume or the unlock
		// receiver clears it.
		momlView.userLeaveHint(paused);
		
		momlView.onActivate(false);
		
		// Pause and resume act on the current context, so it is set to this view's context first.
		HttpRequestHelper.setCurrentContext( MOMLContextManager.getInstance().findMomlContext(momlView));		
		HttpRequestHelper.pause();

		proxy.superOnPause();
		
		notifyPaused(this.activity);
	}

	
	/**
	 * Proxy for onResume.
	 */
	public void onResume() {
		
		//
		// if the screen is locked, wait for the unlock.
		//
		KeyguardManager mKeyguardManager = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
		// While locked, view activation waits for ACTION_USER_PRESENT. HTTP resume, the superclass
		// and the callbacks still run now.
		if(mKeyguardManager.inKeyguardRestrictedInputMode()) {
		     IntentFilter intentFilter = new IntentFilter();
		     intentFilter.addAction(Intent.ACTION_USER_PRESENT); 
		     if(unlockReceiver != null) {
		    	 activity.unregisterReceiver(unlockReceiver);
		     }
		     unlockReceiver = new UnLockReceiver(this); 
		     
		     activity.registerReceiver(unlockReceiver, intentFilter);
		}
		else {
	
			//
			//notify userleavehint. due to RUN| UNLOCK
			//
			if(paused) {
				paused=false;
				momlView.userLeaveHint(paused);
			}
			
			momlView.onActivate(true);
		}

		HttpRequestHelper.setCurrentContext( MOMLContextManager.getInstance().findMomlContext(momlView));		
		HttpRequestHelper.resume();
		
		proxy.superOnResume();
		
		// Callbacks are notified last, after the superclass, on both pause and resume.
		notifyResumed(this.activity);
	}
	
	/**
	 * Proxy for onDestroy
	 */
	public void onDestroy() {

		if(unlockReceiver != null) {
			activity.unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}

		proxy.superOnDestroy();
		
		MOMLContextManager.getInstance().unregisterActivity(momlView);
	}
	
	/**
	 * Proxy for Activity.
	 * 
	 * @param resultHandler 결과 핸들러. 클로즈된 결과를 handler에게 전달함.
	 * @param intent Intent전달할 파라메터
	 * @param requestCode 요청 코드
	 */
	public void startActivityForResult(MOMLActivityResultHandler resultHandler, Intent intent, int requestCode) {
		// Only one handler is kept. A second call before a result arrives replaces the first.
		this.resultHandler = resultHandler;		
		proxy.superStartActivityForResult(intent, requestCode);
	}
	
	/**
	 * Proxy for Activity.
	 * @param requestCode Code of request
	 * @param resultCode Code of result
	 * @param data Intent passed as parameter.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultHandler != null) {
			resultHandler.onActivityResult(requestCode, resultCode, data);
			
			// The handler is used once. The superclass receives every result whether or not a
			// handler was set.
			resultHandler = null;
		}
		proxy.superOnActivityResult(requestCode, resultCode, data);
	}
	
	//
	// Dispatch touch event to dismiss the system IME
	//
	private View lastTouchedEditText = null;
	
	public void setLastTouchedEditText(View view) {
		lastTouchedEditText = view;
	}
	
	/**
	 * Proxy for dispatchTouchEvent
	 * @param ev Event
	 * @return Success
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean ret;

		// The touch is dispatched before the keyboard check, so hiding the keyboard never changes
		// who handles it.
		ret = proxy.superDispatchTouchEvent(ev);
		
		//
		// Detect the focused EditText view
		//
		if(lastTouchedEditText == null) return ret;
		
		if(lastTouchedEditText instanceof  EditText) {

			int[] location = new int[2];

			lastTouchedEditText.getLocationOnScreen(location);
			
			//
			// Convert global touched point to relative point of view.
			//
			float x = ev.getRawX() - location[0];
			float y = ev.getRawY() - location[1];

			// Edges count as inside. For a field at screen (100,200) that is 300x80, a touch at
			// (450,230) gives x=350 > 300, so the keyboard is hidden.
			if (x < 0 || x > lastTouchedEditText.getWidth()
					|| y < 0 || y > lastTouchedEditText.getHeight()) {

				InputMethodManager inputMgr =
						(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

				// dismiss keyboard
				inputMgr.hideSoftInputFromWindow(lastTouchedEditText.getWindowToken(), 0);
			}
		}

		return ret;
	}
}
