package org.fenmevex.moml.core.framework;

import java.util.HashMap;

/**
 * HashMap 하나를 담는 클래스.
 *
 */
public final class MapHolder {

	public HashMap map;

	private MapHolder() {
		/* this instance should be created via others. */
	}

	/**
	 * The byte argument is ignored. It only gives a public constructor that delegates to the
	 * private one.
	 */
	public MapHolder(byte b) {
		this();
	}

}
