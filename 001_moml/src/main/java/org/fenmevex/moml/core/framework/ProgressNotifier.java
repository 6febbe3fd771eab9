package org.fenmevex.moml.core.framework;

import android.os.Handler;

/**
 * The update progress display that is showing, if any. Its handler takes 1 to advance by one
 * finished file and 110 to close. (The other version's UpdateProgressActivity played this part.)
 */
public final class ProgressNotifier {
	private static ProgressNotifier current = null;

	private Handler handler;
	private int totalCount;

	/** Null while no progress display is showing. */
	public static ProgressNotifier getCurrent() {
		return current;
	}

	/** UpdateProgressActivity registers its handler here when it shows. */
	static void register(Handler handler) {
		current = new ProgressNotifier();
		current.handler = handler;
	}

	/** Call only while getCurrent() is not null. */
	public static Handler getHandler() {
		return current.handler;
	}

	public static void setTotalCount(int count) {
		if (current != null) {
			current.totalCount = count;
			UpdateProgressActivity.setMax(count);
		}
	}
}
