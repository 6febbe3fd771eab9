/*
 * Wraps one ResourceFetcher.openConnectionStream call for a URL as a ResultProvider, so
 * MOMLMisc.runAndWait can run it; provide yields the stream or null.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

final class FetchStreamTask implements ResultProvider {
	private ResourceFetcher fetcher;
	private final String url;

	FetchStreamTask(ResourceFetcher fetcher, String url) {
		this.fetcher = fetcher;
		this.url = url;
	}
	
	private InputStream openStream() {
		return fetcher.openConnectionStream(url);
	}

	@Override
	public final Object provide() {
		return this.openStream();
	}
}
