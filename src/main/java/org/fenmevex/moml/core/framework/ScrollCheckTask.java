/*
 * Runnable that waits for scrolling to settle, then builds one unbuilt row near the viewport and
 * schedules another check.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ScrollCheckTask implements Runnable
{			
	private PrefetchListAdapter adapter;
	private final int version;
	private final int savedTop;
	
	ScrollCheckTask(PrefetchListAdapter adapter, int expected, int savedTop)
	{
		this.adapter = adapter;
		this.version = expected;
		this.savedTop = savedTop;
	}

	public final void run()
	{
		// Cleared first so that a scheduleScrollCheck call below can post again.
		adapter.scheduled = false;

		if (!adapter.isDataReady())
			return;

		if (adapter.pendingPositions.size() > 0)
			return;

		// A touch, or a scroll version changed since posting, means the list is still moving, so
		// the check is deferred.
		if (adapter.touching || (version != adapter.scrollVersion)) {
			adapter.scheduleScrollCheck();
			return;
		}

		if (adapter.listView == null) {
			return;
		}

		View firstVisibleView = adapter.listView.getChildAt(0);
		
		if (firstVisibleView == null) 
		{
			return;
		}
		
		int currentTop = firstVisibleView.getTop();	

		// A moved first child means the list scrolled without touch events.
		if (savedTop != currentTop) 
		{
			adapter.scheduleScrollCheck();
			return;
		}

		int next = adapter.findPrefetchPosition();	

		if (next >= 0)
		{
			adapter.prepareItem(next);
			adapter.scheduleScrollCheck();
		}
	}
}
