/*
 * Provides a camera element that shows a tap-to-open placeholder, a live preview and a review
 * image of the last shot, and saves the captured JPEG to a storage path. The constructor stacks a
 * full-size container holding the review ImageView, the shutter animation view and the
 * placeholder. open() hides the placeholder, creates the CameraPreview on first use, inserts it
 * beneath the container and starts it; close() stops the preview and hands the rest of the
 * shutdown to a runnable that runs when the shutter animation ends. Captured bytes, rotation and
 * mirroring arrive from the helper callback classes through the static accessors at the end.
 * savePicture() then rotates, optionally center-crops, writes the file and fires onSavePicture.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.CameraOpenClickListener;
import org.fenmevex.moml.core.framework.CameraPictureCallback;
import org.fenmevex.moml.core.framework.CameraPreview;
import org.fenmevex.moml.core.framework.CameraShutterRunnable;
import org.fenmevex.moml.core.framework.EmptyPictureCallback;
import org.fenmevex.moml.core.framework.EmptyShutterCallback;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.core.framework.NoopPictureCallback;
import org.fenmevex.moml.core.framework.ShutterAnimationView;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUICamera extends MOMLUIElement {
	
	/**
	 * Null until the first successful open(), and set back to null through resetPreview(); the
	 * parameter getters below return fixed defaults while it is null.
	 */
	private CameraPreview preview = null;
	
	private ImageView previewImage;
	/**
	 * Bitmap shown in previewImage for review; while it is non-null takePicture() does nothing,
	 * and clearPicture() recycles it.
	 */
	private Bitmap pictureBitmap;
	/**
	 * Raw JPEG bytes from the last capture, stored by a helper through storePictureData() and
	 * written out by savePicture().
	 */
	private byte[] pictureData;
	/**
	 * Rotation and mirroring of the stored picture, both filled in by helpers and combined in
	 * savePicture() to pick the final rotation.
	 */
	private int pictureRotation;
	private boolean mirrored;
	
	private String cameraType;
	
	/**
	 * Shared by all instances: findCameraId() fills both ids from one scan of the device cameras,
	 * and -1 means no camera facing that way was found.
	 */
	private static int backCameraId = -1;
	private static int frontCameraId = -1;
	
	private ImageView cameraIcon;
	private FrameLayout container;
	private ShutterAnimationView surface;
	private LinearLayout placeholder;
	/**
	 * Set by close(); while it is true, both open() and close() return immediately.
	 */
	public boolean closing;

	/**
	 * takePicture() passes these in the order shutter, raw, postview, jpeg, so jpegCallback fills
	 * the postview slot and pictureCallback, which holds this element, receives the JPEG data.
	 */
	private Camera.PictureCallback rawCallback = new EmptyPictureCallback();
	private Camera.PictureCallback jpegCallback = new NoopPictureCallback();
	private Camera.ShutterCallback shutterCallback = new EmptyShutterCallback();
	private Camera.PictureCallback pictureCallback = new CameraPictureCallback(this);
	/**
	 * Read and written only through the static getPendingCount/setPendingCount accessors.
	 */
	private int pendingCount = 0;
	
	private static final int STATE_OPENED = 0;
	private static final int STATE_OPENING = 1;
	private static final int STATE_CLOSED = 2;
	
	/**
	 * Starts closed; takePicture() switches to OPENING while a capture is in flight, which makes
	 * isOpen() false and blocks a second capture until the state is set again.
	 */
	private int state = STATE_CLOSED;
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Built on the first call and cached in objApiInfo, so every later call returns the same
	 * registry of script-visible properties and methods.
	 */
	public static ObjectApiInfo getObjectApiInfo(){
	    if(objApiInfo == null){
	        objApiInfo = ObjectApiInfo.createObjectApiInfo("CAMERA", "1.1.6", "1.0.0", "", MOMLUICamera.class.getSuperclass());
	        objApiInfo.registerProperty("type", "CameraType", "1.0.0", "1.0.0", "");
	        objApiInfo.registerProperty("maxMegaPixels", null, "1.1.5", "1.1.5", "");
	        objApiInfo.registerProperty("scaleType", null, "1.1.6", "1.1.5", "");
	        
	        objApiInfo.registerMethod("open", null, 0, "1.0.0", "1.0.0", "");
	        objApiInfo.registerMethod("close", null, 0, "1.0.0", "1.0.0", "");
	        objApiInfo.registerMethod("isOpen", null, 0, "1.1.6", "1.1.6", "");
	        objApiInfo.registerMethod("takePicture", null, 0, "1.0.0", "1.0.0", "");

            objApiInfo.registerMethod("antibanding", "getAntibanding", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("colorEffect", "getColorEffect", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("flashMode", "getFlashMode", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("focalLength", "getFocalLength", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("focusMode", "getFocusMode", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("horizontalViewAngle", "getHorizontalViewAngle", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("jpegQuality", "getJpegQuality", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("maxZoom", "getMaxZoom", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("pictureFormat", "getPictureFormat", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("previewFrameRate", "getPreviewFrameRate", 0, "1.0.0.dev", "1.0.0", "");
            objApiInfo.registerMethod("sceneMode", "getSceneMode", 0, "1.0.0.dev", "1.0.0", "");
	        
	        objApiInfo.registerMethod("save", "savePicture", 0, "1.0.0", "1.0.0", "");
	     }
	    
	    return objApiInfo;
	}
	
	/**
	 * Children of the container are added bottom to top: the review image, the shutter surface,
	 * then the placeholder, which covers the rest until open() hides it.
	 */
	public MOMLUICamera(MOMLContext context, MOMLUIFrameLayout superElement, ElementBuilder builder) {
		super(context, superElement, builder);
		
		this.container = new FrameLayout(getContext());
		
		this.container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.addView(this.container);
		
		if (previewImage == null) {
			previewImage = new ImageView(context.getMomlView().getContext());
			previewImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			this.container.addView(previewImage);
		}
		
		surface = new ShutterAnimationView(this, getContext());
		this.container.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		if (placeholder == null) {
			placeholder = new LinearLayout(context.getMomlView().getContext());
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			placeholder.setLayoutParams(lp);
			placeholder.setGravity(Gravity.CENTER);
			
			cameraIcon = new ImageView(context.getMomlView().getContext());
			cameraIcon.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
			// The icon loads under the key "camera"; updateImage() matches that key and sets it as
			// cameraIcon's background when the image arrives.
			String imgUrl = "embed:/org_fenmevex_moml_framework/camera/camera.png";
			imgCache.loadImage(context, imgUrl, "camera", 100, 100, "SHOW");
			
			placeholder.addView(cameraIcon);
			placeholder.setOnClickListener(new CameraOpenClickListener(this));
			this.container.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						
		}
	}
	
	/**
	 * Decodes an asset through a FullySkippingInputStream wrapper and closes the underlying stream
	 * in finally; any exception, including a missing asset, yields null.
	 */
	public Bitmap getImageResource(String imgPath) {
		try{
			InputStream is = getWindowContext().getAssets().open(imgPath);
			if(is == null) return null;

			try {
				FullySkippingInputStream fullyis = new FullySkippingInputStream(is);
				return BitmapFactory.decodeStream(fullyis);
			} finally {
				try { is.close(); } catch (Exception ignored) { }
			}

		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
			
	@Override
	protected final String getDefaultAttrValue(String keystr) {
		String dvalue;

		// autoReview defaults to "-1", which parseAutoReview() returns as -1 milliseconds.
		if (keystr.equals("autoReview")) dvalue = "-1";
		else dvalue = super.getDefaultAttrValue(keystr);
		
		return dvalue;
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// setCameraType() resolves an empty type to "back" or "front"; maxMegaPixels is parsed
		// here, but its value reaches the preview only in open() or setMaxMegaPixels().
		setCameraType(parseLayoutAttrScript("type"));
		parseLayoutAttrScript("maxMegaPixels");
		
		// Binds the script handler that savePicture() dispatches after a successful write.
		this.addEventListener(new CallContext(this), "onSavePicture", getAttrValue("onSavePicture"));
	}
	
	@Override
	public void setPreVisibility(final MOMLUIElement parent, final int visibility, final int animationType, final int duration) {
		super.setPreVisibility(parent, visibility, animationType, duration);
		
		if (this.preview == null) {
			return;
		}
		
		// The preview is shown only for an immediate change to VISIBLE; for example, VISIBLE with
		// animationType 1, or any duration above 0, hides it instead.
		if (visibility == View.VISIBLE && animationType == 0 && duration == 0) {
			this.preview.setVisibility(View.VISIBLE);
		} else {
			this.preview.setVisibility(View.INVISIBLE);
		}
	}

	
	public boolean isOpen() {
		return (this.state == STATE_OPENED) ? true : false;
	}
	
	public final void setState(int state) {
		this.state = state;
	}
	
	private boolean isClosed() {
		return (this.state == STATE_CLOSED) ? true : false;
	}	
	
	/**
	 * Requires an opened camera and no review picture. Current preview parameters are applied to
	 * the Camera before the capture begins.
	 */
	public void takePicture() {
		if (!isOpen()) {
			return;
		}
		
		if (pictureBitmap != null) {
			return;
		}
		
		setState(STATE_OPENING);
		
		@SuppressWarnings("unused")
		Camera.Parameters params = this.preview.getCamera().getParameters();

		if (this.preview != null) {
			this.preview.applyParameters(this.preview.getParameters());
			
			this.preview.getCamera().setParameters(this.preview.getParameters());
			this.preview.getCamera().takePicture(this.shutterCallback, this.rawCallback, this.jpegCallback, this.pictureCallback);
		}
	}
	
	/**
	 * On the first call, or whenever no back or front camera has been recorded, scans every camera
	 * and keeps the first id facing each way. "front" and "back" return that id even when it is
	 * -1; any other type prefers back, then front, then 0 when cameras exist. Example: id 0 back
	 * and id 1 front give "front" → 1 and "" → 0.
	 */
	private static int findCameraId(String type) {
		final int CAMERA_ID_INVALID = -1;
		int cameraCount = 0;
		
		int result = CAMERA_ID_INVALID;
		

		if (backCameraId == CAMERA_ID_INVALID && frontCameraId == CAMERA_ID_INVALID) {
			cameraCount = Camera.getNumberOfCameras();
			if (cameraCount > 0) {
				result = 0;
			}
					
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int cameraId = 0; cameraId < cameraCount; ++cameraId) {
				Camera.getCameraInfo(cameraId, info);
				
				if (backCameraId == CAMERA_ID_INVALID && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					backCameraId = cameraId;
				} else if (frontCameraId == CAMERA_ID_INVALID && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontCameraId = cameraId;
				}
			}
		}
		
		if (type.equals("front")) {
			return frontCameraId;
		} else if (type.equals("back")) {
			return backCameraId;
		} else {
			if (backCameraId != CAMERA_ID_INVALID) {
				return backCameraId;
			} else if (frontCameraId != CAMERA_ID_INVALID) {
				return frontCameraId;
			} else {
				return result;
			}
		}
	}
	
	/**
	 * "default" or an empty value returns -1; otherwise the value is parsed leniently and
	 * negatives are clamped to 0, so "2.5" → 2.5 and "-3" → 0.
	 */
	private float parseMaxMegaPixels() {
		String maxMegaPixels = this.getAttrValue("maxMegaPixels");
		
		if (MOMLMisc.isSameString(maxMegaPixels, "default") || MOMLMisc.isNotEmpty(maxMegaPixels) == false) {
			return -1;
		}
		
		final float DEFAULT_MAX_MEGA_PIXELS = 0;
		float megaPixels = DEFAULT_MAX_MEGA_PIXELS;

		megaPixels = MOMLMisc.parseLenientFloat(maxMegaPixels);
		if (megaPixels < DEFAULT_MAX_MEGA_PIXELS) {
			megaPixels = DEFAULT_MAX_MEGA_PIXELS;
		}
		return megaPixels;
	}
	
	/**
	 * The attribute is stored either way; with no preview yet, open() applies it later.
	 */
	public void setMaxMegaPixels(String megaPixelsStr) {
		setAttrValue("maxMegaPixels", megaPixelsStr);
		
		if (this.preview != null) {
			float megaPixels = parseMaxMegaPixels();
			this.preview.setZoom(megaPixels);
		}
	}
	
	public void setScaleType(String type) {
		// Only "clip" and "fill" are accepted; any other value leaves the attribute and the
		// preview unchanged.
		if (type.equals("clip") || type.equals("fill")) {
			setAttrValue("scaleType", type);
			
			if (this.preview != null) {
				this.preview.setScaleMode(type);
				this.preview.refreshLayout();
			}
		}
	}

	/**
	 * Returns the autoReview attribute as milliseconds, or -1 when it is empty; helpers reach it
	 * through getAutoReview().
	 */
	private int parseAutoReview() {
		
		String autoReview = this.getAttrValue("autoReview");
		
		if (MOMLMisc.isNotEmpty(autoReview)) {
			int miliseconds = MOMLMisc.parseLenientInt(autoReview);
			return miliseconds;
		}
		
		return -1;
	}

	
	/**
	 * The state becomes OPENED only after a camera id is found, so on a device with no matching
	 * camera the placeholder stays visible and nothing else changes.
	 */
	public void open() {
		if (closing)
			return;
		clearPicture();
		if (isOpen()) {
			return;
		}
	
		int cameraId = findCameraId(this.cameraType);
		if (cameraId < 0) {
			return;
		}
		setState(STATE_OPENED);
		clearPicture();
		
		placeholder.setVisibility(View.INVISIBLE);
		
		if (this.preview == null) {
			this.preview = new CameraPreview(getContext(), getMomlContext());
			// Inserting at the container's index places the preview beneath the container, so the
			// review image, shutter and placeholder still draw on top of it.
			this.addView(this.preview, getContainerIndex());
		}
		
		String scaleType = this.getAttrValue("scaleType");
		this.preview.setScaleMode(scaleType);
		
		float megaPixels = parseMaxMegaPixels();
		this.preview.setZoom(megaPixels);
		
		this.preview.openCamera(cameraId);
		
		surface.openShutter();
	}

	/**
	 * The state becomes CLOSED and the preview stops at once; CameraShutterRunnable runs once the
	 * shutter surface finishes closing.
	 */
	public void close() {
		if (closing)
			return;
		if (isClosed()) {
			return;
		}
		
		closing = true;
		
		setState(STATE_CLOSED);
		
		if (this.preview != null && this.preview.getCamera() != null) {
			this.preview.getCamera().stopPreview();
		}
		
		surface.closeWithCallback(new CameraShutterRunnable(this));
	}
	
	private void clearPicture() {
		
		// The drawable is detached before the bitmap is recycled, so the view is never left
		// drawing a recycled bitmap.
		if(this.previewImage!=null)this.previewImage.setBackgroundDrawable(null);
		
		if (this.pictureBitmap != null) {
			this.pictureBitmap.recycle();
			this.pictureBitmap = null;
			
			System.gc();
		}
	}
	
	/**
	 * Any earlier picture is recycled first, and the new bitmap becomes previewImage's background.
	 */
	private void setPicture(Bitmap bitmap) {
		clearPicture();
		
		this.pictureBitmap = bitmap;
		
		this.previewImage.setBackgroundDrawable(new BitmapDrawable(this.pictureBitmap));

	}
	
	/**
	 * Null becomes "". An empty type is resolved through findCameraId("") to "back" or "front",
	 * and stays "" when there is no camera. Nothing happens unless the type changes. When the
	 * camera is open, the preview reopens with the new id, or the element closes when no camera
	 * faces that way; for example, "front" on a device with only a back camera gives -1 and calls
	 * close().
	 */
	public void setCameraType(String type) {
		if (type == null) {
			type = "";
		}
		
		if (!MOMLMisc.isNotEmpty(type)) {
			int cameraId = findCameraId("");
			if (cameraId >= 0) {
				if (cameraId == backCameraId) {
					type = "back";
				} else if (cameraId == frontCameraId) {
					type = "front";
				}
			}
		}
		
		if (type.equals(this.cameraType) == false) {
			setAttrValue("type", type);
			this.cameraType = type;
			
			if (isOpen()) {
				int cameraId = findCameraId(this.cameraType);
				if (cameraId >= 0) {
					this.preview.openCamera(cameraId);
				} else {
					close();
				}
			}
		}
	}
	
	public String getCameraType() {
		return this.cameraType;
	}
	
	/**
	 * Crops to the element's aspect ratio around the center, comparing ratios by
	 * cross-multiplying. Example: a 4000x3000 bitmap in a 1000x1000 element gives 4000*1000 >
	 * 3000*1000, so cropWidth = 4000 - 3000 = 1000, and the result is 3000x3000 starting at x =
	 * 500.
	 */
	public final Bitmap cropCenter(Bitmap bitmap) {
		final int width = getWidth();
		final int height = getHeight();
		
		int cropWidth = 0;
		int cropHeight = 0;
		
		if (bitmap.getWidth() * height > bitmap.getHeight() * width) {
			cropWidth = bitmap.getWidth() - (bitmap.getHeight() * width / height);
		} else {
			cropHeight = bitmap.getHeight() - (bitmap.getWidth() * height / width);
		}
		
		return Bitmap.createBitmap(bitmap, cropWidth / 2, cropHeight / 2, bitmap.getWidth() - cropWidth, bitmap.getHeight() - cropHeight);
	}

    /**
     * Like each getter below, this reads from the CameraPreview when there is one; otherwise it
     * returns "NONE" for strings and 0 for numbers.
     */
    public String getAntibanding () {
    	if (preview != null) {
    		return preview.getAntibanding();
        } else {
            return "NONE";
        }
    }

    public String getColorEffect () {
    	if (preview != null) {
    		return preview.getColorEffect();
        } else {
            return "NONE";
        }
    }

    public String getFlashMode () {
    	if (preview != null) {
    		return preview.getFlashMode();
        } else {
            return "NONE";
        }
    }

    public float getFocalLength () {
    	if (preview != null) {
    		return preview.getFocalLength();
        } else {
            return 0.0f;
        }
    }

    public String getFocusMode () {
    	if (preview != null) {
    		return preview.getFocusMode();
        } else {
            return "NONE";
        }
    }

    public float getHorizontalViewAngle () {
    	if (preview != null) {
    		return preview.getHorizontalViewAngle();
        } else {
            return 0.0f;
        }
    }

    public int getJpegQuality () {
    	if (preview != null) {
    		return preview.getJpegQuality();
        } else {
            return 0;
        }
    }

    public int getMaxZoom() {
    	if (preview != null) {
      		return preview.getMaxZoom();
        } else {
            return 0;
        }
    }

    public int getPictureFormat () {
    	if (preview != null) {
    		return preview.getPictureFormat();
        } else {
            return 0;
        }
    }

    public int getPreviewFrameRate () {
    	if (preview != null) {
    		return preview.getPreviewFrameRate();
        } else {
            return 0;
        }
    }

    public String getSceneMode () {
    	if (preview != null) {
    		return preview.getSceneMode();
        } else {
            return "NONE";
        }
    }
	
    @Override
    public void remove() {
        if (preview != null) {
        	preview.disableOrientationListener();
        }
    	super.remove();
    }
   
    @Override
	public void updateImage(final String name, final Drawable image, final String absolutePath) {
		super.updateImage(name, image, absolutePath);

		if (name.equals("camera") && cameraIcon != null) {
			cameraIcon.setBackgroundDrawable(image);
		}
    }
    
    /**
     * Returns the container's position among this element's children, or childCount when it is
     * missing, in which case addView appends at the end.
     */
    private int getContainerIndex() {
    	final int childCount = getChildCount();
    	
    	for (int i = 0; i < childCount; ++i) {
    		View view = getChildAt(i);
    		if (this.container == view) {
    			return i;
    		}
    	}
    	
    	return childCount;
    }
	
	/**
	 * Decodes the saved file again with inSampleSize 1 to 10, center-crops it to the element's
	 * aspect ratio and overwrites the file as a JPEG at quality 100. It stops at the first write
	 * that succeeds. Each attempt swallows exceptions and OutOfMemoryError, and recycles both
	 * bitmaps. Returns false when all ten attempts fail.
	 */
	private boolean clipPictureFile(String absolutePath) {
		boolean compressResult = false;
		
		final int MAX_SAMPLING_RATE = 10;
		
		for (int samplingRate = 1; samplingRate <= MAX_SAMPLING_RATE; ++samplingRate) {
			Bitmap bm = null;
			Bitmap clipped = null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = samplingRate;
			
			try {
				bm = BitmapFactory.decodeFile(absolutePath, options);
				clipped = cropCenter(bm);
				
				File file = new File(absolutePath);
				FileOutputStream out = new FileOutputStream(file);
				compressResult = clipped.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			
			if (bm != null) {
				bm.recycle();
			}
			
			if (clipped != null) {
				clipped.recycle();
			}
			
			if (compressResult) {
				if (samplingRate != 1) {
					MomlLog.logDebug("MOMLUICamera", "sampled bitmap clipping performed. size: " + "0x0" + ", samplingRate:" + (samplingRate + 1));
				}
				break;
			}
		}
		
		return compressResult;
	}
	
	/**
	 * Creates parent directories, then tries inSampleSize 1 to 10 until a rotated JPEG is written.
	 * Rotation is around the center with filtering, and createBitmap sizes the result to the
	 * rotated bounds. Example: 4000x3000 at inSampleSize 2 decodes to 2000x1500, and a 90° turn
	 * writes 1500x2000.
	 */
	private static final boolean rotatePictureFile(byte[] pictureData, int rotate, String absolutePath) {
		boolean compressResult = false;
		
		FileUtils.createParentDirs(absolutePath);
		
		final int MAX_SAMPLING_RATE = 10;
		int originalWidth;
		int originalHeight;
		
		for (int samplingRate = 1; samplingRate <= MAX_SAMPLING_RATE; ++samplingRate) {
			Bitmap bm = null;
			Bitmap rotated = null;
			
			originalWidth = originalHeight = 0;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = samplingRate;
			
			try {
				bm = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
				
				originalWidth = bm.getWidth();
				originalHeight = bm.getHeight();
				
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate, originalWidth / 2, originalHeight / 2);
				rotated = Bitmap.createBitmap(bm, 0, 0, originalWidth, originalHeight, matrix, true);
				
				File file = new File(absolutePath);
				FileOutputStream out = new FileOutputStream(file);
				compressResult = rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			
			if (bm != null) {
				bm.recycle();
			}
			
			if (rotated != null) {
				rotated.recycle();
			}
			
			if (compressResult) {
				if (samplingRate != 1) {
					MomlLog.logDebug("MOMLUICamera", "sampled bitmap rotation performed. size: " + originalWidth + "x" + originalHeight + ", samplingRate:" + (samplingRate + 1));
				}
				break;
			}
		}
		
		return compressResult;
	}
	
	/**
	 * Needs captured data and a non-empty savePath; the file is named after the current time in
	 * milliseconds, such as <path>/<millis>.jpg.
	 */
	public boolean savePicture() {
		if (pictureData == null) {
			return false;
		}
		
		String savePath = getAttrValue("savePath");
		if (savePath == null || savePath.length() == 0) {
			return false;
		}
		
		savePath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(savePath);
		
		savePath = String.format("%s/%d.jpg", savePath, System.currentTimeMillis());
		
			int rotate = -1;
			
			final int MIRRORED_ROTATION_DELTA = 360; 
			
			// A mirrored picture turns the opposite way: pictureRotation 90 gives (360 - 90) % 360
			// = 270, and 0 stays 0.
			if (mirrored) {
				rotate = (MIRRORED_ROTATION_DELTA - pictureRotation) % 360;
			} else {
				rotate = pictureRotation;
			}
			
			boolean saveResult = false;
			
			// With no rotation, the original JPEG bytes are written unchanged; any other angle
			// decodes, rotates and re-encodes them.
			if (rotate == 0) {
				saveResult = FileUtils.writeBytesToFile(savePath, pictureData);			
			} else {
				saveResult = rotatePictureFile(pictureData, rotate, savePath);
			}
			
			// clip 방식이라면 clip 처리한다.
			if (MOMLMisc.isSameString(getAttrValue("scaleType"), "clip")) {
				// The clip result replaces the earlier result, so a failed crop reports failure
				// even if the first write succeeded.
				saveResult = clipPictureFile(savePath);
			}
			
			if (saveResult) {
				// The event arguments are a key/value pair: "savePath" followed by the file's
				// storage-form path.
				ArrayList<String> values = new ArrayList<String>();
				values.add("savePath");
				values.add(getMomlContext().getResFileManager().convertAbsolutePathToStoragePath(savePath));
				this.dispatchEvent("onSavePicture", values);
			} else {
				getMomlContext().setError("camera.save", "Can't save picture file.", savePath);
			}
			
			return saveResult;
	}

	// Accessors used by the camera helper classes in org.fenmevex.moml.core.framework
	public static int getAutoReview(MOMLUICamera camera) {
		return camera.parseAutoReview();
	}

	public static void storePictureData(MOMLUICamera camera, byte[] pictureData) {
		// Replaces any earlier capture; savePicture() always saves the most recent data.
		camera.pictureData = pictureData;
	}

	public static void clearPictureOf(MOMLUICamera camera) {
		camera.clearPicture();
	}

	public static void setPictureOf(MOMLUICamera camera, Bitmap bitmap) {
		camera.setPicture(bitmap);
	}

	public static CameraPreview getPreviewOf(MOMLUICamera camera) {
		return camera.preview;
	}

	public static void storePictureRotation(MOMLUICamera camera, int pictureRotation) {
		camera.pictureRotation = pictureRotation;
	}

	public static void storeMirrored(MOMLUICamera camera, boolean mirrored) {
		camera.mirrored = mirrored;
	}

	public static void resetPreview(MOMLUICamera camera) {
		// The next open() then builds and inserts a fresh CameraPreview.
		camera.preview = null;
	}

	public static int getPendingCount(MOMLUICamera camera) {
		return camera.pendingCount;
	}

	public static void setPendingCount(MOMLUICamera camera, int pendingCount) {
		camera.pendingCount = pendingCount;
	}

	public static LinearLayout getPlaceholder(MOMLUICamera camera) {
		return camera.placeholder;
	}

}
//EOF
