package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.core.framework.AsyncScriptRunner;
import org.fenmevex.moml.framework.pub.core.ScriptObject;

public class AgateObject$AsyncReturnValue extends AgateObject$ReturnValue {
	public ScriptObject script;
	private AgateObject$ReturnValue parentReturnValue;
	private AgateObject owner;
	
	public AgateObject$AsyncReturnValue(AgateObject owner, ScriptObject script,
			AgateObject$ReturnValue parent) {
		super();
		
		this.owner = owner;
		this.script = script;
		this.parentReturnValue = parent;
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		// 자바스크립트에서 받은 값을 UI 스레드에서 script 로 전달한다
		ScriptObject so = script;

		AsyncScriptRunner msg = new AsyncScriptRunner(this, value);
		so.getMomlContext().mainUIHandler.post(msg);
		owner.setReturnValue(parentReturnValue);
	}
}
