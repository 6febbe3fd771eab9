/*
 * Builds a draggable seek bar. It draws a track, a progress part and a handle image, and maps
 * touches back to the owner's progressValue. onDraw recomputes pixelsPerUnit from the width and
 * maxValue, and onTouchEvent divides by it. Until the first draw, and whenever maxValue is 0 or
 * less, touches change nothing. The handle center is kept half a handle width from each edge. Move
 * and up events notify progressListener through fireChange. The enclosing layout also gets a
 * SeekBarTouchListener built from this object.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.SeekBarControl;
import org.fenmevex.moml.core.framework.SeekBarTouchListener;

public class MOMLUIBaseSeekBar extends MOMLUIBaseBar {
    /**
     * Dereferenced with no null check on move and up events. It must therefore be set through
     * setProgressChangeListener before the drawn bar is dragged.
     */
    SeekBarControl progressListener;

	public MOMLUIBaseSeekBar(MOMLUIElement element, String id) {
		super(element, id);

		// onCreate depends on the inherited parentElement and platform, which super sets first.
		onCreate();
	}

	public void onCreate() {
		FrameLayout mLayout = new FrameLayout(parentElement.getContext());
		//get background resource
		Bitmap mProgressImage = null;
		Bitmap mBackgroundImage = null;
		Bitmap mHandleImage = null;
		if (platform == null || platform.equals("android")) {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
			mHandleImage = getImageResource("org_fenmevex_moml_framework/theme/img/seekbar_handle.png");
		} else {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
			mHandleImage = getImageResource("org_fenmevex_moml_framework/theme/img/seekbar_handle.png");
		}
		
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		barView = new MOMLUISeekBar(this, parentElement, mProgressImage, mBackgroundImage, mHandleImage);
		mLayout.addView(barView);
		// The listener goes on the wrapping FrameLayout, while the inner view handles its own
		// touches in onTouchEvent.
		mLayout.setOnTouchListener(new SeekBarTouchListener(this));
		//set View to group view.
		parentElement.addView(mLayout);
	}
	
	/**
	 * Returns null when opening or decoding fails. The MOMLUISeekBar constructor then throws when
	 * it reads the nine-patch chunk.
	 */
	public Bitmap getImageResource(String filePath) {
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			if (null == (is = parentElement.getWindowContext().getAssets().open(filePath)))
				return null;

			bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(is));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * Sets the image color filter for progress seekbar.
	 * @param color Color of the color filter to be set on the progress bar image
	 */
	public void setProgressColorFilter(int color) {
		if (this.barView instanceof MOMLUISeekBar)
			((MOMLUISeekBar) this.barView).setProgressColorFilter(color);
	}

	public void setProgressChangeListener(SeekBarControl progressListener) {
		this.progressListener = progressListener;
	}
	

	public static class MOMLUISeekBar extends View
	{
		private Bitmap progressImage;
		private Bitmap backgroundImage;
		private NinePatch progressPatch;
		private NinePatch backgroundPatch;
		private Paint paint;
		private int colorFilterColor = -1;
		private MOMLUIBaseSeekBar owner;
		private Bitmap handleImage;
		/**
		 * Pixel x of the handle center, recomputed and clamped on each draw.
		 */
		private float progressPosition = 0;
		private int rightBound;
		/**
		 * Width divided by maxValue, set in onDraw and read by onTouchEvent; 0 blocks touch
		 * handling.
		 */
		private float pixelsPerUnit;
	    public MOMLUISeekBar(MOMLUIBaseSeekBar owner, MOMLUIElement context, Bitmap progressImage,  Bitmap backgroundImage, Bitmap handleImage)
	    {
	        super(context.getContext());
        
	        this.owner = owner;
	        this.progressImage = progressImage;
	        this.backgroundImage = backgroundImage;
	        this.handleImage = handleImage;
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        
	        lp.gravity = Gravity.CENTER;
	        setLayoutParams(lp);
        
	        paint = new Paint();
	        paint.setColor(Color.RED);
        
	        //get chunk from patch
	        progressPatch = new NinePatch(this.progressImage, this.progressImage.getNinePatchChunk(), "");
	        backgroundPatch = new NinePatch(this.backgroundImage, this.backgroundImage.getNinePatchChunk(), "");
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	    	int topProgress=(getHeight() - progressImage.getHeight())/2;
	    	int topBackground = (getHeight() - backgroundImage.getHeight())/2;
	    	// Holds half the handle image width, used as the inset on both sides.
	    	int handleWidth = handleImage.getWidth()/2;
	    	rightBound = getWidth() - handleWidth;
	    	if (owner.maxValue > 0) {
	    		// For example, a width of 300 and a maxValue of 100 give 3 pixels per unit, so a
	    		// progressValue of 40 puts the handle at x = 120.
	    		pixelsPerUnit = (float) getWidth()/owner.maxValue;
	    		progressPosition = pixelsPerUnit * owner.progressValue;
	    	}
	    	else {
	    		pixelsPerUnit = 0;
	    		progressPosition = 0;
	    	}
	    	// With a handle 20 wide, the inset is 10 and rightBound is 290. A value of 0 then
	    	// clamps to 10, and a value of 100 (x = 300) clamps to 290. The scale still uses the
	    	// full width.
	    	progressPosition = Math.min(Math.max(progressPosition, handleWidth),rightBound);
	        // The track is inset by half a handle width on each side, so the handle never
	        // overhangs the view.
	        backgroundPatch.draw(canvas, new Rect(handleWidth, topBackground,getWidth() - handleWidth , topBackground + backgroundImage.getHeight()), paint);
	        //process progress image
	        if (colorFilterColor !=-1)
	        {
	        	LightingColorFilter filter = new LightingColorFilter(0, colorFilterColor);
	        	paint.setColorFilter(filter);
	        }
	        if ((int)progressPosition > 0) {
	        	progressPatch.draw(canvas, new Rect(handleWidth, topProgress,(int)progressPosition, topProgress + progressImage.getHeight()), paint);
	        }else{
	        	progressPatch.draw(canvas, new Rect(handleWidth, topProgress,0, topProgress + progressImage.getHeight()), paint);
	        }
	        paint.setColorFilter(null);
	        //process handle image
	        canvas.drawBitmap(handleImage, progressPosition - handleWidth, (getHeight() - handleImage.getHeight())/2, null);
	    }
    
	    public void setProgressColorFilter(int color)
	    {
	    	colorFilterColor=color;
	    }
    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	// Every event is consumed, even when ignored, so the view keeps getting the rest of
	    	// the gesture.
	    	if (pixelsPerUnit > 0) {
	    		int position;
	        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        		// The x is truncated to whole units. At 3 pixels per unit, x = 125 gives 41,
	        		// which is then clamped to the range 0 to maxValue.
	        		position = (int)(event.getX()/pixelsPerUnit);
	        		// A down event sets the value and redraws but does not call fireChange.
	        		owner.progressValue = Math.min(Math.max(position, 0), owner.maxValue);
	            	invalidate();
	            	return true;
	        	} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        		position = (int)(event.getX()/pixelsPerUnit);
	        		owner.progressValue = Math.min(Math.max(position, 0), owner.maxValue);
	            	invalidate();
	        		owner.progressListener.fireChange();
	        		return true;
	        	} else if (event.getAction() == MotionEvent.ACTION_UP) {
	        		// An up event reports the value left by the last down or move and does not
	        		// read the touch position.
	        		owner.progressListener.fireChange();
	        		return true;
	        	}
	    	}
	    	return true;
	    }
	}
}
