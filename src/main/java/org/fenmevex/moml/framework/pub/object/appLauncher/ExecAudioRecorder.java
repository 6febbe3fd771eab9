/*
 * Reports a finished audio recording: on RESULT_OK with returned data, it looks up the file's path
 * in the media store and adds it as a storage path under the path key, before the base class
 * dispatches onComplete.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher.EXEC_TYPE;

/**
 * onActivityResult 개별분리를 위함
 */
public class ExecAudioRecorder extends Exec
{
	/**
	 * onActivityResult 개별처리를 위한 하위 클래스 처리 위함
	 */
	@Override
	public void dispatchActivityResult(MOMLContext momlContext, BaseObject object, int requestCode, int resultCode, Intent resultData)
	{
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		
		if (resultData != null)
		{
			String path = resolveDataPath(momlContext, resultData.getData());
			this.eventData.add(Exec.pathKey);
			this.eventData.add(momlContext.getResFileManager().convertAbsolutePathToStoragePath(path));
		}
	}
	/**
	 * ExeType 설정
	 */
	@Override
	public EXEC_TYPE getExeType()
	{
		return EXEC_TYPE.AUDIORECORDER;
	}
}
