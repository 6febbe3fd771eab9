package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The image ids one manager (one element) uses from a bitmap cache, each with its requested size
 * and show/hide state, plus the show/hide state of the entry as a whole.
 */
public final class CacheEntry {
	private ImageManager manager;
	/** image id -> int[] {width, height} */
	private HashMap sizes = new HashMap();
	/** image id -> boolean[] indexed by VisibilityState */
	private HashMap states = new HashMap();
	private boolean[] using = new boolean[VisibilityState.USING_MAX.ordinal()];

	public CacheEntry(ImageManager manager, String text, int[] size, ImageMode mode) {
		this.manager = manager;
		update(text, size, mode);
	}

	/**
	 * Adds or replaces the id with its size; its state is set by setMode.
	 */
	public final void update(String text, int[] size, ImageMode mode) {
		synchronized (sizes) {
			sizes.put(text, size);
			if (!states.containsKey(text)) {
				states.put(text, new boolean[VisibilityState.USING_MAX.ordinal()]);
			}
		}
	}

	/**
	 * Sets the id's mode; returns false when it was already in that mode.
	 */
	public final boolean setMode(String text, ImageMode mode) {
		boolean[] s;
		synchronized (sizes) {
			s = (boolean[]) states.get(text);
		}
		if (s == null) {
			return false;
		}
		if (mode == ImageMode.SHOW && s[VisibilityState.CUR_SHOW.ordinal()]) {
			return false;
		}
		if (mode == ImageMode.HIDE && s[VisibilityState.CUR_HIDE.ordinal()]) {
			return false;
		}
		s[VisibilityState.PAST_SHOW.ordinal()] = s[VisibilityState.CUR_SHOW.ordinal()];
		s[VisibilityState.PAST_HIDE.ordinal()] = s[VisibilityState.CUR_HIDE.ordinal()];
		s[VisibilityState.CUR_SHOW.ordinal()] = (mode == ImageMode.SHOW);
		s[VisibilityState.CUR_HIDE.ordinal()] = (mode != ImageMode.SHOW);
		refreshState();
		return true;
	}

	/**
	 * Hands a drawable of the bitmap (or null) to every id of this entry.
	 */
	public final void applyBitmap(Bitmap bitmap, String path) {
		Object[] keys;
		synchronized (sizes) {
			keys = sizes.keySet().toArray();
		}
		for (int i = 0; i < keys.length; i++) {
			Drawable drawable = null;
			if (bitmap != null) {
				drawable = ImageWorker.toDrawable(manager.getUpdater().getTarget().getContext(), bitmap);
			}
			manager.notifyImageUpdated((String) keys[i], drawable, path);
		}
	}

	public final boolean contains(String text) {
		synchronized (sizes) {
			return sizes.containsKey(text);
		}
	}

	public final int getCount() {
		synchronized (sizes) {
			return sizes.size();
		}
	}

	public final void remove(String text) {
		synchronized (sizes) {
			sizes.remove(text);
			states.remove(text);
		}
	}

	/**
	 * Recomputes the entry's state: shown if any id is shown, hidden otherwise.
	 */
	public final void refreshState() {
		boolean shown = false;
		synchronized (sizes) {
			for (Iterator i = states.values().iterator(); i.hasNext();) {
				boolean[] s = (boolean[]) i.next();
				if (s[VisibilityState.CUR_SHOW.ordinal()]) {
					shown = true;
					break;
				}
			}
		}
		using[VisibilityState.PAST_SHOW.ordinal()] = using[VisibilityState.CUR_SHOW.ordinal()];
		using[VisibilityState.PAST_HIDE.ordinal()] = using[VisibilityState.CUR_HIDE.ordinal()];
		using[VisibilityState.CUR_SHOW.ordinal()] = shown;
		using[VisibilityState.CUR_HIDE.ordinal()] = !shown;
	}

	public final boolean[] getUsing() {
		return using;
	}

	/**
	 * The largest requested width and height over all ids, each maximised on its own.
	 */
	public final int[] getSize() {
		int[] max = new int[2];
		synchronized (sizes) {
			for (Iterator i = sizes.values().iterator(); i.hasNext();) {
				int[] s = (int[]) i.next();
				if (max[0] < s[0]) max[0] = s[0];
				if (max[1] < s[1]) max[1] = s[1];
			}
		}
		return max;
	}

	public final ImageManager getManager() {
		return manager;
	}
}
