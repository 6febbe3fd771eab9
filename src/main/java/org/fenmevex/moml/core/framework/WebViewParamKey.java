/*
 * Four plain enum constants with no fields or methods; their declaration order fixes their
 * ordinals.
 */
package org.fenmevex.moml.core.framework;

public enum WebViewParamKey {
    CMD,
    ONSTART,
    ONFINISH,
    JSPLUGIN
}
