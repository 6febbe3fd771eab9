/*
 * Wraps one WebChromeClient so that it can be installed wherever a WebChromeClientBase is
 * expected, passing each WebView chrome event through to it unchanged. The wrapped client is the
 * only state, and only the constructor assigns it, so every call on an instance takes the same
 * route. Return values and callback objects go back untouched, so whichever client answers owns
 * any JsResult, QuotaUpdater or ValueCallback it receives. The three legacy openFileChooser
 * overloads take one of two routes: a typed call when the wrapped client is itself a
 * WebChromeClientBase, and a lookup by signature through reflection otherwise.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.lang.reflect.Method;

/**
 * Forwards every chrome callback to the wrapped client. When that client is null, the inherited
 * behaviour is used instead, and for file choosers that means the base's cancel.
 */
public class WebChromeClientDecorator extends WebChromeClientBase {

	/**
	 * May be null. Every method checks it before forwarding.
	 */
	private WebChromeClient delegate;

	/**
	 * Null is accepted here, and the instance then behaves exactly like its superclass for every
	 * callback.
	 */
	public WebChromeClientDecorator(WebChromeClient client) {
		this.delegate = client;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (delegate != null) {
			delegate.onProgressChanged(view, newProgress);
		} else {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {
		if (delegate != null) {
			// Whichever client handles this must send resultMsg itself when it returns true.
			return delegate.onCreateWindow(view, dialog, userGesture, resultMsg);
		}
		return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	@Override
	public void onCloseWindow(WebView window) {
		if (delegate != null) {
			delegate.onCloseWindow(window);
			return;
		}
		super.onCloseWindow(window);
	}

	/**
	 * Returning true tells the WebView that the answering client will call confirm or cancel on
	 * result, and the page's script stays blocked until it does.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if (delegate != null) {
			return delegate.onJsAlert(view, url, message, result);
		}
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		if (delegate != null) {
			return delegate.onJsConfirm(view, url, message, result);
		}
		return super.onJsConfirm(view, url, message, result);
	}

	/**
	 * A handling client answers through result with the entered text, and defaultValue is only the
	 * suggested starting text.
	 */
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		if (delegate != null) {
			return delegate
					.onJsPrompt(view, url, message, defaultValue, result);
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		if (delegate != null) {
			return delegate.onJsBeforeUnload(view, url, message, result);
		}
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsTimeout() {
		if (delegate != null) {
			return delegate.onJsTimeout();
		}
		return super.onJsTimeout();
	}

	/**
	 * The two console overloads are forwarded independently, so if the delegate overrides only one
	 * of them, the other falls back to WebChromeClient's own handling inside the delegate.
	 */
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		if (delegate != null) {
			delegate.onConsoleMessage(message, lineNumber, sourceID);
			return;
		}
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (delegate != null) {
			return delegate.onConsoleMessage(consoleMessage);
		}
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		if (delegate != null) {
			return delegate.getDefaultVideoPoster();
		}
		return super.getDefaultVideoPoster();
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (delegate != null) {
			return delegate.getVideoLoadingProgressView();
		}
		return super.getVideoLoadingProgressView();
	}

	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		if (delegate != null) {
			delegate.getVisitedHistory(callback);
			return;
		}
		super.getVisitedHistory(callback);
	}

	/**
	 * The answering client must call updateQuota on quotaUpdater, or the page's storage request
	 * never receives a new limit.
	 */
	@Override
	public void onExceededDatabaseQuota(String url,
			String databaseIdentifier, long quota,
			long estimatedDatabaseSize, long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		if (delegate != null) {
			delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota,
					estimatedDatabaseSize, totalQuota, quotaUpdater);
			return;
		}
		super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
				estimatedDatabaseSize, totalQuota, quotaUpdater);
	}

	@Override
	public void onHideCustomView() {
		if (delegate != null) {
			delegate.onHideCustomView();
			return;
		}
		super.onHideCustomView();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		if (delegate != null) {
			delegate.onGeolocationPermissionsShowPrompt(origin, callback);
			return;
		}
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		if (delegate != null) {
			delegate.onGeolocationPermissionsHidePrompt();
			return;
		}
		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
		if (delegate != null) {
			delegate.onReachedMaxAppCacheSize(requiredStorage, quota,
					quotaUpdater);
			return;
		}
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (delegate != null) {
			delegate.onReceivedTitle(view, title);
			return;
		}
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		if (delegate != null) {
			delegate.onReceivedIcon(view, icon);
			return;
		}
		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		if (delegate != null) {
			delegate.onReceivedTouchIconUrl(view, url, precomposed);
			return;
		}
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	/**
	 * The client that shows the view keeps callback and calls onCustomViewHidden on it to make the
	 * WebView leave fullscreen.
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (delegate != null) {
			delegate.onShowCustomView(view, callback);
			return;
		}
		super.onShowCustomView(view, callback);
	}

	@Override
	public void onRequestFocus(WebView view) {
		if (delegate != null) {
			delegate.onRequestFocus(view);
			return;
		}
		super.onRequestFocus(view);
	}

	/**
	 * The answering client either returns true and later passes the chosen Uri array, or null to
	 * cancel, to filePathCallback exactly once, or returns false and leaves the callback alone.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		if (delegate != null) {
			return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		}
		return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
	}

	/**
	 * The answering client must call grant or deny on request, or the page waits for an answer
	 * until onPermissionRequestCanceled arrives.
	 */
	@Override
	public void onPermissionRequest(PermissionRequest request) {
		if (delegate != null) {
			delegate.onPermissionRequest(request);
			return;
		}
		super.onPermissionRequest(request);
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		if (delegate != null) {
			delegate.onPermissionRequestCanceled(request);
			return;
		}
		super.onPermissionRequestCanceled(request);
	}

	@Override
	public void openFileChooser(ValueCallback uploadMsg) {
		// WebChromeClient declares no public openFileChooser, so a delegate that is not a
		// WebChromeClientBase is reached by reflection rather than by a direct call.
		if (delegate != null) {
			
			// Delegates that are no WebChromeClientBase are called by reflection.
			if (delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase) delegate).openFileChooser(uploadMsg);
			} else {
				try {
					// getMethod finds only public methods, including inherited ones. If the
					// delegate has none with this signature, the exception is printed and the
					// callback gets null, which ends the chooser.
					Method m = 
						delegate.getClass().getMethod("openFileChooser",
							new Class[]{ValueCallback.class});
					// getMethod searches the delegate's runtime class, so an anonymous
					// WebChromeClient subclass that declares a public
					// openFileChooser(ValueCallback) is found even though its declared type has
					// none. The method must be public at both the method and the class level; if
					// the class is not public, invoke throws IllegalAccessException. Any exception
					// thrown inside the delegate's method arrives wrapped in
					// InvocationTargetException and is caught below as well.
					m.invoke(delegate, uploadMsg);
				} catch (Exception e) {
					e.printStackTrace();
					uploadMsg.onReceiveValue(null);
				}
			}
		} else {
			// Without a delegate, the base answers null, which ends the chooser.
			super.openFileChooser(uploadMsg);
		}
	}
	
	@Override
	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		if (delegate != null) {
			// A delegate that extends WebChromeClientBase has this overload in its type, so it is
			// called directly and any exception it throws propagates to the caller instead of
			// being turned into a null answer.
			if (delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase) delegate).openFileChooser(uploadMsg, acceptType);
			} else {
				try {
					// This is the same lookup as the one-argument form, with the accept type added
					// to the signature.
					Method m = delegate.getClass().getMethod("openFileChooser", 
							new Class[] {ValueCallback.class, String.class});
					// Here acceptType is passed through as received, even when it is null or
					// empty.
					m.invoke(delegate, uploadMsg, acceptType);
				} catch (Exception e) {
					e.printStackTrace();
					// This null answer is sent whether the lookup failed or the delegate's method
					// threw after being found.
					uploadMsg.onReceiveValue(null);
				}
			}
		} else {
			super.openFileChooser(uploadMsg, acceptType);
		}
	}
	
	/**
	 * This overload is the same as the two-argument form with the extra string passed through
	 * unchanged, and a reflective delegate must declare all three parameters to match.
	 */
	@Override
	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String app) {
		if (delegate != null) {
			if (delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase) delegate).openFileChooser(uploadMsg, acceptType, app);
			} else {
				try {
					// This is the same lookup as the one-argument form, with both string arguments
					// added to the signature.
					Method m = delegate.getClass().getMethod("openFileChooser", 
							new Class[] {ValueCallback.class, String.class, String.class});
					m.invoke(delegate, uploadMsg, acceptType, app);
				} catch (Exception e) {
					e.printStackTrace();
					uploadMsg.onReceiveValue(null);
				}
			}
		} else {
			super.openFileChooser(uploadMsg, acceptType, app);
		}
	}
}
