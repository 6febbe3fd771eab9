/*
 * Script-facing slider element that keeps its progress, max and progress color in a
 * SeekBarControl. setMOMLAttribute resolves the style first, so the control, created lazily on
 * first access, is built with the right style; then it applies max, progress and progressImg. The
 * script setters write attributes back only when the control accepts the change.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.SeekBarControl;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;

public class MOMLUISeekBar extends MOMLUIElement {

	public static ObjectApiInfo	objApiInfo;
	/**
	 * Created once by getSeekBarHelper with whatever sliderStyle holds at that moment; later style
	 * changes do not rebuild it.
	 */
	private SeekBarControl	seekBarHelper = null;
	private	String	sliderStyle;
	
	public static ObjectApiInfo	getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SLIDER", "1.1.2", "1.0.2", "", MOMLUISeekBar.class.getSuperclass());
			
			objApiInfo.registerProperty("progress", null, "1.0.2", "1.0.2", "");
			objApiInfo.registerProperty("max", null, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}
	
	public MOMLUISeekBar(MOMLContext momlContext, MOMLUIFrameLayout inFrameLayout, ElementBuilder elem) {
		super(momlContext, inFrameLayout, elem);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		String	style = getAttrValue("style");
		// Must come before any getSeekBarHelper call, or the control would be built with a null
		// style.
		applyStyle(style);
		
		String	maxValue = parseLayoutAttrScript("max");
		String	progressValue = parseLayoutAttrScript("progress");
		
		if ((maxValue != null) && (!maxValue.equals("")))  {
			// A non-numeric value makes Integer.parseInt throw NumberFormatException; an empty or
			// missing value uses 100.
			int nNumber = Integer.parseInt(maxValue);
			getSeekBarHelper().setMax(nNumber);
		} else {
			getSeekBarHelper().setMax(100);
		}
		
		if ((progressValue != null) && (!progressValue.equals("")))  {
			int nNumber = Integer.parseInt(progressValue);
			getSeekBarHelper().setProgress(nNumber);
		} else {
			// An empty or missing progress also becomes 100, so by default the slider starts at
			// the max value.
			getSeekBarHelper().setProgress(100);
		}
		
		String progressImgAttr = parseLayoutAttrScript("progressImg");
		getSeekBarHelper();
		setProgressImg( progressImgAttr );
	}
	
	private	void	applyStyle(String	style) {
		if (style.equals("iOS")) {
			sliderStyle = "iOS";
		} else {
			sliderStyle = "android";
			
			String progressImg2Attr = null;
			progressImg2Attr = getAttrValue("defaultImg");
			
			if ( progressImg2Attr != null ) {
				// In the android style, defaultImg is read as a color and used as the element
				// background.
				setBackgroundColor(MOMLColor.parseColor(progressImg2Attr));
			}
		}
		
		@SuppressWarnings("unused")
		SeekBarControl	helper	= getSeekBarHelper();
	}

	public	SeekBarControl	getSeekBarHelper() {
		if (seekBarHelper == null) {
			seekBarHelper = new	SeekBarControl(this,sliderStyle);
		}
		
		return	seekBarHelper;
	}
	
	@Override
	protected	final	String	getDefaultAttrValue(String name) {
		String	value;
		
		// Gives style the default "android"; every other name uses the superclass default.
		if (name.equals("style")) {
			value	= "android";
		} else {
			value	= super.getDefaultAttrValue(name);
		}
		
		return	value;
	}
	
	
	// script APIs
	
	public int getProgress() {
		return getSeekBarHelper().getProgress();
	}
	public void setProgress(int nProgress) {
		// The attribute changes only when the control reports that it accepted the value, so the
		// stored progress follows the real slider.
		if (getSeekBarHelper().setProgress(nProgress)) {
			setAttrValue("progress", String.valueOf(nProgress));
		}
	}
	
	public void setMax(int nMax) {
		if (getSeekBarHelper().setMax(nMax)) {
			setAttrValue("max", String.valueOf(nMax));	
		}
	}
	
	public void setProgressImg( String imgString ) {
		// The value is always stored, but only a value that parses as a color changes the drawn
		// progress.
		setAttrValue("progressImg", imgString);
		if (MOMLColor.isColor(imgString)) {
			getSeekBarHelper().setProgressColor(MOMLColor.parseColor(imgString));
		}
	}
	
}
