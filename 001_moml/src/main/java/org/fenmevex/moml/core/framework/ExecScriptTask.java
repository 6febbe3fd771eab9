package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;

final class ExecScriptTask implements Runnable {
    private final String[] w;
    private final CallContext c;
    private final String s;
    private final boolean[] done;

    ExecScriptTask(String[] w, CallContext c, String s, boolean[] done) {
        this.w = w;
        this.c = c;
        this.s = s;
        this.done = done;
    }

    @Override
    public final void run() {
        this.w[0] = ScriptEvaluator.evaluateScript(
                c, s);
        this.done[0] = true;
    }
}
