package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Process-wide dispatcher of image requests: groups requests by path, shares one bitmap cache per
 * path, hands loads to the worker queue and delivers loaded bitmaps. Requests that could not be
 * loaded are recorded.
 */
public final class FailedImageHandler {
	private static FailedImageHandler instance;
	/** Paths whose load failed. */
	private static ArrayList failed;

	/** path -> ImageGroup */
	private HashMap groups = new HashMap();

	public static synchronized FailedImageHandler getInstance() {
		if (instance == null) {
			instance = new FailedImageHandler();
		}
		return instance;
	}

	public static synchronized void init() {
		if (failed == null) {
			failed = new ArrayList();
		}
	}

	/**
	 * Records a request whose image could not be opened; a later request for the path loads again.
	 */
	public static void record(ImageEntry entry) {
		synchronized (FailedImageHandler.class) {
			if (!failed.contains(entry.getPath())) {
				failed.add(entry.getPath());
			}
		}
		FailedImageHandler handler = getInstance();
		synchronized (handler) {
			ImageGroup group = (ImageGroup) handler.groups.get(entry.getPath());
			if (group != null && group.getQueued() == entry) {
				group.setQueued(null);
				group.getPending().clear();
			}
		}
	}

	public static synchronized boolean hasFailed(String path) {
		return failed != null && failed.contains(path);
	}

	/**
	 * Registers the request with the cache of its path. A bitmap already loaded is delivered at
	 * once; otherwise the path is queued for the worker unless its load is already running.
	 */
	public final synchronized void request(ImageEntry entry) {
		String path = entry.getPath();
		ImageGroup group = (ImageGroup) groups.get(path);
		if (group == null) {
			group = new ImageGroup(path, MOMLMisc.matchesScheme(ResourceLocation.HTTP, path) || MOMLMisc.matchesScheme(ResourceLocation.HTTPS, path));
			groups.put(path, group);
		}
		BitmapCache cache = group.getFirstCache();
		if (cache == null) {
			cache = new BitmapCache(entry.getContext(), group);
			group.addCache(cache);
		}
		ImageManager manager = entry.getManager();
		cache.addEntry(manager, entry.getId(), entry.getMode(), entry.getWidth(), entry.getHeight());

		if (cache.getBitmap() != null) {
			if (cache.updateBitmap()) {
				cache.updateEntries(true, null, cache.getBitmap());
			} else {
				cache.updateEntries(false, manager.getUpdater(), cache.getBitmap());
			}
			return;
		}

		group.getPending().add(entry);
		// A load cancelled by clearing the queue is started again.
		if (group.getQueued() == null || group.getQueued().isCancelled()) {
			group.setQueued(entry);
			AppLifecycle.getInstance().add(entry);
		}
	}

	/**
	 * The cache the request's bitmap goes to: the first of its path, or null when the path was
	 * released.
	 */
	final synchronized BitmapCache getListener(ImageEntry entry) {
		ImageGroup group = (ImageGroup) groups.get(entry.getPath());
		return group == null ? null : group.getFirstCache();
	}

	/**
	 * Called on the UI thread with the bitmap the worker decoded for the request, scaled to the
	 * cache's largest requested size: hands it to every user of the path.
	 */
	final synchronized void deliver(ImageEntry entry, BitmapCache cache, Bitmap bitmap) {
		ImageGroup group = (ImageGroup) groups.get(entry.getPath());
		if (group == null || group.getQueued() != entry) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			return;
		}
		if (cache == null || bitmap == null) {
			return;
		}
		cache.setBitmap(bitmap);
		cache.updateEntries(true, null, bitmap);
	}

	/**
	 * Called after the request's delivery, cancelled or not: the path's load is no longer running.
	 */
	final synchronized void release(ImageEntry entry) {
		ImageGroup group = (ImageGroup) groups.get(entry.getPath());
		if (group != null && group.getQueued() == entry) {
			group.setQueued(null);
			group.getPending().clear();
		}
	}

	/**
	 * Sets the mode (shown or hidden) of an image id of the updater for the given path.
	 */
	public final synchronized void applyImage(ImageUpdater updater, String path, String id, ImageMode mode) {
		ImageGroup group = (ImageGroup) groups.get(path);
		if (group == null) {
			return;
		}
		group.dispatchState(updater, id, mode);
	}

	/**
	 * Drops the updater's waiting requests for the image id.
	 */
	public final synchronized void removeImage(ImageUpdater updater, String id) {
		for (Iterator i = groups.values().iterator(); i.hasNext();) {
			ImageGroup group = (ImageGroup) i.next();
			cancelPending(group, updater, id);
		}
	}

	/**
	 * Releases the image id of the updater from the given path's cache, after the id moved on to
	 * other content.
	 */
	public final synchronized void reloadImage(String path, ImageUpdater updater, String id) {
		ImageGroup group = (ImageGroup) groups.get(path);
		if (group == null) {
			return;
		}
		cancelPending(group, updater, id);
		group.dispatchUpdate(updater, id);
		if (group.getCacheCount() == 0) {
			releaseGroup(path);
		}
	}

	public final synchronized void releaseGroup(String key) {
		ImageGroup group = (ImageGroup) groups.remove(key);
		if (group != null) {
			ImageEntry queued = group.getQueued();
			if (queued != null) {
				queued.cancel();
			}
			group.setQueued(null);
			group.getPending().clear();
		}
	}

	/**
	 * Cancels every waiting request of the updater.
	 */
	public final synchronized void cancelRequests(ImageUpdater updater) {
		for (Iterator i = groups.values().iterator(); i.hasNext();) {
			ImageGroup group = (ImageGroup) i.next();
			cancelPending(group, updater, null);
		}
	}

	/**
	 * Removes the updater from every cache; caches and paths left unused are released.
	 */
	public final synchronized void removeImages(ImageUpdater updater) {
		for (Iterator i = groups.values().iterator(); i.hasNext();) {
			ImageGroup group = (ImageGroup) i.next();
			group.dispatchDetach(updater);
			if (group.getCacheCount() == 0) {
				ImageEntry queued = group.getQueued();
				if (queued != null) {
					queued.cancel();
				}
				i.remove();
			}
		}
	}

	/**
	 * Removes the updater's waiting requests (for one id, or all when id is null). When the request
	 * given to the worker goes, the next waiting one of the path is queued instead.
	 */
	private void cancelPending(ImageGroup group, ImageUpdater updater, String id) {
		boolean queuedCancelled = false;
		for (Iterator i = group.getPending().iterator(); i.hasNext();) {
			ImageEntry e = (ImageEntry) i.next();
			if (e.getTarget() == updater && (id == null || id.equals(e.getId()))) {
				i.remove();
				if (e == group.getQueued()) {
					e.cancel();
					queuedCancelled = true;
				}
			}
		}
		if (queuedCancelled) {
			group.setQueued(null);
			if (group.getPending().size() > 0) {
				ImageEntry next = (ImageEntry) group.getPending().get(0);
				group.setQueued(next);
				AppLifecycle.getInstance().add(next);
			}
		}
	}
}
