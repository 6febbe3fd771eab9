package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

/**
 * 
 * ListAdapter for MOML Lists that builds item views lazily.
 * 
 * Items not built yet are shown as placeholders and queued; queued items and
 * items near the visible area are built later through the list view's Handler.
 */
public final class PrefetchListAdapter extends BaseAdapter
	implements 	OnItemClickListener, OnItemLongClickListener
{
	/**
	 * One ListItemSlot per data node; each starts as a placeholder.
	 */
	ArrayList items;
	
	private MOMLUIList list;
	
	private String dataSourceId;
	private MOMLContext context;
	
	//Measured heights of the items that have been built
	private float[] heights = null;
	
	//UI measurement variables
	private int lastItemHeight;
	private long elapsedTime = 0;
	
	ListView listView;
	boolean touching;
	
	private Handler handler;
	
	//True when prefetch is scheduled
	boolean pending = false;
	
	//list of indexes to prefetch
	ArrayList pendingPositions = new ArrayList();
	
	//Time taken by the last prefetch operation
	long delay = 0;
	
	//True when a scroll check is scheduled
	boolean scheduled = false;
	
	//Used for keeping track of scroll changes
	int scrollVersion;
	
	public PrefetchListAdapter(MOMLUIList aList, ListView lv, String dataId)
	{
		list = aList;
		context = list.getMomlContext();
		handler = lv.getHandler();
		listView = lv;
		setDataSourceId(dataId);
		reloadItems();
	}
	
	private void setDataSourceId(String dataId)
	{
		dataSourceId = dataId;
		// heights stays null when there is no data source or it has zero nodes.
		heights = null;
		
		// Find items count		
		int dataSourceNodeCount = DataSourceManager.getDataSourceNodeSize(context.getId(), dataId);
				
		if(dataId != null && dataSourceNodeCount > 0)
		{
			heights = new float[dataSourceNodeCount];
		}	
	}
	
	public final ArrayList getItems()
	{
		return items;
	}
	
	private void reloadItems()
	{
		items = new ArrayList();
		
		if (dataSourceId == null) {
			return;
		}

		int itemCount = DataSourceManager.getDataSourceNodeSize(context.getId(), dataSourceId);
		
		for (int i = 0; i < itemCount; i++)
		{
			ListItemSlot item = new ListItemSlot(list.getWindowContext());
			items.add(item);
		}
	}
	
	public final int getCount()
	{
		return isDataReady() ? items.size() : 0;
	}
	
	public final Object getItem(int position)
	{
		return position;
	}

	public final long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * True when the view or any ancestor has no uiElement; the list is then treated as not ready.
	 */
	private static boolean hasDetachedAncestor(MOMLUIFrameLayout view)
	{
		MOMLUIFrameLayout current = view;
		while (current != null)
		{
			if (current.uiElement == null)
				return true;
			current = current.superView;
		}
		return false;
	}

	/**
	 * getCount is 0 unless a data source is set and the list's whole superView chain still has ui
	 * elements.
	 */
	final boolean isDataReady()
	{
		if (dataSourceId == null)
			return false;
		if (hasDetachedAncestor(list))
			return false;
		return true;
	}

	public final void clearItems()
	{
		Iterator<ListItemSlot> itemIterator = items.iterator();
		while (itemIterator.hasNext())
		{
			ListItemSlot item = itemIterator.next();
			
			if (item.isAttached())
			{
				MOMLUIWindow window = (MOMLUIWindow) item.getActiveSlot().getView();
				
				if (window.childViews != null && window.childViews.size() > 0)
				{
					MOMLUIContainer container = (MOMLUIContainer) window.childViews.get(0);
					container.remove();
				}	
			}
		}
		
		items.clear();
		pendingPositions.clear();	
		// Clearing the id makes getCount return 0 until a new data source is set.
		dataSourceId = null;
	}

	public final int getItemViewType(int position)
	{
		// Views of this type are never recycled by ListView, so each slot keeps its own view and
		// convertView is not used.
		return IGNORE_ITEM_VIEW_TYPE;
	}
	
	public final int getViewTypeCount()
	{
		return FeatureFlags.useGlTransitions && items.size() > 0
			? items.size() : super.getViewTypeCount();
	}
	
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		
		ListItemSlot item = (ListItemSlot) items.get(position);
		
		if (!isDataReady() || item == null) {
			return null;
		}
		
		if (!item.isAttached())
		{
			// Except for the first item, show a placeholder and build later once building has become slow.
			if (position != 0 && !isFastScrolling())
			{
				View view = (View) item.getActiveSlot().getView();
				// The placeholder takes the last built item's height; before any item is built
				// that height is 0.
				view.setLayoutParams(new LayoutParams(list.getWidth(), lastItemHeight));
				
				queuePosition(position);
				return view;
			}
			
			prepareItem(position);
		}
		
		else
		{
			if (item.needsRefresh())
			{
				queuePosition(position);
			}
			
			scheduleScrollCheck();
		}

		return (MOMLUIWindow) item.getActiveSlot().getView();	
	}
	
	/**
	 * Check whether the accumulated item build time is still under 200ms.
	 */
	private boolean isFastScrolling()
	{
		return elapsedTime < 200;		
	}
	
	/**
	 * Construct the next UI.
	 * Assume called only when needed.
	 * @param position
	 */
	void prepareItem(int position)
	{
		if (!isDataReady() || position >= items.size()) {
			return;
		}
		
		ListItemSlot item = (ListItemSlot) items.get(position);
		
		if (item == null)
			return;
		
		View view = (View) item.getActiveSlot().getView();
		
		if (view == null)
			return;
		
		long start = System.currentTimeMillis();
		
		if (!item.isAttached()) 
		{
			// Builds the item's view, switches the slot to it, and registers its first child
			// container with the list.
			ElementBuilder eb = list.makeListItemData(position);

			MOMLUIFrameLayout childVisibleView = list.drawListItem(eb, position);
			
			((ListItemSlot) items.get(position)).attachLayout(childVisibleView);
			
			if (childVisibleView.childViews != null && childVisibleView.childViews.size() > 0)
			{
				list.childViews.add(childVisibleView.childViews.get(0));
			}
			
			view = (View) item.getActiveSlot().getView();
		}
		
		if (item.isAttached()) 
		{
			MOMLUIFrameLayout childVisibleView = (MOMLUIFrameLayout) view;
			if (childVisibleView.childViews.size() == 0)
				return;
			MOMLUIContainer container = (MOMLUIContainer) childVisibleView.childViews.get(0);
			
			MOMLUIFrameLayout parent = list;
			
			// First load only: later calls for an already parented container go to the refresh
			// path.
			if (container.superView != parent) {
				XpathManager xpathMgr = new XpathManager();
				xpathMgr.xpathSaveDataSource(context.getId(), dataSourceId, position);
				
				if (container instanceof MOMLUIContainer) 
				{
					container.superView = parent;
					
					UIFrameManager momlUIMgr = container.getMomlContext().getUIManager();
					momlUIMgr.beginUpdate();
					container.loadContainers(container);	
					momlUIMgr.removePendingLayout(container);
					momlUIMgr.endUpdate();
					childVisibleView.initialUpdate();
					
					container.setPreVisibility(container, container.getVisibility(), container.getVisibility(), container.getVisibility());
				}
				
				CallContext cc = new CallContext(container);
				float width = container.getMOMLWidth(cc) * list.getParentWidthRatio() ;
				float height = container.getMOMLHeight(cc) * list.getParentHeightRatio() ;
				
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				//Save the recorded height
				heights[position] = height;
				// Truncated to int, so a 48.7 height gives placeholders of 48.
				lastItemHeight = (int) height; 
				
				if (!isFastScrolling())
				{
					AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
					anim.setDuration(300);
					view.startAnimation(anim);
				}
				
				// Only first-time builds add to elapsedTime.
				elapsedTime += (System.currentTimeMillis() - start);
				
				// Makes the ListView call getView again so the built view replaces the
				// placeholder.
				this.notifyDataSetChanged();
				return;
			} 
			
			if (item.needsRefresh())
			{
				// The flag is cleared before the position is saved and the container made visible,
				// so each request is handled once.
				item.setRefreshRequested(false);
				
				XpathManager xpathMgr = new XpathManager();
				xpathMgr.xpathSaveDataSource(container.getMomlContext().getId(), dataSourceId, position);

				container.setPreVisibility(container, View.VISIBLE, View.VISIBLE, View.VISIBLE);
			}
		}
	}
	
	private void queuePosition(int position)
	{
		pendingPositions.add(Integer.valueOf(position));
		schedulePrefetch();
	}
	
	final void trimPending()
	{
	
		final int min = listView.getFirstVisiblePosition();
		final int max = listView.getLastVisiblePosition();
		// Example: first 10 and last 14 give visible 5, so at most 10 positions stay queued.
		// queuePosition appends, so index 0 is the oldest.
		final int visible = max - min + 1;
		
		//Keeps total pending positions at not exceeding double
		//current viewport, dropping the oldest ones.
		while (pendingPositions.size() > visible << 1)
		{
			pendingPositions.remove(0);
		}
	}
	
	/**
	 * Returns the index of the smallest queued position from the first visible one plus 1 on. If
	 * none qualifies, it returns the last queued entry, or -1 when the queue is empty. Example:
	 * first visible 10, queue [3, 15, 12] gives index 2, position 12.
	 */
	final int findNearestPending()
	{
		final int total = pendingPositions.size();
		
		//index of the last element
		int index = total - 1;
		
		if (total > 0) 
		{  
			//Start at 1 beyond the first visible position.
			//This won't actually be the first visible position since the top
			//position will be a partial row probably
			final int startPosition = listView.getFirstVisiblePosition() + 1; 
			
			//Smallest position found so far - begin with the last one
			int lastDistance = Integer.MAX_VALUE;

			for (int i = 0; i < total; i++)
			{  
				//The position of the indexed "target" on the list
				final int target = (int) (Integer) pendingPositions.get(i); 
				
				//Only positions from startPosition on are candidates
				if (target >= startPosition) 
				{  
					if (target < lastDistance)
					{  
						lastDistance = target;  //Set the threshold for next time
						index = i;  //Because we found a closer one
					}  
				}
			}  
		}  
		
		return index;
	}
	
	final void schedulePrefetch()
	{
		
		//If there's no pending prefetches, check for items that
		//need to be prefetched based on the scrolling
		//activity.
		if (pendingPositions.size() == 0)
		{
			 scheduleScrollCheck();
			
			return;
		}
		
		// pending allows only one PrefetchTask at a time; the task clears it and calls back here.
		if (!pending)
		{
			pending = true;
			
			//Post a pending prefetch
			long when = Math.min(Math.max(delay, 0), 200); 
			handler.postDelayed(new PrefetchTask(this), when);
		}
	}
	
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		return false;
	}

	public final void onTouch(MotionEvent event)
	{
		// Every touch event bumps the version, so a scroll check posted earlier sees that the user
		// interacted since.
		scrollVersion++;
		
		switch (event.getAction())
        {
	        case MotionEvent.ACTION_DOWN:
	        	touching = true;
	            break; 
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	touching = false;
	            break; 
        }
	}
	
	/**
	 * Looks for the first unbuilt item after the visible ones, then before them. Example: first
	 * 10, last 14 and at least 29 items scan 15 to 28 forward, then 9 down to 2 back. Returns -1
	 * when none is found.
	 */
	final int findPrefetchPosition()
	{
		
		final int last = listView.getLastVisiblePosition();
		final int first = listView.getFirstVisiblePosition();
		final int visible = (last - first + 1);
		
		//Look ahead up to three viewports, back up to two
		final int maxPrefetch = visible * 3;
		final int minPrefetch = visible << 1;
		
		final int max = Math.min(items.size() - last, maxPrefetch);
		
		for (int i = last + 1; i < last + max; i++)
		{
			//A detached item has never been built
			boolean detached = !((ListItemSlot) items.get(i)).isAttached();
			
			if (detached)
			{
				return i;
			}
		}
		
		//maybe a few items earlier to prefetch too
		final int earliestPrefetch = Math.max(1, first - minPrefetch);
		for (int i = first - 1; i > earliestPrefetch; i--)
		{
			ListItemSlot slot = (ListItemSlot) items.get(i);
			if (!slot.isAttached())
			{
				return i;
			}
		}
		
		return -1;
	}
	
	final void scheduleScrollCheck()
	{
				
		// Only one scroll check is queued at a time; ScrollCheckTask clears the flag when it runs.
		if (scheduled)
		{
			return;  //Came when already pending
		}
		
		if (listView.getChildCount() == 0)
		{
			return; //Can't process if there are no child views in the list view
		}
		
		int next = findPrefetchPosition();		
		if (next < 0)
		{
			return;  //All nearby items prefetched
		}
		
		scheduled = true;
		
		//Request a Runnable check
		View firstVisibleView = listView.getChildAt(0);
		// The first child's top and the current version let the check, run 300 ms later, tell
		// whether the list moved meanwhile.
		int saveTop = firstVisibleView.getTop();
		//Create a pending prefetch check that should only run if scrolling has stopped for N ms.
		handler.postDelayed(new ScrollCheckTask(this, scrollVersion, saveTop), 300);
	}
}
