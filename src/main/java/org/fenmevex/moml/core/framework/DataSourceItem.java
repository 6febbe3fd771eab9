package org.fenmevex.moml.core.framework;

/**
 * One DATASOURCE entry of a document: its id, the base path its src is resolved against and
 * the src itself. DataSourceItemsRunner loads src with ScriptEvaluator.evaluateFunction(base, src).
 */
public final class DataSourceItem {
	final String name;
	final String functionName;
	final String argument;

	public DataSourceItem(String name, String functionName, String argument) {
		this.name = name;
		this.functionName = functionName;
		this.argument = argument;
	}
}
