/*
 * Wraps the inherited native data-source calls for one MOMLContext and runs most of them under the
 * shared static syncObj lock. Each instance takes a numeric string id from a process-wide counter.
 * It registers itself and its items under the context id and keeps a local list of DataSourceItem
 * records. loadAllDataSource shows a lock screen, stores the listener and passes the manager to a
 * DataSourceItemsRunner on a new thread. The static getContext and loadDataSourceItem give outside
 * code access to the private context and to the inherited item load.
 */
package org.fenmevex.moml.framework.pub.datasource;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.DataSourceItem;
import org.fenmevex.moml.core.framework.DataSourceItemsRunner;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public class DataSourceManager extends DataSourceNative {
	/**
	 * Changed only inside syncObj, so the first manager gets id "1", the second "2", and no two
	 * ids repeat unless the int wraps.
	 */
	private static int instanceCount = 0;

	private MOMLContext context;
	public ArrayList dataSourceItems;

	public DownLoadNativeListener downloadListener;
	/**
	 * XpathManager locks on this same object, so its native calls and the locked calls here never
	 * overlap.
	 */
	public static Object syncObj = new Object();

	public String managerId;

	public DataSourceManager(MOMLContext context) {
		super();

		this.dataSourceItems = new ArrayList();

		// The increment and the id read share one block, so two constructors running at once
		// cannot read the same count.
		synchronized (syncObj) {
			this.context = context;

			instanceCount++;
			this.managerId = instanceCount + "";
		}
	}

	public void addDataSourceManager() {
		synchronized (syncObj) {
			super.addDataSourceManager(this.context.getId(), this.managerId);
		}
	}

	public void addDataSourceItem(String id, String type, String url,
			String dataType) {
		synchronized (syncObj) {
			// The relative path is always "/" here, whereas addDataSource derives it by script
			// evaluation; the local list keeps type, url and dataType but not the id.
			super.addDataSourceItem(this.context.getId(), this.context, id,
					type, url, dataType, "/");
			dataSourceItems.add(new DataSourceItem(type, url, dataType));
		}
	}

	public void loadAllDataSource(MOMLUIContainer container,
			DownLoadNativeListener listener) {
		this.downloadListener = listener;
		this.context.getApplicationInfo().showProgressLockScreen(
				"dataSource");
		// The listener is assigned before start(), so the Java memory model guarantees the new
		// thread sees it.
		Thread t = new Thread(new DataSourceItemsRunner(this).withContainer(container));
		t.setName("dataSource");
		t.start();
	}

	public static void addDataSource(MOMLContext context, CallContext callContext, String id,
			String type, String url, String dataType) {
		synchronized (syncObj) {
			ScriptEvaluator ev = new ScriptEvaluator(context, callContext);
			// The caller's script context turns type and url into the relative path that is handed
			// to the native registration.
			String relativePath = ev.evaluateFunction(type, url);
			DataSourceNative.addDataSource(context.getId(), context, id, type, url,
					dataType, relativePath);
		}
	}

	public static int getDataSourceNodeSize(String id, String nodePath) {
		// A null path gives 0 at once, without taking the lock.
		if (nodePath == null)
			return 0;

		synchronized (syncObj) {
			return DataSourceNative.dataSourceItemNodeSize(id, nodePath);
		}
	}

	public static void removeDataSource(String id, String dataSourceID){
		if (dataSourceID == null)
			return;
		
		synchronized (syncObj){
			DataSourceNative.removeDataSource(id, dataSourceID);
		}
	}
	
	@Override
	public void removeDataSourceManager(String manageId, String func) {
		// A null func returns without calling super, so nothing is removed.
		if(func == null)
			return;
		
		synchronized (syncObj) {
			super.removeDataSourceManager(manageId, func);
		}
	}

	// Accessors used by the background loader
	public static MOMLContext getContext(DataSourceManager manager) {
		return manager.context;
	}

	public static void loadDataSourceItem(DataSourceManager manager, String id,
			MOMLContext context, String type, String url, String dataType) {
		// This call does not take syncObj; a static method cannot call super, so it goes through
		// the private instance helper.
		manager.superLoadDataSourceItem(id, context, type, url, dataType);
	}

	private void superLoadDataSourceItem(String id, MOMLContext context,
			String type, String url, String dataType) {
		super.loadDataSourceItem(id, context, type, url, dataType);
	}
	
}
