package org.fenmevex.moml.core.framework;

public final class PlayStateSet {
	public PlayState startState;
	public PlayState pauseState;
	public PlayState stopState;
	
	private PlayStateSet() {
		startState = new PlayState("START");
		pauseState = new PlayState("PAUSE");
		stopState = new PlayState("STOP");
	}
	
	// Public entry point; the argument is not used.
	public PlayStateSet(byte ignored) {
		this();
	}
}
