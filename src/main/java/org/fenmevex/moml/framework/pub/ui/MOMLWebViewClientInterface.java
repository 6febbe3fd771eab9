package org.fenmevex.moml.framework.pub.ui;

/**
 * Receives the load events of a MOMLWebViewClient, such as "ONPAGESTARTED" and "ONLOADRESOURCE".
 */
public interface MOMLWebViewClientInterface {
	public void notifyStatus(String event);
}
