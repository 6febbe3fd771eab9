/*
 * Result provider that opens the resource at path through the given ResourceManager and returns
 * the stream, or null if opening throws. Nothing here closes the stream, so the caller owns it.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.ResourceManager;

public final class ResourceStreamSupplier implements ResultProvider {
	private final ResourceManager manager;
	private final String path;

	public ResourceStreamSupplier(ResourceManager resourceManager, String path) {
		this.manager = resourceManager;
		this.path = path;
	}

	private InputStream readResource() {
		InputStream inputStream = null;
		try {
			inputStream = this.manager.getResource(this.path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	public final Object provide() {
		return this.readResource();
	}
}
