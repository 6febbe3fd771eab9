/*
 * Runnable that builds one queued row, then asks the adapter to schedule the next. It picks the
 * lowest queued position below the top visible row, or the newest queued one.
 */
package org.fenmevex.moml.core.framework;

final class PrefetchTask implements Runnable
{
	private PrefetchListAdapter adapter;
	
	PrefetchTask(PrefetchListAdapter owner)
	{
		adapter = owner;
	}
	
	public final void run()
	{
		if (!adapter.isDataReady() || adapter.items.size() <= 0) {
			// Clearing pending lets a later schedulePrefetch post again.
			adapter.pending = false;
			return;
		}
		
		adapter.trimPending();
			
		int index = adapter.findNearestPending();
				
		if (index >= 0 && index < adapter.pendingPositions.size())
		{			
			int next = ((Integer) adapter.pendingPositions.get(index)).intValue();
			adapter.pendingPositions.remove(index);		
			long start = System.currentTimeMillis();
			adapter.prepareItem(next);
			long delta = System.currentTimeMillis() - start;
			// This build time becomes the next post delay, clamped to 0–200 ms.
			adapter.delay = delta;
		}
		
		adapter.pending = false;
		
		//Explicitly request more if there are any
		adapter.schedulePrefetch();
	}
	
}
