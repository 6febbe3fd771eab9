/*
 * Camera preview widget built on the android.hardware.Camera API: a ViewGroup that holds a
 * SurfaceView and two bar views. It opens a camera by id, binds it to the surface, turns the
 * preview to match display rotation, and picks picture and preview sizes. Surface callbacks drive
 * the lifecycle: surfaceCreated opens the camera and schedules autofocus, surfaceChanged pushes
 * the preview size chosen in onMeasure and starts the preview, and surfaceDestroyed releases the
 * camera. Picture size follows the setZoom megapixel limit and skips sizes stored as excluded in
 * SharedPreferences. Failures are reported through MOMLContext.setError instead of being thrown.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

@SuppressWarnings("deprecation")
public final class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Package-private so CameraOrientationListener can read it. It is null whenever no camera is
	 * open.
	 */
	Camera camera;
	/**
	 * Stays -1 until openCamera is called, and isFrontFacing returns false for -1.
	 */
	private int cameraId = -1;
	/**
	 * Only a value matching "clip" changes onLayout; any other value, including this default,
	 * stretches the surface to the view's bounds.
	 */
	private String scaleMode = "fill";

	/**
	 * Set by openCamera. While it is null, onMeasure leaves previewSize unchosen.
	 */
	private List supportedPreviewSizes;
	private Size previewSize;
	private View leftBar;
	private View rightBar;
	
	private MOMLContext momlContext;

	/**
	 * Megapixel limit read by applyPictureSize; the setZoom javadoc gives its meaning.
	 */
	private float zoom = 0.0F;
	private Parameters parameters = null;
	/**
	 * Static, so it is loaded from preferences once and shared by every instance in the process.
	 */
	private static ArrayList excludedPictureSizes;
	/**
	 * Area of the picture size reported by the first Parameters that applyPictureSize received,
	 * with 0 meaning not yet captured. A negative zoom caps pictures at this area.
	 */
	private static float maxPictureArea = 0.0F;

	/**
	 * Registering this view as the holder callback is what opens and releases the camera. The
	 * orientation listener is enabled here, before any camera exists, and ignores events while
	 * camera is null.
	 */
	public CameraPreview(Context context, MOMLContext momlContext) {
		super(context, null, 0);

		surfaceView = new SurfaceView(context);
		leftBar = new View(context);
		rightBar = new View(context);
		
		addView(surfaceView);
		addView(leftBar);
		addView(rightBar);
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		this.context = context;
		this.momlContext = momlContext;
		this.activity = MOMLContextManager.getInstance().getActivity(momlContext.getMomlView());

		// In clip mode the surface is laid out past this view's edges, and clipping keeps the
		// overflow hidden.
		setClipChildren(true);

		this.setOnClickListener(new CameraClickListener(this));
		this.orientationListener = new CameraOrientationListener(this, context);
		orientationListener.enable();
	}

	/**
	 * Reopening the id that is already open does nothing. Switching ids stops and releases the
	 * current camera first, and only in that case is the preview restarted here. A first open
	 * leaves startPreview to surfaceChanged.
	 */
	public final void openCamera(final int cameraId) {
		if (this.camera != null && this.cameraId == cameraId) {
			return; // do nothing
		}
		this.cameraId = cameraId;
		final boolean needsStartPreview = camera != null;
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.setPreviewDisplay(null);
				camera.release();
				camera = null;
			} catch (IOException e) {
				e.printStackTrace();
				this.releaseCamera();
			}
		}

		try {
			camera = Camera.open(this.cameraId);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed open is reported as a permission error when the CAMERA permission is not
			// granted, and as a generic open error otherwise.
			if (getContext().checkCallingOrSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
				this.momlContext.setError("camera.permission", "permission error", "\"android.permission.CAMERA\"");
			} else {
				this.momlContext.setError("camera.open", "can't open camera", "");
			}
			this.releaseCamera();
			return;
		}

		try {
			camera.setPreviewDisplay(this.surfaceHolder);
		} catch (IOException e) {
			this.momlContext.setError("camera.preview", "can't open camera preview", "");
			e.printStackTrace();
			this.releaseCamera();
			return;
		}

		this.resetDisplayOrientation();
		int displayOrientation = this.computeDisplayOrientation();
		camera.setDisplayOrientation(displayOrientation);
		// The fetched Parameters are cached in this field, and the getter methods below read that
		// copy.
		parameters = camera.getParameters();
		applyPictureSize(parameters);
		camera.setParameters(parameters);

		if (needsStartPreview) {
			this.startPreview();
		}

		// Storing the supported preview sizes and requesting layout lets onMeasure pick a preview
		// size for the newly opened camera.
		supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
		refreshLayout();

	}

	/**
	 * Does not request a layout while no camera is open.
	 */
	public final void refreshLayout() {
		if (this.camera != null) {
			this.requestLayout();
		}
	}

	/**
	 * Failures are reported through setError and then swallowed, so the caller carries on.
	 */
	private void startPreview() {
		try {
			this.camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			this.momlContext.setError("camera.preview", "can't open camera preview", "");
		}
	}

	/**
	 * @param value
	 *            maximum picture size in megapixels; 0 : largest picture size,
	 *            value < 0 : initial picture size
	 */
	public final void setZoom(float value) {
		// Takes effect only at the next applyPictureSize call, which comes from openCamera,
		// surfaceChanged or applyParameters.
		this.zoom = value;
	}

	private Context context;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences("MOML_CAMERA_ExcludePictureSizes", 0);
	}

	/**
	 * Loads only once: it reads a count and then width<i>/height<i> pairs, and a missing key gives
	 * 0. Each Size is built through the inner-class constructor, which needs a non-null camera.
	 */
	private ArrayList getExcludedPictureSizes() {
		if (excludedPictureSizes != null) {
			// do nothing
		} else {
			excludedPictureSizes = new ArrayList();
			SharedPreferences prefs = getPreferences();
			int count = prefs.getInt("count", 0);
			for (int i = 0; i < count; i++) {
				int width = prefs.getInt("width" + i, 0);
				int height = prefs.getInt("height" + i, 0);
				excludedPictureSizes.add(camera.new Size(width, height));
			}
		}
		return excludedPictureSizes;

	}

	/**
	 * A duplicate returns early. Otherwise the whole list is rewritten under the same keys and
	 * committed synchronously, so the exclusion survives restarts and applyPictureSize skips the
	 * size from its next call.
	 */
	public final void excludePictureSize(int width, int height) {
		ArrayList excludedSizes = getExcludedPictureSizes();
		for (int i = 0; i < excludedSizes.size(); i++) {
			Size sz = ((Size) excludedSizes.get(i));
			if (sz.width == width && sz.height == height) {
				// already excluded
				return;
			}
		}
		excludedSizes.add(camera.new Size(width, height));
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("count", excludedSizes.size());
		for (int i = 0; i < excludedSizes.size(); i++) {
			Size sz = ((Size) excludedSizes.get(i));
			editor.putInt("width" + i, sz.width);
			editor.putInt("height" + i, sz.height);
		}
		editor.commit();
	}

	public final void applyPictureSize(Parameters param) {
		// Set on the first call only, from the picture size the camera reported at that time.
		if (maxPictureArea == 0.0F) {
			Size mx = param.getPictureSize();
			maxPictureArea = mx.width * mx.height;
		}
		List supportedPictureSizes = param.getSupportedPictureSizes();
		// Only sizes with the same portrait or landscape shape as the current picture size are
		// considered.
		boolean portrait = (param.getPictureSize().height > param.getPictureSize().width);
		
		// zoom is in megapixels: 2.0 gives a cap of 2,000,000 pixels, 0 removes the cap, and a
		// negative value uses maxPictureArea.
		float maxPictureSize = zoom * 1.0E6F;
		if (maxPictureSize == 0.0F) {
			maxPictureSize = Float.MAX_VALUE;
		}
		if (maxPictureSize < 0.0F) {
			maxPictureSize = maxPictureArea;
		}
		
		Size bestSize = null;
		// select largest size that does not exceed maxPictureSize
		
		Size maxSize = param.getPictureSize();
		ArrayList excludedSizes = getExcludedPictureSizes();
		// Example with a cap of 2,000,000: 2048x1536 (3,145,728) is over the cap, and 1600x1200
		// (1,920,000) beats 1280x960, so 1600x1200 wins. On equal area the later entry wins
		// because of <=. maxSize tracks the largest eligible size, starting from the current one.
		for (int i = 0; i < supportedPictureSizes.size(); i++) {
			Size sz = ((Size) supportedPictureSizes.get(i));
			// contains works here because Camera.Size.equals compares width and height.
			if (excludedSizes.contains(sz)) {
				// illegal picture size
			} else if (sz.height > sz.width != portrait) {
				// orientation differs
			} else {
				if (maxPictureSize >= sz.height * sz.width && (bestSize == null || bestSize.width * bestSize.height <= sz.height * sz.width)) {
					bestSize = sz;
				}
				if (maxSize.width * maxSize.height < sz.height * sz.width) {
					maxSize = sz;
				}
			}
		}
		// If every eligible size is over the cap, the largest eligible size or the current size is
		// used.
		if (bestSize == null) { // not found
			bestSize = maxSize;
		}
		param.setPictureSize(bestSize.width, bestSize.height);
	}

	/**
	 * Called right before a capture: re-applies the picture size limit (setZoom) to the
	 * parameters that are then pushed to the camera.
	 */
	public final void applyParameters(Parameters param) {
		applyPictureSize(param);
	}

	private OrientationEventListener orientationListener = null;

	/**
	 * Holds the last value from computeDisplayOrientation, or -1 after a reset.
	 * CameraOrientationListener compares it with a fresh computation.
	 */
	int displayOrientation = -1;

	private void resetDisplayOrientation() {
		displayOrientation = -1;
	}

	/**
	 * Degrees the captured picture is turned to match the preview: the current display
	 * orientation (for the front camera applied after mirroring).
	 */
	public final int getCameraRotation() {
		return computeDisplayOrientation();
	}

	/** The front camera's preview is mirrored, so its pictures are too. */
	public final boolean isMirrored() {
		return isFrontFacing();
	}

	public final boolean isFrontFacing() {
		if (cameraId == -1)
			return false;
		int facing = getFacing(cameraId);
		return facing == 1; // Camera.CameraInfo.CAMERA_FACING_FRONT
	}

	/**
	 * Reads Camera.CameraInfo.facing through reflection. Any of the caught failures falls back to
	 * 0, the back-facing value.
	 */
	private static int getFacing(int cameraId) {
		Object cameraInfo = null;
		Field facingField = null;
		Class CameraInfoClass = null;
		try {
			CameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
			if (CameraInfoClass != null) {
				cameraInfo = CameraInfoClass.newInstance();
			}

			if (cameraInfo != null) {
				facingField = cameraInfo.getClass().getField("facing");
			}
			Method getCameraInfoMethod = Camera.class.getMethod("getCameraInfo", int.class, CameraInfoClass);
			if (getCameraInfoMethod != null && CameraInfoClass != null && facingField != null) {
				getCameraInfoMethod.invoke(null, cameraId, cameraInfo);
				return facingField.getInt(cameraInfo);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (InstantiationException e) {
		} catch (SecurityException e) {
		}
		return 0;
	}

	/**
	 * Uses the same reflection to read the sensor's mounting orientation, and falls back to 90 on
	 * any caught failure.
	 */
	private static int getOrientation(final int cameraId) {
		Object cameraInfo = null;
		Class CameraInfoClass = null;
		Field orientationField = null;
		try {
			CameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
			if (CameraInfoClass != null) {
				cameraInfo = CameraInfoClass.newInstance();
			}
			if (cameraInfo != null) {
				orientationField = cameraInfo.getClass().getField("orientation");
			}
			Method getCameraInfoMethod = Camera.class.getMethod("getCameraInfo", int.class, CameraInfoClass);
			if (getCameraInfoMethod != null && CameraInfoClass != null && orientationField != null) {
				getCameraInfoMethod.invoke(null, cameraId, cameraInfo);
				return orientationField.getInt(cameraInfo);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (InstantiationException e) {
		} catch (SecurityException e) {
		}
		return 90;

	}

	private Activity activity;

	/**
	 * Converts the activity's display rotation constant to degrees. It returns 0 when there is no
	 * activity or the value is not one of the four listed.
	 */
	private int getDisplayRotation() {
		if (activity != null) {
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			switch (rotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			}
		}
		return 0;

	}

	/**
	 * Back camera with the sensor at 90 and the display at 90: (90 - 90 + 360) % 360 = 0. Front
	 * camera at 270 with the display at 0: (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. The
	 * result is also stored in displayOrientation.
	 */
	public final int computeDisplayOrientation() {
		int result;
		int rotation;

		boolean front = isFrontFacing();
		final int cameraOrientation = getOrientation(cameraId);
		rotation = getDisplayRotation();
		if (front) {
			result = (cameraOrientation + rotation) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (cameraOrientation - rotation + 360) % 360;
		}

		displayOrientation = result;
		return displayOrientation;
	}

	/**
	 * Does nothing when no camera is open.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * In milliseconds, as postDelayed expects.
	 */
	private static final long AUTO_FOCUS_DELAY = 500;



	/**
	 * surfaceDestroyed released the camera, so this reopens it with the stored cameraId. Autofocus
	 * is posted even if opening failed, because triggerAutoFocus checks for a null camera.
	 */
	public final void surfaceCreated(final SurfaceHolder holder) {
		this.openCamera(cameraId);
		try {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.momlContext.setError("camera.preview", "can't open camera preview", "");
			this.releaseCamera();
		}

		// trigger auto focus shortly after the preview display is set
		this.momlContext.mainUIHandler.postDelayed(new CameraFocusTask(this), AUTO_FOCUS_DELAY);
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
		this.releaseCamera();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0 && this.surfaceView != null) {
			final View surfaceView = this.surfaceView;
			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;
			// With no preview size chosen yet, the view's own size is used as the aspect target.
			if (previewSize != null) {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}

			// Preview sizes are in sensor orientation, so at 90 or 270 degrees the width and
			// height swap to match the screen.
			int displayOrientation = this.computeDisplayOrientation();
			if (displayOrientation == 90 || displayOrientation == 270) {
				int temp = previewWidth;
				previewWidth = previewHeight;
				previewHeight = temp;
			}
            // Center the child SurfaceView within the parent.
            if (MOMLMisc.isSameString(scaleMode, "clip")) {
            	int gap = 2;
                // Clip example: the view is 1000x1000 and the preview is 480x640 after the swap.
                // Since 1000*640 > 1000*480, the scaled height is 640*1000/480 = 1333 and leftOver
                // is 166. The surface spans -166 to 1166 vertically, and leftBar and rightBar
                // cover the overflow above and below, each extended by gap.
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    int leftOver = (scaledChildHeight - height) / 2;
                    surfaceView.layout(0, -leftOver, width, height+leftOver);
                    leftBar.layout(0, -leftOver-gap, width, 0);
                    rightBar.layout(0, height, width, height+leftOver+gap);
                } else {
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    int leftOver = (scaledChildWidth - width) / 2;
                    surfaceView.layout(-leftOver, 0, width+leftOver, height);
                    leftBar.layout(-leftOver-gap, 0, 0, height);
                    rightBar.layout(width, 0, width+leftOver+gap, height);
                }
            } else {
                // Fill mode stretches the surface to the view's bounds and does not lay out the
                // bars.
                surfaceView.layout(0, 0, width, height);
            }
		}
	}

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We purposely disregard child measurements because act as a
        // wrapper to a SurfaceView that centers the camera preview instead
        // of stretching it.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Swapping back to sensor orientation lets chooseOptimalSize compare against the camera's
        // own sizes.
        if (supportedPreviewSizes != null) {
        	int displayOrientation = this.computeDisplayOrientation();
        	if (displayOrientation == 90 || displayOrientation == 270) {
        		int temp = width;
        		width = height;
        		height = temp;
        	}
            previewSize = chooseOptimalSize(supportedPreviewSizes, width, height);
        }
    }

	/**
	 * The first pass keeps sizes whose width/height ratio is within 0.05 of the target and picks
	 * the one whose height is closest, with the first winning a tie. For a 1920x1080 target
	 * (1.778), 640x480 (1.333) is skipped and 1920x1080 beats 1280x720. If no ratio fits, a second
	 * pass picks the closest height and ignores ratio. A null list returns null.
	 */
	private static Size chooseOptimalSize(final List sizes, int width, int height) {
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) width / height;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		for (Size size : (List<Size>) sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : (List<Size>) sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			parameters = camera.getParameters();
			// Reconfigures only when the camera's preview size differs from the one onMeasure
			// chose. The preview is stopped first because the camera API requires that before the
			// preview size changes.
			if (!parameters.getPreviewSize().equals(previewSize)) {
				camera.stopPreview();
				this.resetDisplayOrientation();
				int displayOrientation = this.computeDisplayOrientation();
				camera.setDisplayOrientation(displayOrientation);
				
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				parameters.setPictureFormat(ImageFormat.JPEG);
				applyPictureSize(parameters);
				
				requestLayout();
				camera.setParameters(parameters);
				
			}
			// The preview is started on every surface change while a camera is open.
			startPreview();
		}
	}

	/**
	 * One instance is reused for every autofocus request.
	 */
	private CameraAutoFocusCallback autoFocusCallback = new CameraAutoFocusCallback();

	public final Camera getCamera() {
		return camera;
	}

	/**
	 * Stops the listener that the constructor enabled; a second call does nothing.
	 */
	public final void disableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	/**
	 * Errors from Camera.autoFocus are printed and then ignored.
	 */
	public final void triggerAutoFocus() {
		if (this.camera != null) {
			try {
				this.camera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * Returns the cached Parameters from the last openCamera or surfaceChanged, not a fresh read
	 * from the camera.
	 */
	public final Camera.Parameters getParameters() {
		return parameters;
	}

	/**
	 * This getter and the ones below read the cached parameters, so a camera must have been opened
	 * first.
	 */
	public final String getAntibanding() {
		return parameters.getAntibanding();
	}

	public final String getColorEffect() {
		return parameters.getColorEffect();
	}

	public final String getFlashMode() {
		return parameters.getFlashMode();
	}

	public final float getFocalLength() {
		return parameters.getFocalLength();
	}

	public final String getFocusMode() {
		return parameters.getFocusMode();
	}

	public final float getHorizontalViewAngle() {
		return parameters.getHorizontalViewAngle();
	}

	public final int getJpegQuality() {
		return parameters.getJpegQuality();
	}

	public final int getMaxZoom() {
		return parameters.getMaxZoom();
	}

	public final int getPictureFormat() {
		return parameters.getPictureFormat();
	}

	public final int getPreviewFrameRate() {
		return parameters.getPreviewFrameRate();
	}

	public final String getSceneMode() {
		return parameters.getSceneMode();
	}


	/**
	 * @param scaleMode
	 *            normally "fill" is used
	 * 
	 */
	public final void setScaleMode(String scaleMode) {
		// Takes effect at the next layout pass; no layout is requested here.
		this.scaleMode = scaleMode;
	}
}
