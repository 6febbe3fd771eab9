/*
 * A button whose background is a layered effect drawable built by a BackgroundDrawableManager
 * helper. setMOMLAttribute reads the style, overlays, overlay paddings, border, gloss, rounding
 * and shape attributes and forwards each non-null value to the helper; the style presets fill
 * several of these at once. refresh rebuilds the background from the layout size, a zoom rate and
 * the control view's padding. It runs when layout bounds change, and after image updates through a
 * posted runnable that the refreshPending flag limits to one at a time. getObjectApiInfo lazily
 * builds the table of properties visible to scripts.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.fenmevex.moml.core.framework.BackgroundDrawableManager;
import org.fenmevex.moml.core.framework.EffectButtonRefreshRunnable;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIEffectButton extends MOMLUIButton {

    private BackgroundDrawableManager effectHelper;
    private boolean refreshPending;
    private String style;
	public static ObjectApiInfo objApiInfo = null;
    
    public static ObjectApiInfo getObjectApiInfo(){
		
		// Built on the first call and cached in the static field, so later calls return the same
		// table.
		if( objApiInfo == null ){
			objApiInfo = ObjectApiInfo.createObjectApiInfo("STYLEBUTTON", "1.1.2", "1.1.2", "", MOMLUIButton.class);
			
			objApiInfo.registerProperty("borderStyle", null, "1.1.4", "1.1.4", null);
			objApiInfo.registerProperty("gloss", null, "1.1.4", "1.1.4", null);
			objApiInfo.registerProperty("overlay1", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay2", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay3", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay4", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay5", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding1", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding2", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding3", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding4", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding5", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("shape", null, "1.1.4", "1.1.4", null);
			objApiInfo.registerProperty("style", null, "1.1.4", "1.1.4", null);

		}
		return objApiInfo;
	}

    
    public MOMLUIEffectButton(MOMLContext momlContext,  MOMLUIFrameLayout momlUIFrameLayout,  ElementBuilder uiElement ){
        super(momlContext, momlUIFrameLayout, uiElement);
        // The control view is switched to a software layer before the helper exists; if the
        // reflective call fails, only a stack trace is printed and construction goes on.
        useSoftwareLayer(getCtrlView());
        effectHelper = new BackgroundDrawableManager(this);
    }
    
    // Calls setLayerType(LAYER_TYPE_SOFTWARE, null) by reflection, so it also loads on platforms without that method
    private static void useSoftwareLayer(final View themeTest){
		final Class<? extends View> viewClass = themeTest.getClass();
		try {
			// getMethod finds public methods, inherited ones included, so the View implementation
			// is found even on subclasses of View.
			Method m = viewClass.getMethod("setLayerType", new Class[]{int.class, Paint.class});
			m.invoke(themeTest, View.LAYER_TYPE_SOFTWARE, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
    

    @Override
    protected void setMOMLAttribute() {
        super.setMOMLAttribute();
 
        
        // Style is applied first so that its preset values can be overridden by the explicit
        // attributes read after it. For example, with style "round" and no overlay5 attribute,
        // getAttrScriptResult gives null and the preset gradient stays; with an overlay5
        // attribute, that value replaces it.
        setStyle(getAttrScriptResult("style"));
        setOverlay1(getAttrScriptResult("overlay1"));
        setOverlay2(getAttrScriptResult("overlay2"));
        setOverlay3(getAttrScriptResult("overlay3"));
        setOverlay4(getAttrScriptResult("overlay4"));
        setOverlay5(getAttrScriptResult("overlay5"));
        setPadding1(getAttrScriptResult("padding1"));
        setPadding2(getAttrScriptResult("padding2"));
        setPadding3(getAttrScriptResult("padding3"));
        setPadding4(getAttrScriptResult("padding4"));
        setPadding5(getAttrScriptResult("padding5"));
        setBorderStyle(getAttrScriptResult("borderStyle"));
        setGlossEffect(getAttrScriptResult("glossEffect"));
        setRounding(getAttrScriptResult("rounding"));
        setShape(getAttrScriptResult("shape"));
    }
    /**
     * In each setter here, null means the attribute is absent, and the helper's current value is
     * left unchanged.
     */
    public void setOverlay1(String uri){
        if (uri == null) return;
        effectHelper.setOverlay1(uri);
    }
    public void setOverlay2(String uri){
        if (uri == null) return;
        effectHelper.setOverlay2(uri);
    }
    public void setOverlay3(String uri){
        if (uri == null) return;
        effectHelper.setOverlay3(uri);
    }
    public void setOverlay4(String uri){
        if (uri == null) return;
        effectHelper.setOverlay4(uri);
    }
    public void setOverlay5(String uri){
        if (uri == null) return;
        effectHelper.setOverlay5(uri);
    }
    public String getOverlay1(){
        return effectHelper.getOverlay1();
    }
    public String getOverlay2(){
        return effectHelper.getOverlay2();
    }
    public String getOverlay3(){
        return effectHelper.getOverlay3();
    }
    public String getOverlay4(){
        return effectHelper.getOverlay4();
    }
    public String getOverlay5(){
        return effectHelper.getOverlay5();
    }

    
    /**
     * Padding N is stored as the parameters of overlay N, so padding1 pairs with overlay1, and so
     * on up to 5.
     */
    public void setPadding1(String param){
        if (param == null) return;
        effectHelper.setOverlay1Params(param);
    }
    public void setPadding2(String param){
        if (param == null) return;
        effectHelper.setOverlay2Params(param);
    }
    public void setPadding3(String param){
        if (param == null) return;
        effectHelper.setOverlay3Params(param);
    }
    public void setPadding4(String param){
        if (param == null) return;
        effectHelper.setOverlay4Params(param);
    }
    public void setPadding5(String param){
        if (param == null) return;
        effectHelper.setOverlay5Params(param);
    }
    
    /**
     * The gloss flag is kept as the helper's circle flag, and getGlossEffect reads it back from
     * there.
     */
    public void setGlossEffect(String flag){
        if (flag == null) return;
        effectHelper.setCircleFlag(flag);
    }
    public void setShape(String shape){
        if (shape == null) return;
        effectHelper.setShapeType(shape);
    }  
    
    /**
     * The value is always recorded and mirrored as the "style" attribute. Only "glossIcon" and
     * "round" (case-sensitive) apply presets, and they go through the public setters. "round" sets
     * overlay5, a roundRect(10) shape and an emboss border, and leaves overlays 1 to 4 untouched.
     * Any other name is stored with no effect on the drawing.
     */
    public void setStyle(String style){
        if (style == null) return;
        this.style = style;
        setAttrValue("style", style);
        if( style.equals("glossIcon") ){
            setOverlay4("gradation:bt|#00000000|#50000000|#00000000");
            setOverlay5("image:stripe");
            setGlossEffect("true");
            setShape("roundRect(20)");
            setBorderStyle("emboss");
        }else if( style.equals("round")){
            setOverlay5("gradation:tb|#a0ffffff|#00000000");
            setShape("roundRect(10)");
            setBorderStyle("emboss");
        }
    }
    
    public void setRounding(String rounding){
        if (rounding == null) return;
        // Mirrored as an attribute and passed to the helper as corner-radius text.
        setAttrValue("rounding", rounding);
        effectHelper.setCornerRadiusText(rounding);
    }
    
    public void setBorderStyle(String style){
        if (style == null) return;
        effectHelper.setBorder(style);
    }

    public String getGlossEffect(){
        return effectHelper.getCircleFlag();
    }
    /**
     * Holds the last non-null style passed in; null until then.
     */
    public String getStyle(){
        return style;
    }
    public String getRoundingValue(){
        return effectHelper.getCornerRadiusText();
    }
    public String getBorderStyle(){
        return effectHelper.getBorder();
    }
    
    public String getShape(){
        return effectHelper.getShapeType();
    }

    public void refresh() {
        // The layout params must be non-null here. The sizes used are the requested layout sizes,
        // not the measured getWidth/getHeight.
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        // The effect is scaled by the tighter axis. With a parent width ratio of 0.5 and a height
        // ratio of 0.75, zoomRate is 0.5.
        float zoomRate = Math.min(getParentWidthRatio(), getParentHeightRatio());
        // The control view's current padding is passed to the helper together with the size and
        // the zoom rate.
        Rect padding = new Rect(getCtrlView().getPaddingLeft(),getCtrlView().getPaddingTop(),getCtrlView().getPaddingRight(),getCtrlView().getPaddingBottom());
        Drawable d = effectHelper.createDrawable(w, h, zoomRate, padding);
        // This replaces the whole background with the new drawable; invalidate forces a redraw
        // with it.
        getCtrlView().setBackgroundDrawable(d);
        getCtrlView().invalidate();
    }

    // Posts a single refresh; further calls are ignored until the posted one clears the flag
    private void applyMultiLineMode(){
        // If the view has no handler yet, nothing is posted and the flag stays clear, so a later
        // call can post.
        if(refreshPending){
            return;
        }
        // getHandler returns null while the view is not attached to a window.
        Handler handler = getHandler();
        if(handler != null){
            refreshPending = true;
            handler.post(new EffectButtonRefreshRunnable(this));
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The drawable is rebuilt only when the bounds changed, not on every layout pass.
        if(changed){
            refresh();
        }
    }


    @Override
    public void updateImage(String imageTag, Drawable drawable, String localState) {
        super.preUpdateImage(imageTag, drawable);
        
        // Between the superclass's pre and post steps, the current default and pressed drawables
        // go to the helper. The background rebuild is scheduled rather than done inline, so
        // several updates in one pass lead to a single refresh.
        effectHelper.setDefaultDrawable(defaultDw);
        effectHelper.setPressedDrawable(pressedDw);
        applyMultiLineMode();
        super.postUpdateImage(imageTag, localState);
    }
    
    /**
     * Re-enables posting in applyMultiLineMode. Until this runs after a post, every later image
     * update skips scheduling a refresh.
     */
    public static void clearRefreshPending(MOMLUIEffectButton ui){
    	ui.refreshPending = false;
    }

}
