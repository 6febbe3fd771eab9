package org.fenmevex.moml.webkit.ui;

import android.webkit.JavascriptInterface;

import org.fenmevex.moml.core.framework.OverlayUpdateTask;
import org.fenmevex.moml.core.framework.XmlParseTask2;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLWebViewOverlayController$OverlayLayoutScriptObject {
	private MOMLWebViewOverlayController controllerRef;
	private MOMLWebViewOverlayController controller;
	

	public MOMLWebViewOverlayController$OverlayLayoutScriptObject(
			MOMLWebViewOverlayController momlWebViewOverlayController,
			MOMLWebViewOverlayController momlWebViewOverlayController2) {
		this.controller = momlWebViewOverlayController;
		this.controllerRef = momlWebViewOverlayController2;
	}
	
	private static int randomByte() {
		return (int)(255.0 * Math.random());
	}

	public void updateTest(String s) {
		
	}
	
	@JavascriptInterface
	public String getTargetClassNames() {
		return MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controllerRef.getTargetClassNames();
	}
	
	@JavascriptInterface
	public void refresh() {
		MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controllerRef.closeOverlays();
		MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controllerRef.getNamedOverlayEntries().clear();
		MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controllerRef.injectScript();
		MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controllerRef.restartLayoutTracking();
	}
	
	@JavascriptInterface
	public String addUICompoent(String json, String id, String className) {
		String overlayId = "";
		if(null != MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controller) && null != MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controller).getHandler()) {
			overlayId = "__mwoverlay" + String.valueOf(MOMLWebViewOverlayController.overlayIdCounter);
			++MOMLWebViewOverlayController.overlayIdCounter;
			MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controller).getHandler().post(new XmlParseTask2(this).setArgs(overlayId, json, className));
		}
		
		return overlayId;
	}
	
	@JavascriptInterface
	public void updateLayout(String overlayId, String id, String className, int left, int top, int width, int height) {
		if(null != MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controller) && null != MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controller).getHandler()) {
			if(!MOMLMisc.isNotEmpty(id)) {
				id = overlayId;
			}
			MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject.this.controller).getHandler().post(new OverlayUpdateTask(this).setArgs(overlayId, id, className, left, top, width, height));
		}
	}
	
	public static MOMLWebViewOverlayController getControllerRefOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject object) {
		return object.controllerRef;
	}
	
	public static int getRandomByte() {
		return randomByte();
	}
	
	public static MOMLWebViewOverlayController getControllerOf(MOMLWebViewOverlayController$OverlayLayoutScriptObject object) {
		return object.controller;
	}
}
