/*
 * Wraps an AudioRecorder as the script object "audioRecorder". play starts capture at fixed
 * settings with no check, and setCheckValue starts capture with an AudioCaptureCallback built from
 * this object and the check arguments. The recorder and a Handler are created lazily on first use.
 * Static bridges let other classes run the private threshold check, which posts the named script
 * function through the Handler and then stops. The same bridges also read the stored call context.
 */
package org.fenmevex.moml.framework.pub.object;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Handler;

import org.fenmevex.moml.core.framework.AudioCaptureCallback;
import org.fenmevex.moml.core.framework.AudioRecorder;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FunctionRunTask;
import org.fenmevex.moml.core.framework.NoOpCallback;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLAudioRecord extends BaseObject {	
	private AudioRecorder recorder;
	private Handler handler;
	public static final String CLASS_NAME = MOMLAudioRecord.class.getName();
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Set only by setCheckValue and null until then; other classes read it through getCallContext.
	 */
	private CallContext callContext;
	/**
	 * Capture runs at 8000 Hz. The second start argument is blockSize * channelCount, which is 256
	 * here.
	 */
	private int sampleRate = 8000;
	private int blockSize = 256;
	private int channelCount = 1;
	
	@Override
	public String getDefaultName() {
		return "audioRecorder";
	}
	
	/**
	 * Built on first call and then reused from the static field.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("audioRecorder", "1.0.8.dev", "1.0.8", "", MOMLAudioRecord.class.getSuperclass());
			objApiInfo.registerMethod("play", null, 0, "1.0.8.dev", "1.0.8", "");
			objApiInfo.registerMethod("stop", null, 0, "1.0.8.dev", "1.0.8", "");
			objApiInfo.registerMethod("setCheckValue", null, 3, "1.0.8.dev", "1.0.8", "");
		}
		return objApiInfo;
	}
	
	public MOMLAudioRecord(MOMLContext context) {
		super(context);
	}
	
	/**
	 * Recorder and Handler are created together. The Handler binds to the calling thread's Looper.
	 * After stop, the next call creates both again.
	 */
	private void initRecorder() {
		if(recorder == null) {
			recorder = new AudioRecorder();
			handler = new Handler();
		}
		((Activity)getWindowContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	public void play() {
		initRecorder();
		// Passes a NoOpCallback, so callContext is left as it was.
		recorder.start(sampleRate, blockSize * channelCount, new NoOpCallback());
	}
	
	/**
	 * Does nothing when not recording.
	 */
	public void stop() {
		if(recorder != null) {
			recorder.stop();
			// Clearing the field makes a second stop do nothing, and makes the next initRecorder
			// create a new recorder and Handler.
			recorder = null;
		}
	}
	
	public void setCheckValue(CallContext callContext, String checkValue, int duration, String callback) {
		this.callContext = callContext;
		
		// If a recorder already exists, start is called again on that same instance.
		initRecorder();
		recorder.start(sampleRate, blockSize * channelCount, new AudioCaptureCallback(this, checkValue, duration, callback));
	}

	/**
	 * The callback is posted before stopping.
	 */
	private void stopIfBelowThreshold(int audioMaxLevel, int idleLevel, String callback) {
		// With audioMaxLevel 40 and idleLevel 50, the callback is posted and capture stops. At 50
		// or above, recording continues.
		if(audioMaxLevel < idleLevel) {
			postResult(callback);
			stop();
		}
	}
	/**
	 * A null or empty name is ignored.
	 */
	private void postResult(String functionName) {
		if(functionName != null && functionName.equals("") == false) {
			handler.post(new FunctionRunTask(this).setFunctionName(functionName));
		}
	}
	
	/**
	 * Bridge so other classes can run the private check.
	 */
	public static void stopIfBelowThreshold(MOMLAudioRecord record, int audioMaxLevel, int idleLevel, String callback) {
		record.stopIfBelowThreshold(audioMaxLevel, idleLevel, callback);
	}
	
	public static CallContext getCallContext(MOMLAudioRecord record) {
		return record.callContext;
	}
}
