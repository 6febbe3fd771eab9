/*
 * Holds the arguments of one ResourceManager2.downloadToCache call so loadResourceStream can hand
 * it to MOMLMisc.runAndWait from the main UI thread. provide returns the cached stream or null.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

final class ResourceStreamTask implements ResultProvider {
	private ResourceManager2 manager;
	private final String url;
	private final String dir;
	private final String fileName;
	
	ResourceStreamTask(ResourceManager2 manager, String url, String dir, String fileName) {
		this.manager = manager;
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
	}
	
	private InputStream loadStream() {
		return manager.downloadToCache(url, dir, fileName);
	}
	
	@Override
	public final Object provide() {
		return this.loadStream();
	}
}
