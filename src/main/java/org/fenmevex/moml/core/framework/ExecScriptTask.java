/*
 * Evaluates a script on whichever thread runs it and hands the result back through one-element
 * arrays shared with the poster, as WebKitObjectManager.execScript does when it posts to the UI
 * thread.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;

final class ExecScriptTask implements Runnable {
    private final String[] result;
    private final CallContext callContext;
    private final String script;
    private final boolean[] done;

    ExecScriptTask(String[] result, CallContext callContext, String script, boolean[] done) {
        this.result = result;
        this.callContext = callContext;
        this.script = script;
        this.done = done;
    }

    @Override
    public final void run() {
        this.result[0] = ScriptEvaluator.evaluateScript(
                callContext, script);
        // Set only after the result is stored, so a poller that sees true reads the finished
        // value.
        this.done[0] = true;
    }
}
