/*
 * Declares PORTRAIT, LANDSCAPE and MAX, with ordinals 0, 1 and 2.
 */
package org.fenmevex.moml.core.framework;

public enum Orientation
{
    PORTRAIT,
    LANDSCAPE,
    MAX
}
