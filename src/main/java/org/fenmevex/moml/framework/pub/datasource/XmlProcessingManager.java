/*
 * Runs the inherited native group-by call for one MOMLContext, adding the calling UI element's
 * relative path and a second path that script evaluation derives from that path and the id.
 */
package org.fenmevex.moml.framework.pub.datasource;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class XmlProcessingManager extends XmlProcessingNative {
	private MOMLContext context;

	public XmlProcessingManager(MOMLContext context) {
		super();
		this.context = context;
	}
	
	public String groupByOrder(CallContext caller, String id, String nodePath,
			int startPos, String displayGroup) {
		// Null when the caller or its inner caller is null, otherwise the inner caller's UI
		// element path.
		String caller_relativePath = getCallerRelativePath(caller);

		ScriptEvaluator eval = new ScriptEvaluator(context, caller);
		// A null caller path is passed to the evaluator as it is.
		String full_relativePath = eval.evaluateFunction(caller_relativePath,
				id);
		
		return super.groupByOrder(context, caller_relativePath, id, nodePath,
				startPos, displayGroup, full_relativePath);

	}
	
	private static String getCallerRelativePath(CallContext caller) {
		String pwf = null;
		if (caller != null) {
			if (caller != null && caller.getCaller() != null) {
				pwf = caller.getCaller().uiElement.getRelativePath();
			}
		}
		return pwf;
	}
}
