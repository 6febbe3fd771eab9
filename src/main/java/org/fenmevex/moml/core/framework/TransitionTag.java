/*
 * Wraps an arbitrary key object. cancel does nothing here; subclasses may override it, and
 * cancelForView calls it.
 */
package org.fenmevex.moml.core.framework;

public class TransitionTag  {
	private Object tag;
	
	public TransitionTag(Object tag) { this.tag = tag; }
	public final Object getTag() { return this.tag; }
	public void cancel() {}
}
