/*
 * Ordinals index callObjectMethod arguments: object name, method name, then parameters.
 */
package org.fenmevex.moml.core.framework;

public enum ArgIndex {
    OBJNAME, METHODNAME, PARAMS
}
