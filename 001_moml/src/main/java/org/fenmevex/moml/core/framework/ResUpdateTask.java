package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Runs ResourceFetcher downloads: one request (setParams then execute), a batch with one thread per
 * path (the 4-argument constructor then execute), or one file fetched on the calling thread
 * (update). For a batch, each finished download advances the progress notifier, and after the last
 * one the callback gets 34.
 */
public final class ResUpdateTask {
	static final int ALL_DONE = 34;

	private MOMLContext context;
	private ResourceFetcher single;
	private ArrayList fetchers;
	private Handler callback;
	int total;
	int completed;

	public ResUpdateTask(MOMLContext context) {
		this.context = context;
	}

	public ResUpdateTask(MOMLContext context, int mode, ArrayList<String> paths, Handler callback) {
		this.context = context;
		this.callback = callback;
		this.fetchers = new ArrayList();
		this.total = paths.size();
		this.completed = 0;
		Handler counter = new BatchHandler(this);
		for (int i = 0; i < paths.size(); i++) {
			fetchers.add(new ResourceFetcher(context, mode, paths.get(i), counter));
		}
	}

	/** Prepares one request; execute() starts it. The handler gets the fetcher's messages. */
	public final void setParams(int task, String path, Handler handler) {
		this.fetchers = null;
		this.single = new ResourceFetcher(context, task, path, handler);
	}

	public final void execute() {
		if (single != null) {
			single.setDaemon(true);
			single.start();
		} else if (fetchers != null) {
			if (total == 0) {
				if (callback != null) callback.sendEmptyMessage(ALL_DONE);
				return;
			}
			for (int i = 0; i < fetchers.size(); i++) {
				ResourceFetcher fetcher = (ResourceFetcher) fetchers.get(i);
				fetcher.setDaemon(true);
				fetcher.start();
			}
		}
	}

	/**
	 * Downloads one listed resource (type 2, which also clears its update flag) on this thread.
	 * The result is what ResourceFetcher.fetch reports.
	 */
	public final boolean update(String path, Handler feedback) {
		this.fetchers = null;
		this.single = new ResourceFetcher(context, 2, path, feedback);
		return single.fetch();
	}

	/** Counts the batch's results (33 saved, 31 or -1 failed) and reports the end. */
	final void onResult(Message msg) {
		completed++;
		if (ProgressNotifier.getCurrent() != null) {
			ProgressNotifier.getHandler().sendEmptyMessage(1);
		}
		if (completed == total && callback != null) {
			callback.sendEmptyMessage(ALL_DONE);
		}
	}

	private static final class BatchHandler extends Handler {
		private ResUpdateTask owner;

		BatchHandler(ResUpdateTask owner) {
			super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			owner.onResult(msg);
		}
	}
}
