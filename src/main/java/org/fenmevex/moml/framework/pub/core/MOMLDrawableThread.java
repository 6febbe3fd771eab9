/*
 * Worker thread that records which kind of selector was requested through one of four setters and,
 * when run, reports back through DrawableListener.onStateListDrawable. run reads selectorType, so
 * a setter belongs before start. Every type ends in the same callback with a null argument.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.ElementBuilder;

public class MOMLDrawableThread extends Thread {	
	public static final int TYPE_WINDOW = 0;
	public static final int TYPE_BTN = 1;	
	public static final int TYPE_CHECKBOX = 2;
	public static final int TYPE_TAB = 3;
	
	private DrawableListener listener;
	/**
	 * Holds TYPE_WINDOW (0) until a setter is called; the last setter called wins.
	 */
	private int selectorType;
	
	public void setCheckBoxSelector( String normal, String focused, String pressed, String colored )
	{
		selectorType = TYPE_CHECKBOX;
	}
	
	public void setTabSelector( String normal, String focused, String pressed, String colored )
	{
		selectorType = TYPE_TAB;
	}
	
	public void setButtonSelector( String normal, String pressed )
	{
		selectorType = TYPE_BTN;
	}

	public void setWindowSelector( String bg2 )
	{
		selectorType = TYPE_WINDOW;
	}

	public MOMLDrawableThread( ElementBuilder element, MOMLContext momlCtx, String resourceName, DrawableListener listener )
	{
		this.listener = listener;
		new StateDrawables();
	}
	
	@Override
	public void run()
	{
		switch( selectorType )
		{
			case TYPE_CHECKBOX:
				break;
			case TYPE_WINDOW:
				break;
			case TYPE_BTN:
				break;
			case TYPE_TAB:
				break;
		}
		
		listener.onStateListDrawable( null );
	}
}
