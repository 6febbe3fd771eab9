/*
 * Draws a UI container once its data sources have been downloaded and tells an optional
 * ChangeListener whether that drawing happened. The container is drawn only if it is the MOML
 * view's root container or still has a parent container; otherwise nothing is drawn and the
 * listener receives false.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * The Class DataSourceDownloadListener.
 *	 
 */
final class DataSourceDownloadListener implements DownLoadNativeListener {
    
    /** The listener. */
    private final ChangeListener listener;
    
    /** The moml context. */
    private final MOMLContext momlContext;
    
    /**
     * The Constructor.
     * 
     * @param momlContext the moml context
     * @param listener the listener
     */
    DataSourceDownloadListener(MOMLContext momlContext,ChangeListener listener) {
        this.momlContext = momlContext;
        this.listener = listener;
    }
    
    /* (non-Javadoc)
     * @see org.fenmevex.moml.framework.pub.core.DownLoadNativeListener#downloadedDataSourcesNative(org.fenmevex.moml.framework.pub.ui.MOMLUIContainer, org.fenmevex.moml.framework.pub.datasource.DataSourceManager)
     */
    @Override
    public final void downloadedDataSourcesNative(MOMLUIContainer uiContainerOrg, DataSourceManager dataSourceManager) {
        boolean requested = false;
        // A container that is neither the root nor attached to a parent is not drawn, so requested
        // stays false.
        if (this.momlContext.getMomlView().getRootContainer() == uiContainerOrg || uiContainerOrg.getParentContainer() != null) {
            uiContainerOrg.drawUI(dataSourceManager);
            requested = true;
        }
        // The listener may be null, in which case the outcome is simply dropped.
        if (listener != null) {
            listener.onChanged(requested);
        }
    }
}
