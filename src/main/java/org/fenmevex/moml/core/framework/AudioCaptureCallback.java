/*
 * Audio level listener bound to one record. It forwards each reported power level to
 * MOMLAudioRecord.stopIfBelowThreshold, together with the job id given at construction (kept as
 * channel) and the output path.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAudioRecord;

public final class AudioCaptureCallback extends AudioLevelListener {
	private MOMLAudioRecord record;
	private final String path;
	private final String name;
	private final int channel;

	public AudioCaptureCallback(MOMLAudioRecord record, 
			String name, int jobId, String path) {
		super();
		this.record = record;
		this.name = name;
		this.channel = jobId;
		this.path = path;
	}

	public final void onPowerLevel(int power) {
		MOMLAudioRecord.stopIfBelowThreshold(this.record, this.channel, power, this.path);
	}
}
