/*
 * Shows two stacked ImageViews, front and back, and flips between them with a rotation animation.
 * setMOMLAttribute resolves both image paths, creates the views with the back one hidden, and
 * parses the angles and duration, falling back to defaults. Images are loaded through the image
 * cache, and updateImage routes each loaded drawable to the side whose path equals its localState.
 * applyRotation starts the front rotation with a FlipAnimationListener; the static accessors at
 * the end give that listener the views, back angles, pivot and duration. setState switches sides
 * with no animation.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FlipAnimationListener;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIFlipImage extends MOMLUIElement {
	
	public static ObjectApiInfo objApiInfo = null;

	private ImageView frontView;
	private ImageView backView;
	private String frontPath;
    private String backPath;
    private float frontStartAngle;
    private float frontEndAngle;
    private float backStartAngle;
    private float backEndAngle;
	private float pivotX;
	private float pivotY;
    private int duration;

	private Animation.AnimationListener flipListener = new FlipAnimationListener(this);
	
	public static ObjectApiInfo getObjectApiInfo(){
		
		if( objApiInfo == null ){
			// Registered against the superclass, MOMLUIElement.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("FLIPIMAGE", "1.0.0.dev", "1.0.0", "", MOMLUIFlipImage.class.getSuperclass());
			
			// The numeric argument matches each method's parameter count: 0 for applyRotation and
			// 1 for the others.
			objApiInfo.registerMethod("applyRotation", null, 0, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerMethod("setFrontImg", null, 1, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerMethod("setBackImg", null, 1, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerMethod("setState", null, 1, "1.0.0.dev", "1.0.0", "");
		}
		
		return objApiInfo;
	}
	
	public MOMLUIFlipImage(MOMLContext momlContext,
			MOMLUIFrameLayout momlUIFrameLayout,
			ElementBuilder uiElement) {
		super(momlContext, momlUIFrameLayout, uiElement);
	}
	
	@Override
	protected final String getDefaultAttrValue(String arg0) {
		return null;
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
        setTouchListener(this);
		
        frontPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(),getAttrValue("frontImg"));
        backPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(),getAttrValue("backImg"));
        
        // A null resolved path becomes "", so later equals calls on these fields do not fail, and
        // onInitialUpdate skips loading.
        if (frontPath == null) {
        	frontPath = "";
        }
        if (backPath == null) {
        	backPath = "";
        }
        
        // The views exist only after this method runs, so setState, updateImage and applyRotation
        // need it to have run first.
        frontView = new ImageView(getWindowContext());
        backView = new ImageView(getWindowContext());
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        frontView.setLayoutParams(lp);
        backView.setLayoutParams(lp);

        // The back view starts hidden, so the front image shows first.
        backView.setVisibility(View.GONE);
        
        addView(frontView);
        addView(backView);
        
        String frontStartAngleStr = getAttrValue("frontStartAngle");
        String frontEndAngleStr = getAttrValue("frontEndAngle");
        String backStartAngleStr = getAttrValue("backStartAngle");
        String backEndAngleStr = getAttrValue("backEndAngle");
       
        // One try covers all four angles, so a single bad value resets every one to the defaults.
        // For example, frontEndAngle "abc" gives 0, 90, 270 and 360 even if the others parsed.
        // With the defaults, front turns 0 to 90 and back turns 270 to 360: a quarter turn each.
        try {
        	if (frontStartAngleStr != null ){
            	frontStartAngle = Float.parseFloat(frontStartAngleStr);
            } else {
            	frontStartAngle = getDefaultStartAngle();
            }
            
        	if (frontEndAngleStr != null ){
            	frontEndAngle = Float.parseFloat(frontEndAngleStr);
            } else {
            	frontEndAngle = 90.0f;
            }

        	if (backStartAngleStr != null ){
            	backStartAngle = Float.parseFloat(backStartAngleStr);
            } else {
            	backStartAngle = 270.0f;
            }
            
        	if (backEndAngleStr != null ){
            	backEndAngle = Float.parseFloat(backEndAngleStr);
            } else {
            	backEndAngle = 360.0f;
            }
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        	frontStartAngle = getDefaultStartAngle();
        	frontEndAngle = 90.0f;
            backStartAngle = 270.0f;
            backEndAngle = 360.0f;
        }

        String durationStr = getAttrValue("duration");
        // The duration is in milliseconds for Animation.setDuration, with a default of 150; an
        // unparsable value also gives 150.
        try {
            if (durationStr != null ){
            	duration = Integer.parseInt(durationStr);
            } else {
            	duration = 150;
            }
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        	duration = 150;
        }

	}
	
	public void applyRotation() {
		// The pivot is the view's centre at the time of the call. It is stored so that the
		// listener can reuse it.
		pivotX = getWidth() / 2.0f;
		pivotY = getHeight() / 2.0f;
		MOMLUIFlipAnimation rotate = new MOMLUIFlipAnimation(frontStartAngle, frontEndAngle, pivotX, pivotY, 0.0f, true);
		rotate.setDuration(duration);
		rotate.setAnimationListener(flipListener);
		startAnimation(rotate);
	}
	
	@Override
    public void updateImage(String srcImageTag,Drawable drawable,String localState){
        super.updateImage(srcImageTag,drawable,localState);

        // localState must be non-null. A drawable goes to every side whose path equals localState,
        // so both sides get it when the paths match. If neither matches, only the image view's
        // background changes.
        getImgView().setBackgroundDrawable(defaultDw);
        if (localState.equals(frontPath)) {
        	frontView.setBackgroundDrawable(drawable);
        }
        if (localState.equals(backPath)) {
        	backView.setBackgroundDrawable(drawable);
        }
	}
	
	@Override
    protected final void onInitialUpdate() {
		super.onInitialUpdate();
		// Empty paths are skipped. The requested size is the view size at the time of the call.
		if ((frontPath != null) && (frontPath.equals("") == false)) {
			imgCache.loadImage(getMomlContext(), frontPath, "frontPath", getWidth(), getHeight(), "SHOW");
		}
		if ((backPath != null) && (backPath.equals("") == false)) {
			imgCache.loadImage(getMomlContext(), backPath, "backPath", getWidth(), getHeight(), "SHOW");
		}
	}	
	
    public void setState(String state) {
    	// Only "back" and "front" change visibility and record the state; any other value, null
    	// included, is ignored.
    	if ("back".equals(state)) {
    		frontView.setVisibility(View.GONE);
	        backView.setVisibility(View.VISIBLE);
	        super.setAttrValue("state", state);
		} else if ("front".equals(state)) {
			frontView.setVisibility(View.VISIBLE);
	        backView.setVisibility(View.GONE);
	        super.setAttrValue("state", state);
		}
    }

    public void setFrontImg(String imgPath) {
        // The path is resolved and loaded at once at the current size; the new path is what
        // updateImage then matches against.
        frontPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), imgPath);
        imgCache.loadImage(getMomlContext(), frontPath, "frontPath", getWidth(), getHeight(), "SHOW");
    }

    public void setBackImg(String imgPath) {
        backPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), imgPath);
        imgCache.loadImage(getMomlContext(), backPath, "backPath", getWidth(), getHeight(), "SHOW");
    }

    // Accessors used by the flip animation listener
    public static float getDefaultStartAngle() {
		return 0.0f;
	}

	/**
	 * Each static accessor reads the given instance's current field value.
	 */
	public static ImageView getFrontView(MOMLUIFlipImage image) {
		return image.frontView;
	}

	public static ImageView getBackView(MOMLUIFlipImage image) {
		return image.backView;
	}

	public static float getBackStartAngle(MOMLUIFlipImage image) {
		return image.backStartAngle;
	}

	public static float getBackEndAngle(MOMLUIFlipImage image) {
		return image.backEndAngle;
	}

	public static float getPivotX(MOMLUIFlipImage image) {
		return image.pivotX;
	}

	public static float getPivotY(MOMLUIFlipImage image) {
		return image.pivotY;
	}

	public static int getDuration(MOMLUIFlipImage image) {
		return image.duration;
	}
}
