/*
 * Buffers a stream and carries a caller-given name, which it reports through NamedSource.
 */
package org.fenmevex.moml.core.framework;

import java.io.BufferedInputStream;
import java.io.InputStream;

public final class NamedBufferedInputStream extends BufferedInputStream implements NamedSource {

	private String name;
	
	public NamedBufferedInputStream(String name, InputStream inputStream) {
		super(inputStream);
		this.name = name;
	}

	@Override
	public final String getName() {
		return name;
	}
}
