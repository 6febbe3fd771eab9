/*
 * Chooses where a camera capture is written and reports it back. getOutputUrl, called while the
 * capture intent is built, fixes a timestamped file under the configured or default directory and
 * creates its parent folders. dispatchActivityResult later adds that path to the event only if
 * saving is on, the result is OK and the file exists.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher.EXEC_TYPE;

/**
 * onActivityResult 개별분리를 위함
 */
public class ExecImageCapture extends Exec
{
	private static String defaultSaveDir = "storage:AppLauncher/ImageCapture/";
	private String outputPath;
	/**
	 * onActivityResult 개별처리를 위한 하위 클래스 처리 위함
	 */
	@Override
	public void dispatchActivityResult(MOMLContext momlContext, BaseObject object, int requestCode, int resultCode, Intent resultData)
	{
		// With saving off, no path is reported, though the base class still dispatches onComplete.
		if (!this.saveFile)
		{
			return;
		}
		
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}

		// outputPath was set by the getOutputUrl call made when the intent was built.
		String saveFileName = momlContext.getResFileManager().convertStoragePathToAbolutePath(this.outputPath);
		if (FileUtils.fileExists(saveFileName))
		{
			this.eventData.add(Exec.pathKey);
			this.eventData.add(momlContext.getResFileManager().convertAbsolutePathToStoragePath(saveFileName));
		}
	}
	/**
	 * 지정된 경로 alias 및 설정된 경로를 확인하여 path를 포함하여 돌려준다.
	 * 
	 * @return
	 */
	private String buildOutputPath()
	{
		String outputPath;

		if(this.savePath != null)
		{
			// E.g. savePath "storage:pics/" at millisecond time 123 gives "storage:pics/123.jpg",
			// while "storage:pics" gets the slash added.
			if("/".equals(this.savePath.substring(this.savePath.length()-1)))
			{
				outputPath = String.format("%s%d.jpg", this.savePath, System.currentTimeMillis());
			}
			else
			{
				outputPath = String.format("%s/%d.jpg", this.savePath, System.currentTimeMillis());
			}
		}
		else
		{
			outputPath = String.format("%s%d.jpg", ExecImageCapture.defaultSaveDir, System.currentTimeMillis());
		}
		return outputPath;
	}
	/**
	 * save file인 경우 path가 설정된다.
	 * 
	 */
	@Override
	public Uri getOutputUrl(MOMLContext momlContext)
	{
		Uri fileUri = null;

		if(this.saveFile)
		{
			this.outputPath = this.buildOutputPath();

			String absolutePath = momlContext.getResFileManager().convertStoragePathToAbolutePath(this.outputPath);
			FileUtils.createParentDirs(absolutePath);
			fileUri = Uri.fromFile(new File(absolutePath));
		}
		return fileUri; 
	}
	/**
	 * ExeType 설정
	 */
	@Override
	public EXEC_TYPE getExeType()
	{
		return EXEC_TYPE.IMAGECAPTURE;
	}
}
