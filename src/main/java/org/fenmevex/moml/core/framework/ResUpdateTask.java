package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * ResUpdateTask class.
 * @exclude
 */
public final class ResUpdateTask {
	
	private ResourceFetcher connector = null;
	private ArrayList connectors = null;
	int connectorCount;
	int completedCount;
	Handler callback;
	Handler internalHandler;
	MOMLContext context;
	
	public ResUpdateTask(MOMLContext context) {
		this.context = context;
	}

	public ResUpdateTask(MOMLContext context, int protocolMode, ArrayList paths, Handler callback) {
		this.context = context;
		this.setConnectors(protocolMode, paths, callback);
	}
	
	/**
	 * Drops any batch and downloads one path right away in protocol mode 2, on the calling thread.
	 * The result is whatever fetch() reports, and no thread is started.
	 */
	protected final boolean update(String path, Handler callback) {
		this.connectors = null;
		this.connector = new ResourceFetcher(context);
		this.connector.setParams(2, path, callback);
		return this.connector.fetch();
	}

	/**
	 * Like update, but the connector is only prepared; execute() must be called to run
	 * it.
	 */
	protected final void setParams(int protocolMode, String param, Handler callback) {
		this.connectors = null;
		this.connector = new ResourceFetcher(context);
		this.connector.setParams(protocolMode, param, callback);
	}
	
	// private functions
	private void setConnectors(int protocolMode, ArrayList params, Handler callback) {
		// Clearing the single connector makes execute() take the batch branch. All threads in the
		// batch report to one shared internal handler, and completedCount restarts at 0 against
		// connectorCount, with one thread per path.
		this.connector = null;
		this.connectors = new ArrayList();
		
		this.callback = callback;
		completedCount = 0;
		connectorCount = params.size();
		new StringBuilder("setConnector() : paths.size : ").append(connectorCount);
		for (int i = 0; i < connectorCount; i++) {
			connectors.add(new ResourceFetcher(context, protocolMode, (String) params.get(i), getInternalHandler()));

			new StringBuilder("paths.get(i) : ").append((String) params.get(i));
		}
	}

	/**
	 * The single connector takes priority over the batch. Each setter nulls the other field, so
	 * only one branch ever applies.
	 */
	protected final void execute() {
		if (this.connector != null) this.connector.start();
		else
		if (this.connectors != null) {
			for (int i = 0; i < this.connectorCount; i++)
				((ResourceFetcher) this.connectors.get(i)).start();
		}
	}

	/**
	 * Created lazily, once, and shared by every thread of this downloader.
	 */
	private Handler getInternalHandler() {
		if (this.internalHandler == null)
			this.internalHandler = new ResourceDownloaderHandler(this);
		
		return this.internalHandler;
	}
	
}
