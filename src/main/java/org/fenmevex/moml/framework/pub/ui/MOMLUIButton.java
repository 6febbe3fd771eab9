/*
 * Provides a button element on top of the label element. It changes the textAlign and padding
 * defaults, creates a FontFitButton as the control view on first use, and keeps it. Image updates
 * build a pressed/default state background. When the default image changes and no pressedImg
 * attribute is set, a darkened copy of the default bitmap becomes the pressed image.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FontFitButton;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public  class MOMLUIButton extends MOMLUILabel 
{
	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo()
	{
		// Created on the first call, then the same instance is returned.
		if (objApiInfo == null)
			objApiInfo=(ObjectApiInfo.createObjectApiInfo("BUTTON", "1.1.0", "1.0.0", "", MOMLUIButton.class.getSuperclass()));
		return objApiInfo;
	}
	
	@Override
	protected final String getDefaultAttrValue(String attName) {
		// Buttons default to centered text and a padding of 5 on every side. Other attributes fall
		// back to the label defaults.
		if (attName.equals("textAlign")) { 
			return "center";
		}
		
		if (attName.equals("padding")) { 
			return "5,5,5,5";
		}
		
		return super.getDefaultAttrValue(attName);
	}

	public MOMLUIButton(MOMLContext c, MOMLUIFrameLayout parent, ElementBuilder builder) 
	{
		super(c, parent, builder);
	}

	@Override
	public Button getCtrlView() { 
		// The first call creates the button, adds it to the base group view to fill it, and stores
		// it in ctrlView. Later calls return that same view.
		if(ctrlView == null) {
			ctrlView = new FontFitButton(this,getWindowContext());
			getBaseGroupView().addView(ctrlView);
			getCtrlView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			getCtrlView().setIncludeFontPadding(false);
			getCtrlView().setFocusable(true);
		}
	    return (Button)ctrlView; 
	}
		
	@Override
	public void updateImage(String imgName, Drawable dw, String imgPath)
	{
		// The parent's pre step runs before the selector is built and the post step after the
		// background is set.
		super.preUpdateImage(imgName, dw);
		StateDrawables sd = new StateDrawables();
		
		//determine if button default img changed
		if (imgName.equals("defaultImg")) {
			String pressedImg = this.getAttrValue("pressedImg");
			//if pressedImg value does not exist (or is empty) then pressedImg must be clone from defaultImg
			if (!MOMLMisc.isNotEmpty(pressedImg)) {
				if (dw instanceof BitmapDrawable) {
					BitmapDrawable bdw = (BitmapDrawable) dw;
					// A new drawable over the same bitmap takes the filter, so defaultDw is drawn
					// unfiltered.
					BitmapDrawable await = new BitmapDrawable(bdw.getBitmap());
					// Multiplying every channel by light gray darkens the pressed image, and 1 is
					// added to each channel.
					await.setColorFilter(new LightingColorFilter(Color.LTGRAY, 1));
					pressedDw = new ButtonDrawable(await);
				}
				// A non-bitmap drawable that is not null leaves the previous pressedDw in place.
				if (dw==null) 
					pressedDw = null;
			}
		}

		// Uses the inherited defaultDw and pressedDw, which may have been set by earlier updates.
		StateListDrawable stateListDrawable = sd.buildPressSelector(defaultDw, pressedDw);
		
		getImgView().setBackgroundDrawable(stateListDrawable);

		super.postUpdateImage(imgName, imgPath);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		this.getCtrlView().setOnClickListener(l);
	}
	
	/* (non-Javadoc)
	 * @see org.fenmevex.moml.framework.pub.ui.MOMLUILabel#addTextAlignDefault(java.lang.String)
	 * override to change default value of text alignment of Button
	 */
	@Override
	protected final String addTextAlignDefault(String value) { 
		// Adds hCenter unless a horizontal choice exists, and vCenter unless a vertical one
		// exists. For example, "top" becomes "top|hCenter", and "center" is returned unchanged.
		if(MOMLMisc.isOptionTrue(value,"center"))
			return value;
		String newVal = value;
		if(!MOMLMisc.isOptionTrue(value,"hCenter"))
			if(!MOMLMisc.isOptionTrue(newVal,"left") 
					&& !MOMLMisc.isOptionTrue(newVal,"right"))
				// add hCenter for default
				newVal += ("|hCenter");
		if(!MOMLMisc.isOptionTrue(newVal,"vCenter"))
			if(!MOMLMisc.isOptionTrue(newVal,"top") 
					&& !MOMLMisc.isOptionTrue(newVal,"bottom"))
				// add vCenter for default
				newVal += ("|vCenter");
		return newVal;
	}
}
