/*
 * Records microphone audio into a timestamped AMR file in the application's storage directory and
 * can play the latest recording back. recorderStart sets path and fileName, which recorderStop
 * returns and playBack reads, so the three share the last recording's location. getObjectApiInfo
 * publishes start and stop to scripts under recorderStart and recorderStop.
 */
package org.fenmevex.moml.framework.pub.object;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLRecorder extends BaseObject{

	public static final String CLASS_NAME = MOMLRecorder.class.getName();
	
	private MediaRecorder recorder = null;
	private String path;
	private String fileName;
	@Override
	public String getDefaultName() {
		return "recorder";
	}

	/**
	 * Built on the first call and then shared by every instance, since the field is static.
	 */
	public static ObjectApiInfo objApiInfo = null;
	public static ObjectApiInfo getObjectApiInfo() {
		
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("recorder", "1.1.0", "1.1.0", "", MOMLRecorder.class.getSuperclass());
			objApiInfo.registerMethod("start", "recorderStart", 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("stop", "recorderStop", 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("playBack", null, 0, "1.1.0", "1.1.0", "");
		}

		return objApiInfo;
	}
	
	public MOMLRecorder(MOMLContext momlContext) {
		super(momlContext);
	}
	
	public String recorderStart() {
		
		path = getMomlContext().getResFileManager().convertStoragePathToAbolutePath("storage:");
		FileUtils.createParentDirs(path);
		// The pattern uses two digits each for year, month, day, hour, minute and second, so two
		// starts within one second produce the same file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		
		Date currentTime = new Date(System.currentTimeMillis());
		fileName = sdf.format(currentTime) + ".amr";
		if (null == recorder) {
			recorder = new MediaRecorder();
			// reset puts the recorder in its initial state. The setters below must follow in this
			// order for MediaRecorder to accept them before prepare and start.
			recorder.reset();
		} else {
			recorder.reset();
		}
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(path + fileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return path + fileName;
	}

	public String recorderStop() {
			// stop throws if nothing is recording, and also when recorder is null. Both cases are
			// swallowed, and the finally block still releases and clears the recorder.
			try {
				recorder.stop();
			} catch (Exception e) {

			} finally {
				if (recorder != null) {
					recorder.release();
				}
				recorder = null;				
			}

	    return path + fileName;
	}
	
	/**
	 * Creates the named directory under external storage if needed and returns its path with a
	 * trailing "/". If creation fails, the result is "-1/".
	 */
	public static String makeDir(String strDirName)
	{
		String dir;
		try
		{
			java.io.File LDir = new java.io.File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ java.io.File.separator
					+ strDirName);
			if (LDir.exists() == false)
			{
				if (LDir.mkdirs() == false)
					throw new Exception("");
			}
			dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ java.io.File.separator
					+ strDirName;
		}
		catch (Exception e)
		{
			dir = "-1";
		}
		return dir + "/";
	}
	
	/**
	 * Each call creates its own player, which is released on completion, on error, or if setup
	 * throws.
	 */
	public void playBack() {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					player.release();
					return true;
				}
			});
			mp.setDataSource(path + fileName);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mp != null) {
				mp.release();
			}
		}
		
	}

}
