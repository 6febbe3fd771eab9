/*
 * Shows a live camera preview in a view group whose only child is a SurfaceView, using the
 * android.hardware.Camera API. The surface callbacks drive the lifecycle. surfaceCreated opens the
 * camera and schedules a first focus. surfaceChanged applies the preview size that onMeasure
 * picked from the sizes read in openCamera, then starts the preview. surfaceDestroyed releases the
 * camera. Failures go to the MOMLContext error setter instead of being thrown. The display
 * rotation is cached in displayOrientation and cleared whenever a camera is opened.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class CameraPreview extends ViewGroup implements SurfaceHolder.Callback
{
	private android.content.Context context = null;
	private MOMLContext momlContext = null;

	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private Camera camera = null;
	/**
	 * Stays -1 until openCamera picks a camera; isFrontFacing then reports false.
	 */
	private int cameraId = -1;

	private Size previewSize = null;
	private List supportedPreviewSizes = null;

	/**
	 * Snapshot taken in openCamera; the getters at the end read from it.
	 */
	private Parameters cameraParameters = null;

	private NoOpFocusCallback autoFocusCallback = new NoOpFocusCallback();

	public CameraPreview(android.content.Context context, MOMLContext momlContext)
	{
		super(context, null, 0);

		surfaceView = new SurfaceView(context);
		addView(surfaceView);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		this.context = context;
		this.momlContext = momlContext;

		//clipping children
		setClipChildren(true);
		// A click anywhere on the view calls triggerAutoFocus through TapFocusListener.
		setOnClickListener(new TapFocusListener(this));
	}

	/**
	 * -1 marks the cached display orientation as not yet computed.
	 */
	private int displayOrientation = -1;
	public final void openCamera(int id)
	{
		// Asking for the camera already held does nothing, which lets surfaceCreated call this
		// with the current id.
		if(camera != null && this.cameraId == id){
			return;
		}

		// Stored before opening, so a later surfaceCreated retries the same id even if this open
		// fails.
		this.cameraId = id;
		boolean prevPreview = false;

		// A camera already held is stopped and released first; prevPreview makes the new camera
		// start its preview here.
		if(camera != null){
			prevPreview = true;

			try {
				camera.stopPreview();
				camera.setPreviewDisplay(null);
				camera.release();
				camera = null;
			} catch(IOException ex) {
				ex.printStackTrace();
				releaseCamera();
			}
		}

		try {
			camera = Camera.open(cameraId);
		} catch(Exception ex) {
			momlContext.setError("camera.open", "can't open camera", "");
			ex.printStackTrace();
			releaseCamera();
			return;
		}

		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch(IOException ex) {
			momlContext.setError("camera.preview", "can't open camera preview", "");
			ex.printStackTrace();
			releaseCamera();
			return;
		}

		// Cleared because the new camera can have a different sensor orientation and facing.
		resetDisplayOrientation();
		int orientation = getDisplayOrientation();
		camera.setDisplayOrientation(orientation);

		cameraParameters = camera.getParameters();
		camera.setParameters(cameraParameters);

		if(prevPreview){
			startPreview();
		}

		//supported preview sizes
		supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();

		requestLayoutIfOpen();
	}
	private void requestLayoutIfOpen()
	{
		if(camera != null){
			requestLayout();
		}
	}
	private void startPreview()
	{
		try {
			camera.startPreview();
		} catch(Exception ex) {
			ex.printStackTrace();
			momlContext.setError("camera.preview", "can't open camera preview", "");
		}
	}
	private void resetDisplayOrientation()
	{
		this.displayOrientation = -1;
	}
	public final boolean isFrontFacing()
	{
		if(this.cameraId == -1){
			return false;
		}

		// A facing value of 1 is CameraInfo.CAMERA_FACING_FRONT.
		return getCameraFacing(this.cameraId) == 1;
	}
	/**
	 * Reads CameraInfo.facing for the id by reflection, returning 0 if any reflective step fails.
	 */
	private static int getCameraFacing(int cameraId)
	{
		int result = 0;
		try {
			Object obj = null;
			Method methodGet = null;
			Field fieldFacing = null;

			//looked up by reflection
			Class klassInfo = Class.forName("android.hardware.Camera$CameraInfo");
			if(klassInfo != null){
				obj = klassInfo.newInstance();
			}

			if(obj != null){
				fieldFacing = obj.getClass().getField("facing");
			}

			//getting
			methodGet = Camera.class.getMethod("getCameraInfo", int.class, klassInfo);
			if(methodGet != null && klassInfo != null && fieldFacing != null){
				methodGet.invoke(null, cameraId, obj);

				result = fieldFacing.getInt(obj);
			}
		}
		catch(ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | IllegalAccessException | InvocationTargetException | InstantiationException | SecurityException ex)
		{
			result = 0;
		}

		return result;
	}
	/**
	 * Same reflective lookup for the sensor orientation, falling back to 90 degrees.
	 */
	private static int getCameraOrientation(int cameraId)
	{
		int result = 90; //default
		try {
			Object obj = null;
			Method methodGet = null;
			Field fieldOrientation = null;

			//looked up by reflection
			Class klassInfo = Class.forName("android.hardware.Camera$CameraInfo");
			if(klassInfo != null){
				obj = klassInfo.newInstance();
			}
			if(obj != null){
				fieldOrientation = obj.getClass().getField("orientation");
			}

			//getting
			methodGet = Camera.class.getMethod("getCameraInfo", int.class, klassInfo);
			if(methodGet != null && klassInfo != null && fieldOrientation != null){
				methodGet.invoke(null, cameraId, obj);

				result = fieldOrientation.getInt(obj);
			}
		}
		catch(ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | IllegalAccessException | InvocationTargetException | InstantiationException | SecurityException ex)
		{
			result = 90;
		}

		return result;
	}
	public final int getDisplayOrientation()
	{
		//cached result
		if(this.displayOrientation != -1){
			return this.displayOrientation;
		}

		boolean isFront = isFrontFacing();
		int cameraOr = getCameraOrientation(this.cameraId);

		int degree = 0;
		// The context must be an Activity, since the rotation is read through its window manager.
		int displayRotation = ((android.app.Activity)this.context).getWindowManager().getDefaultDisplay().getRotation();

		switch(displayRotation)
		{
			case Surface.ROTATION_0:
				degree = 0;
				break;
			case Surface.ROTATION_90:
				degree = 90;
				break;
			case Surface.ROTATION_180:
				degree = 180;
				break;
			case Surface.ROTATION_270:
				degree = 270;
				break;
		}

		int result = 0;
		// A back camera mounted at 90 with the screen turned 90 gives (90 - 90 + 360) % 360 = 0; a
		// front camera at 270 with no rotation gives (360 - 270) % 360 = 90.
		if(isFront){
			result = (360 - (cameraOr + degree) % 360) % 360;
		}
		else{
			result = (cameraOr - degree + 360) % 360;
		}
		//cache
		this.displayOrientation = result;

		return this.displayOrientation;
	}

	public final void surfaceCreated(SurfaceHolder holder)
	{
		openCamera(cameraId);
		// If the camera could not be opened, nothing else is set up and no focus is scheduled.
		if(camera == null){
			return;
		}

		// After the holder is attached, a DelayedFocusTask is posted to the main UI handler so
		// focusing starts 500 ms later.
		try {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			camera.setPreviewDisplay(holder);
		} catch(IOException ex) {
			ex.printStackTrace();
			momlContext.setError("camera.preview", "can't open camera preview", "");

			releaseCamera();
		}

		//activate auto-focus
		momlContext.mainUIHandler.postDelayed(new DelayedFocusTask(this), 500);
	}

	private void releaseCamera()
	{
		// Does nothing when no camera is held, so it can run again after an earlier release.
		if(camera != null){
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		releaseCamera();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if(changed){
			if(getChildCount() > 0){
				final android.view.View child = getChildAt(0);

				final int width = r - l;
				final int height = b - t;

				if(previewSize != null){
					int previewWidth = previewSize.width;
					int previewHeight = previewSize.height;
				}

				// Only fills the orientation cache; the surface then fills the whole view whatever
				// the preview's aspect ratio.
				getDisplayOrientation();
				//the surface fills the whole parent
				child.layout(0, 0, width, height);
			}
		}
	}

	@Override
	protected final void onMeasure( int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		if(supportedPreviewSizes != null){
			int orientation = getDisplayOrientation();
			int previewW = width;
			int previewH = height;

			// Sizes are compared in the camera's orientation, so a 90 or 270 rotation swaps the
			// target: a 1080 by 1920 view asks for 1920 by 1080.
			if(orientation == 90 || orientation == 270){
				previewW = height;
				previewH = width;
			}

			previewSize = chooseOptimalPreviewSize(supportedPreviewSizes, previewW, previewH);
		}
	}

	/**
	 * Picks the size whose ratio is within 0.05 of the target and whose height is closest to the
	 * target height. If no ratio is close enough, the closest height wins. Ties keep the earlier
	 * size, and a null or empty list gives null. For 1920 by 1080 among 640x480, 1280x720 and
	 * 1920x1080, 640x480 is skipped for its 1.33 ratio and 1920x1080 wins with a difference of 0.
	 */
	private static Size chooseOptimalPreviewSize(List sizes, int targetWidth, int targetHeight)
	{
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) targetWidth / targetHeight;
		if(sizes == null){
			return null;
		}

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight2 = targetHeight;

		// Try to find an size match aspect ratio and size
		for(Iterator it = sizes.iterator(); it.hasNext();){
			Size size = (Size)it.next();
			double ratio = (double) size.width / size.height;
			if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE){
				continue;
			}
			if(Math.abs(size.height - targetHeight2) < minDiff){
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight2);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if(optimalSize == null){
			minDiff = Double.MAX_VALUE;
			for(Iterator it = sizes.iterator(); it.hasNext();){
				Size size = (Size)it.next();
				if(Math.abs(size.height - targetHeight2) < minDiff){
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight2);
				}
			}
		}
		return optimalSize;
	}

	public final void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		if(camera != null){
			// Now that the size is known, set up the camera parameters and begin
			// the preview.
			Camera.Parameters parameters = camera.getParameters();

			// The preview is stopped and reconfigured only when the chosen size differs from the
			// current one; the picture format is set to JPEG at the same time.
			if(previewSize != null && !parameters.getPreviewSize().equals(previewSize)){
				camera.stopPreview();
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				parameters.setPictureFormat(PixelFormat.JPEG);

				requestLayout();

				camera.setParameters(parameters);
			}

			// Important: Call startPreview() to start updating the preview surface.
			// Preview must be started before you can take a picture.
			startPreview();
		}
	}

	public final android.hardware.Camera getCamera()
	{
		return camera;
	}

	public final void autoFocus()
	{
		if(camera != null){
			camera.autoFocus(autoFocusCallback);
		}
	}
	/**
	 * These getters read the snapshot from openCamera, so a camera must have been opened. They do
	 * not see the preview size and picture format that surfaceChanged sets through its own
	 * Parameters object.
	 */
	public final String getAntibanding()
	{
		return cameraParameters.getAntibanding();
	}
	public final String getColorEffect()
	{
		return cameraParameters.getColorEffect();
	}
	public final String getFlashMode()
	{
		return cameraParameters.getFlashMode();
	}
	public final float getFocalLength()
	{
		return cameraParameters.getFocalLength();
	}
	public final String getFocusMode()
	{
		return cameraParameters.getFocusMode();
	}
	public final float getHorizontalViewAngle()
	{
		return cameraParameters.getHorizontalViewAngle();
	}
	public final int getJpegQuality()
	{
		return cameraParameters.getJpegQuality();
	}
	public final int getMaxZoom()
	{
		return cameraParameters.getMaxZoom();
	}
	public final int getPictureFormat()
	{
		return cameraParameters.getPictureFormat();
	}
	public final int getPreviewFrameRate()
	{
		return cameraParameters.getPreviewFrameRate();
	}
	public final String getSceneMode()
	{
		return cameraParameters.getSceneMode();
	}
}
