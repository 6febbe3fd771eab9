// Stand-in for Apache Cordova's (3.x) CordovaInterface, which is not served: what Cordova needs
// from its host, here only the Activity.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
