package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URI;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher.EXEC_TYPE;

/**
 * onActivityResult 개별분리를 위함
 */
public class ExecAlbums extends Exec
{
	/**
	 * onActivityResult 개별처리를 위한 하위 클래스 처리 위함
	 */
	@Override
	public void dispatchActivityResult(MOMLContext momlContext, BaseObject object, int requestCode, int resultCode, Intent resultData)
	{
		// On cancel the event still fires, carrying only the type pair.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		
		if (resultData != null)
		{
			Uri uri = resultData.getData();
			if (uri != null)
			{
				String path = null;
				
				if (uri.toString().toLowerCase().startsWith("file://"))
				{
					URI uriObj = null;
					File file = null;
					uriObj = URI.create(uri.toString());
					file = new File(uriObj);
					path = file.getAbsolutePath();
				}
				else
				{
					// Content URIs are resolved from the DATA column of the first row of the
					// query.
					path = resolveDataPath(momlContext, resultData.getData());
				}
				// The path pair is added only for RESULT_OK with a non-null data URI.
				this.eventData.add(Exec.pathKey);
				this.eventData.add(momlContext.getResFileManager().convertAbsolutePathToStoragePath(path));
			}
		}
	}
	/**
	 * ExeType 설정
	 */
	@Override
	public EXEC_TYPE getExeType()
	{
		return EXEC_TYPE.ALBUMS;
	}
}
