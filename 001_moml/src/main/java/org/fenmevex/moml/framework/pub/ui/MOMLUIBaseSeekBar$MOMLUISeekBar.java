package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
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

import org.fenmevex.moml.core.framework.MOMLUIElement;

/**
 * Draws the background track, the filled progress part and the handle. The range and value live in
 * the owner's maxValue and progressValue.
 */
public class MOMLUIBaseSeekBar$MOMLUISeekBar extends View
{
	private Bitmap progressImage;
	private Bitmap backgroundImage;
	private NinePatch progressPatch;
	private NinePatch backgroundPatch;
	private Paint paint;
	/**
	 * -1 means no filter. Because opaque white is also -1, white cannot be used as a filter
	 * colour.
	 */
	private int colorFilterColor = -1;
	private MOMLUIBaseSeekBar owner;
	private Bitmap handleImage;
	private float progressPosition = 0;
	private int rightBound;
	private float pixelsPerUnit;
    public MOMLUIBaseSeekBar$MOMLUISeekBar(MOMLUIBaseSeekBar owner, MOMLUIElement context, Bitmap progressImage,  Bitmap backgroundImage, Bitmap handleImage)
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
    	int handleWidth = handleImage.getWidth()/2;
    	rightBound = getWidth() - handleWidth;
    	if (owner.maxValue > 0) {
    		// For example, a width of 300 and a maxValue of 100 give 3 px per unit, so a
    		// progressValue of 40 lands at x = 120.
    		pixelsPerUnit = (float) getWidth()/owner.maxValue;
    		progressPosition = pixelsPerUnit * owner.progressValue;
    	}
    	else {
    		pixelsPerUnit = 0;
    		progressPosition = 0;
    	}
    	// The handle centre is kept inside the view. With a 40 px handle (half = 20) and a width
    	// of 300, it stays within 20..280, so a value of 0 still draws at x = 20.
    	progressPosition = Math.min(Math.max(progressPosition, handleWidth),rightBound);
        backgroundPatch.draw(canvas, new Rect(handleWidth, topBackground,getWidth() - handleWidth , topBackground + backgroundImage.getHeight()), paint);
        //process progress image
        if (colorFilterColor !=-1)
        {
        	// A multiply of 0 plus an add of the colour replaces the image's RGB with the filter
        	// colour.
        	LightingColorFilter filter = new LightingColorFilter(0, colorFilterColor);
        	paint.setColorFilter(filter);
        }
        if ((int)progressPosition > 0) {
        	progressPatch.draw(canvas, new Rect(handleWidth, topProgress,(int)progressPosition, topProgress + progressImage.getHeight()), paint);
        }else{
        	progressPatch.draw(canvas, new Rect(handleWidth, topProgress,0, topProgress + progressImage.getHeight()), paint);
        }
        // The filter is cleared so the next frame's background is drawn untinted.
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
    	// Until a draw with maxValue > 0 has set pixelsPerUnit, touches are swallowed without
    	// changing the value.
    	if (pixelsPerUnit > 0) {
    		int position;
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		// This maps x back to units, e.g. x 150 at 3 px/unit gives 50. It is then clamped
        		// to 0..maxValue.
        		position = (int)(event.getX()/pixelsPerUnit);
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
        		// Down updates the value silently. Only move and up notify the listener.
        		owner.progressListener.fireChange();
        		return true;
        	}
    	}
    	return true;
    }
}
