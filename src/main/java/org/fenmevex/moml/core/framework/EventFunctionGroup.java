/*
 * Keeps a named, ordered list of event functions with at most one entry per function name and
 * scope at the moment of adding. addFunction and removeFunction find entries through the same
 * test, a name match plus isSameScope. Adding a name that already exists in the same scope
 * therefore only rebinds its call context and does not add a second entry. getFunctions hands out
 * a shallow copy, so callers can walk it while entries are added or removed.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class EventFunctionGroup 
{
	private String name;
	/**
	 * Holds ObjectEventFunction entries in insertion order, and getFunctions keeps that order.
	 */
	private ArrayList functions = new ArrayList();
	
	public EventFunctionGroup(String name)
	{
		this.name = name;
	}
	
	public final void addFunction(CallContext callContext, String funcName)
	{
		ObjectEventFunction function = findFunction(callContext, funcName);
		if(function == null)
		{
			function = new ObjectEventFunction(funcName);
			functions.add(function);
		}
		function.setCallContext(callContext);
	}

	public final void removeFunction(CallContext callContext, String funcName) 
	{
		Iterator iterator = functions.iterator();
		while(iterator.hasNext())
		{
			ObjectEventFunction function = (ObjectEventFunction)iterator.next();
			
			// Stops after the first matching entry; a name not registered in this scope leaves the
			// list unchanged.
			if(function.getFuncName().equals(funcName) && isSameScope(callContext, function.getCallContext()))
			{	
				iterator.remove();
				return;
			}
		}
	}

	public final boolean isEmpty()
	{
		if(functions.size() > 0)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Two contexts share a scope when their parent layouts are the same object, or when
	 * findDocumentContainer returns the same container for both.
	 */
	private static boolean isSameScope(CallContext func1, CallContext func2)
	{
		MOMLUIFrameLayout doc1 = func1.getParent();
		MOMLUIFrameLayout doc2 = func2.getParent();
		
		if(doc1 == doc2)
		{
			return true;
		}
		else
		{
			if(MOMLUIElement.findDocumentContainer(doc1) == MOMLUIElement.findDocumentContainer(doc2))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private ObjectEventFunction findFunction(CallContext callContext, String funcName)
	{
		ObjectEventFunction result = null;
		Iterator iterator = functions.iterator();
		while(iterator.hasNext())
		{
			ObjectEventFunction function = (ObjectEventFunction)iterator.next();
			
			if(function.getFuncName().equals(funcName) && isSameScope(callContext, function.getCallContext()))
			{
				result = function;
				break;
			}
		}
		
		return result;
	}
	
	public final ArrayList getFunctions()
	{
		// The clone is shallow, so the copy holds the same function objects while later adds and
		// removes do not change it.
		return (ArrayList) functions.clone();
	}

	public final boolean hasFunctions()
	{
		if(functions.size() > 0)
		{
			return true;
		}
		
		return false;
	}

	public final String getName() 
	{
		return name;
	}

	/**
	 * Compares by identity, not by name, so this tells whether this exact instance is still in the
	 * list, for example after removeFunction dropped it.
	 */
	public final boolean containsFunction(ObjectEventFunction function)
	{
		Iterator iterator = functions.iterator();
		while(iterator.hasNext())
		{
			ObjectEventFunction f = (ObjectEventFunction)iterator.next();
			
			if(f == function)
			{
				return true;
			}
		}
		
		return false;
	}
	
}
