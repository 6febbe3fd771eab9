/*
 * Runnable that finishes a data source load: it passes the runner's container and manager to the
 * manager's download listener, then hides the "dataSource" progress lock screen.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;

final class DataSourceDoneTask implements Runnable {
	/**
	 * run reads manager and container through this runner, so both must be set before it runs.
	 */
	private DataSourceItemsRunner task;

	DataSourceDoneTask(DataSourceItemsRunner task) {
		this.task = task;
	}

	/**
	 * The listener is notified before the "dataSource" lock screen is hidden.
	 */
	public final void run() {
		this.task.manager.downloadListener.downloadedDataSourcesNative(
			this.task.container, this.task.manager);
		DataSourceManager.getContext(this.task.manager).getApplicationInfo()
			.hideProgressLockScreen("dataSource");
	}
}
