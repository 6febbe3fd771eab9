package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.core.AgateObject;

public final class AsyncScriptRunner implements Runnable {
    private AgateObject.AsyncReturnValue r;
    private final String script;

    public AsyncScriptRunner(AgateObject.AsyncReturnValue r, String script) {
        this.r = r;
        this.script = script;
    }

    @Override
    public final void run() {
        String funcCall = ScriptEvaluator.buildFunctionCall(
                this.r.script.getScript(),
                new String[] {
                    this.script
                });
        this.r.script.begin();
        ScriptEvaluator.evaluateScript(this.r.script, funcCall);
        this.r.script.end();
    }

}
