/*
 * Wraps one call to ResourceDownloadThread.fetchStream as an ObjectSupplier, so openStream can
 * hand it to callOffMainThread and get the stream back from get().
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

final class StreamLoaderTask implements ObjectSupplier {
    private ResourceDownloadThread owner;
    private final String key;

    StreamLoaderTask(ResourceDownloadThread sourceThread, String resource) {
        this.owner = sourceThread;
        this.key = resource;
    }

    private InputStream loadStream() {
        return this.owner.fetchStream(this.key);
    }

    @Override
    public final Object get() {
        return this.loadStream();
    }
}
