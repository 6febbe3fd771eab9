package org.fenmevex.moml.framework.pub.core;

import android.content.Context;

/**
 * Looks up the app's Android resources by name. Ids are 0 when no such resource exists.
 */
public final class MOMLAndroid {

	private MOMLAndroid() {
	}

	/** A string resource of the app package, e.g. "yes". */
	public static int getStringResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * A drawable given by its asset-style path: folders join with '_' and the extension (also
	 * ".9" of a nine-patch) is dropped, so "a_b/theme/img/switch_out.png" is the drawable
	 * "a_b_theme_img_switch_out".
	 */
	public static int getResourceIdentifier(Context context, String path) {
		String name = path;
		int slash = name.lastIndexOf('/');
		int dot = name.indexOf('.', slash + 1);
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		name = name.replace('/', '_');
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
