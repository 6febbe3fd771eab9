package org.fenmevex.moml.framework.pub.core;

import android.os.Bundle;

/**
 * Like MOMLAppActivity, but hosted in a MOMLMapActivity, so MAPVIEW elements get the Maps v1 view
 * (MOMLUIMapView). Loads the app-info file named by the intent's string extra "appInfo", or the
 * bundled example.
 */
public class MOMLMapAppActivity extends MOMLMapActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		String appInfo = null;
		if ( getIntent() != null )
			appInfo = getIntent().getStringExtra( MOMLAppActivity.EXTRA_APP_INFO );
		if ( appInfo == null || appInfo.length() == 0 )
			appInfo = MOMLAppActivity.DEFAULT_APP_INFO;

		loadApplication( appInfo );
	}
}
