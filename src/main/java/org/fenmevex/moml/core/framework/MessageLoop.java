/*
 * Runs nested Looper.loop calls and ends the innermost one by posting a task that throws
 * LoopQuitException, which runLoop catches.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;

public final class MessageLoop {
    private int loopDepth;
    private Handler handler = new Handler();

    public final void runLoop() {
        this.loopDepth++;
        try {
            Looper.loop();
        } catch (LoopQuitException e) {
          // Ignore
        }
        this.loopDepth--;
    }

    public final void quitLoop() {
        // Nothing is posted while no loop is running.
        if (this.loopDepth > 0) {
            this.handler.post(new LoopQuitTask(this));
        }
    }
}
