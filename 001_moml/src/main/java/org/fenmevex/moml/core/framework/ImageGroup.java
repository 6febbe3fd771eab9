package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * All bitmap caches of one image path, with the requests waiting for its load.
 */
public final class ImageGroup {
	private String key;
	private boolean realTime;
	private ArrayList caches = new ArrayList();
	private ArrayList pending = new ArrayList();
	private ImageEntry queued;

	public ImageGroup(String key, boolean realTime) {
		this.key = key;
		this.realTime = realTime;
	}

	public final String getKey() {
		return key;
	}

	public final String getPath() {
		return key;
	}

	/**
	 * Real-time images (from the network) may change between loads; they are restored only from
	 * their saved copy.
	 */
	public final boolean isRealTime() {
		return realTime;
	}

	public final void addCache(BitmapCache cache) {
		synchronized (caches) {
			caches.add(cache);
		}
	}

	public final void removeCache(BitmapCache cache) {
		synchronized (caches) {
			caches.remove(cache);
		}
	}

	public final int getCacheCount() {
		synchronized (caches) {
			return caches.size();
		}
	}

	public final BitmapCache getFirstCache() {
		synchronized (caches) {
			return caches.size() > 0 ? (BitmapCache) caches.get(0) : null;
		}
	}

	public final BitmapCache[] getCaches() {
		synchronized (caches) {
			return (BitmapCache[]) caches.toArray(new BitmapCache[caches.size()]);
		}
	}

	final ArrayList getPending() {
		return pending;
	}

	/**
	 * The request handed to the worker for this path, or null when no load is running.
	 */
	final ImageEntry getQueued() {
		return queued;
	}

	final void setQueued(ImageEntry queued) {
		this.queued = queued;
	}
}
