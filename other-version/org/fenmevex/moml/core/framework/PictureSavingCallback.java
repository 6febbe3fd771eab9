/*
 * Turns the captured picture bytes into a bitmap fitted to the camera control. It stores the raw
 * bytes, releases the camera and decodes the data downsampled toward the control's size. It then
 * mirrors the image for a front-facing preview, rotates it by the preview's display orientation
 * and scales it to the control's width and height. The result is stored on the control, the
 * preview view is removed, and savePicture runs last, once the bitmap, rotation and mirror flag
 * are all set.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

public final class PictureSavingCallback implements Camera.PictureCallback {
    private MOMLUICamera camera;

    public PictureSavingCallback(MOMLUICamera param) {
        this.camera = param;
    }

    public final void onPictureTaken(byte[] data, Camera camera) {
        // The picture size is read before the camera is released.
        Camera.Size size = camera.getParameters().getPictureSize();
        MOMLUICamera.setPictureData(this.camera, data);
        MOMLUICamera.releaseCamera(this.camera);

        int previewWidth = this.camera.getWidth();
        int previewHeight = this.camera.getHeight();
        // Integer ratio of picture size to control size, taking the smaller axis so the decode
        // never drops below the control. A 3264×2448 picture on an 800×600 control gives min(4, 4)
        // = 4, and BitmapFactory treats values under 1 as 1. The control needs a non-zero width
        // and height, or the integer division throws.
        int sampleSize = Math.min(size.width / previewWidth, size.height / previewHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        Matrix matrix = new Matrix();

        int angle = MOMLUICamera.getPreview(this.camera).getDisplayOrientation();

        MOMLUICamera.setPictureRotation(this.camera, angle);

        boolean mirrored = MOMLUICamera.getPreview(this.camera).isFrontFacing();

        MOMLUICamera.setPictureMirrored(this.camera, mirrored);

        // The first array negates x, which flips the image left to right.
        float[] mirrorVertical = new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f},
                mirrorY = new float[]{1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        Matrix mirrorMatrix = new Matrix();

        mirrorMatrix.setValues(mirrorVertical);

        // The front-facing flip is applied before the rotation.
        if (mirrored) {
            matrix.postConcat(mirrorMatrix);
        }

        // Rotates about the centre of the decoded bitmap.
        matrix.postRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        // scale
        int actualWidth = bitmap.getWidth();
        int actualHeight = bitmap.getHeight();

        // At 90 or 270 degrees the rotated image has its sides swapped, so width and height are
        // exchanged before the scale is worked out. For example, an 816×612 decode rotated by 90
        // on a 600×800 control is scaled by 600/612 and 800/816.
        if (angle % 180 == 90) {
            int tmp = actualWidth;
            actualWidth = actualHeight;
            actualHeight = tmp;
        }

        matrix.postScale((float) this.camera.getWidth() / actualWidth, (float) this.camera.getHeight() / actualHeight);

        // Flip, rotation and scale are applied in one filtered pass; only the transformed copy is
        // kept.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        MOMLUICamera.setPictureBitmap(this.camera, rotatedBitmap);
        bitmap.recycle();
        // The preview is removed only after its orientation and facing have been read above.
        this.camera.removeView(MOMLUICamera.getPreview(this.camera));
        MOMLUICamera.clearPreview(this.camera);
        this.camera.savePicture();
    }

}
