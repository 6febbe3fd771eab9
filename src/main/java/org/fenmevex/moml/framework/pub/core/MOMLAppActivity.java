package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: hosts one MOMLView and loads the app-info file named by the intent's string
 * extra "appInfo", or the bundled example. The name is a path relative to the assets folder
 * ("example/appinfo.xml") or a URL with a scheme ("embed:/...", "storage:...", "http://...").
 */
public class MOMLAppActivity extends MOMLFragmentActivity
{
	public static final String EXTRA_APP_INFO = "appInfo";
	public static final String DEFAULT_APP_INFO = "example/appinfo.xml";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		loadApplication( appInfoOf( getIntent() ) );
	}

	/** The app-info file the intent names, or the bundled example. */
	public static String appInfoOf( Intent intent )
	{
		String appInfo = intent == null ? null : intent.getStringExtra( EXTRA_APP_INFO );
		return appInfo == null || appInfo.length() == 0 ? DEFAULT_APP_INFO : appInfo;
	}
}
