package org.fenmevex.moml.framework.pub.core;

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

		String appInfo = null;
		if ( getIntent() != null )
			appInfo = getIntent().getStringExtra( EXTRA_APP_INFO );
		if ( appInfo == null || appInfo.length() == 0 )
			appInfo = DEFAULT_APP_INFO;

		loadApplication( appInfo );
	}
}
