/*
 * Mutable holder for a parsed overlay element, as stored in the overlay controller's collections.
 */
package org.fenmevex.moml.core.framework;

public final class OverlayHolder
{
    public ElementBuilder element;
}
