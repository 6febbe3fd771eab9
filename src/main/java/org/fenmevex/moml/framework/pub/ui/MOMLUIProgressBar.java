/*
 * Wraps a ProgressBarHolder as a MOML element. When attributes are applied, the "style" attribute
 * picks the platform string, then max and progress are read with defaults, and the progress image
 * is applied when it parses as a colour. The holder is created lazily, and it takes whatever value
 * platform holds at its first creation. For that reason applyStyle runs before any other holder
 * access in setMOMLAttribute.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.ProgressBarHolder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIProgressBar extends MOMLUIElement
{
	public static ObjectApiInfo objApiInfo;
	//-------------------------------------------------------------------------
	public static ObjectApiInfo getObjectApiInfo() 
	{
		if (objApiInfo == null) {
			String minVer = "1.0.2", maxVer = "1.0.2", reason = "";
			// The registry is built once, on the first call. It uses the same version string for
			// minimum and maximum and registers the style, progress and max properties.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("PROGRESSBAR", minVer, maxVer, reason, MOMLUIProgressBar.class.getSuperclass());
			objApiInfo.registerProperty("style", null, minVer, maxVer,reason);
			objApiInfo.registerProperty("progress", null, minVer, maxVer,reason);
			objApiInfo.registerProperty("max", null, minVer, maxVer,reason);
		}
		return objApiInfo;
	}	
	//-------------------------------------------------------------------------
	private ProgressBarHolder progressBar;
	private String platform;
		
	public MOMLUIProgressBar(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder eb) {
		super(momlContext, parent, eb);
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// This must come before the max and progress lines, because those call getProgressBar, and
		// the holder reads platform only when it is created.
		applyStyle(getAttrValue("style"));
		
		String max = parseLayoutAttrScript("max");
		String p = parseLayoutAttrScript("progress");

		// A missing or empty value falls back to 100 for max and to 0 for progress. Any other
		// non-integer text makes Integer.parseInt throw NumberFormatException.
		if (max == null || max.equals("")) getProgressBar().setMax(100);
		else getProgressBar().setMax(Integer.parseInt(max));
		
		if (p == null || p.equals("")) getProgressBar().setProgress(0);
		else getProgressBar().setProgress(Integer.parseInt(p));	
		
		String progressImg = parseLayoutAttrScript("progressImg");
		getProgressBar();
		setProgressImg(progressImg);
	}
	
	@Override
	protected final String getDefaultAttrValue(String key) {
		return null;
	}
	
	/**
	 * Any style other than "iOS" selects "android", and only that branch uses defaultImg, parsed
	 * as a colour, for the background.
	 */
	private void applyStyle(String style){
		if (MOMLMisc.isSameString(style, "iOS")) {
			platform = "iOS";
		}
		else {
			platform = "android";
			String img = getAttrValue("defaultImg");
			if (img != null) {
				setBackgroundColor(MOMLColor.parseColor(img));
			}
		}
		getProgressBar();
	}
	
	public ProgressBarHolder getProgressBar() {
		if (progressBar == null) {
			progressBar =  new ProgressBarHolder(this, platform);
		}
		return progressBar;
	}
	
	public int getMax() {
		return getProgressBar().getMax();
	}
	
	public void setMax(int max) {
		getProgressBar().setMax(max);
	}	
	public int getProgress() {
		return getProgressBar().getProgress();
	}
	
	public void setProgress(int curPos) {
		// The attribute is recorded only when the holder's setProgress returns true.
		if (getProgressBar().setProgress(curPos))
			setAttrValue("progress", String.valueOf(curPos));
	}
	
	public void setProgressImg(String progressImg) {
		setAttrValue("progressImg", progressImg);
		// The attribute is always stored, but the bar colour changes only when the text parses as
		// a colour.
		if (MOMLColor.isColor(progressImg)) {
			getProgressBar().setProgressColor(MOMLColor.parseColor(progressImg));
		} 
	}	
}
