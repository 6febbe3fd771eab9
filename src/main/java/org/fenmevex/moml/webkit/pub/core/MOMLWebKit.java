/*
 * Registers the webkit UI classes with the UI manager of the context that owns the given root
 * view, so that MOML element names resolve to fully qualified class names in the ui package.
 */
package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;

public class MOMLWebKit {
	/**
	 * Assigned by init and replaced on each later call, so it holds the context of the most recent
	 * root.
	 */
	public static MOMLContext momlContext;
	
	public static void init(MOMLView root){
		// register the webkit UI classes under their element names
		momlContext = MOMLContextManager.getInstance().findMomlContext(root);
		String pubPackageString = "org.fenmevex.moml.webkit.pub.ui.";
		momlContext.getUIManager().putClassName("AGATEWEBVIEW", pubPackageString + "MOMLUIAgateWebView");
		momlContext.getUIManager().putClassName("CORDOVAWEBVIEW", pubPackageString + "MOMLUIPhonegapView");
		
		// WEBVIEW2 and PHONEGAPVIEW map to the same two classes as the names above, so either name
		// of each pair builds the same view.
		momlContext.getUIManager().putClassName("WEBVIEW2", pubPackageString + "MOMLUIAgateWebView");
		momlContext.getUIManager().putClassName("PHONEGAPVIEW", pubPackageString + "MOMLUIPhonegapView");
	}
}
