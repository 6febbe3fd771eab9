/*
 * Callback invoked once a view transition has finished and its surface has been released.
 */
package org.fenmevex.moml.core.framework;

public interface TransitionListener {

	public void onFinish();
}
