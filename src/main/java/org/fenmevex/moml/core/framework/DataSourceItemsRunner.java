/*
 * Evaluates the script function behind each data source item of a DataSourceManager and loads each
 * result back into the manager under the item's name. When all items are done, it posts a
 * DataSourceDoneTask to the context's main UI handler. withContainer must be called before run,
 * because the container scopes the CallContext used for every evaluation.
 */
package org.fenmevex.moml.core.framework;

import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class DataSourceItemsRunner implements Runnable {
	DataSourceManager manager;
	MOMLUIContainer container;

	public DataSourceItemsRunner(DataSourceManager manager) {
		this.manager = manager;
	}

	public final Runnable withContainer(MOMLUIContainer container) {
		this.container = container;
		return this;
	}

	/**
	 * Items run in the manager's list order. Each item gets a new ScriptEvaluator, but all of them
	 * share one CallContext. The done task is posted only after every item has loaded, and at once
	 * if the list is empty.
	 */
	public final void run() {
		CallContext callContext = new CallContext(this.container);
		Iterator<DataSourceItem> iterator = this.manager.dataSourceItems
				.iterator();
		while (iterator.hasNext()) {
			DataSourceItem item = iterator.next();

			ScriptEvaluator evaluator = new ScriptEvaluator(
				DataSourceManager.getContext(this.manager), callContext);
			String result = evaluator.evaluateFunction(item.functionName,
				item.argument);

			DataSourceManager.loadDataSourceItem(this.manager, 
				DataSourceManager.getContext(manager).getId(),
				DataSourceManager.getContext(manager), 
				this.manager.managerId, item.name, result);
		}

		DataSourceManager.getContext(manager)
			.mainUIHandler
			.post(new DataSourceDoneTask(this));
	}
}
