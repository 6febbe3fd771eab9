/*
 * Extends a WebViewClient decorator so that a MOML web view can react to URL patterns registered
 * with addHookUrl, and hands non-web schemes to Android activities. Each page callback first asks
 * findActions whether the URL matches a CMD hook. If it does, shouldOverrideUrlLoading runs those
 * actions instead of loading the URL, and the history, start and finish callbacks return early.
 * Otherwise page start runs ONSTART actions. Page finish syncs cookies, injects JSPLUGIN script
 * files through runJavaScript, and then runs ONFINISH actions. The hookUrls list is shared state:
 * addHookUrl fills it and every callback reads it.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.CookieHelper;
import org.fenmevex.moml.core.framework.NegativeMessageClickListener;
import org.fenmevex.moml.core.framework.MessageCancelListener;
import org.fenmevex.moml.core.framework.PositiveMessageClickListener;
import org.fenmevex.moml.core.framework.WebViewLoadParams;
import org.fenmevex.moml.core.framework.WebViewParamKey;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.File;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * This is a wrapper for a WebViewClient.
 * It runs the actions and script plugins registered for hooked urls and
 * hands special schemes (sms:, tel:, mailto:, intent: and others) to the OS.
 */
public class MOMLWebViewClient extends WebViewClientDecorator {

	private MOMLContext momlContext;
	
	/**
	 * Taken from the MOML view and used for every startActivity call and for the package manager
	 * lookup of intent: URLs.
	 */
	private Context context;
	
	private MOMLUIWebView webView;
	
	/**
	 * Receives the plain status strings "ONPAGESTARTED" and "ONLOADRESOURCE" as pages load.
	 */
	private MOMLWebViewClientInterface clientInterface;
	
	/**
	 * Interesting urls, as given to us by params.
	 * Members are ref type WebViewLoadParams.
	 */
	private ArrayList hookUrls = new ArrayList();

	/**
	 * Each call appends a new entry and never replaces one, so a URL registered twice keeps both
	 * entries. Every matching entry fires, in the order it was added.
	 */
	public void addHookUrl(String url, HashMap params) {
		WebViewLoadParams newHook = new WebViewLoadParams(this);
		newHook.setUrl(url);
		newHook.parseParams(params);
		hookUrls.add(newHook);
	}
	
	/**
	 * The context is read from momlContext.getMomlView() here, so that view must already exist
	 * when the client is built.
	 */
	public MOMLWebViewClient(WebViewClient client, MOMLContext momlContext, 
			MOMLUIWebView webView, MOMLWebViewClientInterface clientInterface) {
		super(client);
		this.momlContext = momlContext; 
		this.context = momlContext.getMomlView().getContext();
		this.webView = webView;
		this.clientInterface = clientInterface;
	}
	
	/** 
	 * Discovers which commands/actions we are to run on this url, for the given hook type.
	 * Not all WebViewParamKey's are sensical here.
	 * @param url
	 * @param type
	 * @return ArrayList of the matching actions, empty if none can be found
	 */
	private ArrayList findActions(String url, WebViewParamKey type) {

		WebViewLoadParams currentParams;
		String hookUrl;
		String pattern;
		ArrayList out = new ArrayList();
		boolean foundOne = false;
		
		if (hookUrls == null || hookUrls.size() <= 0) {
			return out;
		}
		
		for (int i = 0; i < hookUrls.size(); ++i) {
			currentParams = (WebViewLoadParams) hookUrls.get(i);
			hookUrl = null;

			if (type == WebViewParamKey.CMD) {
				hookUrl = currentParams.cmd;
			} else if (type == WebViewParamKey.ONSTART) {
				hookUrl = currentParams.onStart;
			} else if (type == WebViewParamKey.ONFINISH) {
				hookUrl = currentParams.onFinish;
			} else if (type == WebViewParamKey.JSPLUGIN) {
				hookUrl = currentParams.jsPlugin;
			}
			
			if (!MOMLMisc.isNotEmpty(hookUrl)) {
				hookUrl = null;
			}
			if (hookUrl != null) {
				foundOne = false;
				pattern = ((WebViewLoadParams) hookUrls.get(i)).getUrl();
				// A lone "*" is checked first; otherwise the both-ends branch would call
				// substring(1, 0) and throw.
				if (pattern.equals("*")) {
					foundOne = true;
				} else if (pattern.indexOf('*') >= 0) {
					if (pattern.startsWith("*") && pattern.endsWith("*")) {
						foundOne = (url.indexOf(pattern.substring(1, pattern.length() - 1)) >= 0);
					} else if (pattern.startsWith("*")) {
						foundOne = (url.endsWith(pattern.substring(1, pattern.length())));
					} else if (pattern.endsWith("*")) {
						foundOne = (url.startsWith(pattern.substring(0, pattern.length() - 1)));
					}
				} else {
					foundOne = (url.equals(pattern));
				}
				if (foundOne) {
					out.add(hookUrl);
				}
			}				
		} // end for loop
		
		return out;
	}
	
	public int getUrlDelay(String url) {
		WebViewLoadParams currentParams;
		String hookUrl;
		int out = 0, thisSecs;
		boolean foundOne;
		
		if (hookUrls == null || hookUrls.size() <= 0) {
			return out;
		}
		
		for (int i = 0; i < hookUrls.size(); ++i) {
			if ((thisSecs = ((WebViewLoadParams) hookUrls.get(i)).delay) > 0) {
				foundOne = false;
				hookUrl = ((WebViewLoadParams) hookUrls.get(i)).getUrl();
				if (hookUrl.endsWith("*")) {
					foundOne = url.startsWith(hookUrl.substring(0, hookUrl.length() - 1));
				} else {
					foundOne = (url.equals(hookUrl));
				}
				if (foundOne) {
					out = Math.max(out, thisSecs);
				}
			}
		}
		return out;
	}

	/**
	 * The try sits inside the loop, so one failing action is logged and the remaining actions
	 * still run.
	 */
	private void runActions(ArrayList actions, String url) {
		Iterator i;
		for (i = actions.iterator(); i.hasNext(); ) {
			try {
				webView.runAction((String) i.next(), url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param js - js code to run. autoescaped here for quotes, the result is stored in _fret_ and errors are ignored
	 */
	public void runJavaScript(String js) {
		
		// Backslashes are doubled first so that the backslashes added by the later replacements
		// are not doubled again. For example, a"b becomes a\"b, which is a valid JavaScript string
		// literal inside eval("..."). Loading a javascript: URL runs the code in the current page;
		// _fret_ gets eval's value, and any thrown error is swallowed.
		js = js.replace("\\", "\\\\");
		js = js.replace("\"", "\\\"");
		js = js.replace("\n", "\\n");
		js = js.replace("\r", "\\r");
		String execstr = "javascript:{try{_fret_=eval(\"" + js + "\")}catch(e){}}";
		webView.getWebView().loadUrl(execstr);
	}
	
	/**
	 * Reads every listed script file through the "file" object and runs it in the page.
	 * @param scriptFiles
	 */
	private void runScriptFiles(ArrayList scriptFiles) {
		
		File fileObj;
		
		// Without a registered "file" object, no script runs at all.
		Object fileObjTemp = webView.getMomlContext().getObjectManager().findObject("file");
		if (!(fileObjTemp instanceof File)) {
			return;
		} else {
			fileObj = (File) fileObjTemp;
		}
		
		CallContext tempCallContext = new CallContext(webView);
		
		for (Iterator i = scriptFiles.iterator(); i.hasNext(); ) {
			
			try {
				// One hook value may list several file names. An exception while reading skips the
				// rest of that value only, and the next value is still processed.
				String[] files = MOMLMisc.splitList((String) i.next());
				
				for (int fileIter = 0; fileIter < files.length; ++fileIter) {
					String javascript = fileObj.read(tempCallContext, files[fileIter]);
					runJavaScript(javascript);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		ArrayList actions;
		// Returning true stops the WebView from loading the URL, and returning false lets it load
		// the URL itself. CMD hooks take priority over every scheme check below.
		actions = findActions(url, WebViewParamKey.CMD);
		
		 try {
			 if(actions.size() > 0){
				 runActions(actions, url);
				 return true;
			 }
			 else if (url.startsWith("sms:")) {
				String head;
				String body = null;
				// For example, "sms:123?body=hi" gives head "123" and body "hi". A query that does
				// not start with "body=" is dropped, so only the number is passed on.
				int queMark = url.indexOf('?');
				if (queMark == -1) {
					head = url.substring(4);
				} else {
					head = url.substring(4, queMark);
					Uri parsedUri = Uri.parse(url);
					String query = parsedUri.getQuery();
					if (query != null && query.startsWith("body=")) {
						body = query.substring(5);
					}
				}
				 Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto",
						 head, null));
				 if (body != null) {
					 sendIntent.putExtra("sms_body", body);
				 }
				 context.startActivity(sendIntent);
				 return true;
			 }
				 
			 if (url.startsWith("tel:")) {
				 Intent myIntent = new Intent(Intent.ACTION_DIAL);
				 myIntent.setData(Uri.parse(url));
				 context.startActivity(myIntent);
				 return true;
			 }
			 
			 else if(url.startsWith("mailto:")){	
				 Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url)); 
				 context.startActivity(sendIntent); 
				 return true;
			 }
		 
			 else if(url.startsWith("http://") || url.startsWith("https://") ||
					 url.startsWith("file://") || url.startsWith("about:")) {
				 
				 return false;
			 
			 }
			 
			 else if(url.startsWith("intent:")){
				 Intent intent;
				 try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				 } catch (URISyntaxException e) {
					new StringBuilder("Bad URI ").append(url).append(": ").
						append(e.getMessage());
					return false;
				 }
				 // pages may only open activities that accept browsable links
				 intent.addCategory(Intent.CATEGORY_BROWSABLE);
				 intent.setComponent(null);
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					intent.setSelector(null);
				 }
				 // If no activity resolves and the intent names a package, the market search is
				 // opened instead. Without a package, false lets the WebView try the URL itself.
				 if (context.getPackageManager().resolveActivity(intent, 0) == null) {
					String packageName = intent.getPackage();
					if (packageName != null) {
						// no app can handle the intent, search the market for its package
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"market://search?q=pname:" + packageName));
						marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						context.startActivity(marketIntent);
						return true;
					}
					return false;
				 }
				 try {
					context.startActivity(intent);
					return true;
				 } catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return true;
				 }
			 }
			 else {
				 /* Otherwise allow the OS to handle it */
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		 } catch (SecurityException e) {
			 return false;
		 } catch (Exception e) {
			 return false;
		 }
	}
	
	@Override
	public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {

		// CMD URLs are never loaded, so they are kept out of both the WebView history and the MOML
		// action history.
		if (findActions(url, WebViewParamKey.CMD).size() > 0) {
			return;
		}
		super.doUpdateVisitedHistory(view, url, isReload);
		
		/*
		 * Stores WEBVIEW_PAGE with this web view in the action history.
		 */
		
		momlContext.getActionHistoryManager().addHistory("WEBVIEW_PAGE", (Object) webView);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (findActions(url, WebViewParamKey.CMD).size() > 0) {
			return;
		}
		super.onPageStarted(view, url, favicon);
		clientInterface.notifyStatus("ONPAGESTARTED");
		ArrayList paramList = findActions(url, WebViewParamKey.ONSTART);
		runActions(paramList, url);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		// This callback has no CMD check, so the status is reported for every resource.
		super.onLoadResource(view, url);
		clientInterface.notifyStatus("ONLOADRESOURCE");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Runs before the CMD check, so the safe-files list is cleared even for CMD URLs.
		webView.clearUriEncodeSafeFiles();
		
		if (findActions(url, WebViewParamKey.CMD).size() > 0) {
			return;
		}
		super.onPageFinished(view, url);
		
		CookieHelper.getInstance(momlContext);
		CookieHelper.syncCookies();
		
		// Plugin scripts are queued before the ONFINISH actions run, after the cookie sync.
		ArrayList scriptFiles = findActions(url, WebViewParamKey.JSPLUGIN);
		runScriptFiles(scriptFiles);
		
		ArrayList paramList = findActions(url, WebViewParamKey.ONFINISH);
		runActions(paramList, url);
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
	
		String title = momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_title", "Confirm");
		String msg = momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_msg", 
				"The page you're trying to view contains data that has already been " +
				"submitted (\"POSTDATA\"). If you resend the data, any action the " + 
				"form on the page carried out (such as a search or online purchase) " +
				"will be repeated.");
		String okTxt = momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_ok", "OK");
		String cancelTxt = momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_cancel", "Cancel");
		
		// The OK button is given the resend message. Cancel and a dismissal of the dialog are both
		// given dontResend, so every way of closing the dialog answers with one of the two
		// messages.
		AlertDialog.Builder confirmDlg = new AlertDialog.Builder(momlContext.getMomlView().getContext()).
			setTitle(title).
			setMessage(msg).
			setPositiveButton(okTxt, new PositiveMessageClickListener(resend)).
			setNegativeButton(cancelTxt, new NegativeMessageClickListener(dontResend)).
			setOnCancelListener(new MessageCancelListener(dontResend));

		confirmDlg.show();
	}

	/**
	 * These overrides only forward to WebViewClientDecorator and add no behaviour of their own.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	/**
	 * Static accessor that exposes the private web view of a given client.
	 */
	public static MOMLUIWebView getWebView(MOMLWebViewClient client) {
		return client.webView;
	}
	
}
