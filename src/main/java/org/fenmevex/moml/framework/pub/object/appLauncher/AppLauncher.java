/*
 * Exposes a script-callable object that launches device apps: media capture and gallery picking
 * through exec, and URI handling through openUri and canOpenUri. exec builds an intent from a type
 * name and picks the matching shared Exec handler from ExecFactory. When the activity is an
 * IMOMLBaseActivityProxy, exec starts the intent for a result so the handler can report back;
 * otherwise it just starts it. openUri maps well-known schemes to dial, view or SMS intents. When
 * no activity answers, openUri looks the scheme up in an embedded scheme list and can offer or
 * open the store page of the app that handles it. Image-capture save settings are stored on the
 * shared handler and read when the capture intent is built.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.AppLauncherClickListener;
import org.fenmevex.moml.core.framework.AppLauncherResultHandler;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.UriSchemeInfo;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * AppLauncher
 */
public class AppLauncher extends BaseObject
{
	/**
	 * AppLauncher으로 실행할 수 있는 명령의 종류
	 */
	public static enum EXEC_TYPE
	{
		/**
		 * Order matters: each constant's ordinal indexes execTypeNames and is also used as the
		 * request code in exec, so adding or reordering constants must keep both in step.
		 */
		UNKNOWNTYPE,
		AUDIORECORDER,
		VIDEOCAPTURE,
		IMAGECAPTURE,
		ALBUMS
	};	
	/**
	 * Embedded XML list read by findUriScheme, loaded together with embedPrefix.
	 */
	private static String uriSchemesFile = "org_fenmevex_moml_framework/appLauncher/uriSchemes.xml";
	private static String embedPrefix = "embed:/";

	/**
	 * Script-facing names indexed by EXEC_TYPE ordinal; matching against them in getExecType and
	 * createExecIntent is exact and case-sensitive.
	 */
	private static String[] execTypeNames = 
	{ "unknownType",		// 없는 명령의 경우
		"audioRecorder",	// EXEC_TYPE.AUDIORECORDER
		"videoCapture",		// EXEC_TYPE.VIDEOCAPTURE 
		"imageCapture",		// EXEC_TYPE.IMAGECAPTURE
		"albums"			// EXEC_TYPE.ALBUMS
	};
	
	/**
	 * Created lazily by getObjectApiInfo and reused for every later call.
	 */
	public static ObjectApiInfo objApiInfo = null;
	/**
	 * appLauncher object의 api 정보를 처음 호출될 때 등록하고 돌려준다.
	 */
	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null)
		{
			objApiInfo = ObjectApiInfo.createObjectApiInfo("appLauncher", "1.0.8", "1.0.8", "", AppLauncher.class.getSuperclass()); 


			// Registers the five script methods; the count argument matches each method's script
			// parameters, one for all but openUri, which takes a uri and an option.
			objApiInfo.registerMethod("exec", null, 1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("openUri", null, true, 2, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("canOpenUri", null, 1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("setSaveForImageCapture", null, 1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("setSaveDirForImageCapture", null, 1, "1.0.8", "1.0.8", "");
		}
		return objApiInfo;
	}
	/**
	 * constructor
	 * 
	 * @param momlContext
	 */
	public AppLauncher(MOMLContext momlContext)
	{
		super(momlContext);
	}
	/**
	 * 해당 object의 이름을 돌려준다.
	 */
	@Override
	public String getDefaultName()
	{
		return "appLauncher";
	}
	/**
	 * 입력받은 문자열로부터 EXEC_TYPE 값을 돌려준다.
	 */
	public static EXEC_TYPE getExecType(String typeStr)
	{
		// Any string that matches no name, including "unknownType" itself, yields UNKNOWNTYPE; a
		// null typeStr throws on equals.
		EXEC_TYPE type = EXEC_TYPE.UNKNOWNTYPE;

		if (typeStr.equals(execTypeNames[EXEC_TYPE.AUDIORECORDER.ordinal()])) 
		{
			type = EXEC_TYPE.AUDIORECORDER;
		}
		else if (typeStr.equals(execTypeNames[EXEC_TYPE.VIDEOCAPTURE.ordinal()])) 
		{
			type = EXEC_TYPE.VIDEOCAPTURE;
		}
		else if (typeStr.equals(execTypeNames[EXEC_TYPE.IMAGECAPTURE.ordinal()])) 
		{
			type = EXEC_TYPE.IMAGECAPTURE;
		}
		else if (typeStr.equals(execTypeNames[EXEC_TYPE.ALBUMS.ordinal()])) 
		{
			type = EXEC_TYPE.ALBUMS;
		}

		return type;
	}
	/**
	 * 입력받은 type 값으로부터 문자열 값을 돌려준다. 입력예)EXEC_TYPE.AUDIORECORDER
	 */
	public static String getExecTypeStr(EXEC_TYPE type)
	{
		// Inverse of getExecType through the same table, e.g. AUDIORECORDER (ordinal 1) gives
		// "audioRecorder".
		return execTypeNames[type.ordinal()];
	}
	/**
	 * 입력받은 명령 종류에 해당하는 앱을 실행한다.
	 */
	public void exec(final String typeStr)
	{	
		// With no activity for this view, nothing is launched and no event follows.
		Activity activity = MOMLContextManager.getInstance().getActivity(this.getMomlContext().getMomlView());

		if (activity != null)
		{
			// Null for an unknown type, in which case nothing is started; for imageCapture,
			// building the intent also fixes the shared handler's output file.
			Intent intent = this.createExecIntent(typeStr);
			// One shared instance per type, handed to the result handler so that its
			// onActivityResult can add the path and dispatch onComplete.
			final Exec exec = ExecFactory.createExec(typeStr);

			if (intent != null)
			{
				if (activity instanceof IMOMLBaseActivityProxy)
				{
					// The request code is the type's ordinal, e.g. "imageCapture" gives 3.
					AppLauncherResultHandler ah = new AppLauncherResultHandler(this, exec); 
					((IMOMLBaseActivityProxy)activity).startActivityForResult(ah, intent, this.getExecType(typeStr).ordinal());
				}
				else
				{
					// Without the proxy there is no result callback, so no onComplete event is
					// raised.
					activity.startActivity(intent);
				}
			}
		}
	}
	/**
	 * 해당 단말에 리퀘스트된 url을 처리 할 수 있는 모듈이 설치되어 있는지 확인한다.
	 * 
	 * @param uri
	 * @return
	 */
	public boolean canOpenUri(String uri)
	{
		Activity activity = MOMLContextManager.getInstance().getActivity(this.getMomlContext().getMomlView());

		boolean r = false;
		// Counts activities that match a default VIEW intent for the uri; any exception, including
		// one from a null activity, leaves the result false.
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			r = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
		}
		catch (Exception e)
		{
			e.toString();
		}
		return r;
	}
	/**
	 * open market url
	 * 
	 * @param callContext
	 * @param androidPackageName
	 */
	private void openMarketPage(final CallContext callContext, String androidPackageName)
	{
		// Goes through openUri's default VIEW branch; the empty option keeps a failed open from
		// prompting again.
		this.openUri(callContext, "market://details?id=" + androidPackageName, "");
		
		return;
	}
	/**
	 * appLauncher를 이용해 해당 url을 실행한다.
	 * 
	 * @param callContext
	 * @param uri
	 * @param option
	 * @return
	 */
	public boolean openUri(final CallContext callContext, String uri, String option)
	{
		Activity activity = MOMLContextManager.getInstance().getActivity(this.getMomlContext().getMomlView());
		boolean r = false;

		try
		{
			// r becomes true once startActivity returns, so it stays false only after an
			// ActivityNotFoundException.
			if (uri.startsWith("tel:"))
			{
				// DIAL opens the dialer with the number filled in rather than placing the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);
				r = true;
			}
			else if (uri.startsWith("geo:"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);
				r = true;				
			}	
			else if (uri.startsWith("mailto:"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);
				r = true;
			}
			else if (uri.startsWith("sms:"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// E.g. "sms:12345?body=hi" gives "12345" as the number and "hi" as the body; a
				// body is taken only when the query begins with "body=", and the rest of the query
				// is kept whole.
				String mNumber = "";
				int endNum = uri.indexOf('?');
				if (endNum == -1)
				{
					mNumber = uri.substring(4);
				}
				else
				{
					mNumber = uri.substring(4, endNum);

					String query = Uri.parse(uri).getQuery();
					if (query != null && query.startsWith("body="))
					{
						intent.putExtra("sms_body", query.substring(5));
					}
				}

				// The number is passed both in the data uri and as the "address" extra.
				intent.setData(Uri.parse("sms:" + mNumber));
				intent.putExtra("address", mNumber);
				intent.setType("vnd.android-dir/mms-sms");
				activity.startActivity(intent);
				r = true;
			}
			else 
			{
				// Any other scheme, such as http, goes to whichever app views it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);
				r = true;
			}
		}
		catch (ActivityNotFoundException e)
		{
			"Error openUri: ".concat(uri).concat(": ").concat(e.toString());
		}

		if (!r)
		{
			String[] ts = uri.split(":");
			String scheme = "";
			if (ts.length > 1)
			{
				scheme = ts[0];
			}
			// An unknown scheme returns null and ends the fallback silently.
			final UriSchemeInfo uriSchemeInfo = findUriScheme(callContext, scheme);
			if (uriSchemeInfo != null)
			{
				// Checks again with a query, so a prompt or store page follows only when no app
				// handles the uri.
				if (!this.canOpenUri(uri))
				{
					// askErrorPopup takes precedence over goInstallPage when both are given;
					// either way the method still returns false.
					if (MOMLMisc.containsOption(option, "askErrorPopup"))
					{
						new AlertDialog.Builder(this.getMomlContext().getMomlView().getContext())
								.setTitle("Application is not found.")
								.setMessage("Do you want to install \"" + uriSchemeInfo.name + "\"?")
								.setPositiveButton("Go to Play Store", new AppLauncherClickListener(this, callContext, uriSchemeInfo.androidPackageName))
								.setNegativeButton("Cancel", null)
								.create()
								.show();					
					} else if (MOMLMisc.containsOption(option, "goInstallPage"))
					{
						this.openMarketPage(callContext, uriSchemeInfo.androidPackageName);
					}
				}
			}
		}

		return r;
	}
	/**
	 * URI scheme 리스트로부터 incoming uri와 스키마 정보를 비교한다. 
	 * 단말에 설치 되지 않은 Application에 대한 url이 입력 되었을 때 대상 application의 설치 여부를 확인한다.
	 * 
	 * @param callContext
	 * @param scheme
	 * @return
	 */
	private static ArrayList uriSchemes = null;
	/**
	 * Loads the scheme list once into a static cache shared by all instances, then returns the
	 * first entry whose scheme equals the argument exactly, or null.
	 */
	private UriSchemeInfo findUriScheme(final CallContext callContext, String scheme)
	{
		if (uriSchemes == null)
		{
			// The list is assigned before loading, so if the file is missing or malformed the
			// cache stays empty and later calls return null without reloading.
			uriSchemes = new ArrayList();

			ScriptEvaluator ul = new ScriptEvaluator(this.getMomlContext(), callContext);
			ArrayList urischemesElementList = ul.loadElements(embedPrefix, uriSchemesFile);
			ScriptEvaluator.clearScriptState();

			if (urischemesElementList == null || urischemesElementList.size() == 0)
			{
				return null;
			}

			MOMLElement uriSchemesElement = (MOMLElement)urischemesElementList.get(0);
			// The root must be URISCHEMES; child elements other than URISCHEME are skipped.
			if (!uriSchemesElement.getName().equals("URISCHEMES"))
			{
				return null;
			}

			MOMLElement uriSchemeElement;
			ArrayList uriSchemeElementList = uriSchemesElement.getChilds();
			for (Iterator it = uriSchemeElementList.iterator(); it.hasNext(); )
			{
				uriSchemeElement = (MOMLElement)it.next();
				if (uriSchemeElement.getName().equals("URISCHEME"))
				{
					UriSchemeInfo uriSchemeInfo = new UriSchemeInfo(uriSchemeElement.getAttrValue("scheme"), 
							uriSchemeElement.getAttrValue("name"), 
							uriSchemeElement.getAttrValue("androidPackageName"));
					uriSchemes.add(uriSchemeInfo);
				}
			}
		}

		int i;
		UriSchemeInfo uriSchemeInfo;
		// Linear scan; with duplicate schemes the earliest entry wins.
		for (i = 0; i < uriSchemes.size(); i++)
		{
			uriSchemeInfo = (UriSchemeInfo)uriSchemes.get(i);

			if (uriSchemeInfo.scheme.equals(scheme))
			{
				return uriSchemeInfo;
			}
		}

		return null;
	}
	/**
	 * appLauncher를 실행하는 처리 로직
	 * 
	 * @param typeStr
	 * @return
	 */
	private Intent createExecIntent(String typeStr)
	{
		// Stays null for types with no intent, which exec treats as nothing to launch.
		Intent res = null;
		if (typeStr.equals(execTypeNames[EXEC_TYPE.AUDIORECORDER.ordinal()])) 
		{
			res = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		}
		else if (typeStr.equals(execTypeNames[EXEC_TYPE.VIDEOCAPTURE.ordinal()])) 
		{
			res = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		}
		else if (typeStr.equals(execTypeNames[EXEC_TYPE.IMAGECAPTURE.ordinal()])) 
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The same shared instance exec later passes to the result handler, so the output path
			// fixed here is the one its dispatch checks.
			Exec execInfo = ExecFactory.createExec(typeStr);
			if (execInfo != null)
			{
				// getOutputUrl returns null when saving is off, so the extra then holds null.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, execInfo.getOutputUrl(this.getMomlContext()));
			}
			res = intent;
		}
		else if (typeStr.equals(execTypeNames[EXEC_TYPE.ALBUMS.ordinal()])) 
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Wrapped in a chooser so the user picks which app supplies the picture.
			res = Intent.createChooser(intent, "Select Picture");
		}

		return res;
	}
	/**
	 * imageCapture에서 image의 파일을 저장할 것인지 설정
	 * 
	 * @param save
	 */
	public void setSaveForImageCapture(boolean save)
	{
		// Changes the shared image-capture handler, so the setting applies to every later
		// imageCapture from any AppLauncher until it is changed.
		Exec execInfo = ExecFactory.createExec(execTypeNames[EXEC_TYPE.IMAGECAPTURE.ordinal()]);
		if (execInfo != null)
		{
			execInfo.setSaveFile(save);
		}
	}
	/**
	 * imageCapture에서 image를 저장할 디렉토리 설정
	 * 
	 * @param saveDir
	 */
	public void setSaveDirForImageCapture(String saveDir)
	{
		Exec execInfo = ExecFactory.createExec(execTypeNames[EXEC_TYPE.IMAGECAPTURE.ordinal()]);
		if (execInfo != null)
		{
			// Read by the handler's buildOutputPath on the next capture; null falls back to its
			// default directory.
			execInfo.setSavePath(saveDir);
		}
	}
	/**
	 * delegate openMarketPage
	 * 
	 * @param context
	 * @param callContext
	 * @param androidPackageName
	 */
	static public void openPlayStoreFor(AppLauncher context, final CallContext callContext, String androidPackageName)
	{
		// Static entry that lets code outside the class reach the private openMarketPage of a
		// given instance.
		context.openMarketPage(callContext, androidPackageName);

		return;
	}	
}
