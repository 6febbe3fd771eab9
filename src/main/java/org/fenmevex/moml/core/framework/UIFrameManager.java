/*
 * Per-context UI bookkeeping: maps element names to class names, batches relayout requests and
 * deferred runnables between beginUpdate and endUpdate, and keeps the focused text field and
 * keyboard offset that KeyboardAdjuster reads. Pending layouts are collapsed to bounding ancestors
 * and laid out once when the outermost update ends, and queued runnables run right after. Keyboard
 * events post delayed KeyboardAdjuster or ContainerCenterer tasks that shift the root container.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.os.Handler;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class UIFrameManager
{
	private MOMLContext momlContext;

	private ArrayList runnables = new ArrayList();

	private int updateDepth;

	private HashMap elementClassNames = new HashMap();

	private EditText focusedEditText;

	private ArrayList pendingLayouts = new ArrayList();
	
	/**
	 * Package-private so KeyboardAdjuster can read it; zero turns keyboard adjustment off.
	 */
	int inputOffset;

	public UIFrameManager(MOMLContext context)
	{
		this.momlContext = context;
	}

	public final void putClassName(String name, String classFullName)
	{
		try
		{
			this.elementClassNames.put(name, classFullName);
			new StringBuilder("classFullName : ").append(classFullName).append(", elementName : ").append(name);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when the name is unmapped or the class cannot be loaded, after printing the
	 * stack trace.
	 */
	public final Class findUIClass(String name)
	{
		try
		{
			String className = (String)this.elementClassNames.get(name);
			if(MOMLMisc.isNotEmpty(className))
				;
			else
				return null;
			return Class.forName(className);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public final MOMLUIFrameLayout findElementById(String targetId)
	{
		MOMLUIContainer rootContainer = momlContext.getMomlView().getRootContainer();
		return rootContainer.findUIView(targetId, false, false, false, 0);
	}

	public final static MOMLUIFrameLayout resolveCallTarget(CallContext context, String command, boolean createIfNeeded)
	{
		if(context == null)
			return null;

		MOMLUIFrameLayout layout = context.getCaller();
		// Inside a function, names not starting with caller, prev or next are looked up from the
		// caller's parent; for example "btn" from a function resolves under the parent, while
		// "caller.btn" resolves under the caller.
		if(context.getFromFunction() && !command.startsWith("caller.") && !command.startsWith("prev.") && !command.startsWith("next.") && !command.equals("caller") && !command.equals("prev") && !command.equals("next"))
			layout = context.getParent();

		String callerId = layout != null ? layout.getFullId() : null;
		// A caller without a full id yields null.
		if(callerId == null || callerId.length() == 0)
			return null;

		if(layout != null)
			layout = layout.findUIView(command, createIfNeeded, !context.getFromFunction(), context.getFromFunction(), 0);
		else
			layout = null;
		return layout;
	}

	public final void addPendingLayout(MOMLUIFrameLayout layout)
	{
		// Null and already listed layouts are ignored.
		if(layout == null || isPendingLayout(layout))
			return;
		else
			pendingLayouts.add(layout);
	}

	public final boolean isPendingLayout(MOMLUIFrameLayout layout)
	{
		if(layout != null && pendingLayouts.indexOf(layout) >= 0)
			return true;
		else
			return false;
	}

	private void flushPendingLayouts()
	{
		int sz = pendingLayouts.size();
		// Replace each entry by the nearest ancestor that bounds its relayout
		for(int i = 0; i < sz; i++)
		{
			MOMLUIFrameLayout layout = (MOMLUIFrameLayout)pendingLayouts.get(i);
			if(layout == null)
				continue;
			MOMLUIFrameLayout parent;
			// An entry without a superView, such as the root, is its own bound.
			for(parent = layout.superView != null ? layout.superView : layout; parent != null; parent = parent.superView)
			{
				String elementName = parent.uiElement.getName();
				MOMLUIFrameLayout superView = parent.superView;
				String superViewElementName;
				if(superView != null && ((superViewElementName = superView.uiElement.getName()).equals("LIST") || superViewElementName.equals("LIST2") || superViewElementName.equals("NAVIGATIONCONTAINER")) || elementName.equals("LIST") || elementName.equals("LIST2") || elementName.equals("NAVIGATIONCONTAINER") || parent.id.equals("root") || elementName.equals("CONTAINER") && !parent.getLayoutValueStr(3).equals("auto") && !parent.getLayoutValueStr(2).equals("auto"))
					break;
			}

			// When the climb passes the top without meeting a bound, parent is null here and the
			// entry drops out.
			pendingLayouts.set(i, parent);
		}

		// Drop entries lying inside another pending entry
		for(int i = 0; i < sz; i++)
		{
			MOMLUIFrameLayout layout = (MOMLUIFrameLayout)pendingLayouts.get(i);
			if(layout == null)
				continue;
			// Entry j is cleared when layout is j itself or one of its ancestors, so duplicates
			// keep only the first copy; with A and a child B of A pending, only A is laid out.
			for(int j = 0; j < sz; j++)
			{
				if(i == j)
					continue;
				MOMLUIFrameLayout parent = (MOMLUIFrameLayout)pendingLayouts.get(j);
				if(parent == null)
					continue;
				MOMLUIFrameLayout p = parent;
				boolean isChild = false;
				while(p != null) 
				{
					if(p == layout) 
					{
						isChild = true;
						break;
					}
					p = p.superView;
				}

				if(isChild)
					pendingLayouts.set(j, null);
			}

		}

		for(int i = 0; i < sz; i++)
		{
			MOMLUIFrameLayout layout = (MOMLUIFrameLayout)pendingLayouts.get(i);
			if(layout == null)
				continue;
			processLayout(layout, false);
		}

		// The loops used the size read at the start, so clearing also discards any entry added
		// while the layouts ran.
		pendingLayouts.clear();
	}

	/**
	 * The requested layout is always laid out; below it the recursion visits every descendant but
	 * lays out only containers loaded from a file, which get their own pass.
	 */
	private void processLayout(MOMLUIFrameLayout layout, boolean isChild)
	{
		if(!isChild || layout instanceof MOMLUIContainer && ((MOMLUIContainer)layout).isLoadedFromFile())
		{
			LayoutEngine layoutEngine = new LayoutEngine(this.momlContext);
			layoutEngine.layoutUntilClean(layout);
			layoutEngine.updateLayoutTree(layout);
		}
		int s = layout.childViews.size();
        for(int i = 0; i < s; i++)
        {
            MOMLUIFrameLayout childLayout = layout.childViews.get(i);
            processLayout(childLayout, true);
        }

	}

	/**
	 * Clears rather than removes entries that are layout or lie inside it, so indices stay stable
	 * and the flush skips them.
	 */
	public final void removePendingLayout(MOMLUIFrameLayout layout)
	{
		int sz = pendingLayouts.size();
		for(int i = 0; i < sz; i++)
		{
			MOMLUIFrameLayout parent = (MOMLUIFrameLayout)pendingLayouts.get(i);
			MOMLUIFrameLayout p = parent;
			boolean isChild = false;
			while(p != null) 
			{
				if(p == layout) 
				{
					isChild = true;
					break;
				}
				p = p.superView;
			}

			if(isChild)
				pendingLayouts.set(i, null);
		}

	}

	public final void beginUpdate()
	{
		updateDepth++;
	}

	public final void endUpdate()
	{
		// Only the outermost endUpdate does work: begin, begin, end leaves depth 1 with nothing
		// done, and the next end lays out and runs tasks before depth drops to 0.
		if(updateDepth == 1)
		{
			flushPendingLayouts();
			runPendingRunnables();
		}
		updateDepth--;
	}

	public final void addRunnable(Runnable runnable)
	{
		runnables.add(runnable);
	}

	private void runPendingRunnables()
	{
		// Runs tasks in the order they were added, then empties the list.
		for(Iterator iter = runnables.iterator(); iter.hasNext(); ((Runnable)iter.next()).run());
		runnables.clear();
	}

	public final void setFocusedEditText(EditText edittext)
	{
		focusedEditText = edittext;
	}

	public final EditText getFocusedEditText()
	{
		return focusedEditText;
	}

	/** Same as getFocusedEditText, under the name MOMLBaseActivity calls. */
	public final EditText getFocusedView()
	{
		return focusedEditText;
	}

	public final void setInputOffset(int offset)
	{
		inputOffset = offset;
	}

	public final void onKeyboardShown()
	{
		MOMLView view = momlContext.getMomlView();
		MOMLUIContainer rootContainer = view.getRootContainer();
		if(inputOffset == 0)
			return;
		Rect fullRect = new Rect();
		view.getRootView().getWindowVisibleDisplayFrame(fullRect);
		EditText inputView = getFocusedEditText();
		int inputCoords[] = new int[2];
		inputView.getLocationOnScreen(inputCoords);
		// When the field would end below the visible bottom, KeyboardAdjuster is posted on the
		// calling thread's looper and measures again 300 ms later.
		if(inputCoords[1] + inputView.getHeight() + inputOffset <= fullRect.bottom)
		{
			// Input field is already inside the visible area
		}
		else
		{
			(new Handler()).postDelayed(new KeyboardAdjuster(this, rootContainer, view), 300L);
		}
	}

	public final void onKeyboardHidden()
	{
		MOMLUIContainer rootContainer = momlContext.getMomlView().getRootContainer();
		// A top other than 0 means the container was shifted; ContainerCenterer restores its
		// auto-fit position 100 ms later.
		if(rootContainer.getTop() != 0)
			(new Handler()).postDelayed(new ContainerCenterer(rootContainer), 100L);
	}

}
