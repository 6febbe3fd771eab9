/*
 * Hosts rub areas and a hand marker over a window element. setChildElement turns each RUBAREA
 * child into a tracked RubItem and a HAND child into the hand item, and gives every child its own
 * ImageView. Images are requested under the keys "rubImg" plus the list index and "objectImg", and
 * updateImage routes each loaded image back by the same key. A RubTouchListener is attached once
 * the initial update has run. The static accessors expose the image cache, hand item, touch time
 * and item list of a given instance.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.ImageManager;
import org.fenmevex.moml.core.framework.RubTouchListener;
import org.fenmevex.moml.core.framework.RubItem;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIRubView extends MOMLUIWindow
{
	public static ObjectApiInfo objApiInfo;
	//-------------------------------------------------------------------------
	public static ObjectApiInfo getObjectApiInfo() 
	{
		if (objApiInfo == null) {
			String minVer = "1.1.0", maxVer = "1.1.0", reason = "";
			objApiInfo = ObjectApiInfo.createObjectApiInfo("RUBVIEW", minVer, maxVer, reason, MOMLUIRubView.class.getSuperclass());
			objApiInfo.registerMethod("reset", null, 0, minVer, maxVer,reason);
			objApiInfo.registerMethod("showHand", null, 0, minVer, maxVer,reason);
		}
		return objApiInfo;
	}	
	//-------------------------------------------------------------------------
	private ArrayList rubItems = new ArrayList();
	/**
	 * This placeholder hand at 10,10,10,10 in red is used unless a HAND child replaces it.
	 */
	private RubItem handItem = new RubItem(this, 10,10,10,10, "#FF0000");
	private long touchTime;
	
	public MOMLUIRubView(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder eb) {
		super(momlContext, parent, eb);
	}
	
	@Override
	protected void setMOMLAttribute()
	{ 		
		super.setMOMLAttribute();
	}
	
	@Override
	protected final void requestImageLoading()
	{		
		super.requestImageLoading();
		// Each key is built from the item's list position, so rubItems must keep the same order
		// between loading and updateImage.
		for (int i=0; i<rubItems.size(); i++) {
			((RubItem) rubItems.get(i)).showItem("rubImg"+i);
		}
		handItem.showItem("objectImg");
	}
	

	@Override
	public void updateImage(String key, Drawable image, String url) {
		super.updateImage(key, image, url);
		for (int i=0; i<rubItems.size(); i++) {
			if (key.equals("rubImg"+i)) {
				RubItem.getImageView((RubItem) rubItems.get(i)).setBackgroundDrawable(image);
			}
		}
		if (key.equals("objectImg")) {
			RubItem.getImageView(handItem).setBackgroundDrawable(image);
		}
	}
	
	@Override
	public void setChildElement(ElementBuilder builder, String objectType, int depth)
	{	
		String onRub = builder.getAttrValue("onRub");
		String onTouchIn = builder.getAttrValue("onTouchIn");
		String onTouchOut = builder.getAttrValue("onTouchOut");

		for(int i = 0; i < builder.getItemSize(); i++) {			
			ElementBuilder item =(ElementBuilder) builder.getItem(i);
			String layout = item.getAttrValue("layout");
			// layout must hold at least four comma-separated numbers, read as the constructor's
			// four position values. Fewer parts or non-numeric text throws an exception.
			String[] splitLayout = layout.split(",");
			RubItem rubItem = new RubItem(this, Float.parseFloat(splitLayout[0]), Float.parseFloat(splitLayout[1]), 
						Float.parseFloat(splitLayout[2]), Float.parseFloat(splitLayout[3]), item.getAttrValue("defaultImg"));			
			String duration = item.getAttrValue("duration");
			
			if (MOMLMisc.isNotEmpty(duration)) {
				rubItem.duration = Float.parseFloat(duration); 
			} else {
				// Items without a duration get 1000.
				rubItem.duration = 1000;
			}
			
			RubItem.setImageView(rubItem, new ImageView(getContext()));
			
			// The view is added for every child, including children named neither RUBAREA nor
			// HAND, which are then not tracked.
			addView(RubItem.getImageView(rubItem));
			
			if(item.getName().equals("RUBAREA")) {
				rubItems.add(rubItem);
								
				// Each action falls back to the matching attribute on the element itself when the
				// item leaves it empty.
				rubItem.onReachAction = item.getAttrValue("onRub");
				if(!MOMLMisc.isNotEmpty(rubItem.onReachAction)) {
					rubItem.onReachAction = onRub; // element
				}					
								
				rubItem.onEnterAction = item.getAttrValue("onTouchIn");
				if(!MOMLMisc.isNotEmpty(rubItem.onEnterAction)){
					rubItem.onEnterAction = onTouchIn; // element
				}
							
				rubItem.onExitAction = item.getAttrValue("onTouchOut");
				if(!MOMLMisc.isNotEmpty(rubItem.onExitAction)){
					rubItem.onExitAction = onTouchOut; // element
				}				
			} else if(item.getName().equals("HAND")) {
				handItem = rubItem;
				float left = rubItem.x;
				float top = rubItem.y;
				// The hand stays invisible until showHand lays it out and shows it.
				RubItem.getImageView(rubItem).setVisibility(View.INVISIBLE);
			}
		}
		
		// Items are laid out only after all children are parsed, and the hand is included.
		for(int i = 0; i < rubItems.size(); i++) {
			((RubItem) rubItems.get(i)).layoutItem();
		}
		handItem.layoutItem();
	}

	@Override
	protected final void onInitialUpdate() {	
		super.onInitialUpdate();
		
		// Touch handling starts only after the initial update.
		setOnTouchListener(new RubTouchListener(this));
	}
		
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Items follow the view's size; new params on an unchanged view would request layout forever.
		if (!changed)
			return;
	  
		// Changed bounds show and re-lay out every rub area. The hand is not repositioned here.
		for (int i=0; i<rubItems.size(); i++ ) {
			((RubItem) rubItems.get(i)).show();
			((RubItem) rubItems.get(i)).layoutItem();
		}
	}
	
	public void showHand()
	{
		if (handItem != null) {
			handItem.layoutItem();
			handItem.show();
		}
	}
	
	public void reset() {
		// Only rub areas have their elapsed time reset; the hand and touchTime are left as they
		// are.
		for (int i=0; i< rubItems.size(); i++) {
			((RubItem) rubItems.get(i)).elapsed = 0;
			}
	}
	
	//----------------------------------------------------------------------------
	public static ImageManager getImageCache(MOMLUIRubView me)
	{
		return me.imgCache;
	}
	public static RubItem getHandItem(MOMLUIRubView me)
	{
		return me.handItem;
	}
	
	public static long getTouchTime(MOMLUIRubView me)
	{
		return me.touchTime;
	}
	
	public static void setTouchTime(MOMLUIRubView me, long touchTime)
	{
		me.touchTime = touchTime;
	}
	
	public static ArrayList getRubItems(MOMLUIRubView me)
	{
		return me.rubItems;
	}
}
