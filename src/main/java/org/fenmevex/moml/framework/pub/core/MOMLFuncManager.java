/*
 * Runs script functions made of nested MomlNode items such as CMD, LOOP and RETURN. A function is
 * looked up by name, and its top-level items run in order inside a fresh local symbol table. Each
 * item goes through processFunctionItemInLoop, which checks its condition, runs cmd or elseCmd,
 * recurses into children and reports RETURN, BREAK or CONTINUE upward as a FlowControl value. An
 * item with a positive delay is posted to the UI handler as a ScriptLoopTask and the current pass
 * stops.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.core.framework.FunctionHandler2;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.MethodSignature;
import org.fenmevex.moml.core.framework.MomlNode;
import org.fenmevex.moml.core.framework.ScriptLoopTask;
import org.fenmevex.moml.core.framework.ProgressCounter;
import org.fenmevex.moml.core.framework.ResultCodes;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLFuncManager extends FunctionHandler2 {

	/** How a function item ends: normally, or by RETURN, BREAK or CONTINUE. */
	public enum FlowControl { NONE, RETURN, BREAK, CONTINUE }

	/**
	 * Overwritten by each item whose cmd runs without delay, so after a function it holds the last
	 * such result, whatever the item kind.
	 */
	private String lastFunctionResult;

	public MOMLFuncManager( MOMLContext context )
	{
		super( context );
	}

	/**
	 * Function execution
	 */
	public String functionExecute(CallContext context, String fnName) {
		// Always returns the empty string; the items run only for their side effects.
		String result = "";

		MethodSignature fn;
		if ( ( fn = getFunctions( context, fnName ) ) == null ) {
			return result;
		}

		List fnItems = fn.getHandlers();

		executeFunctionsInOrder( context, fnItems );

		return result;
	}

	/**
	 * Function execution
	 */
	public Object[] functionExecuteForJni(CallContext context, String fnName) {
		// res[0] stays 0 unless the function has a handler list and runs without throwing. In that
		// case it becomes SUCCESS, with the type name and value of lastFunctionResult. Failures go
		// to momlContext.setError rather than being thrown.
		Object[] res = new Object[ResultCodes.COUNT];
		res[0] = 0;

		lastFunctionResult = "";
		boolean isRan = false;

		try {
			MethodSignature fn;
			if ((fn = getFunctions(context, fnName)) == null) {
				momlContext.setError( "script.functionNotFound", null,"function."+fnName );
				return res;
			}

			List fnItems = null;
			if ((fnItems = fn.getHandlers()) != null) {
				executeFunctionsInOrder(context, fnItems);
				isRan = true;
			}

			if (isRan) {
				res[0] = ResultCodes.SUCCESS;
				res[ResultCodes.TYPE_INDEX] = lastFunctionResult.getClass().getName();
				res[ResultCodes.VALUE_INDEX] = lastFunctionResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
			momlContext.setError( "function.error", "Error in function","function."+fnName );
		}
		return res;
	}

	/**
	 * Check if a name is a valid name for function item.
	 */
	public static boolean isValidFunctionItemName(String name) {
		// Case-sensitive; any other child node is skipped by processFunctionItemInLoop.
		String[] validNames = {
			"CMD",
			"ELSECMD",
			"RETURN",
			"CONTINUE",
			"LOOP",
			"BREAK",
			"FUNCTIONITEM",
			"FUNCTIONCALL"
	    };
		for (String n : validNames) {
			if(n.equals(name)) return true;
		}
		return false;
	}

	public final FlowControl processFunctionItem(
		CallContext context
		,final MomlNode fnItem 
	)
	{
		return processFunctionItemInLoop(
			context
			,fnItem
			,null 
		);
	}

	/**
	 * Rejects a null context, a parent frame that is not "root" yet has no superView, or a parent
	 * frame with no parent of its own. A context without a parent frame passes.
	 */
	public static boolean isValidCallContext( CallContext context )
	{
		if ( context == null )
		{
			return false;
		}
		
		MOMLUIFrameLayout org = context.getParent();
		if ( org != null && org.id.equals( "root" ) == false && org.superView == null )
		{
			return false;
		}
		else if( org != null && org.getParent() == null )
		{
			return false;
		}
		
		return true;
	}
	
	public final FlowControl processFunctionItemInLoop(
		CallContext context
		,final MomlNode fnItem 
		,ProgressCounter loop 
	)
	{
		// ignore any child script inside body tag
		if ( isValidFunctionItemName( fnItem.getName() ) == false )
		{
			// exit current handler
			return FlowControl.NONE;
		}

		String cmd = null;
		FlowControl flowControl = FlowControl.NONE;
		// Works on a copy, so the parent, source position and fromFunction flag set here stay out
		// of the caller's context. The parent comes from the node, not from the caller.
		CallContext newContext = context.copy();
		newContext.setParent( fnItem.getCallContext().getParent() );
		newContext.setFromFunction( true );

		String srcFilePath;
		int lineNumber, columnNumber;
		srcFilePath = fnItem.getFilePath();
		lineNumber = fnItem.getLineNumber();
		columnNumber = fnItem.getColumnNumber();
		newContext.setSrcFileInfo( srcFilePath, lineNumber, columnNumber );

		boolean isLoop = false;
		// whether the loop body runs again
		boolean repeat = false;
		boolean needCreateLoop = false;
		long delay = -1;
		String condition = null;
		String cmdDelay = null;
		String increment = null;

		if ( fnItem.getName().equals( "LOOP" ) ) {
			// When a counter is passed in, setup and init are skipped and the loop continues from
			// that counter's state.
			if ( loop == null ) {
				loop = new ProgressCounter();
				needCreateLoop = true;
				String indexStr = fnItem.getAttrValue( "index" );
				if ( MOMLMisc.isNotEmpty( indexStr ) ) {
					// "index" is a bare name or name=start: "i=2" gives label i and start 2, and a
					// later "from" overrides the start.
					int equal = indexStr.indexOf('=');
					if ( equal >= 0 ) {
						loop.label = indexStr.substring( 0, equal ).trim();
						String value = indexStr.substring( equal + 1 );
						if ( MOMLMisc.isNotEmpty( value ) ) {
							loop.maxValue = (float)ScriptEvaluator.evaluateDoubleIn( newContext, value );
						}
					} else {
						loop.label = indexStr;
					}
				}
				
				String from = fnItem.getAttrValue( "from" );
				if ( MOMLMisc.isNotEmpty( from ) ) {
					loop.maxValue = (float)ScriptEvaluator.evaluateDoubleIn( newContext, from );
				}
				
				String step = fnItem.getAttrValue( "step" );
				if ( MOMLMisc.isNotEmpty( step ) ) {
					loop.step = (float)ScriptEvaluator.evaluateDoubleIn( newContext, step );
				} else {
					loop.step = 1;
				}

				String to = fnItem.getAttrValue( "to" );
				if ( MOMLMisc.isNotEmpty( to ) ) {
					loop.limitValue = (float)ScriptEvaluator.evaluateDoubleIn( newContext, to );
				} else {
					loop.limitValue = Float.NaN;
				}
				
				String count = fnItem.getAttrValue( "count" );
				if ( MOMLMisc.isNotEmpty( count ) ) {
					loop.maxCount = (float)ScriptEvaluator.evaluateDoubleIn( newContext, count );
				} else {
					loop.maxCount = Float.NaN;
				}
				
				loop.currentValue = loop.maxValue;
				loop.count = 0;
				
				if ( loop.label != null ) {
					// Seeds the loop variable from the float start, giving "i=2.0". This uses the
					// caller's context, while init below uses the copy.
					ScriptEvaluator.evaluateScript( context, loop.label + "=" + loop.currentValue );
				}
				
				String init = fnItem.getAttrValue( "init" );
				if( MOMLMisc.isNotEmpty( init ) ) {
					ScriptEvaluator.evaluateScript( newContext, init );
				}
				
				increment = fnItem.getAttrValue( "increment" );
			}
			
			isLoop = true;
			repeat = true;
		}

		condition = fnItem.getAttrValue( "condition" );

		boolean isCondMet;
		do {
			isCondMet = true;

			if ( loop != null ) {
				isCondMet = loop.shouldContinue();
			}
			
			if( isCondMet == true && condition != null )
			{
				// check "{ var }" type condition
				int startPos = condition.indexOf( "{" );
				int endPos = condition.indexOf( "}" );
				if ( startPos >= 0 && endPos > startPos )
				{
					condition = condition.substring( startPos + 1, endPos );
				}
				
				String condRst = ScriptEvaluator.evaluateScript( newContext, condition );

				// Only "", "0" or "false" count as unmet; "0.0" counts as met.
				if( condRst.equals("") || condRst.equals("0") || condRst.equals("false") )
				{
					isCondMet = false;
				}
			}
			
			// A RETURN, BREAK or CONTINUE signals only when its own condition holds, and its cmd
			// and children still run first.
			if ( isCondMet == true && fnItem.getName().equals( "RETURN" ) == true )
			{
				flowControl = FlowControl.RETURN;
			}
			if ( isCondMet == true && fnItem.getName().equals( "BREAK" ) == true )
			{
				flowControl = FlowControl.BREAK;
			}
			if ( isCondMet == true && fnItem.getName().equals( "CONTINUE" ) == true )
			{
				flowControl = FlowControl.CONTINUE;
			}
			// Get cmd that we need to execute
			if( isCondMet == true )
			{
				cmd = fnItem.getAttrValue( "cmd" );
			}
			else
			{
				cmd = fnItem.getAttrValue( "elseCmd" );
			}

			// Nothing to execute: no cmd and no children
			if( MOMLMisc.isNotEmpty( cmd ) == false && fnItem.getItemSize() == 0 )
			{
				return flowControl;
			}

			delay = -1;
			// Get delay
			// if need create loop we should run body ASAP
			if ( needCreateLoop == false ) {
				cmdDelay = fnItem.getAttrValue( "delay" );
				if( cmdDelay != null && cmdDelay.length() > 0 )
				{
					delay = ScriptEvaluator.evaluateLong( newContext, cmdDelay );
				}
			}

			if( delay <= 0 )
			{
				// Call CMD item
				lastFunctionResult  =  functionItemExecute( newContext, fnItem, cmd );
				
				int size = fnItem.getItemSize();
				for (int i = 0; i < size; i++) {
					final MomlNode item = (MomlNode) fnItem.getItem(i);

					// Match condition / else condition
					if( isCondMet == ( item.getName().equals( "ELSECMD" ) == false ) )
					{
						FlowControl retCode = processFunctionItem( newContext, item );

						// RETURN must break all loops and functions
						if ( retCode == FlowControl.RETURN ) {
							return FlowControl.RETURN;
						}
						// Inside a loop, BREAK stops repetition, while CONTINUE only skips the
						// remaining children before the counter advances.
						if ( isLoop ) {
							if ( retCode == FlowControl.BREAK ) {
								repeat = false;
								break;
							}
							if ( retCode == FlowControl.CONTINUE ) {
								break;
							}
						} else {
							// Outside a loop, BREAK and CONTINUE go up to the enclosing item
							if ( retCode == FlowControl.BREAK ) {
								return FlowControl.BREAK;
							}
							if ( retCode == FlowControl.CONTINUE ) {
								return FlowControl.CONTINUE;
							}
						}
					}
				}
			}
			else
			{
				final boolean isCondMetTemp = isCondMet;
			
				// The task receives ids of saved parameter state and a cloned symbol table,
				// because this call and executeFunctionsInOrder will have returned by the time it
				// runs.
				final int userDataId = ScriptEvaluator.saveParameterState();
				final boolean needRestoreUserData = ( isLoop == true && isCondMetTemp == true );
				final int symbolTableId = MOMLScriptManager.cloneLocalSymbolTable();
				
				// run the item later on the UI thread
				momlContext.mainUIHandler.postDelayed( new ScriptLoopTask( this, newContext, cmd, userDataId,
						symbolTableId, needRestoreUserData, isCondMetTemp, fnItem, loop ), delay );
				repeat = false;
			}
			
			// Advances the counter and rechecks it; the increment script runs only when another
			// pass follows.
			if( repeat == true && loop != null )
			{
				loop.advance( newContext );
				repeat = loop.shouldContinue();
			}
			
			if ( repeat == true && MOMLMisc.isNotEmpty( increment ) ) {
				ScriptEvaluator.evaluateScript( newContext, increment );
			}
			
			needCreateLoop = false;
			
		} while ( repeat == true && isCondMet == true );
		
		return flowControl;
	}

	/**
	 * getParameterIndexForJni
	 */
	public int getParameterIndexForJni(CallContext context, String fnName, String paramName) {
		// Only the text after the last dot names the function, so "ui.main.onClick" looks up
		// "onClick". The result is -1 when that function is not found.
		int index = fnName.lastIndexOf( '.' );
		if ( index != -1 )
		{
			fnName = fnName.substring( index + 1 );
		}
		MethodSignature fn = getFunctions(context, fnName );
		if (fn == null)
		    return -1;
		index = fn.indexOfArgument( paramName );
		return index;
	}
	
    public final void executeFunctionsInOrder(
	    CallContext context
	    ,final List fnItems
	)
    {
		if (fnItems == null) {
		    return;
		}

		final Iterator iterator = fnItems.iterator();
		FlowControl retCode;

		CallContext newContext = context;
		// The table is restored in finally even when an item throws.
		int symbolTableId = MOMLScriptManager.createLocalSymbolTable();

		try {
		while (iterator.hasNext()) {
		    final MomlNode item = (MomlNode) iterator.next();
		    // Use the item's own context if none was given
		    if ( newContext == null ) {
			newContext = item.getCallContext();
		    }
		    retCode = processFunctionItem( newContext, item );
			// A BREAK or CONTINUE reaching this level ends the function just like RETURN.
			if ( retCode == FlowControl.RETURN || retCode == FlowControl.CONTINUE || retCode == FlowControl.BREAK ) {
			    break;
			}
		}
		} finally {
			MOMLScriptManager.restoreLocalSymbolTable( symbolTableId, true );
		}
    }
    
	public static MOMLContext getFunctionContext( MOMLFuncManager funcManager )
	{
		return funcManager.momlContext;
	}
	
	public static String executeFunctionItem( MOMLFuncManager funcManager, CallContext context, final MomlNode fnItem, String result )
	{
		return funcManager.functionItemExecute( context, fnItem, result );
	}
}
