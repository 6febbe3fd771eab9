/*
 * Runnable that hands a stored container and data source manager to a DownLoadNativeListener when
 * run. bind sets both values and returns the task itself, so it can be built and posted in one
 * expression. Running it before bind passes null for both.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class DataSourceNativeTask implements Runnable {
	private final DownLoadNativeListener listener;
	private MOMLUIContainer container;
	private DataSourceManager manager;

	DataSourceNativeTask(DownLoadNativeListener listener) {
		this.listener = listener;
	}

	public final Runnable bind(MOMLUIContainer container, DataSourceManager manager) {
		this.container = container;
		this.manager = manager;
		return this;
	}

	public final void run() {
		this.listener.downloadedDataSourcesNative(this.container, this.manager);
	}
}
