/*
 * Holds back submitted runnables while a busy count is above zero. submit queues each one and
 * schedules flushes, and decrement schedules one when the count reaches zero. flushExpired posts
 * every queued runnable at zero, or otherwise only those whose time has run out. All posts go
 * through one Handler bound to the constructing thread.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

public final class BusyCounter {
    private Handler handler;
    private ArrayList pending;
    private int count;

    public BusyCounter() {
        pending = new ArrayList();
        handler = new Handler();
    }

    public final void increment() {
        count = 1 + count;
        new StringBuilder("increment() ").append(count);
    }

    public final void decrement() {
        // An unmatched decrement leaves the count at 0 rather than negative.
        if (count > 0) {
            count = -1 + count;
        }

        new StringBuilder("decrement() ").append(count);

        if (count == 0) {
            handler.postDelayed(new DelayedFlushTask(this), 0);
        }

    }

    private int getCount() {
        return count;
    }

    public final void flushExpired() {
        long currentTimeMillis = System.currentTimeMillis();

        for (int i = 0; i < pending.size(); i++) {
            PendingAction pendingAction = (PendingAction) pending.get(i);

            if (count == 0 || pendingAction.startMillis + pendingAction.durationMillis <= currentTimeMillis) {
                pending.remove(i);
                // Steps back so the entry shifted into slot i is checked too.
                i--;
                handler.postDelayed(pendingAction.runnable, 0);
            }
        }
    }

    public final void submit(Runnable runnable) {
        pending.add(new PendingAction(runnable));
        handler.postDelayed(new DelayedFlushTask(this), 1000);

        if (getCount() == 0) {
            handler.postDelayed(new DelayedFlushTask(this), 0);
        }
    }

}
