/*
 * Receives the input stream that ScriptEvaluator.loadUi opens on an InputStreamThread for a UI
 * request. A null stream is reported to the ChangeListener as false at once. A non-null stream
 * goes to MOMLRequestUI for parsing along with a DataSourceDownloadListener, which later reports
 * to the same listener whether the UI was drawn.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.InputStreamListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLRequestUI;

/**
 * The Class RequestUiListener.
 *	 
 */
final class RequestUiListener implements InputStreamListener {
    
    /** The listener. */
    private final ChangeListener listener;
    
    /** The moml context. */
    private final MOMLContext momlContext;
    
    /**
     * The Constructor.
     * 
     * @param listener the listener
     * @param momlContext the moml context
     */
    RequestUiListener(ChangeListener listener,MOMLContext momlContext) {
        this.listener = listener;
        this.momlContext = momlContext;
    }
    
    /* (non-Javadoc)
     * @see org.fenmevex.moml.framework.pub.core.InputStreamListener#onInputStream(org.fenmevex.moml.framework.pub.core.CallContext, java.lang.String, java.lang.String, java.io.InputStream)
     */
    @Override
    public final void onInputStream(final CallContext context, final String url, final String target, final InputStream in) {
        // A null stream leaves nothing to parse, so the request ends here with a false result.
        if (in == null) {
            if (listener != null) {
                listener.onChanged(false);
            }
        } else {
            MOMLRequestUI requestUIController = new MOMLRequestUI();
            String codafsrc = url;
            // The same ChangeListener is passed on, so a successful request reports its result
            // only after the data sources load and the drawing decision is made.
            DownLoadNativeListener downLoadNativeListener = new DataSourceDownloadListener(momlContext, listener) ;
            requestUIController.requestUIXMLParser(momlContext, context, codafsrc, target, in, downLoadNativeListener);
        }    
    }
}
