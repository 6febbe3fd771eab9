package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.EventRegistry;
import org.fenmevex.moml.core.framework.ScriptEvaluator;

/**
 * The event listeners of one named object or element (addEventListener / removeEventListener /
 * dispatchEvent).
 */
public class EventObject {
	private MOMLContext context;
	private String name;
	private EventRegistry events = new EventRegistry();

	public EventObject(MOMLContext context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addEventListener(CallContext callContext, String eventName, String handler) {
		events.addEvent(callContext, eventName, handler);
	}

	public void removeEventListener(CallContext callContext, String eventName, String handler) {
		events.removeEvent(callContext, eventName, handler);
	}

	/**
	 * Runs every listener of the event, then offers it to the web views. params alternate names and
	 * values ("x", "1.5", "y", ...); each pair is a local variable while a listener runs. Returns
	 * true when a listener ran or a web view took the event.
	 */
	public boolean dispatchEvent(String eventName, ArrayList params) {
		boolean consumed = false;
		ArrayList functions = events.getFunctions(eventName);
		if (functions != null) {
			for (int i = 0; i < functions.size(); i++) {
				ObjectEventFunction function = (ObjectEventFunction) functions.get(i);
				// a listener may have been removed by an earlier one
				if (!events.containsFunction(eventName, function)) {
					continue;
				}
				CallContext callContext = function.getCallContext();
				MOMLContext momlContext = callContext.getMomlContext() != null ? callContext.getMomlContext() : context;
				int symbolTableId = MOMLScriptManager.createLocalSymbolTable();
				for (int p = 0; params != null && p + 1 < params.size(); p += 2) {
					ScriptInterpreter.declareLocal(String.valueOf(params.get(p)), String.valueOf(params.get(p + 1)));
				}
				new ScriptEvaluator(momlContext, callContext, "").evaluateText("", function.getFuncName());
				MOMLScriptManager.restoreLocalSymbolTable(symbolTableId, true);
				consumed = true;
			}
		}
		if (context != null && context.dispatchEventToWebKit(name, eventName, params)) {
			consumed = true;
		}
		return consumed;
	}
}
