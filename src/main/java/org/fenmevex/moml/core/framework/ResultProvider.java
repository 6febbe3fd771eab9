/*
 * Supplies one value on demand, as ProviderRunnable calls it when run.
 */
package org.fenmevex.moml.core.framework;

public interface ResultProvider {
	Object provide();
}
