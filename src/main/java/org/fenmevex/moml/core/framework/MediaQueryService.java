/*
 * Turns a media type name into its MediaType ordinal and asks a MediaQuery for that list, so only
 * ordinals 0 to 2 produce XML. MediaType.valueOf throws IllegalArgumentException for an unknown
 * name and NullPointerException for null.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

public final class MediaQueryService {
	private MediaQuery mediaQuery = null;

	public MediaQueryService(Context context) {
		super();
		this.createMediaQuery(context);
	}

	private void createMediaQuery(Context context) {
		if (mediaQuery != null)
			mediaQuery = null;

		mediaQuery = new MediaQuery(context);
	}

	public final String queryMedia(String mediaType) {
		int mediaIndex = MediaType.valueOf(mediaType).ordinal();
		if (mediaIndex < 0 || mediaIndex > 2)
			return null;

		return mediaQuery.getMediaList(mediaIndex);
	}
}
