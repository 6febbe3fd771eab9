/*
 * Decorates another WebChromeClient for a MOMLUIWebView. JavaScript alerts and confirms and
 * geolocation prompts become modal dialogs titled by the page's origin. File inputs launch a
 * capture or content chooser through the hosting activity proxy, with a FileChooserResultHandler
 * built on this object. Progress drives the loading bar, and fullscreen custom views are placed in
 * a black overlay added to the MOML view. Until resetFileChooser clears the pending callback,
 * every new chooser request is ignored.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.net.URL;

import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.WebChromeClientDecorator;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class BrowserChromeClient extends WebChromeClientDecorator {
	public BrowserChromeClient(MOMLUIWebView webView, WebChromeClient delegate) {
		super(delegate);
		
		lc_webView = webView;
	}
	
	
	private static String getHostFromUrl(String urlString) {
		String result = urlString;
		
		try {
			URL url = new URL(urlString);
			
			String host = url.getHost();
			
			if (MOMLMisc.isNotEmpty(host)) {
				result = url.getProtocol() + "://" + host;
			} else if (urlString.startsWith("file:")) {
				String basename = MOMLMisc.getBaseName(urlString);
				
				if (MOMLMisc.isNotEmpty(basename)) {
					result = basename;
				}
			}
		} catch (Exception e) {
			// not a parsable URL; the original string is used as the title
		}
		
		return result;
	}

	/**
	 * The dialog cannot be cancelled and its only button confirms the JsResult, so the page gets
	 * its answer only through OK. Returning true tells WebView the alert is handled here.
	 */
	@Override public final boolean onJsAlert(WebView view, String urlString, String message, JsResult result) {
		String title = getHostFromUrl(urlString);
		
		new AlertDialog.Builder(lc_webView.getWindowContext())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsResultConfirmListener(result))
				.setCancelable(false)
				.create()
				.show();
		
		return true;
	}
	
	
	@Override public final void openFileChooser(ValueCallback callback) {
		openFileChooser(callback, "*/*");
	}
	
	@Override public final void openFileChooser(ValueCallback callback, String acceptType) {
		openFileChooser(callback, acceptType, "filesystem");
	}
	
	@Override public final void openFileChooser(ValueCallback callback, String acceptType, String capture) {
		
		// Only one chooser at a time: while a callback is pending, a later request returns without
		// ever answering its own callback.
		if (lc_filePathCallback != null) {
			return;
		}
		
		lc_filePathCallback = callback;

		String[] acceptTypes = acceptType.split(";");

		String fistAcceptType = acceptTypes[0];
		// An empty capture string becomes "filesystem" here, but the scan below runs only when the
		// argument itself equals "filesystem".
		String fistCaptureType = capture.length() > 0 ? capture : "filesystem";

		if (capture.equals("filesystem")) {
			for (String type : acceptTypes) {		
				String kv[] = type.split("=");
				if (kv.length == 2) {
					if ("capture".equals(kv[0])) {
						fistCaptureType = kv[1];
					}
				}
            }
		}

		// createImageCaptureIntent sets this path as a side effect, so it is cleared first and
		// stays null unless an image capture intent is built for this request.
		lc_cameraImagePath = null;

		Intent intent = null;

		if (fistAcceptType.equals("image/*")) {
			if (fistCaptureType.equals("camera")) {
				intent = createImageCaptureIntent();
			} else {
				intent = createChooserIntent(createImageCaptureIntent());
				intent.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));
			}
		} else if (fistAcceptType.equals("video/*")) {
			if (fistCaptureType.equals("camcorder")) {
				intent = createVideoCaptureIntent();
			} else {
				intent = createChooserIntent(createVideoCaptureIntent());
				intent.putExtra(Intent.EXTRA_INTENT, createContentIntent("video/*"));
			}		
		} else if (fistAcceptType.equals("audio/*")) {
			if (fistCaptureType.equals("microphone")) {
				intent = createAudioCaptureIntent();
			} else {
				intent = createChooserIntent(createAudioCaptureIntent());
				intent.putExtra(Intent.EXTRA_INTENT, createContentIntent("audio/*"));
			}
		}

		// The fallback chooser offers any openable content plus image, video and audio capture.
		if (intent == null) {	
			intent = createDefaultChooserIntent();
		}
		
		Activity activity = MOMLContextManager.getInstance().getActivity(lc_webView.getMomlContext().getMomlView());
		
		// The result handler needs an IMOMLBaseActivityProxy. Any other host answers the callback
		// with null at once and resets, so no request is left pending.
		if (activity instanceof IMOMLBaseActivityProxy) {
			IMOMLBaseActivityProxy activityProxy = (IMOMLBaseActivityProxy)activity;
			
			FileChooserResultHandler resultHandler = new FileChooserResultHandler(this, activity);
			
			// If no app handles the chosen intent, lc_fallbackUsed is set and the generic chooser
			// is tried. If that fails too, a toast is shown and the request is answered with null.
			try {
				activityProxy.startActivityForResult(resultHandler, intent, 0);
			} catch (ActivityNotFoundException e) {
				try {
					lc_fallbackUsed = true;
					
					activityProxy.startActivityForResult(resultHandler, createDefaultChooserIntent(), 0);
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(lc_webView.getWindowContext(), "Upload disabled.", Toast.LENGTH_SHORT).show();
					// The null answer plus reset leaves no pending callback, so the next file
					// input can open a chooser again.
					lc_filePathCallback.onReceiveValue(null);
					resetFileChooser();
				}
			}
		} else {
			lc_filePathCallback.onReceiveValue(null);
			resetFileChooser();
		}
	}

	private Intent createDefaultChooserIntent() {
		Intent defaultIntent = new Intent(Intent.ACTION_GET_CONTENT);

		defaultIntent.addCategory(Intent.CATEGORY_OPENABLE);

		defaultIntent.setType("*/*");

		Intent chooser = createChooserIntent(createImageCaptureIntent(), createVideoCaptureIntent(), createAudioCaptureIntent());

		chooser.putExtra(Intent.EXTRA_INTENT, defaultIntent);

		return chooser;
	}

	/**
	 * Puts the given intents in EXTRA_INITIAL_INTENTS of a titled ACTION_CHOOSER. Callers then set
	 * EXTRA_INTENT as the main target.
	 */
	private static Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		
		chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");

		return chooser;
	}

	private static Intent createContentIntent(String contentTypeMask) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		
		intent.setType(contentTypeMask);
		
		return intent;
	}

	/**
	 * Not static because it records the target file in lc_cameraImagePath:
	 * DCIM/browser-photos/<current millis>.jpg, with the folder created if needed. EXTRA_OUTPUT
	 * tells the camera app to write the photo there.
	 */
	private  Intent createImageCaptureIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File rootPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM
				);
		
		File imageStorageDir = new File(rootPath.getAbsolutePath() + File.separator + "browser-photos");
		
		imageStorageDir.mkdirs();
		
		// Each call overwrites the stored path, so the path of the last image capture intent built
		// for a request is the one kept.
		lc_cameraImagePath = imageStorageDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(lc_cameraImagePath)));
		
		return intent;
	}

	private static Intent createVideoCaptureIntent() {
		return new Intent("android.media.action.VIDEO_CAPTURE");
	}

	private static Intent createAudioCaptureIntent() {
		return new Intent("android.provider.MediaStore.RECORD_SOUND");
	}
	
	/**
	 * OK confirms and Cancel cancels the JsResult. The dialog cannot be dismissed with the back
	 * key, so it always ends through one of the two buttons.
	 */
	@Override public final boolean onJsConfirm(WebView view, String urlString, String message, JsResult result) {
		String title = getHostFromUrl(urlString);
		
		new AlertDialog.Builder(lc_webView.getWindowContext())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						android.R.string.ok,
						new JsConfirmClickListener(result)
				)
				.setNegativeButton(
						"Cancel",
						new JsCancelClickListener(result)
				)
				.setCancelable(false)
				.create()
				.show();
		
		return true;
	}
	
	@Override public final void onProgressChanged(WebView view, int newProgress) {
		// At 100% a pending cleared URL clears history only once the web view is on a different
		// URL, and the marker is then reset. Example: the marker is A and A finishes loading, so
		// nothing happens; then B finishes, history is cleared and the marker becomes unset.
		if (newProgress == 100) {
			String clearedUrl = MOMLUIWebView.getClearedUrl(lc_webView);
			
			if ((clearedUrl != null) && !clearedUrl.equals(MOMLUIWebView.getWebViewOf(lc_webView).getUrl())) {
				MOMLUIWebView.getWebViewOf(lc_webView).clearHistory();
				
				MOMLUIWebView.resetClearedUrl(lc_webView);
			}
		}
		
		// The delegate is notified before the loading bar is updated.
		super.onProgressChanged(view, newProgress);
		
		lc_webView.getLoadingProgress().setProgress(newProgress);
	}
	
	@Override public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Only one custom view at a time: if one is already shown, the new one is refused at once
		// through its own hidden callback.
		if (lc_customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// A full-size black FrameLayout is stored on the web view and holds the view. It is added
		// as the last child of the MOML view.
		MOMLUIWebView.setCustomViewLayout(lc_webView, new FrameLayout(lc_webView.getWindowContext()));
		MOMLUIWebView.getCustomViewLayout(lc_webView).setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
				)
				);
		MOMLUIWebView.getCustomViewLayout(lc_webView).setBackgroundResource(android.R.color.black);

		view.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
				)
				);

		MOMLUIWebView.getCustomViewLayout(lc_webView).addView(view);

		lc_customView = view;
		lc_customViewCallback = callback;

		// A clickable layout consumes touches on its black area instead of passing them to views
		// beneath it.
		MOMLUIWebView.getCustomViewLayout(lc_webView).setClickable(true);
		MOMLUIWebView.getCustomViewLayout(lc_webView).setVisibility(View.VISIBLE);

		lc_webView.getMomlContext().getMomlView().addView(MOMLUIWebView.getCustomViewLayout(lc_webView));
	}
	
	@Override public final void onHideCustomView() {
		hideCustomView();
	}
	
	/**
	 * Tests the layout slot, not lc_customView; onShowCustomView sets both, and hideCustomView
	 * clears both.
	 */
	public final boolean hasCustomView() {
		if (MOMLUIWebView.getCustomViewLayout(lc_webView) != null) return true;
		
		return false;
	}
	
	public final void hideCustomView() {
		// Returns at once when no custom view is shown, so repeated calls do nothing.
		if (lc_customView == null) {
			return;
		}
		
		lc_customView.setVisibility(View.GONE);
		
		MOMLUIWebView.getCustomViewLayout(lc_webView).removeView(lc_customView);
		
		lc_customView = null;
		
		MOMLUIWebView.getCustomViewLayout(lc_webView).setVisibility(View.GONE);
		
		// Tells WebView the view has gone only after it is detached and the overlay hidden.
		lc_customViewCallback.onCustomViewHidden();
		
		// The layout must be read before its slot is set to null on the next line. Once cleared,
		// hasCustomView returns false.
		lc_webView.getMomlContext().getMomlView().removeView(MOMLUIWebView.getCustomViewLayout(lc_webView));
		
		MOMLUIWebView.setCustomViewLayout(lc_webView, null);
	}

	/**
	 * The user's answer is passed for this origin with retain false, so WebView does not store the
	 * decision.
	 */
	@Override public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		final String requestOrigin = origin;
		final GeolocationPermissions.Callback permissionCallback = callback;
		
		new AlertDialog.Builder(lc_webView.getWindowContext())
				.setTitle(getHostFromUrl(requestOrigin))
				.setMessage("Allow this site to access your location?")
				.setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								permissionCallback.invoke(requestOrigin, true, false);
							}
						}
				)
				.setNegativeButton(
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								permissionCallback.invoke(requestOrigin, false, false);
							}
						}
				)
				.setCancelable(false)
				.create()
				.show();
	}
	
	
	/** Ends the current chooser so the next file input can open one. */
	final void resetFileChooser() {
		lc_filePathCallback = null;
		lc_fallbackUsed = false;
		lc_cameraImagePath = null;
	}
	
	/**
	 * Pending file chooser callback; while it is non-null, new chooser requests are ignored.
	 */
	ValueCallback lc_filePathCallback;
	/**
	 * Set when no app handled the requested intent and the generic chooser was launched instead.
	 */
	boolean lc_fallbackUsed;
	/**
	 * Where a camera photo for the current request is to be written, or null if no image capture
	 * intent was built.
	 */
	String lc_cameraImagePath;
	
	
	/**
	 * The view WebView asked to show fullscreen, and its callback. Both are set together, and the
	 * view is set back to null on hide.
	 */
	private View lc_customView;
	private WebChromeClient.CustomViewCallback lc_customViewCallback;
	
	MOMLUIWebView lc_webView;
}
