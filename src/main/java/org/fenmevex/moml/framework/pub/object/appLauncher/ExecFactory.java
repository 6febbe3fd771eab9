/*
 * Maps an exec type name to its handler. One instance per type is built in the static block, and
 * the same object is returned on every call, so handler settings and the output path persist
 * between launches.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher.EXEC_TYPE;

/**
 * AppLauncher의 Exec 클래스 생성
 */
public class ExecFactory
{
	private static HashMap execsByType;	
	static
	{
		execsByType = new HashMap();
		execsByType.put(AppLauncher.EXEC_TYPE.AUDIORECORDER, new ExecAudioRecorder());
		execsByType.put(AppLauncher.EXEC_TYPE.IMAGECAPTURE, new ExecImageCapture());
		execsByType.put(AppLauncher.EXEC_TYPE.VIDEOCAPTURE, new ExecVideoCapture());
		execsByType.put(AppLauncher.EXEC_TYPE.ALBUMS, new ExecAlbums());
	}
	
	public static Exec createExec(String type)
	{
		Exec exec = null;
		// Unknown names, "unknownType" included, match no branch and return null.
		EXEC_TYPE execType = AppLauncher.getExecType(type);
		
		if (execType == EXEC_TYPE.AUDIORECORDER)
		{
			exec = (Exec)execsByType.get(EXEC_TYPE.AUDIORECORDER);
		}
		else if (execType == EXEC_TYPE.VIDEOCAPTURE)
		{
			exec = (Exec)execsByType.get(EXEC_TYPE.VIDEOCAPTURE);
		}
		else if (execType == EXEC_TYPE.IMAGECAPTURE)
		{
			exec = (Exec)execsByType.get(EXEC_TYPE.IMAGECAPTURE);
		}
		else if (execType == EXEC_TYPE.ALBUMS)
		{
			exec = (Exec)execsByType.get(EXEC_TYPE.ALBUMS);
		}
		
		return exec;
	}
}
