/*
 * Thrown by LoopQuitTask to unwind out of Looper.loop in MessageLoop.runLoop.
 */
package org.fenmevex.moml.core.framework;

final class LoopQuitException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
