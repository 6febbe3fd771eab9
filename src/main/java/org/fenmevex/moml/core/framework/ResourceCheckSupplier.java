/*
 * Result provider that passes the resource at path, from the file's context resource manager,
 * together with type to FileUtils.writeStreamToFile and returns that Boolean. Any exception is
 * printed and yields false.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.File;

public final class ResourceCheckSupplier implements ResultProvider {
	private final String type;
	private final String path;
	private File file;

	public ResourceCheckSupplier(File file, String path, String type) {
		this.file = file;
		this.path = path;
		this.type = type;
	}

	private Boolean validateResource() {
		Boolean result = false;
		try {
			result = FileUtils.writeStreamToFile(this.type, this.file.getMomlContext()
				.getResFileManager().getResource(this.path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public final Object provide() {
		return this.validateResource();
	}
}
