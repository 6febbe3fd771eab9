/*
 * Runs AudioRecorder.readLoop on the "Audio Reader" thread that start creates.
 */
package org.fenmevex.moml.core.framework;

final class AudioRecorderTask implements Runnable {
	private AudioRecorder recorder;
	AudioRecorderTask(AudioRecorder a) {recorder = a;}
	@Override
	public final void run() {recorder.readLoop();}
}
