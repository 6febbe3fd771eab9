/*
 * Handles a captured frame for a MOMLUICamera: it stores the raw bytes, decodes a downsampled
 * bitmap, mirrors, rotates and scales it to the view, shows it for review and saves the picture.
 * The auto-review delay decides what happens to the preview: zero restarts it at once, a positive
 * value restarts it later through CameraPreviewRestartTask, and a negative value removes the
 * preview view. A failed decode instead excludes that picture size and posts CameraReopenTask to
 * retry. The pending count shared with CameraPreviewRestartTask makes only the newest delayed
 * restart act.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.widget.Toast;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Camera의 PictureCallback
 * picture 촬영후 모든 처리는 이곳에서 한다.
 * 
 *
 */
public final class CameraPictureCallback implements PictureCallback {
	/**
	 * implementation of MOMLUICamera objects.
	 */
	MOMLUICamera camera = null;
	
	/**
	 * constructor.
	 * 
	 * @param camera implementation of MOMLUICamera objects.
	 */
	public CameraPictureCallback(MOMLUICamera camera) {
		this.camera = camera;
	}
	/**
	 * Camera에서 picture를 받아서 bitmap을 생성하고 display해주고, file save를 해준다.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		// Inside this method, camera is the hardware Camera parameter and this.camera is the
		// MOMLUICamera view.
		int reviewDelay = MOMLUICamera.getAutoReview(this.camera);
		if(reviewDelay >= 0) {
			this.camera.setState(0);
			
			if(reviewDelay == 0) {
				camera.startPreview();
			}
		}
		MOMLUICamera.storePictureData(this.camera, data);
		MOMLUICamera.clearPictureOf(this.camera);
		
		Camera.Size maxPictureSize = camera.getParameters().getPictureSize();

        final int dstHeight = this.camera.getHeight();
		int dstWidth = this.camera.getWidth();
		
		// Integer sample factor from picture size to view size; e.g. 3264x2448 into 800x600 gives
		// min(4, 4) = 4, so a quarter of each side is decoded.
		int ratio = Math.min(maxPictureSize.width / dstWidth, maxPictureSize.height / dstHeight);
		Options opts = new Options();
		opts.inSampleSize = ratio;
		
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if(b == null) {
			// decoding failed: drop the old picture and retry with another size
			MOMLUICamera.setPictureOf(this.camera, null);
			MOMLUICamera.getPreviewOf(this.camera).excludePictureSize(maxPictureSize.width, maxPictureSize.height);
			this.camera.getHandler().post(new CameraReopenTask(this));
			
			MomlLog.logDebug("MOML", "error camera.save : " + maxPictureSize.width + "x" + maxPictureSize.height);
			Toast.makeText(this.camera.getWindowContext(), maxPictureSize.width+"x"+maxPictureSize.height+" error , retrying other size...", Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		Matrix matrix = new Matrix();
		
		final int rotation = MOMLUICamera.getPreviewOf(this.camera).getCameraRotation();
		MOMLUICamera.storePictureRotation(this.camera, rotation);
		
		final boolean mirrored = MOMLUICamera.getPreviewOf(this.camera).isMirrored();
		MOMLUICamera.storeMirrored(this.camera, mirrored);
		
		// This matrix negates x, flipping the image horizontally; it is concatenated before the
		// rotation, so mirroring happens in the unrotated frame.
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
		float[] reflectY = { 1, 0, 0, 0, -1, 0, 0, 0, 1};
		Matrix matrixMirrorY = new Matrix();
	    matrixMirrorY.setValues(mirrorY);
	    if(mirrored) {
	    	matrix.postConcat(matrixMirrorY);
	    }
		
		// rotate bitmap
		matrix.postRotate(rotation, b.getWidth() / 2, b.getHeight() / 2);
		
		final int bw = b.getWidth();
		final int bh = b.getHeight();
		int bWidth = bw;
		int bHeight = bh;
		// At 90 or 270 degrees the output is turned on its side, so width and height swap before
		// the scale is computed; e.g. 1000x750 rotated 90 becomes 750x1000.
		if(rotation % 180 == 90) {
			int t = bWidth;
			bWidth = bHeight;
			bHeight = t;
		}
		final String scaleType = this.camera.getAttrValue("scaleType");
		
		if(MOMLMisc.isSameString(scaleType, "clip")) {
			final float mx = (float)this.camera.getWidth() / (float)bWidth;
			final float my = (float)this.camera.getHeight() / (float)bHeight;
			// The larger factor makes the image cover the view; e.g. a 600x600 view and a rotated
			// size of 750x1000 give 0.8 and 0.6, so 0.8 yields 600x800 and cropCenter trims the
			// overflow.
			final float max = Math.max(mx, my);
			matrix.postScale(max, max);
			Bitmap wroteB = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
			// createBitmap can return the source itself, so the original is recycled only when a
			// new bitmap was made.
			if(b != wroteB) { b.recycle(); }
			Bitmap wroteCropped = this.camera.cropCenter(wroteB);
			if(wroteB != wroteCropped) {
				wroteB.recycle();
			}
			// With a zero delay the preview was already restarted, so no review picture is set.
			if(reviewDelay != 0) {
				MOMLUICamera.setPictureOf(this.camera, wroteCropped);
			}
		} else {
			Bitmap wroteB = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
			if(b != wroteB) { b.recycle(); }
			if(reviewDelay != 0) {
				MOMLUICamera.setPictureOf(this.camera, wroteB);
			}
		}

		if(reviewDelay < 0) {
			this.camera.removeView(MOMLUICamera.getPreviewOf(this.camera));
			MOMLUICamera.resetPreview(this.camera);
		}
		
        this.camera.savePicture();

		if(reviewDelay > 0) {
			// Each delayed restart carries the incremented count, and only the task whose number
			// still matches when it runs restarts the preview, so a later capture supersedes
			// earlier pending restarts.
			int pendingCount = MOMLUICamera.getPendingCount(this.camera);
			MOMLUICamera.setPendingCount(this.camera, ++pendingCount);
			this.camera.getHandler().postDelayed(new CameraPreviewRestartTask(this, pendingCount), reviewDelay);
		}
	}
	
}
