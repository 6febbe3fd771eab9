/*
 * Acts as a delegate that an Android Activity hands its lifecycle, key, touch and result callbacks
 * to, while it drives a single MOMLView. Each callback still reaches the real superclass behaviour
 * through the proxy. The view is created on first use, set as the content view and registered with
 * MOMLContextManager. Pause and resume switch the view's activation and cookie syncing, and they
 * notify the registered lifecycle listeners. A resume behind the lock screen defers activation to
 * a receiver that waits for the user-present broadcast.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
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

import org.fenmevex.moml.core.framework.CookieHelper;
import org.fenmevex.moml.core.framework.FinishOnClickListener;

public class MOMLBaseActivity {
	/**
	 * Raw list of ActivityLifecycleCallbacks; every access synchronizes on the list itself.
	 */
	private ArrayList lifecycleCallbacks = new ArrayList();
	private IMOMLBaseActivityProxy proxy;
	private Activity activity;
	private MOMLActivityResultHandler activityResultHandler;
	MOMLView momlView;
	/**
	 * Set when pausing with a view and cleared on the next unlocked resume or unlock broadcast, so
	 * the view then gets userLeaveHint(false).
	 */
	boolean leftByUser = false; 
	
	// Activity lifecycle callbacks
	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback)
	{
		synchronized (lifecycleCallbacks) {
			lifecycleCallbacks.add(callback);
		}
	}	
	
	public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback)
	{
		synchronized (lifecycleCallbacks) {
			lifecycleCallbacks.remove(callback);
		}		
	}
	
	/**
	 * Returns a snapshot so dispatch runs outside the lock and a callback may register or
	 * unregister during it; returns null when the list is empty, which callers read as nothing to
	 * dispatch.
	 */
	private Object[] copyLifecycleCallbacks()
	{
		synchronized (lifecycleCallbacks) {
			if (lifecycleCallbacks.size() > 0)
			{
				return lifecycleCallbacks.toArray();
			}
			return null;
		}
	}
	
	private void dispatchActivityResumed(Activity activity)
	{
		Object[] copyCallbacks = copyLifecycleCallbacks();
		if (copyCallbacks != null)
		{
			for (int i=0; i<copyCallbacks.length ; i++)
			{
				ActivityLifecycleCallbacks callback = (ActivityLifecycleCallbacks)copyCallbacks[i];
				callback.onActivityResumed(activity);
			}
		}
	}

	private void dispatchActivityPaused(Activity activity)
	{
		Object[] copyCallbacks = copyLifecycleCallbacks();
		if (copyCallbacks != null)
		{
			for (int i=0; i<copyCallbacks.length ; i++)
			{
				ActivityLifecycleCallbacks callback = (ActivityLifecycleCallbacks)copyCallbacks[i];
				callback.onActivityPaused(activity);
			}
		}
	}
	
	public MOMLBaseActivity(IMOMLBaseActivityProxy proxy, Activity activity) {
		this.proxy = proxy;
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		proxy.superOnCreate(savedInstanceState);
	}

	/**
	 * The view sees the key first; if it does not consume a back-key press, the quit check may
	 * consume it, and anything left goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (momlView != null) {
			if (momlView.relayKeyEvent(keyCode, event)) {
				return true;
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isLastActivityRunning()) {
						return true;
					}
				}
			}
		}

		return proxy.superOnKeyDown(keyCode, event);
	}

	/**
	 * Asks the user whether to quit when this is the last activity of the task.
	 * @return true if the back key was consumed
	 */
	private boolean isLastActivityRunning() {
		// Starts true so that an exception while querying tasks still leads to the quit dialog in
		// the finally block.
		boolean lastActivity = true;
		try {
			ActivityManager manager = (ActivityManager) momlView.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first entry, the current task, is examined.
			List<RunningTaskInfo> taskList = manager.getRunningTasks(10);
			if (taskList != null) {
				if (taskList.get(0) != null) {
					RunningTaskInfo info = taskList.get(0);
					new StringBuilder("num activities : ").append(info.numActivities);
					new StringBuilder("topActivity : ").append(info.topActivity
							.getClassName());
					new StringBuilder("getContext : ").append(momlView.getContext()
							.getClass().getName());

					// Example: numActivities 2 means another activity is below, so back proceeds
					// normally; numActivities 1 with the top class equal to the view's context
					// class leads to the dialog.
					if (info.numActivities != 1
							|| !info.topActivity.getClassName().equals(
									momlView.getContext().getClass().getName())) {
						lastActivity = false;
					}

				} else {
					return false;
				}
			} else {
				return false;
			}

		} catch (Exception e) {
			// fall through to the quit dialog
		} finally {
			// The finally block runs after every path through the try, including its early
			// returns; a return here replaces any pending result.
			if (!lastActivity) {
				return false;
			}

			String title = "Quit";
			String msg = "Do you want to quit?";
			String yes = "yes";
			String no = "no";
	
			// Strings are looked up by name in the host package; a missing one throws
			// NotFoundException, which keeps the English default for it and for every string after
			// it.
			try {
				title = activity.getResources().getString(
						activity.getResources().getIdentifier(
								"org_fenmevex_moml_framework_quit_title",
								"string", activity.getPackageName()));
				msg = activity.getResources().getString(
						activity.getResources().getIdentifier(
								"org_fenmevex_moml_framework_quit_msg", "string",
								activity.getPackageName()));
				yes = activity.getResources().getString(
						activity.getResources().getIdentifier(
								"org_fenmevex_moml_framework_quit_yes", "string",
								activity.getPackageName()));
				no = activity.getResources().getString(
						activity.getResources().getIdentifier(
								"org_fenmevex_moml_framework_quit_no", "string",
								activity.getPackageName()));
			} catch (NotFoundException e) {
				e.printStackTrace();
			}

			// "Yes" finishes through FinishOnClickListener, which is given this delegate; "no"
			// only dismisses the dialog.
			new AlertDialog.Builder(activity)
									.setTitle(title)
									.setMessage(msg)
									.setPositiveButton(yes,
											new FinishOnClickListener(this))
									.setNegativeButton(no, null).show();
			
		}

		return true;
	}

	/**
	 * The previous view, which may be null on the first call, is unregistered before the new one
	 * is registered against this activity.
	 */
	public void setMomlView(MOMLView view) {
		MOMLView prevView = momlView;

		MOMLContextManager.getInstance().unregisterActivity(momlView);

		momlView = view;

		MOMLContextManager.getInstance().registerActivity(momlView, activity);
	}

	/**
	 * Creates the view on first use, so the load and handler methods below always have a view once
	 * this returns.
	 */
	public MOMLView getMomlView() {
		if (momlView == null) {
			MOMLView newView = new MOMLView(activity);
			activity.setContentView(newView);

			setMomlView(newView);
		}

		return momlView;
	}

	public void loadApplication(String moml) {
		MOMLView momlView = getMomlView();
		if (momlView != null) {
			momlView.loadApplication(moml);
		}
	}

	public void setHandler(MOMLUIObjectHandler handler) {
		MOMLView momlView = getMomlView();
		if (momlView != null) {
			momlView.getRoot().setHandler(handler);
		}
	}

	public void loadUrl(String url) {
		MOMLView momlView = getMomlView();
		if (momlView != null) {
			momlView.loadUrl(url);
		}
	}

	/**
	 * Without a view, only the superclass runs; otherwise the view is deactivated, cookies sync,
	 * and listeners hear after the superclass.
	 */
	public void onPause() {
		if (momlView == null) {
			proxy.superOnPause();
			return;
		}

		leftByUser = true;

		momlView.userLeaveHint(leftByUser);
		momlView.onActivate(false);

		// A receiver still present means resume happened under the lock screen and no unlock
		// arrived, so it is dropped here.
		if (unLockReceiver != null) {
			activity.unregisterReceiver(unLockReceiver);
			unLockReceiver = null;
		}

		// getInstance is called with this view's context, its result ignored, before the static
		// sync call.
		MOMLContext momlContext = MOMLContextManager.getInstance().findMomlContext(momlView);
		CookieHelper.getInstance(momlContext);
		CookieHelper.syncCookies();

		proxy.superOnPause();

		dispatchActivityPaused(activity);
	}

	public void onResume() {
		if (momlView == null) {
			proxy.superOnResume();
			return;
		}

		// While locked, activation waits for ACTION_USER_PRESENT; the null check keeps a second
		// resume from registering another receiver.
		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			if (unLockReceiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_USER_PRESENT);
				unLockReceiver = new UnLockReceiver();
				activity.registerReceiver(unLockReceiver, filter);
			}
		} else {
			if (leftByUser) {
				leftByUser = false;
				momlView.userLeaveHint(leftByUser);
			}
			momlView.onActivate(true);
		}

		MOMLContext momlContext = MOMLContextManager.getInstance().findMomlContext(momlView);
		CookieHelper.getInstance(momlContext);
		// Pairs with syncCookies in onPause.
		CookieHelper.stopCookieSync();

		proxy.superOnResume();

		dispatchActivityResumed(activity);
	}

	/**
	 * The superclass runs first, then this view's context is marked destroyed.
	 */
	public void onDestroy() {
		proxy.superOnDestroy();

		if (momlView != null) {
			MOMLContextManager.getInstance().setDestroyedContext(MOMLContextManager.getInstance().findMomlContext(momlView));
		}
	}

	/**
	 * Only one handler is held; a second call before a result arrives replaces the first.
	 */
	public void startActivityForResult(MOMLActivityResultHandler activityResultHandler, Intent intent, int requestCode) {
		this.activityResultHandler = activityResultHandler;
		proxy.superStartActivityForResult(intent, requestCode);
	}

	/**
	 * The handler is cleared after one delivery, making it one-shot, and the superclass still
	 * receives the result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityResultHandler != null) {
			activityResultHandler.onActivityResult(requestCode, resultCode, data);
			activityResultHandler = null;
		}
		proxy.superOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Normal dispatch runs first; afterwards, a touch outside a focused EditText hides the soft
	 * keyboard.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result =  proxy.superDispatchTouchEvent(ev);
		
		if (momlView == null) return result;
		
		MOMLContext _momlContext = MOMLContextManager.getInstance().findMomlContext(momlView);
		View focusedView = (View)_momlContext.getUIManager().getFocusedView();
		if (focusedView == null) return result;
		
		if (focusedView instanceof EditText) {
			
			int location[] = new int[2];
			focusedView.getLocationOnScreen(location);
			
			// Example: EditText on screen at (100,200), 300 by 50; a raw touch at (50,220) gives
			// x=-50, so the keyboard hides; one at (150,220) gives x=50, y=20, inside, so it
			// stays.
			float x = ev.getRawX() - location[0];
			float y = ev.getRawY() - location[1];
			if (x < 0 || x > focusedView.getWidth() || y < 0 || y > focusedView.getHeight()) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
		}
		
		return result;
	}

	/* handle Screen Unlock */
	class UnLockReceiver extends BroadcastReceiver {
		/**
		 * Finishes the work of an unlocked onResume: clears the leave hint, activates the view,
		 * then unregisters itself so it fires once.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (leftByUser) {
				leftByUser = false;
				if (momlView != null)
					momlView.userLeaveHint(leftByUser);
			}
			momlView.onActivate(true);
			activity.unregisterReceiver(this);
			unLockReceiver = null;
		}
	};

	/**
	 * Non-null only while waiting for the screen to be unlocked.
	 */
	UnLockReceiver unLockReceiver;

	/**
	 * Static accessor for the wrapped Activity.
	 */
	public static Activity getActivity(MOMLBaseActivity baseActivity) {
		return baseActivity.activity;
	}
}
