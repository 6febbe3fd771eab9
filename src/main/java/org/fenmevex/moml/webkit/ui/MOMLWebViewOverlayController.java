/*
 * Places native MOML views over marked elements of a web page and keeps them aligned with the
 * page. injectScript loads JavaScript that finds each script tag of type xml/momloverlay, hides
 * that tag's parent element, and passes the tag's text to the bridge object registered as
 * mwoverlay. The script then polls every second for changes in element offset, size or visibility.
 * Bridge calls are reposted as parse or update tasks on the web view's handler, and
 * updateOverlayLayout turns page coordinates into container layout values. Views queued in
 * pendingClose are closed in two steps: snapshotPendingClose, then closeOverlays.
 */
package org.fenmevex.moml.webkit.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.OverlayEntry;
import org.fenmevex.moml.core.framework.OverlayHolder;
import org.fenmevex.moml.core.framework.OverlayUpdateTask;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.core.framework.OverlayLayoutParseTask;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final public class MOMLWebViewOverlayController {
	
	/**
	 * Unnamed holders added by addEntry; their class attributes make up the comma list returned by
	 * getTargetClassNames, and refreshLayout runs only while this list or the named map is
	 * non-empty.
	 */
	private ArrayList overlayEntries = new ArrayList();
	/**
	 * Holders keyed by name; putting an existing name replaces the old holder, and the bridge's
	 * refresh clears the whole map.
	 */
	private HashMap namedOverlayEntries = new HashMap();
	
	final public ArrayList getOverlayEntries() {
		return overlayEntries;
	}
	
	final public HashMap getNamedOverlayEntries() {
		return namedOverlayEntries;
	}
	
	private WebView getWebView() {
		return webView.getWebView();
	}
	
	/**
	 * webView is assigned before getWebView is called, because getWebView reads it. The bridge is
	 * registered as the page object mwoverlay, and the same controller is passed as both of its
	 * references.
	 */
	public MOMLWebViewOverlayController(MOMLUIWebView webView) {
		this.webView = webView;
		getWebView().addJavascriptInterface(new OverlayLayoutScriptObject(this, this), "mwoverlay");
	}
	
	private MOMLUIWebView webView;
	
    /**
     * Shared by all controllers; addUICompoent reads and then increments it to name each overlay,
     * giving __mwoverlay1, __mwoverlay2 and so on.
     */
    static int overlayIdCounter = 1;
	
	
	final public void addEntry(ElementBuilder element) {
		final OverlayHolder entry = new OverlayHolder();
		entry.element = element;
		overlayEntries.add(entry);
	}
	
	final public void addNamedEntry(String name, ElementBuilder element) {
		final OverlayHolder entry = new OverlayHolder();
		entry.element = element;
		namedOverlayEntries.put(name, entry);
	}
	
	// true when the layout or one of its parents has no UI element attached
	private static boolean hasDetachedParent(MOMLUIFrameLayout e) {
		// The walk starts at e itself, so e with no uiElement counts as detached; false is
		// returned only after the root's superView is reached as null.
		final boolean result = false;
		MOMLUIFrameLayout p = e;
		for(; null != p; p = p.superView) {
			if(null == p.uiElement) {
				return true;
			}
		}
		return result;
	}
	
	private void updateOverlayLayout(OverlayEntry entry) {
		// Only containers whose whole ancestor chain is attached are laid out; any other entry is
		// skipped without notice.
		if(!(entry.view instanceof MOMLUIContainer) || hasDetachedParent((MOMLUIFrameLayout)entry.view)) {
			return;
		}
		
		final float scale = getWebView().getScale();
		
		MOMLUIContainer container = (MOMLUIContainer)entry.view;
		// The page zoom is divided by the parent's ratio to map page pixels to layout units: with
		// zoom 2.0 and width ratio 1.0, entry.left 10 becomes 20, and with ratio 2.0 it stays 10.
		// The int casts truncate.
		final float layoutScaleX = scale / webView.getParentContainer().getWidthRatio();
		final float layoutScaleY = scale / webView.getParentContainer().getHeightRatio();
		final int left = (int)(entry.left * layoutScaleX);
		final int top = (int)(entry.top * layoutScaleY);
		final int width = (int)(entry.width * layoutScaleX);
		final int height = (int)(entry.height * layoutScaleY);
		container.setLayoutValue(left + "," + top + "," + width + "," + height);
		
		// The orientation configs get the unscaled page size, unlike the scaled layout value set
		// just above.
		container.getmUI().findConfig("portrait").setValue(entry.width + "," + entry.height);
		container.getmUI().findConfig("landscape").setValue(entry.width + "," + entry.height);
		
		// Children marked isOverlayFillSizeLayout="true" are stretched from origin 0,0 to the
		// entry's unscaled width and height.
		for(int i = 0; i < container.childViews.size(); i++) {
			MOMLUIFrameLayout child = container.childViews.get(i);
			if(child instanceof MOMLUIElement) {
				MOMLUIElement momlUIElement = (MOMLUIElement)child;
				if(MOMLMisc.isSameString(momlUIElement.getAttrValue("isOverlayFillSizeLayout"), "true")) {
					momlUIElement.setLayoutValue("0,0," + entry.width + "," + entry.height);
				}
			}
		}		
		
		
		final UIFrameManager uiManager = container.getMomlContext().getUIManager();
		// removePendingLayout runs inside the same begin/end batch as loadContainers, so the
		// container leaves the batch with no layout still queued.
		uiManager.beginUpdate();
		container.loadContainers(container);
		uiManager.removePendingLayout(container);
		uiManager.endUpdate();
		
		// An exception from initialUpdate or setPreVisibility is printed and not rethrown.
		// setPreVisibility receives the container's current visibility in all three slots.
		try {
			container.initialUpdate();
			container.setPreVisibility(container, container.getVisibility(), container.getVisibility(), container.getVisibility());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final public void refreshLayout() {
		// The page's updateLayout function exists only after injectScript has run.
		if(getOverlayEntries().size() == 0 && getNamedOverlayEntries().size() == 0) {
			return;
		}
		getWebView().loadUrl("javascript:{" +
				 "updateLayout();" + 
				"}");
	}
	
	/** Same as refreshLayout: asks the page to report the overlay element boxes again. */
	final public void updateLayout() {
		refreshLayout();
	}
	
	/**
	 * Builds one javascript: URL holding all helper functions and runs it. Script tags are scanned
	 * only when it runs, so tags added later are picked up on the next run, which refresh
	 * triggers.
	 */
	final public void injectScript() {
		// Sums offsetLeft and offsetTop up the offsetParent chain to get the position in the
		// document: a child at 10,5 inside a parent at 100,50 reports 110,55.
		final String
		getElementOffsetFunction = "function getElementOffset(element) {" + 
				"	var offset = new Object();" + 
				"	offset.width = element.offsetWidth;" + 
				"	offset.height = element.offsetHeight;" + 
				"	var absoluteLeft=0;" + 
				" 	var absoluteTop=0;" + 
				"	var layoutElement = element;" + 
				"	while(layoutElement) {" + 
				"		absoluteLeft+= layoutElement.offsetLeft;" + 
				"		absoluteTop+= layoutElement.offsetTop;" + 
				"		layoutElement = layoutElement.offsetParent;" + 
				"	}" + 
				"	offset.left = absoluteLeft;" + 
				"	offset.top = absoluteTop;" + 
				"	return offset;" + 
				"}";
		
		// Reports every tracked element's current box through mwoverlay.updateLayout, whether or
		// not it changed.
		final String 
		updateLayoutFunction = "function updateLayout() {" + 
				"	var scElements = getOverlayElements();" + 
				"	for(var i = 0; i < scElements.length; i++) {" + 
				"		var element = scElements[i];" + 
				"		var offset = getElementOffset(element);" + 
				"		mwoverlay.updateLayout(element.getAttribute('mwoverlayId'), element.id, element.className, offset.left, offset.top, offset.width, offset.height);" + 
				"	}" + 
				"}";
		
		// Returns the array that addOverlayElement stored on the bridge object.
		final String
		getOverlayElementsFunction = "function getOverlayElements() {" +
				" return mwoverlay.overlayElements;" +				
				" var elementList = new Array();" + 
				" var classNames = mwoverlay.getTargetClassNames();" + 
				" var htmlArray = new Array();" + 
				" if (undefined != classNames) {" + 
				" htmlArray = classNames.split(',');" + 
				" }" + 
				" for (var i = 0; i < htmlArray.length; i++) {" + 
				" var elements = document.getElementsByClassName(htmlArray[i]);" + 
				" for (var j=0; j<elements.length; j++) {" + 
				" elementList.push(elements[j]);" +
				" }" + 
				" }" + 
				" return elementList;" + 
				"}";
		
		// addOverlayElement hides each host element, records it, and tags it with the id returned
		// by addUICompoent. getCopyElementList snapshots each element's visibility and offsets,
		// plus copies of its ancestors up to BODY. checkValues returns 1 and refreshes the
		// snapshot when the element or its copy is missing or any of the five values differ, so
		// checkElementValue reports only changed elements.
		final String addOverlayElementFunction 
		= "function OverlayViewInfo() {" + 
				" this.id;" + 
				" this.className;" + 
				" this.tagName;" + 
				" this.visibility;" + 
				" this.offsetLeft;" + 
				" this.offsetTop;" + 
				" this.offsetWidth;" + 
				" this.offsetHeight;" + 
				" this.parentNode;" +
		"}" + 
		
		"function addOverlayElement() {" + 
				" var scElements = document.getElementsByTagName('script');" + 
				" mwoverlay.overlayElements = new Array();" +
				" for (var i = 0; i < scElements.length; i++) {" + 
				" var scElement = scElements[i];" +
				" if ('xml/momloverlay' == scElement.getAttribute('type')) {" + 	
				" var overlayElement = scElement.parentNode;" + 
				" overlayElement.style.visibility='hidden';" +
				" mwoverlay.overlayElements.push(overlayElement);" +
				" var mwoverlayId = mwoverlay.addUICompoent(scElement.innerHTML, overlayElement.id, overlayElement.className);" +
				" overlayElement.setAttribute('mwoverlayId', mwoverlayId);" +
				" }" +
				" }" + 
		"}" + 
		
		"function getCopyElementList(elementList) {" + 
				" var copyElementList = new Array();" + 
				" for (var i = 0, item; item = elementList[i]; i++) {" + 
				" var downElement = copyElementValue(item);" + 
				" var parentElement = item.parentNode;" + 
				" var parentCopyElement = downElement;" + 
				" while (parentElement) {" + 
				" if (parentElement.tagName == 'BODY') {" + 
				" break;" + 
				" }" + 
				" var copyElement = copyElementValue(parentElement);" + 
				" parentCopyElement.parentNode = copyElement;" + 
				" parentCopyElement = copyElement;" + 
				" parentElement = parentElement.parentNode;" + 
				" }" + 
				" copyElementList.push(downElement);" + 
				" }" + 
				" return copyElementList;" + 
				"	}" + 
		
		"function copyElementValue(element) {" + 
				" var copyElement = new OverlayViewInfo;" + 
				" copyElement.id = element.id;" + 
				" copyElement.className = element.idName;" + 
				" copyElement.tagName = element.tagName;" + 
				" copyElement.visibility = element.style.visibility;" + 
				" copyElement.offsetLeft = element.offsetLeft;" + 
				" copyElement.offsetTop = element.offsetTop;" + 
				" copyElement.offsetWidth = element.offsetWidth;" + 
				" copyElement.offsetHeight = element.offsetHeight;" + 
				" return copyElement;" +
		"}" + 

		"function checkElementValue(elementList, copyElementList) {" + 
				" for (var i = 0, item; item = elementList[i]; i++) {" + 
				" var copyElement = copyElementList[i];" + 
				" if (checkValues(item, copyElement)) {" + 
				" var offset = getElementOffset(item);" + 
				" mwoverlay.updateLayout(item.getAttribute('mwoverlayId'), item.id, item.className, offset.left, offset.top, offset.width, offset.height);" + 
				" }" + 
				" }" + 
				"}" + 
		
		"function checkValues(element, copyElement) {" + 
				" if (copyElement && !element || !copyElement && element) return 1;" + 
				" if (copyElement.visibility != element.style.visibility || copyElement.offsetLeft != element.offsetLeft ||" + 
				" copyElement.offsetTop != element.offsetTop || copyElement.offsetWidth != element.offsetWidth ||" + 
				" copyElement.offsetHeight != element.offsetHeight) {" + 
				" copyElement.visibility = element.style.visibility;" + 
				" copyElement.offsetLeft = element.offsetLeft;" + 
				" copyElement.offsetTop = element.offsetTop;" + 
				" copyElement.offsetWidth = element.offsetWidth;" + 
				" copyElement.offsetHeight = element.offsetHeight;" + 
				" return 1;" +
				" }" +
		" return 0;" + 
				"}" + 
		
		" function checkUpdateLayout(copyElementList) {" + 
				" var elementList = getOverlayElements();" + 
				" checkElementValue(elementList, copyElementList);" + 
				"}";

		// The function definitions come before the calls so the same URL can call them.
		// copyElementList is a page global because setInterval evaluates its string argument in
		// global scope.
		String script = ""
				+ "javascript:{"
				+ getElementOffsetFunction
				+ updateLayoutFunction
				+ getOverlayElementsFunction
				+ addOverlayElementFunction
				+ "addOverlayElement();"
				+ "var elementList = getOverlayElements();"
				+ "var copyElementList = getCopyElementList(elementList);"
				+ "setInterval('checkUpdateLayout(copyElementList)', 1000);"
				+ "}";
		
		getWebView().loadUrl(script);
	}
	
	/**
	 * Runs only when the WebView has a parent. Each call takes a fresh snapshot, starts one more
	 * one-second poll and forces a full report through updateLayout.
	 */
	final public void restartLayoutTracking() {
		if(getWebView().getParent() != null) {
			getWebView().loadUrl(
					 "javascript:{"
					+ "var elementList = getOverlayElements();"
					+ "var copyElementList = getCopyElementList(elementList);"
					+ "setInterval('checkUpdateLayout(copyElementList)', 1000);"
					+ "updateLayout();"
					+ "}");
		}
	}
	
	/**
	 * Live overlay entries searched by findOverlay; closeOverlays removes entries from this list.
	 */
	private ArrayList overlays = new ArrayList();
	/**
	 * Entries waiting to be closed, reachable from outside this class through getPendingCloseOf.
	 */
	private ArrayList pendingClose = new ArrayList();
	/**
	 * Non-null only from snapshotPendingClose until the next closeOverlays.
	 */
	private ArrayList closingOverlays;
	
	final public void snapshotPendingClose() {
		// An empty queue leaves any earlier snapshot that has not yet been closed in place instead
		// of replacing it.
		if(pendingClose.isEmpty()) {
			return;
		}
		// Copying and then clearing lets new entries queue into pendingClose while the snapshot is
		// being closed.
		closingOverlays = new ArrayList(pendingClose);
		pendingClose.clear();
	}
	
	final public void closeOverlays() {
		if(null == closingOverlays) {
			return;
		}
		// The unchecked cast assumes the list holds OverlayEntry objects. Each view is removed
		// from the WebView before momlClose, and its view field is then nulled so the entry no
		// longer holds it.
		for(OverlayEntry entry : (ArrayList<OverlayEntry>)closingOverlays) {
			getWebView().removeView(entry.view);
			overlays.remove(entry);
			if(entry.view instanceof MOMLUIFrameLayout) {
				((MOMLUIFrameLayout)entry.view).momlClose();
			}
			
			entry.view = null;
		}
		closingOverlays = null;
	}
	
	final public OverlayEntry findOverlay(String name) {
		// Linear search that returns the first entry whose name matches, or null; name must not be
		// null, because equals is called on it.
		final int size = overlays.size();
		for(int i = 0; i < size; i++) {
			if(name.equals(((OverlayEntry)overlays.get(i)).name)) {
				return (OverlayEntry)overlays.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Stored here and handed out through getPageUrlOf; no other code in this class reads it.
	 */
	private String pageUrl;
	
	final public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	
	/**
	 * Returns null when there are no entries. For example, classes a and b give "a,b," from
	 * collectClassNames, and "a,b" once the trailing comma is cut.
	 */
	final public String getTargetClassNames() {
		StringBuilder sb = new StringBuilder();
		sb.append(collectClassNames());
		if(sb.length() <= 0) {
			return null;
		} else {
			String result = sb.toString();
			result = result.substring(0, result.length() - 1);
			return result;
		}
	}
	
	private String collectClassNames() {
		StringBuilder sb = new StringBuilder();
		for(OverlayHolder entry : (ArrayList<OverlayHolder>)overlayEntries) {
			sb.append(entry.element.getAttrValue(MOMLUIAgateWebView.ATTR_CLASS));
			sb.append(",");
		}
		return sb.toString();
	}
	
	/**
	 * These static accessors hand out private state and updateOverlayLayout to code outside this
	 * class.
	 */
	public static WebView getWebViewOf(MOMLWebViewOverlayController controller) {
		return controller.getWebView();
	}
	
	public static MOMLUIWebView getUiWebViewOf(MOMLWebViewOverlayController controller) {
		return controller.webView;
	}
	
	public static void updateOverlayLayoutOf(MOMLWebViewOverlayController controller, OverlayEntry entry) {
		controller.updateOverlayLayout(entry);
	}
	
	public static String getPageUrlOf(MOMLWebViewOverlayController controller) {
		return controller.pageUrl;
	}
	
	public static ArrayList getPendingCloseOf(MOMLWebViewOverlayController controller) {
		return controller.pendingClose;
	}
	
	public static ArrayList getOverlaysOf(MOMLWebViewOverlayController controller) {
		return controller.overlays;
	}

	public static class OverlayLayoutScriptObject {
		private MOMLWebViewOverlayController controllerRef;
		private MOMLWebViewOverlayController controller;
	

		public OverlayLayoutScriptObject(
				MOMLWebViewOverlayController controller,
				MOMLWebViewOverlayController controllerRef) {
			// The controller's constructor passes the same object for both. addUICompoent and
			// updateLayout use controller, and the other methods use controllerRef.
			this.controller = controller;
			this.controllerRef = controllerRef;
		}
	
		private static int randomByte() {
			// Math.random stays below 1, so the result lies between 0 and 254.
			return (int)(255.0 * Math.random());
		}

		public void updateTest(String s) {
		
		}
	
		@JavascriptInterface
		public String getTargetClassNames() {
			return this.controllerRef.getTargetClassNames();
		}
	
		@JavascriptInterface
		public void refresh() {
			// Bridge calls arrive on a background thread; the views and the page are changed on the
			// main one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// Overlays already snapshotted are closed and named entries forgotten. Then
					// the script is reinjected so overlay tags are registered again with fresh
					// ids, and polling restarts with a full report.
					controllerRef.closeOverlays();
					controllerRef.getNamedOverlayEntries().clear();
					controllerRef.injectScript();
					controllerRef.restartLayoutTracking();
				}
			});
		}
	
		@JavascriptInterface
		public String addUICompoent(String json, String id, String className) {
			String overlayId = "";
			// Without a UI web view or its handler nothing is posted and an empty id is returned,
			// which the page still stores as the mwoverlayId attribute.
			if(null != MOMLWebViewOverlayController.getUiWebViewOf(this.controller) && null != MOMLWebViewOverlayController.getUiWebViewOf(this.controller).getHandler()) {
				// With the counter at 1 this gives __mwoverlay1 and leaves 2 for the next call.
				// The id is returned at once, while the json is parsed later on the handler.
				overlayId = "__mwoverlay" + String.valueOf(MOMLWebViewOverlayController.overlayIdCounter);
				++MOMLWebViewOverlayController.overlayIdCounter;
				MOMLWebViewOverlayController.getUiWebViewOf(this.controller).getHandler().post(new OverlayLayoutParseTask(this).setArgs(overlayId, json, className));
			}
		
			return overlayId;
		}
	
		@JavascriptInterface
		public void updateLayout(String overlayId, String id, String className, int left, int top, int width, int height) {
			if(null != MOMLWebViewOverlayController.getUiWebViewOf(this.controller) && null != MOMLWebViewOverlayController.getUiWebViewOf(this.controller).getHandler()) {
				// An empty or missing element id falls back to the overlay id before the update
				// task is posted.
				if(!MOMLMisc.isNotEmpty(id)) {
					id = overlayId;
				}
				MOMLWebViewOverlayController.getUiWebViewOf(this.controller).getHandler().post(new OverlayUpdateTask(this).setArgs(overlayId, id, className, left, top, width, height));
			}
		}
	
		/**
		 * This accessor and getOuterController expose the two controller references to code
		 * outside the nested class.
		 */
		public static MOMLWebViewOverlayController getController(OverlayLayoutScriptObject object) {
			return object.controllerRef;
		}
	
		public static int getRandomValue() {
			return randomByte();
		}
	
		public static MOMLWebViewOverlayController getOuterController(OverlayLayoutScriptObject object) {
			return object.controller;
		}
	}
}
