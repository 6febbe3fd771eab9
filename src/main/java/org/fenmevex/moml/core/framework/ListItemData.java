/*
 * Per-row state for a list: the row's position, the window bound to it now, how many times a
 * window has been bound, and the list layout chosen for the row. getLayout picks the layout lazily
 * by evaluating each layout's condition against the row's data-source node, then caches it.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public final class ListItemData 
{
	private MOMLUIList2 list;
	private int position;
	private MOMLUIWindow window;
	private int attachCount;
	private ListLayoutEntry layout;
	
	public ListItemData(MOMLUIList2 aList, int aPosition)
	{
		list = aList;
		position = aPosition;
	}
	
	public final void setWindow(MOMLUIWindow aWindow)
	{
		window = aWindow;
		// Only non-null windows are counted, so unbinding with null leaves the count alone.
		// isAttachedOnce is therefore true only between the first and second binding.
		if (aWindow != null)
			attachCount++;
	}
	
	public final MOMLUIWindow getWindow()
	{
		return window;
	}
	
	final boolean isAttachedOnce()
	{
		if (attachCount == 1)
			return true;
		else
			return false;
	}

	public final ListLayoutEntry getLayout()
	{
		if (layout == null)
		{
			XpathManager xpathMgr = new XpathManager();
			// Points the data-source xpath at this row, so condition scripts see this row's node.
			xpathMgr.xpathSaveDataSource(list.getMomlContext().getId(), list.getDataSourceId(), position);
			
			for (int i=0, size=list.getListLayoutCount(); i<size; i++)
			{
				ListLayoutEntry entry = list.getListLayout(i);
				String condition = list.getListLayout(i).getData().getAttrValue("condition");
				
				if (condition != null)
				{
					// Uses the text between the first '{' and the first '}' as the script, e.g.
					// '{a}' becomes 'a'. Without such braces the whole string is evaluated.
					int pos = condition.indexOf("{");
					if (pos != -1 && condition.indexOf("}") > pos)
					{
						condition = condition.substring(pos+1, condition.indexOf("}"));
					}

					CallContext cc = new CallContext(list);
					String conditionEval = ScriptEvaluator.evaluateScript(cc, condition);
					
					// Empty, "0" and "false" count as false. The first true condition wins and
					// ends the search.
					if (!conditionEval.equals("") && !conditionEval.equals("0") && !conditionEval.equals("false"))
					{
						layout = entry;
						break;
					}
				}
				else
				{
					// a layout without condition is taken, but a later matching layout replaces it
					layout = entry;
				}
			}
		}
		
		// Null when no layout matched. The search then runs again on the next call.
		return layout;
	}
}
