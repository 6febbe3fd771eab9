/*
 * Public mutable holder for a label's text, width, height and X and Y scale.
 */
package org.fenmevex.moml.core.framework;

public final class LabelInfo {
    public CharSequence label;
    public int width;
    public int height;
    public float scaleX;
    public float scaleY;
}
