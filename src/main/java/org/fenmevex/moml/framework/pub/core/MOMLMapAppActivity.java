package org.fenmevex.moml.framework.pub.core;

import android.os.Bundle;

/**
 * Like MOMLAppActivity, but hosted in a MOMLMapActivity, so MAPVIEW elements get the Maps v1 view
 * (MOMLUIMapView).
 */
public class MOMLMapAppActivity extends MOMLMapActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		loadApplication( MOMLAppActivity.appInfoOf( getIntent() ) );
	}
}
