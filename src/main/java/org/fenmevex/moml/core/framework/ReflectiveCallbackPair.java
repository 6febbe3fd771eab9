/*
 * Calls a no-argument start or stop method reflectively on a target object.
 */
package org.fenmevex.moml.core.framework;

import java.lang.reflect.Method;

public final class ReflectiveCallbackPair {

    public Method startMethod;
    public Method stopMethod;
    public Object target;

    public final void start() {
        // Any failure, including an unset method or target, is swallowed, so callers get no signal
        // that the call did not happen.
        try {
            startMethod.invoke(target);
        } catch (Exception e) {
            // Do nothing.
        }
    }

    public final void stop() {
        try {
            stopMethod.invoke(target);
        } catch (Exception e) {
            // Do nothing.
        }
    }

}
