/*
 * Keeps one process-wide registry of MOMLContext objects keyed by name, and maps each context to
 * the Activity that hosts it. A view is resolved to its context by scanning the registered
 * contexts for one whose view is that same instance. As a result, registerActivity,
 * unregisterActivity and getActivity only have an effect for views whose context was first stored
 * with putMomlContext. Contexts marked as destroyed go into a separate list.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MOMLContextManager {
	
	private static MOMLContextManager instance = null;
	// name, MOMLContext
	private HashMap momlContextsByName;
	
	// MOMLContext, Activity
	private HashMap		activitiesByContext;
	
	/**
	 * Adding the same context twice stores it twice, and no method here removes entries.
	 */
	private ArrayList	destroyedContexts;
	
	public void registerActivity( MOMLView v, Activity a )
	{
		MOMLContext momlContext = getInstance().findMomlContext( v );
		
		if ( momlContext != null )
		{
			activitiesByContext.put( momlContext, a );
		}
	}

	public void unregisterActivity( MOMLView v )
	{
		if ( v == null )
		{
			return;
		}
		
		MOMLContext momlContext = getInstance().findMomlContext( v );
		
		if ( momlContext != null )
		{
			activitiesByContext.remove( momlContext );
		}		
	}
	
	public void setDestroyedContext( MOMLContext context )
	{
		destroyedContexts.add( context );
	}
	
	/**
	 * indexOf compares with equals, so a context counts as destroyed if any stored entry equals
	 * it.
	 */
	public boolean isDestroyedContext( MOMLContext context )
	{
		if ( destroyedContexts.indexOf( context ) >= 0 )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Starts from the activity registered for the view's context, then replaces it with the view's
	 * own Context when that is an Activity. The registered value is returned only when the view's
	 * Context is not an Activity. The result is null if neither applies.
	 */
	public Activity getActivity( MOMLView v )
	{
		Activity activity = null;
		MOMLContext momlContext = getInstance().findMomlContext( v );
		
		if ( momlContext != null )
		{
			activity = ( Activity ) activitiesByContext.get( momlContext );
		}

		Context c = v.getContext();
		if ( c instanceof Activity )
		{
			activity = ( Activity ) c;
		}
		
		return activity;
	}
	
	public static MOMLContextManager getInstance( )
	{
		if( instance != null )
		{
			return instance;
		}		
		instance = new MOMLContextManager();		
		return instance;
	}
	
	private MOMLContextManager( )
	{
		momlContextsByName = new  HashMap();		
		activitiesByContext = new HashMap();
		destroyedContexts = new ArrayList();
	}	

	// Save momlContext with its name
	public void putMomlContext( String name, MOMLContext momlContext )
	{
		momlContextsByName.put( name, momlContext );
	}
	
	public MOMLContext getMomlContext( String name )
	{
		return ( MOMLContext ) momlContextsByName.get( name );
	}
	
	public MOMLContext removeMomlContext( String name )
	{
		return ( MOMLContext ) momlContextsByName.remove( name );
	}	

	public void clearMomlContext( )
	{
		momlContextsByName.clear();
	}	

	public int getSize( )
	{
		return momlContextsByName.size();
	}
	
	/**
	 * Find Context with MOMLView instance
	 * @param view : MOMLView
	 * @return MOMLContext of the view, or null
	 */
	public MOMLContext findMomlContext( MOMLView view )
	{
		// This is a linear scan compared by reference. If several contexts share one view, the one
		// returned depends on HashMap iteration order.
		Iterator itor = momlContextsByName.values().iterator();
		MOMLContext momlContext;
		
		while( itor.hasNext() )
		{
			momlContext = ( MOMLContext ) itor.next();
			
			if( momlContext.getMomlView() == view )
			{
				return momlContext;
			}
		}		
		
		return null;
	}
	
	public ArrayList getMomlContextList( )
	{
		// A fresh list, so callers may change it without touching the registry; its order follows
		// the HashMap.
		ArrayList list = new ArrayList();	
		// entries of name and MOMLContext
		Set contexts = momlContextsByName.entrySet();
		Map.Entry iter = null;
		// iterator of Set
		Iterator iFile;
		for (iFile = contexts.iterator() ; iFile.hasNext() ; )
		{
			iter = (Map.Entry) iFile.next();
			MOMLContext momlContextTemp = (MOMLContext) iter.getValue();
			list.add( momlContextTemp );
		}
		return list;
	}
	
}
