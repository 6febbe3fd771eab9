/*
 * Listener wrapper that moves the downloaded-data-sources notification onto the context's main UI
 * handler. Instead of calling the wrapped listener directly, it posts a DataSourceNativeTask bound
 * to the container and manager, so the wrapped listener runs later on that handler's thread with
 * the same two arguments.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class DataSourceNativeCallback implements DownLoadNativeListener {
	private final MOMLContext context;
	private final DownLoadNativeListener listener;

	public DataSourceNativeCallback(MOMLContext context, DownLoadNativeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public final void downloadedDataSourcesNative(MOMLUIContainer container,
			DataSourceManager manager) {
		MOMLContext ctx = this.context;
		ctx.mainUIHandler.post(new DataSourceNativeTask(listener).bind(container, manager));
	}
}
