/*
 * Runnable that swaps in a fresh List2WindowAdapter for a list, refreshes its views and then fires
 * the list's data-source-changed event.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

public final class ListAdapterTask implements Runnable {
	private MOMLUIList2 list;
	
	public ListAdapterTask(MOMLUIList2 list) {
		this.list = list;
	}
	
	@Override
	public void run() {
		list.adapter = new List2WindowAdapter(list);
		list.listView.setAdapter(list.adapter);
		list.listView.invalidateViews();
		MOMLUIList2.fireDataSourceChangedFor(list);
	}
}
