package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** 화면 회전 시 생긴 변경 정보를 재활용하는 Class
 * overlay layer (backdropLayer)에 생성한 화면 copy bitmap 메모리 해제
 */
final class RecycleTask implements Runnable {
    private RotationOverlay overlay;

    RecycleTask(RotationOverlay overlay) {
        this.overlay = overlay;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Ends the rotating state, then detaches the drawable before recycling so the ImageView no
        // longer holds the recycled bitmap.
        overlay.host.rotating = false;
        BitmapDrawable drawable = (BitmapDrawable) overlay.imageView.getDrawable();
        overlay.imageView.setImageDrawable(null);
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap != null)
        {
            bitmap.recycle();
        }
    }
}
