/*
 * Runs one script call for an AgateObject.AsyncReturnValue. The call expression is built from the
 * return value's own script plus this runner's string, then evaluated between begin and end on the
 * return value's script object.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.core.AgateObject;

public final class AsyncScriptRunner implements Runnable {
    private AgateObject.AsyncReturnValue returnValue;
    private final String script;

    public AsyncScriptRunner(AgateObject.AsyncReturnValue returnValue, String script) {
        this.returnValue = returnValue;
        this.script = script;
    }

    @Override
    public final void run() {
        // The string passed to the constructor becomes the only argument of the built call.
        String funcCall = ScriptEvaluator.buildFunctionCall(
                this.returnValue.script.getScript(),
                new String[] {
                    this.script
                });
        this.returnValue.script.begin();
        ScriptEvaluator.evaluateScript(this.returnValue.script, funcCall);
        this.returnValue.script.end();
    }

}
