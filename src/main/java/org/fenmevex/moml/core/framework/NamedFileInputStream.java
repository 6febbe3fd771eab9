/*
 * Opens a file by path for reading and reports that same path as its name through NamedSource.
 */
package org.fenmevex.moml.core.framework;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class NamedFileInputStream extends FileInputStream implements NamedSource {
	
	private String path;
	
	public NamedFileInputStream(String path) throws FileNotFoundException {
		super(path);
		this.path = path;
	}
	
	@Override
	public final String getName() {
		return path;
	}
}
