/*
 * Runnable that rebuilds a list's adapter through setUpAdapter and then fires the
 * data-source-changed event.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

public final class ListRefreshTask implements Runnable {
	private MOMLUIList list;
	
	public ListRefreshTask(MOMLUIList list) {
		this.list = list;
	}
	
	@Override
	public void run() {
		list.setUpAdapter();
		MOMLUIList.fireDataSourceChangedFor(list);
	}
}
