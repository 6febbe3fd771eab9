/*
 * Result provider that returns, as a Long, the InputStream.available() count for a resource path
 * and closes the stream afterwards. Any exception, including a null stream, yields -1.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.object.File;

public final class ResourceSizeSupplier implements ResultProvider {
	private final String path;
	private File file;

	public ResourceSizeSupplier(File file, String path) {
		this.file = file;
		this.path = path;
	}

	private Long availableSize() {
		Long result = -1L;
		try (InputStream in = this.file.getMomlContext().getResFileManager()
				.getResource(this.path)) {
			result = (long) in.available();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public final Object provide() {
		return this.availableSize();
	}
}
