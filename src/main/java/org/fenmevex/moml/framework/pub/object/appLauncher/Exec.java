package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher.EXEC_TYPE;

/**
 * AppLauncher event를 처리하기 위한 추상 클래스
 */
public abstract class Exec
{
	protected boolean saveFile = false;
	protected String savePath = null;
	/**
	 * Flat key/value list: "type", name, then optionally "path", value. The instance is shared per
	 * type, so it is rebuilt on every result.
	 */
	protected ArrayList eventData = new ArrayList();
	
	/**
	 * event를 생성하고 생성된 event를 object로 전달하기 위한 arguments key
	 */
	private static String typeKey = "type";
	protected static String pathKey = "path";
	
	/**
	 * event명
	 */
	private static String onCompleteEvent = "onComplete";
	
	/**
	 * imageCapture option인 파일저장 설정을 위한 set method
	 * 
	 * @param save
	 */
	public void setSaveFile(boolean save)
	{
		this.saveFile = save;
	}
	/**
	 * imageCapture option인 저장경로 설정을 위한 set method
	 * 
	 * @param savePath
	 */
	public void setSavePath(String savePath)
	{
		this.savePath = savePath;
	}
	/**
	 * 공용 event dispatch 처리를 위한 위한 method
	 * 
	 * 개별모듈 처리를 위한 dispatch는 하위에서 구현하도록 내부 method를 호출
	 * 
	 * @param momlContext
	 * @param object
	 * @param requestCode
	 * @param resultCode
	 * @param resultData
	 */
	public void onActivityResult(MOMLContext momlContext, BaseObject object, int requestCode, int resultCode, Intent resultData)
	{
		// Cleared first because the same instance serves every result of its type. The type pair
		// must come first, because subclasses only append after it.
		this.eventData.clear();
		this.eventData.add(Exec.typeKey);
		this.eventData.add(AppLauncher.getExecTypeStr(getExeType()));

		this.dispatchActivityResult(momlContext, object, requestCode, resultCode, resultData);
		// Fires even on cancel or failure; then the event carries only the type pair.
		object.dispatchEvent(Exec.onCompleteEvent, this.eventData);
	}
	/**
	 * 하위 클래스에서 명령별 결과를 event 데이터에 추가하기 위한 method
	 * 
	 * @param momlContext
	 * @param object
	 * @param requestCode
	 * @param resultCode
	 * @param resultData
	 */
	public abstract void dispatchActivityResult(MOMLContext momlContext, BaseObject object, int requestCode, int resultCode, Intent resultData);
	/**
	 * 하위 클래스에서 구현하는 명령의 종류
	 * 
	 * @return
	 */
	public abstract EXEC_TYPE getExeType();
	/**
	 * dataPath를 얻어오기 위함
	 * 
	 * @param momlContext
	 * @param targetUri
	 * @return
	 */
	protected static String resolveDataPath(MOMLContext momlContext, Uri targetUri)
	{
		Activity activity = MOMLContextManager.getInstance().getActivity(momlContext.getMomlView());
		Cursor cursor;
		String[] proj = {MediaStore.Images.Media.DATA};

		// Reads the DATA column of the first row and expects the query to return at least one row.
		cursor = activity.getContentResolver().query(targetUri, proj, null, null, null);
		try
		{
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		}
		finally
		{
			cursor.close();
		}
	}
	/**
	 * resolveDataPath under the name the web view's file chooser calls.
	 */
	public static String getRealPathFromURI(MOMLContext momlContext, Uri targetUri)
	{
		return resolveDataPath(momlContext, targetUri);
	}
	/**
	 * 이미지를 캡쳐할때 파일을 제어하기 위해 작성된 루틴
	 * @param momlContext
	 * @return
	 */
	public Uri getOutputUrl(MOMLContext momlContext)
	{
		// Types without an output file return null, which leaves EXTRA_OUTPUT unset in effect.
		return null;
	}
}
