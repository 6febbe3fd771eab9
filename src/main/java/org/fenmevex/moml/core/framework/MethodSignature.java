package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class MethodSignature
{
	private String methodName;
	private ArrayList handlers;
	private ArrayList argNames;

	/**
	* Creates a MethodSignature from a signature such as "name(arg1, arg2)".
	*/
	public MethodSignature(String signature)
	{
		// For an empty signature every field stays null. The handler methods below then return
		// without effect.
		if (!MOMLMisc.isNotEmpty(signature))
		{
			return;
		}
		int openIdx = signature.indexOf('(');
		// The last ')' is used, so inner parentheses stay in the argument text. "f(a, b)" gives
		// name "f" and arguments ["a", "b"].
		int closeIdx = signature.lastIndexOf(')');
		if (openIdx != -1 && closeIdx != -1)
		{
			methodName = signature.substring(0, openIdx);
			argNames = parseArgs(signature.substring(openIdx + 1, closeIdx));
		}
		else
		{
			methodName = signature;
			argNames = new ArrayList();
		}
		handlers = new ArrayList();
	}

	private static ArrayList parseArgs(String argsStr)
	{

		ArrayList args = new ArrayList();
		String[] arr;

		// "f()" yields an empty list, not [""].
		if (argsStr == null || argsStr.length() == 0)
		{
			return args;
		}
		else
		{
			// String.split drops trailing empty strings, but "a,,b" still gives ["a", "", "b"].
			arr = argsStr.split(",");
		}

		for (String arg : arr)
		{
			args.add(arg.trim());
		}
		return args;
	}

	/**
	* Add a callback handler to be invoked on this method signature.
	*
	* @param callback The callback handler to add.
	*/
	public final void addHandler(MomlNode callback)
	{
		if (handlers == null)
		{
			return;
		}
		handlers.add(callback);
	}

	/**
	* Share the same set of handlers (the handler collection is set to the one
	* of the object passed in).
	*
	* @param sig      Method signature to share the handlers with.
	*/
	public final void shareHandlers(MethodSignature sig)
	{
		if (handlers == null)
		{
			return;
		}
		// Both signatures now alias one list, so later additions to either are seen by both. This
		// object's previous handlers are dropped.
		handlers = sig.handlers;
	}

	/**
	* Get the name of this method.
	*
	* @return The method name string.
	*/
	public final String getMethodName()
	{
		return methodName;
	}

	/**
	* Get the list of handlers for this method signature.
	*
	* @return The list of handlers.
	*/
	public final List getHandlers()
	{
		if (handlers == null)
		{
			return Collections.emptyList();
		}
		// A read-only view of the live list, not a copy.
		return Collections.unmodifiableList(handlers);
	}

	/**
	* Get the index of the specified argument to this method.
	*
	* @param arg      Argument name to look for.
	* @return The argument index in the range [0, numArgs) or the value -1 if
	*         the argument is not a member of the method signature.
	*/
	public final int indexOfArgument(String arg)
	{
		if (argNames == null)
		{
			return -1;
		}
		return argNames.indexOf(arg);
	}

	/**
	* Invokes all of the handlers defined for this method signature.
	*
	* @param context The CallContext that will be passed to the handlers.
	*/
	public final void invokeHandlers(CallContext context)
	{
		Iterator iter;

		if (handlers == null)
		{
			return;
		}
		// Handlers run in insertion order and all receive the same context.
		for (iter = handlers.iterator(); iter.hasNext();)
		{
			((MomlNode) iter.next()).invoke(context);
		}
	}
}
