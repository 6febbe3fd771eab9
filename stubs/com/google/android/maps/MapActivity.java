// Stand-in for the Google Maps v1 add-on class MapActivity, which is not served: the Activity
// that hosts MapViews.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
