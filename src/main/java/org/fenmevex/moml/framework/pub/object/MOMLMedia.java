/*
 * Exposes media listing to MOML scripts as "media" through three one-argument calls. Each passes a
 * fixed type string, "image", "audio" or "video", to getMediaList, which builds a new
 * MediaQueryService on the window context for every call and returns the string its queryMedia
 * produces.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MediaQueryService;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLMedia extends BaseObject {
	public static final String CLASS_NAME = MOMLMedia.class.getName();
	
	public static ObjectApiInfo objApiInfo = null;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("media", "1.1.0.dev", "1.1.0", "", MOMLMedia.class.getSuperclass());
			objApiInfo.registerMethod("imageList", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("audioList", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("videoList", null, 1, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	public MOMLMedia(MOMLContext momlContext) {
		super(momlContext);
	}

	@Override
	public String getDefaultName() {
		return "media";
	}
	
	public String imageList(String mediaType) {
		return getMediaList("image");
	}
	
	public String audioList(String mediaType) {
		return getMediaList("audio");
	}
	
	public String videoList(String mediaType) {
		return getMediaList("video");
	}
	
	private String getMediaList(String mediaType) {
		String resultJSON = new MediaQueryService(getWindowContext()).queryMedia(mediaType);
		return resultJSON;
	}
}
