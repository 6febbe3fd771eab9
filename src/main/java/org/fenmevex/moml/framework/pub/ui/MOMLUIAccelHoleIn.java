/*
 * Runs a tilt game: HOLE, GOAL and OBJECT children parsed from markup become HoleInItem markers,
 * and each marker gets its own hidden ImageView added to this layout. Images are requested and
 * delivered under keys such as holeImg0, goalImg1 and objectImg, so requestImageLoading and
 * updateImage must build keys in the same list order. Once onInitialUpdate has obtained the
 * accelerometer, start and stop register and unregister a HoleInSensorListener. setPreVisibility
 * pauses or resumes that listener with page visibility and leaves the sensing flag unchanged.
 * Static accessors hand the private lists, object marker, flag and sensor manager to code outside
 * the class.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.HoleInItem;
import org.fenmevex.moml.core.framework.HoleInSensorListener;
import org.fenmevex.moml.core.framework.ImageManager;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIAccelHoleIn extends MOMLUIImage{

	private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Sample rate passed on each registration, both in start and when visibility returns.
     */
    private int sensorDelay = SensorManager.SENSOR_DELAY_GAME;

	//센싱 시작이 아니면 움직이지 않음
    private boolean sensing;

    //장애물
    private ArrayList holeList = new ArrayList();

    //목적지
    private ArrayList goalList = new ArrayList();

    /**
     * Fallback moving marker used when no OBJECT child is given; setChildElement replaces it.
     */
    private HoleInItem objectHole = new HoleInItem(this, 10f, 10f, 10f, 10f, "#FF0000");
	/**
	 * Starting position of the marker; each start call copies it back in, so a restart puts the
	 * object at its origin.
	 */
	private float objectX = objectHole.leftPercent;
	private float objectY = objectHole.topPercent;
	public static ObjectApiInfo objApiInfo;

	/**
	 * Built on the first call and cached in the static field; declares the no-argument script
	 * methods start and stop for this element.
	 */
	public static ObjectApiInfo getObjectApiInfo(){
		if(objApiInfo==null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("ACCELHOLEIN", "1.1.0.dev", "1.1.0", "",
					MOMLUIAccelHoleIn.class.getSuperclass());

			objApiInfo.registerMethod("start", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("stop", null, 0, "1.1.0.dev", "1.1.0", "");
		}

		return objApiInfo;
	}

	private SensorEventListener accelListener
		= new HoleInSensorListener(this);

    public MOMLUIAccelHoleIn(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder element) {
        super(momlContext, parent, element);
    }

	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
	}
	
	/**
	 * Returns an empty string when MOMLMisc.isNotEmpty rejects the reference; otherwise resolves
	 * it against the element's relative path.
	 */
	private String resolvePath(String op) {
		String result = "";
		
		if(MOMLMisc.isNotEmpty(op)) {
			result = MOMLMisc.resolveUrl(uiElement.getRelativePath(), op);
		}
		
		return result;
	}
	
	public void setChildElement(ElementBuilder elmBuilder, String tagName, int lineNo){
		HoleInItem hole = null;
		
		ElementBuilder painBuilder = null;
		String[] layoutAttr;
		String defaultImg;
		
		String tolerance;
		
		//공통 확동 처리
		String onHoleInActionName = elmBuilder.getAttrValue("onHoleIn");
		
		String onGoalInActionName = elmBuilder.getAttrValue("onGoalIn");
		
		// Each child needs a layout attribute of at least four comma-separated numbers, passed to
		// HoleInItem in order; fewer parts or a non-numeric part throws.
		for(int i=0;i<elmBuilder.getItemSize();i++){
			painBuilder = (ElementBuilder)elmBuilder.getItem(i);
			
			//layout.
			layoutAttr = painBuilder.getAttrValue("layout").split(",");
			defaultImg = resolvePath(painBuilder.getAttrValue("defaultImg"));
			
			hole = new HoleInItem(this, Float.parseFloat(layoutAttr[0]),Float.parseFloat(layoutAttr[1]),
					Float.parseFloat(layoutAttr[2]),Float.parseFloat(layoutAttr[3]), defaultImg);
			
			tolerance = painBuilder.getAttrValue("tolerance");
			// Hit margin defaults to 3 when tolerance is absent; for example, tolerance="5.5" sets
			// 5.5.
			if(MOMLMisc.isNotEmpty(tolerance)){
				float tole = Float.parseFloat(tolerance);
				hole.hitMargin = tole;
			}else{
				hole.hitMargin = 3f;
			}
			
			// An onHoleIn or onGoalIn attribute on the item wins; otherwise the action falls back
			// to the one set on this element.
			if(painBuilder.getName().equals("HOLE")) {
				holeList.add(hole);
				hole.actionName = painBuilder.getAttrValue("onHoleIn");
				if(!MOMLMisc.isNotEmpty(hole.actionName)) {
					hole.actionName = onHoleInActionName;
				}
			}
			else if(painBuilder.getName().equals("GOAL")) {
				goalList.add(hole);
				hole.actionName = painBuilder.getAttrValue("onGoalIn");
				if(!MOMLMisc.isNotEmpty(hole.actionName)) {
					hole.actionName = onGoalInActionName;
				}
			}
			else if(painBuilder.getName().equals("OBJECT")) {
				// A later OBJECT child replaces an earlier one, and its position becomes the
				// restart origin.
				objectHole = hole;
				objectX = objectHole.leftPercent;
				objectY = objectHole.topPercent;
			}
			else {
				// Children with any other tag are not kept and get no ImageView.
				continue;
			}
			
			// Views start invisible and receive their drawable later through updateImage.
			HoleInItem.setImageView(hole, new ImageView(getContext()));
			HoleInItem.getImageView(hole).setVisibility(View.INVISIBLE);
			this.addView(HoleInItem.getImageView(hole));
		}
	}
	
    protected final void requestImageLoading() {
       
        super.requestImageLoading();

        // Keys use list positions: the third hole is requested as holeImg2, and updateImage
        // matches on the same key.
        for(int i=0;i<holeList.size();i++) {
        	HoleInItem hole = (HoleInItem)holeList.get(i);
			hole.showImage("holeImg" + i);
		}
        
        for(int i=0;i<goalList.size();i++) {
        	HoleInItem hole = (HoleInItem)goalList.get(i);
			hole.showImage("goalImg" + i);
		}
        
        objectHole.showImage("objectImg");
    }
	
	
    public float getMOMLAutoSize(int type) {
    	float r = super.getMOMLAutoSize(type);	
    	if(type == 2) {
    		r = getImgView().getMeasuredWidth();
    	}
    	else if(type == 3) {
    		r = getImgView().getMeasuredHeight();
    	}
    	
    	return r;
    }
    
    public void updateImage(String path, Drawable bitmap, String errMsg) {
    	super.updateImage(path, bitmap, errMsg);

		// Each loaded drawable goes to the view whose key matches; path must be non-null because
		// equals is called on it.
		for(int i=0;i<holeList.size();i++) {
        	if(path.equals("holeImg" + i)) {
        		HoleInItem.getImageView((HoleInItem)holeList.get(i)).setBackgroundDrawable(bitmap);
			}
		}
		
		for(int i=0;i<goalList.size();i++) {
        	if(path.equals("goalImg" + i)) {
        		HoleInItem.getImageView((HoleInItem)goalList.get(i)).setBackgroundDrawable(bitmap);
			}
		}
		
		if(path.equals("objectImg")) {
			HoleInItem.getImageView(objectHole).setBackgroundDrawable(bitmap);
		}
	}

    protected final void onInitialUpdate() {
    	// The sensor manager and sensor are set only here, so start relies on this method having
    	// run first.
    	sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        start();
    }
    
	public void remove(){
		// Unregistering before the parent removes the view stops the listener from outliving the
		// element.
		stop();
		super.remove();
	}
    
	public void start() {
		sensing = true;

		objectHole.leftPercent = objectX;
		objectHole.topPercent = objectY;

		// Unregistering first means a repeated start call re-registers from a clean state.
		sensorManager.unregisterListener(accelListener);
    	sensorManager.registerListener(accelListener, sensor, sensorDelay);
	}

	public void stop() {
		// The null check lets stop run before onInitialUpdate, for example when remove comes
		// first.
		sensing = false;
		if(sensorManager != null){
			sensorManager.unregisterListener(accelListener);
		}
	}
	
	public void setPreVisibility(MOMLUIElement prevElm, int doc_visibility, int prevVisibility, int visibility) {
		super.setPreVisibility(prevElm, doc_visibility, prevVisibility, visibility);
		
		// Before onInitialUpdate there is no sensor manager to use.
		if(!isInitialUpdated) {
			return;
		}
		
		// Listening resumes only when the document, the previous element and this one are all
		// VISIBLE; any other combination unregisters. The sensing flag is kept, so a stopped game
		// stays stopped and a running one resumes.
		if(doc_visibility == View.VISIBLE && prevVisibility == View.VISIBLE && visibility == View.VISIBLE) {
			if(sensing) {
		    	sensorManager.registerListener(accelListener, sensor, sensorDelay);
			}
		}
		else {
			if(sensing) {
				sensorManager.unregisterListener(accelListener);
			}
		}
	}

	/**
	 * These accessors give outside code direct access to the private state; the lists are returned
	 * as is.
	 */
	public static HoleInItem getObjectHole(MOMLUIAccelHoleIn holeIn) {
		return holeIn.objectHole;
	}

	public static ArrayList getHoleList(MOMLUIAccelHoleIn holeIn) {
		return holeIn.holeList;
	}

	public static ArrayList getGoalList(MOMLUIAccelHoleIn holeIn) {
		return holeIn.goalList;
	}

	public static boolean isSensing(MOMLUIAccelHoleIn holeIn) {
		return holeIn.sensing;
	}

	public static SensorManager getSensorManager(MOMLUIAccelHoleIn holeIn) {
		return holeIn.sensorManager;
	}

	/**
	 * Clears the flag without unregistering the listener, unlike stop.
	 */
	public static void clearSensing(MOMLUIAccelHoleIn holeIn) {
		holeIn.sensing = false;
	}

	public static ImageManager getImageCache(MOMLUIAccelHoleIn holeIn) {
		return holeIn.imgCache;
	}
}
