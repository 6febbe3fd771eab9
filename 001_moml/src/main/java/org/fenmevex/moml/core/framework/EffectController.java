package org.fenmevex.moml.core.framework;

public interface EffectCallback {

	public void onStart();
	public void onEnd();
	
}
