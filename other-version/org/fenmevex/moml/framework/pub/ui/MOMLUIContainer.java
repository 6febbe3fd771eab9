/*
 * Builds a view tree from layout descriptions that have one variant per orientation, and can also
 * load that tree from a source file. A hidden container holds views that are taken down on an
 * orientation change, so that createUI can reuse them by id. drawUI runs a full pass in this
 * order: initContainers resets the tree, loadContainers has each container pick its orientation's
 * layout and build its children, then onLoad fires, the views are prepared and a background sound
 * may start. Scale ratios come from the layout's "width,height" description compared with the
 * actual layout size. Popup show and hide effects work through the class-level popupEffectTargets
 * list, which every container shares.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.UiFunctionCallManager;
import org.fenmevex.moml.core.framework.ElementLoader;
import org.fenmevex.moml.core.framework.ThemeSet;
import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.EffectCallback;
import org.fenmevex.moml.core.framework.ViewEffectEngine;
import org.fenmevex.moml.core.framework.FunctionManager;
import org.fenmevex.moml.core.framework.PopupCloseRunnable;
import org.fenmevex.moml.core.framework.PopupShowRunnable;
import org.fenmevex.moml.core.framework.EffectAnimationBuilder;
import org.fenmevex.moml.core.framework.ThemeItem;
import org.fenmevex.moml.core.framework.UILayout;
import org.fenmevex.moml.core.framework.LayoutSettings;
import org.fenmevex.moml.core.framework.Orientation;
import org.fenmevex.moml.core.framework.ViewLoader;
import org.fenmevex.moml.core.framework.StreamWrapper;
import org.fenmevex.moml.core.framework.MOMLControl;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.object.MOMLBackgroundSoundManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIContainer extends MOMLUIWindow {
	/**
	 * Holds views parked by moveChildrenToHidden until createUI reuses them by id; only the
	 * three-argument constructor creates it.
	 */
	private MOMLUIContainer hiddenContainer;
	
	/**
	 * Scale of this container against its described layout size; 1.0 means unscaled.
	 */
	public float mWidthRatio;
	public float mHeightRatio;
	/**
	 * Pixels by which the root's actual layout exceeds its described size; stays 0 for non-root
	 * containers and for "fixed" sizes.
	 */
	public int mGrowWidth;
	public int mGrowHeight;
	private UILayout uiLayout;
	
	private Orientation currentOrientation;
	/**
	 * Stays false until an initContainers pass run by this container reaches it; after that, every
	 * container a pass resets fires onUnLoad.
	 */
	private boolean containersLoaded;
	/**
	 * When false, updateRatios copies the parent's ratios instead of computing them from the
	 * layout description.
	 */
	private boolean loadingFile;
	/**
	 * ThemeSet list of the orientation currently built, searched from last to first by
	 * findContainerTheme.
	 */
	public ArrayList containerThemes;
	
	private MOMLBackgroundSoundManager backgroundSoundManager;
	private UiFunctionCallManager uiFunctionCallManager;
	
	public MOMLUIContainer(MOMLContext paramMOMLContext) {
		super(paramMOMLContext);
		this.mWidthRatio = 1.0F;
		this.mHeightRatio = 1.0F;
	}

	public MOMLUIContainer(MOMLContext paramMOMLContext, MOMLUIFrameLayout parent, UIElement paramUIElement) {
		super(paramMOMLContext, parent, paramUIElement);
		this.mWidthRatio = 1.0F;
		this.mHeightRatio = 1.0F;
		this.hiddenContainer = new MOMLUIContainer(paramMOMLContext);
	}
	
	protected String getDefaultAttrValue(String attrId) {
		if(attrId.equals("src"))
		{
			return "";
		}
		return super.getDefaultAttrValue(attrId);
	}
	
	protected void setMOMLAttribute()
	{
		super.setMOMLAttribute();
		parseLayoutAttrScript("src");
	}
	
	/**
	 * Inline children are used for both orientations. Nothing happens if a layout is already set,
	 * so a layout loaded from a file is not replaced by the element's inline children.
	 */
	public void setChildElement(UIElement paramUIElement, String dataSourceID, int dataSourcePos) {
		if (this.uiLayout != null)
			return;
		
		UILayout layout = new UILayout();
		layout.addLayoutSettings(new LayoutSettings("portrait", "", paramUIElement.getChilds(), null));
		layout.addLayoutSettings(new LayoutSettings("landscape", "", paramUIElement.getChilds(), null));
		setLoadingFile(false);
		setUI(layout);
	}
	
	protected void onInitialUpdate()
	{
		super.onInitialUpdate();
		
		// A non-empty src loads that file into this container as soon as the container is first
		// updated.
		String src = getAttrValue("src");
		if(MOMLMisc.isNotEmpty(src))
		{
			CallContext cc = new CallContext(this, this, true);
			open(cc, src, null);
		}
	}
	
	public static ObjectApiInfo objApiInfo = null;
	
	/**
	 * Builds the scripting API description once and reuses it afterwards; it registers open,
	 * clear, close and the src property.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		
		if(objApiInfo == null){
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CONTAINER", "1.1.0", "1.0.0", "", MOMLUIContainer.class.getSuperclass());
			
			objApiInfo.registerMethod("open", null, true, 2, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("clear", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("close", null, 0, "1.0.0", "1.0.0", "");
			
			objApiInfo.registerProperty("src", null, "1.1.0", "1.0.0", "");
		}
		
		return objApiInfo;
	}
	
	/**
	 * Maps theme name to a map of object id to ThemeItem. Misses are cached as items with null
	 * attributes, so a failed lookup is never repeated until initContainer clears the cache.
	 */
	private HashMap themeCache = new HashMap();
 
	public UILayout getmUI() {
		return this.uiLayout;
	}

	public void setUI(UILayout uiLayout) {
		this.uiLayout = uiLayout;
	}

	public void loadLayout() {
		Orientation curOrientation = updateLayoutAttr();
		loadByCurOrientation(curOrientation);
	}
	
	/**
	 * Clearing currentOrientation forces the next loadByCurOrientation to rebuild. Emptying the
	 * hidden container means that no view survives the reset to be reused.
	 */
	public void initContainer() {
		this.themeCache.clear();
		
		this.currentOrientation = null;
		removeAllViews();
		this.hiddenContainer.removeAllViews();
		
		if(dataSourceManager != null){
			dataSourceManager.removeDataSourceManager(getMomlContext().getId() , dataSourceManager.managerId);
			dataSourceManager = null;
		}
	}

	/**
	 * Post-order: children are reset before their parent. Non-container views are closed. The
	 * containersLoaded flag belongs to the container running the pass and is set when the pass
	 * reaches that container, last, so no container fires onUnLoad in its first pass.
	 */
	public void initContainers(MOMLUIFrameLayout paramMOMLUIFrameLayout) {
		// Children are visited from last to first, and each is reset fully before its parent is
		// handled.
		int i = paramMOMLUIFrameLayout.childViews.size() - 1;
		for (;;) {

			if (i < 0) {
				if (!(paramMOMLUIFrameLayout instanceof MOMLUIContainer)) {
					paramMOMLUIFrameLayout.momlClose();
					return;
				}
				
				MOMLUIContainer localMOMLPageLayout = (MOMLUIContainer) paramMOMLUIFrameLayout;
				localMOMLPageLayout.initContainer();
				// On a first drawUI the nested containers are reached first, while this flag is
				// still false, so they do not fire; the flag becomes true only when the root
				// itself is reached. A second pass then fires onUnLoad on the nested containers
				// and on the root.
				if (!this.containersLoaded) {
					this.containersLoaded = localMOMLPageLayout == this;
				} else {
					localMOMLPageLayout.fireEvent("onUnLoad");
				}
				return;
			} else {
				initContainers((MOMLUIFrameLayout) paramMOMLUIFrameLayout.childViews.get(i));

			}
			i--;
		}
	}

	public void clear() {
		initContainers(this);
	}
	
	/**
	 * With true, children are notified before their container (post-order); with false, the
	 * container is notified first (pre-order). Only containers receive the event.
	 */
	public void notifyContainers(boolean paramBoolean,
			MOMLUIFrameLayout paramMOMLUIFrameLayout, String paramString)
	{
		if ((paramBoolean == false) && (paramMOMLUIFrameLayout instanceof MOMLUIContainer))	{
			((MOMLUIContainer) paramMOMLUIFrameLayout).fireEvent(paramString);
		}
		
		int count = paramMOMLUIFrameLayout.childViews.size();
		for (int i = 0; i < count; i++) {
			notifyContainers(paramBoolean,
					(MOMLUIFrameLayout) paramMOMLUIFrameLayout.childViews.get(i), paramString);
		}
		
		if((paramBoolean == true) && (paramMOMLUIFrameLayout instanceof MOMLUIContainer)){			
			((MOMLUIContainer) paramMOMLUIFrameLayout).fireEvent(paramString);
		}
	}

	/**
	 * Returns null when the name lacks the "embed:" prefix; a missing asset or failed decode
	 * throws, and the exception is printed and swallowed.
	 */
	private static Bitmap loadEmbedBitmap(Context context, String fileName){
		Bitmap result = null;
		try{
			if(!fileName.startsWith("embed:")){
				return null;
			}
			
			fileName = fileName.substring(7);
			InputStream is = context.getAssets().open(fileName);
			if(is == null){
				return null;
			}
			
			try{
				result = BitmapFactory.decodeStream(new StreamWrapper(is));
			}finally{
				is.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * A loaded bitmap is tiled in both directions; otherwise the string is parsed as a color, with
	 * opaque black when parsing fails.
	 */
	private static void applyBackground(Context context, View view, String colorSource){
		Bitmap image = loadEmbedBitmap(context, colorSource);
		if(image != null){			
			BitmapDrawable subpad = new BitmapDrawable(image);
			subpad.setTileModeX(TileMode.REPEAT);
			subpad.setTileModeY(TileMode.REPEAT);								
			
			view.setBackgroundDrawable(subpad);
		}else{
			int color = 0xFF000000;
			try{
				color = Color.parseColor(colorSource);
			}catch(Exception oe){
				
			}
			view.setBackgroundColor(color);
		}		
	}
	
	/**
	 * Works only on the root container, and only once a layout is set: it fits the described
	 * aspect ratio into the view and letterboxes it when the difference is too large.
	 */
	private void nextId(){
		if(this.uiLayout == null){
			return;
		}
		
		if(this.id.equals("root") == false){
			return;
		}
		
		int screenWidth = this.getMomlContext().getMomlView().getWidth();
		int screenHeight = this.getMomlContext().getMomlView().getHeight();
		
		int lx = 0;
		int ly = 0;
		int lw = screenWidth;
		int lh = screenHeight;
		
		String nextId = this.getLayoutSize();			
		float nw = 0;
		float nh = 0;
		String[] sizes = nextId.split(",");
		
		// A "fixed" description fails to parse, which leaves nw and nh at 0, so the layout fills
		// the whole view.
		try{
			nw = Float.parseFloat(sizes[0]);
			nh = Float.parseFloat(sizes[1]);
		}catch(NumberFormatException nfe){
			
		}
		
		if(nw != 0 && nh != 0){
			float actualRatio = (float)screenWidth / (float)screenHeight;
			float appRatio = nw / nh;
			
			float tolerable = this.getMomlContext().getApplicationInfo().getAutoFitToleranceRatio();			
			// Mismatch is one minus the smaller ratio over the larger. Example: view 1080x1920
			// (0.5625) against description 720,1080 (0.667) gives about 0.156, which cannot
			// stretch if the tolerance is 0.1.
			boolean canStretch = (1 - (Math.min(actualRatio, appRatio) / Math.max(actualRatio, appRatio))) <= tolerable;
			
			if(canStretch == false){
				//need adjust actual contents size calculation
			
				if(actualRatio < appRatio){
					// Continuing the example: lh = 1080 / 0.667 = 1620 and ly = (1920 - 1620) / 2
					// = 150, giving layout "0,150,1080,1620".
					lh = (int)((float)lw / appRatio);
					ly = (screenHeight - lh) / 2;
				}else{
					lw = (int)((float)(lh) * appRatio);
					lx = (screenWidth - lw) / 2;
				}
				
				//need render background color
				String bgImg = this.getMomlContext().getApplicationInfo().getAutoFitBackgroundImg();
				applyBackground(this.getWindowContext(), this.getMomlContext().getMomlView(), bgImg);
				
			}else{
				// Within tolerance, any letterbox background from an earlier pass is removed.
				this.getMomlContext().getMomlView().setBackgroundDrawable(null);
			}
			
			
		}
		
		// Layout value is x,y,width,height; updateRatios later reads width and height from it at
		// indexes 2 and 3.
		String layoutValue = String.format("%d,%d,%d,%d", lx, ly, lw, lh);
		this.setLayoutValue(layoutValue);
	}

	/**
	 * nextId must run before updateRatios, because the ratios read the layout value it sets.
	 * Ratios are refreshed on every call, but children are rebuilt only when the resolved
	 * orientation changes or after initContainer.
	 */
	public void loadByCurOrientation(Orientation curOrientation) {
		nextId();
		updateRatios();
		copyRatiosToHidden();
		
		if (this.uiLayout == null) {
			return;
		}
		
		Orientation usedOrientation = this.uiLayout.resolveOrientation(curOrientation);
		if ((this.currentOrientation == null)
				|| (usedOrientation != this.currentOrientation)) {
			String orientationName = LayoutSettings.ORIENTATIONS[usedOrientation.ordinal()];
			LayoutSettings layout = this.uiLayout.getLayoutSettings(orientationName);
			this.containerThemes = layout.getThemes();
			// Current children are parked before building, so that elements with matching ids pick
			// them up again in createUI.
			moveChildrenToHidden(this);
			
			int childCount = layout.getElements().size();
			for (int j = 0; j < childCount; j++) {
				makeUIFromElements(this, (MOMLElement) layout.getElements().get(j), this.parentDataSourceId, this.parentDataSourcePos);
			}

			this.currentOrientation = usedOrientation;
		}
	}

	/**
	 * Iterates over a copy, because removeView changes childViews. Non-container children are
	 * emptied recursively first, so each descendant can be found by id; nested containers move as
	 * a whole with their children.
	 */
	private void moveChildrenToHidden(MOMLUIFrameLayout paramMOMLUIFrameLayout) {
		Iterator localIterator1 = new ArrayList(paramMOMLUIFrameLayout.childViews).iterator();
		
		while (localIterator1.hasNext()) {
			MOMLUIFrameLayout	localMOMLUIFrameLayout = (MOMLUIFrameLayout)localIterator1.next();
			MOMLUIFrameLayout localMOMLWindow = localMOMLUIFrameLayout;
			
			if (!(localMOMLWindow instanceof MOMLUIContainer))
				moveChildrenToHidden(localMOMLWindow);
			
			paramMOMLUIFrameLayout.removeView(localMOMLWindow);
			
			// Views whose ids start with "__" are destroyed rather than parked, so they are never
			// reused.
			if (localMOMLWindow.id.startsWith("__"))
				localMOMLWindow.remove();
			else
				this.hiddenContainer.addView(localMOMLWindow);
		}
	}

	/**
	 * For controls, setChildElement carries the build down into the element's children; a nested
	 * container builds its own UILayout this way only if it has none.
	 */
	public MOMLUIFrameLayout makeUIFromElements(MOMLUIFrameLayout paramMOMLUIFrameLayout, MOMLElement paramMOMLElement, String dataSourceID, int dataSourcePos) {
		if (paramMOMLElement == null) {
			return null;
		}
		
		MOMLUIFrameLayout localMOMLUIFrameLayout = createUI(paramMOMLUIFrameLayout,(UIElement) paramMOMLElement);
		if (localMOMLUIFrameLayout instanceof MOMLControl) {
			MOMLControl localMOMLControl = (MOMLControl) localMOMLUIFrameLayout;
			localMOMLControl.setParentDataSourceInfo(dataSourceID, dataSourcePos);
			
			localMOMLControl.setLayoutAttrs(paramMOMLElement.getAttributes());
			localMOMLControl.updateLayoutMOMLAttribute();
			localMOMLControl.setChildElement((UIElement) paramMOMLElement, dataSourceID, dataSourcePos);
		}
		
		return localMOMLUIFrameLayout;
	}

	/**
	 * A reused view gets the new element and moves from the hidden container to the new parent;
	 * makeUIFromElements then reapplies the attributes.
	 */
	public MOMLUIFrameLayout createUI(MOMLUIFrameLayout paramMOMLUIFrameLayout,UIElement paramUIElement) {
		
		String name = paramUIElement.getAttrValue("id");
		
		MOMLUIFrameLayout result = this.hiddenContainer.findUIViewById(name, false);
		if(result == null){
			result = paramUIElement.createView(getMomlContext(), paramMOMLUIFrameLayout);
		}else{
			result.uiElement = paramUIElement;
			
			this.hiddenContainer.removeView(result);
			paramMOMLUIFrameLayout.addView(result);			
		}
		
		return result;
	}

	private Orientation updateLayoutAttr() {
		Orientation result = Orientation.PORTRAIT;
		
		if (isPortraitDisplay()) {
			result = Orientation.PORTRAIT;
		} else {
			result = Orientation.LANDSCAPE;
		}

		return result;
	}
	
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
	}

	/**
	 * Pre-order: the container's loadLayout creates its children before the loop reads childViews,
	 * so the newly built children are loaded as well.
	 */
	public void loadContainers(MOMLUIFrameLayout paramMOMLUIFrameLayout) {
		if ((paramMOMLUIFrameLayout instanceof MOMLUIContainer))
			((MOMLUIContainer) paramMOMLUIFrameLayout).loadLayout();

		int count = paramMOMLUIFrameLayout.childViews.size();
		for (int i = 0; i < count; i++)
			loadContainers((MOMLUIFrameLayout) paramMOMLUIFrameLayout.childViews.get(i));
	}

	/**
	 * Example: description "720,1280" against a layout value of 1080x1920 with parent ratios of 1
	 * gives mWidthRatio 1.5 and mHeightRatio 1.5; on the root, mGrowWidth = 1080 - 720 = 360.
	 */
	private void updateRatios() {
		this.mGrowWidth = 0;
		this.mGrowHeight = 0;

		// Containers not loaded from a file inherit the parent's scale unchanged.
		if (!this.loadingFile) {
			this.mHeightRatio = getParentHeightRatio();
			this.mWidthRatio = getParentWidthRatio();
			return;
		}

		String str = getLayoutSize();
		String[] arrayOfString = str.split(",");
		if (this.id.equals("root")) {
			if (!arrayOfString[0].equals("fixed"))
				this.mGrowWidth = ((int) getLayoutValue(2) - Integer.parseInt(arrayOfString[0]));
			if (!arrayOfString[1].equals("fixed")) {
				this.mGrowHeight = ((int) getLayoutValue(3) - Integer.parseInt(arrayOfString[1]));
			}
		}

		this.mWidthRatio = parseTextAlign(arrayOfString[0]);
		this.mHeightRatio = resolveRelativePath(arrayOfString[1]);
	}

	private void copyRatiosToHidden()
	{
		hiddenContainer.mWidthRatio = this.mWidthRatio;
		hiddenContainer.mHeightRatio = this.mHeightRatio;
		hiddenContainer.mGrowWidth = this.mGrowWidth;
		hiddenContainer.mGrowHeight = this.mGrowHeight;
	}
	
	/**
	 * "fixed" yields 1.0; a non-positive width reports invalidValue and yields 1.0; non-numeric
	 * text makes Integer.parseInt throw.
	 */
	private float parseTextAlign(String paramString) {
		float f = 1.0F;
		float parent = getParentWidthRatio();
		if (!paramString.equals("fixed")) {
			
			int i = Integer.parseInt(paramString.trim());
			
			if (i > 0) {
				f *= parent * getLayoutValue(2);
				f /= i;
			} else {
				getMomlContext().setError("invalidValue", null, "<UI> layout width = "  + paramString);
			}
		}
		return f;
	}

	/**
	 * Same rule as parseTextAlign, applied to height with the parent's height ratio and layout
	 * value index 3.
	 */
	private float resolveRelativePath(String paramString) {
		float f = 1.0F;
		float parent = getParentHeightRatio();
		if (!paramString.equals("fixed")) {

			int i = Integer.parseInt(paramString.trim());

			if (i > 0) {
				f *= parent * getLayoutValue(3);
				f /= i;
			}else {
				getMomlContext().setError("invalidValue", null, "<UI> layout height = "  + paramString);
			}
		}
		return f;
	}

	/**
	 * A square display counts as portrait only when the display's rotation is 0.
	 */
	private boolean isPortraitDisplay() {
		Display localDisplay = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
		int i = localDisplay.getWidth();
		int j = localDisplay.getHeight();
		if (j > i)
			return true;
		if ((i == j) && (localDisplay.getOrientation() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the description string of the current orientation's settings, or "fixed,fixed" when
	 * no layout or setting exists.
	 */
	private String getLayoutSize() {
		int i;
		String str1 = "fixed,fixed";

		if (isPortraitDisplay())
			i = Orientation.PORTRAIT.ordinal();
		else {
			i = Orientation.LANDSCAPE.ordinal();
		}
		String str2 = LayoutSettings.ORIENTATIONS[i];

		if ((this.uiLayout != null) && ((this.uiLayout.getLayoutSettings(str2)) != null))
			str1 = this.uiLayout.getLayoutSettings(str2).getDescription();
		return str1;
	}
	
	public float getWidthRatio() {
		return this.mWidthRatio;
	}

	public float getHeightRatio() {
		return this.mHeightRatio;
	}
	
	public void setLoadingFile(boolean paramBoolean) {
		this.loadingFile = paramBoolean;
	}

	public boolean getLoadPage() {
		return this.loadingFile;
	}

	/**
	 * Looks up themes in this order: "theme\"id", then "theme\"", then "\"id". Each key goes
	 * through container themes, then custom themes, then default themes; null arguments become
	 * empty strings before lookup and caching.
	 */
	public HashMap getThemeItem(String paramString, String objectId) {
		ThemeItem localThemeItem = null;
		HashMap localMap;
		
		if (objectId == null) {
			objectId = "";
		}
		if (paramString == null) {
			paramString = "";
		}
		
		localMap = (HashMap) this.themeCache.get(paramString);
		if (localMap != null) {
			localThemeItem = (ThemeItem) localMap.get(objectId);
		}
		
		if (localThemeItem != null) {
			return localThemeItem.attributes;
		}
				
		HashMap localHashMap = loadImage(paramString + "\"" + objectId);
		if (localHashMap == null) {
			localHashMap = loadImage(paramString + "\"");
		}
		if (localHashMap == null) {
			localHashMap = loadImage("\"" + objectId);
		}
		
		localThemeItem = new ThemeItem();
		localThemeItem.attributes = localHashMap;
		
		if (localMap == null) {
			localMap = new HashMap();
			this.themeCache.put(paramString, localMap);
		}
		
		localMap.put(objectId, localThemeItem);
		
		return localHashMap;
	}

	private HashMap loadImage(String paramString) {
		HashMap localHashMap;
		if ((localHashMap = findContainerTheme(paramString)) == null)
			if ((localHashMap = getMomlContext().getThemeManager().getCustomThemes().findStyle(paramString)) == null)
				localHashMap = getMomlContext().getThemeManager()
						.getDefaultThemes().findStyle(paramString);
		return localHashMap;
	}

	/**
	 * Searching from the end lets later theme sets override earlier ones.
	 */
	private HashMap findContainerTheme(String paramString) {
		if (this.containerThemes == null)
			return null;
		
		for (int i = this.containerThemes.size() - 1; i >= 0; i--) {
			ThemeSet localThemeSet = (ThemeSet) this.containerThemes
					.get(i);
			if (localThemeSet != null) {

				HashMap localHashMap;
				if ((localHashMap = localThemeSet.findStyle(paramString)) != null)
					return localHashMap;

			}
		}
		return null;
	}
	
	/**
	 * Collects controls that use a popup effect and define a hideEffect, recursing through any
	 * control children.
	 */
	private void addPopupEffectTarget(MOMLControl vWrap) {
		if (vWrap.usePopupEffect())
		{
			String hideEffect = vWrap.getAttrValue("hideEffect");
			if(MOMLMisc.isNotEmpty(hideEffect))
			{
				MOMLUIContainer.popupEffectTargets.add(vWrap);
			}
		}
		
		int count = vWrap.childViews.size();
		for (int i = 0; i < count; i++) {
			MOMLUIFrameLayout localMOMLUIFrameLayout = (MOMLUIFrameLayout) vWrap.childViews.get(i);
			if ((localMOMLUIFrameLayout instanceof MOMLControl))
				addPopupEffectTarget((MOMLControl) localMOMLUIFrameLayout);
		}
	}

	/**
	 * When any target uses a popup effect, the close is posted with zero delay so that
	 * PopupCloseRunnable can play the effects. Otherwise the list is cleared and the window closes
	 * at once; true is returned in both cases.
	 */
	public boolean momlClose() {
	    addPopupEffectTarget((MOMLControl) this);
	    
		if (MOMLUIContainer.popupEffectTargets != null && MOMLUIContainer.popupEffectTargets.size() > 0) {
			if (ensureLoadingLayout()) {
				Handler localHandler = getHandler();				
				PopupCloseRunnable popupCloseRunnable = new PopupCloseRunnable(this);
		    	ArrayList localArrayList = MOMLUIContainer.popupEffectTargets;
		    	
				long curTime = 0;
				localHandler.postDelayed(popupCloseRunnable.getRunnable(), curTime);
			} else
				stopLoading();
		} else
			stopLoading();
		
		return true;
	}

	/**
	 * Clearing the shared list keeps stale targets out of the next effect run.
	 */
	private void stopLoading() {
		if (MOMLUIContainer.popupEffectTargets != null) {
			MOMLUIContainer.popupEffectTargets.clear();
		}
		super.momlClose();
	}
	
	/**
	 * Runs only after the initial update, and only while a handler exists (the view is attached).
	 * Targets are made invisible before the show effect is posted, so that the effect starts from
	 * hidden.
	 */
	public void setPreVisibility(MOMLControl wrap, int visibility,
			int prevVisibility, int paramInt3)
	{
		super.setPreVisibility(wrap, visibility, prevVisibility, paramInt3);
		
		if (this.isInitialUpdated == false)
			return;
		
		Handler localHandler = getHandler();
		if (localHandler == null) {
			return;
		}
		
		if (ensureLoadingLayout()) {
			localHandler = getHandler();
			if (localHandler == null)
				return;
			finishLoading();
			localHandler.postDelayed(new PopupShowRunnable(this), 0L);
		} else
			MOMLUIContainer.popupEffectTargets.clear();
	}

	/**
	 * True when at least one shared target uses a popup effect; false for a missing or empty list.
	 */
	private static boolean ensureLoadingLayout() {
		if (MOMLUIContainer.popupEffectTargets == null)
			return false;
		boolean result = false;
		for (int i = 0; i < MOMLUIContainer.popupEffectTargets.size(); i++) {
			if (((MOMLControl) MOMLUIContainer.popupEffectTargets
					.get(i)).usePopupEffect()) {
				result = true;
				break;
			}
		}
		return result;
	}

	private static void finishLoading()
	{
		if (MOMLUIContainer.popupEffectTargets == null)
			return;
		for (int i = 0; i < MOMLUIContainer.popupEffectTargets.size(); i++)
			((MOMLControl) MOMLUIContainer.popupEffectTargets
					.get(i)).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Applies showEffect when true and hideEffect when false to each target. The list is then
	 * cleared, so each effect runs once per collection.
	 */
	private static void applyPopupEffects(boolean paramBoolean,
			EffectCallback paramOnEffectEndListener) {
		if (MOMLUIContainer.popupEffectTargets == null)
			return;
		for (int i = 0; i < MOMLUIContainer.popupEffectTargets.size(); i++) {
			MOMLControl v = (MOMLControl) MOMLUIContainer.popupEffectTargets
					.get(i);
			ViewEffectEngine.registerView(v);
			EffectCallback myCmd = new EffectAnimationBuilder(
					paramOnEffectEndListener).build(v, paramBoolean);
			if (paramBoolean)
				v.checkAndApplyViewEffect("showEffect", myCmd);
			else {
				v.checkAndApplyViewEffect("hideEffect", myCmd);
			}
		}
		MOMLUIContainer.popupEffectTargets.clear();
	}
	
	// data source
	
	private DataSourceManager dataSourceManager = null;
	private FunctionManager functions;

	public void setDataSourceManager(DataSourceManager paramDataSourceManager){
		this.dataSourceManager = paramDataSourceManager;
	}
	
	public DataSourceManager getDataSourceNativeList(){
		return this.dataSourceManager;
	}
	
	/**
	 * Null is ignored. The call context uses this container in both roles, unlike setFunctions.
	 */
	public void setUiFunctionCallManager(UiFunctionCallManager fm){
		if(fm == null){
			return;
		}
		
		this.uiFunctionCallManager = fm;
		
		CallContext parent = new CallContext(this, this, true);
		this.uiFunctionCallManager.setCallContext(parent);		
	}

	/**
	 * The order matters: the tree is reset before the data source is attached, and containers are
	 * built before onLoad fires and before the views are prepared.
	 */
	public void drawUI(DataSourceManager frameDataSourceManager) {
		initContainers(this);
		setDataSourceManager(frameDataSourceManager);
		loadContainers(this);
		
		fireEvent("onLoad");
		
		ViewLoader viewLoader = new ViewLoader(this.getMomlContext());
		viewLoader.prepare(this);
		viewLoader.complete(this);

		initialUpdate();
		setPreVisibility(this, getVisibility(), getVisibility(), getVisibility());

		new StringBuilder("drawUI() end....   ").append(this.id);
		
		// call ui function
		if(uiFunctionCallManager != null){
			uiFunctionCallManager.callFunctions();
		}
		
		// Searches the root's children in order and plays only the first non-empty backgroundSound
		// found.
		this.backgroundSoundManager = getMomlContext().getMomlViewInternal().getBackgroundSoundManager();
		if(this.backgroundSoundManager != null){
			MOMLUIContainer root = getMomlContext().getMomlViewInternal().getRootContainer();
			int childrenCount = root.childViews.size();
			for(int x = 0; x < childrenCount; ++x){
				boolean played = playBackgroundSound((MOMLUIFrameLayout)root.childViews.get(x));
				if(played == true){
					break;
				}
			}
		}
	}

	/**
	 * Depth-first, and it descends only through windows: children that are not MOMLUIWindow are
	 * skipped together with their subtrees.
	 */
	private boolean playBackgroundSound(MOMLUIFrameLayout parent) {
		int childrenCount = parent.childViews.size();
		for(int x = 0; x < childrenCount; ++x){
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)parent.childViews.get(x);
			if(child instanceof MOMLUIWindow){
				MOMLUIWindow window = (MOMLUIWindow)child;
				String sound = window.getAttrValue("backgroundSound");
				if(sound != null && sound.equals("") == false){
					backgroundSoundManager.play(sound);					
					return true;
				}else{
					boolean finished = playBackgroundSound(child);
					if(finished == true){
						return true;
					}
				}				
			}
		}
		
		return false;
	}
	
	/**
	 * Null is ignored; this call context passes null where setUiFunctionCallManager passes this.
	 */
	public void setFunctions(FunctionManager fm){
		if(fm == null){
			return;
		}
		
		this.functions = fm;
		
		CallContext parent = new CallContext(this, null, true);
		this.functions.setCallContext(parent);		
	}
	
	public FunctionManager getFunctions() {
		return functions;
	}
	
	/**
	 * onUnLoad fires after the superclass removal; the data source manager is deregistered under
	 * this context's id.
	 */
	@Override
	public void remove() {
		super.remove();
		fireEvent("onUnLoad");
		if(dataSourceManager != null){
			dataSourceManager.removeDataSourceManager(getMomlContext().getId() ,dataSourceManager.managerId);
		}
	}

	/**
	 * src is resolved against the relative path of the calling parent's element; the caller name
	 * defaults to "caller" when empty.
	 */
	public void open(CallContext context, String src, String caller) {
		String dir = context.getParent().uiElement.getRelativePath();
		String relPath = MOMLMisc.resolvePath(dir, src);
		
		CallContext parent = new CallContext(this, this, true);
		String callerName = caller;
		if(MOMLMisc.isNotEmpty(caller) == false){
			callerName = "caller";
		}		
		
		ElementLoader.load(parent, relPath, callerName, null);		
	}
	
	public void close() {
		this.momlClose();
	}

	
	/**
	 * Stores the new src and loads it immediately instead of waiting for the next initial update.
	 */
	public void setSrc(String src)
	{
		setAttrValue("src",  src);
		CallContext cc = new CallContext(this, this, true);
		open(cc, src, null);
	}
}
