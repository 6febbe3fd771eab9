/*
 * Receives the audio level AudioRecorder computes for each full buffer, on its reader thread.
 */
package org.fenmevex.moml.core.framework;

public abstract class AudioLevelListener {
	public abstract void onPowerLevel(int level);
}
