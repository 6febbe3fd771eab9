package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.fenmevex.moml.core.framework.DisplayInfo;
import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing screen object. The size and density values come from a DisplayInfo built from the
 * window context.
 */
public class MOMLScreenDevice extends MOMLObject2{

	public static final String CLASS_NAME = MOMLScreenDevice.class.getName();
	private DisplayInfo screenDelegate;

	@Override
	public String getName() {
		return "device.screen";
	}

	public static ObjectApiInfo objApiInfo = null;

	/**
	 * Built on the first call and then cached in the static field.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {

			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.screen","1.1.0","1.1.0","",MOMLScreenDevice.class.getSuperclass());

			objApiInfo.registerMethod("heightPixels",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("widthPixels",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("density",null , 0,"1.1.0.dev","1.1.0","");
			objApiInfo.registerMethod("scaledDensity",null , 0,"1.1.0.dev","1.1.0","");
			objApiInfo.registerMethod("densityDpi",null , 0,"1.1.0.dev","1.1.0","");
			objApiInfo.registerMethod("xdpi",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("ydpi",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("capture",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("horzResoluation","xdpi" , 0,"1.1.0.dev","1.1.0","");
			objApiInfo.registerMethod("vertResoluation","ydpi" , 0,"1.1.0.dev","1.1.0","");
			objApiInfo.registerMethod("vertResoluation","ydpi" , 0,"1.1.0.dev","1.1.0","");

		}
		return objApiInfo;
	}


	public MOMLScreenDevice(MOMLContext momlContext) {

		super(momlContext);
		// The window context, not the MOML context, is handed to DisplayInfo.
		Context context = getWindowContext();
		getMomlContext();
		screenDelegate = new DisplayInfo(context);
	}

	/** Device's screen height in pixels */
	public int heightPixels() {

		return screenDelegate.getHeight();
	}
	/** Device's screen width in pixels */
	public int widthPixels() {
		return screenDelegate.getWidth();
	}

	/** The logical density of the display. This is a scaling factor for the Density Independent Pixel unit.*/
	public float density() {
		return screenDelegate.getDensity();
	}

	/** The logical scaled density of the display. This is a scaling factor affected by user's preferred font size.*/
	public float scaledDensity() {
		return screenDelegate.getScaledDensity();
	}

	/** The screen density expressed as dots-per-inch.*/
	public int densityDpi() {
		return screenDelegate.getDensityDpi();
	}


	/** The exact physical pixels per inch of the screen in the X dimension.*/
	public float xdpi() {
		return screenDelegate.getXdpi();
	}

	/** The exact physical pixels per inch of the screen in the Y dimension.*/
	public float ydpi() {
		return screenDelegate.getYdpi();
	}

	/**
	 * Saves a PNG of the root view into external storage and returns its absolute path. The file
	 * name is the current time in milliseconds, as in 1712345678901.png, so two captures in the
	 * same millisecond share a name.
	 */
	public String capture() {

		View mViewToSave = getMomlContext().getMomlView().getRootView();
		// The drawing cache must be enabled before getDrawingCache() is called. It stays enabled
		// after this method returns.
		mViewToSave.setDrawingCacheEnabled(true);
		Bitmap b = mViewToSave.getDrawingCache();
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String timeStamp = Long.toString(System.currentTimeMillis());

		// on failure an empty string is returned
		String fullPath = "";
		try{	
			// Any exception from creating or writing the file is caught and printed, and an empty
			// string is returned instead.
			File file = new File(dirPath +"/"+timeStamp + ".png");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				b.compress(CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
			fullPath = file.getAbsolutePath();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return fullPath;  
	}


}
