package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * One image request of an element: which image id of which manager wants which URI, at what size
 * and in what mode. The worker thread loads its path; a cancelled entry is dropped.
 */
public final class ImageEntry {
	private MOMLContext context;
	private String uri;
	private ImageManager manager;
	private String id;
	private int width;
	private int height;
	private ImageMode mode;
	private volatile boolean cancelled;

	public ImageEntry(MOMLContext context, String uri, ImageManager manager, String id, int width, int height, ImageMode mode) {
		this.context = context;
		this.uri = uri;
		this.manager = manager;
		this.id = id;
		this.width = width;
		this.height = height;
		this.mode = mode;
	}

	public final MOMLContext getContext() {
		return context;
	}

	public final String getUri() {
		return uri;
	}

	/**
	 * The content the delivered drawable stands for; compared with the content id of updates.
	 */
	public final String getContentId() {
		return uri;
	}

	/**
	 * The resource path the worker opens.
	 */
	public final String getPath() {
		return uri;
	}

	public final String getId() {
		return id;
	}

	public final ImageManager getManager() {
		return manager;
	}

	public final ImageUpdater getTarget() {
		return manager.getUpdater();
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final ImageMode getMode() {
		return mode;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void cancel() {
		cancelled = true;
	}
}
