/*
 * Drives a MOMLUIBaseGallery's slide animations as a message loop. Each message moves the
 * gallery's drag offset by the flick distance, redraws, and sends the same message again until a
 * bound is reached. Message 0 slides toward the next image, with the offset falling to minus the
 * width, and 1 slides toward the previous one, with the offset rising to the width. Messages 2 and
 * 3 bring a positive or negative offset back to 0. When a slide completes, the current index moves
 * by one, distant images are released, images ahead are loaded through the image cache, and
 * onChange is fired.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;

/**
 * Gallery를 switch시키는 Handler
 * 
 *
 */
public final class GalleryHandler extends Handler
{
	private MOMLUIBaseGallery gallery; 

	/**
	 * Constructor, MOMLUIBaseGallery을 받는다.
	 * @param gallery
	 */
    public GalleryHandler(MOMLUIBaseGallery gallery) {
		this.gallery = gallery;
	}

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg)
    {
        // No state is kept between messages; offset, index and drawables are read from the gallery
        // on each step.
        switch (msg.what) {
            case 0:
                // At the last image there is no next page, so the flick is undone by message 3,
                // which returns the negative offset to 0.
                if(MOMLUIBaseGallery.getCurrentIndex(gallery) == MOMLUIBaseGallery.getDrawables(gallery).length-1){ //this is last picture
                	MOMLUIBaseGallery.initFlickDistance(gallery);
                	MOMLUIBaseGallery.getSlideHandler(gallery).sendEmptyMessage(3);
                	return;
    			}

                // The slide is finished once the offset reaches minus the gallery width; e.g. a
                // width of 480 and a flick distance of 40 take 12 steps.
                if(MOMLUIBaseGallery.getDragOffset(gallery) <= -gallery.getWidth()){
                	MOMLUIBaseGallery.setDragOffset(gallery, 0);
        			// Only images within three slots of the current one are kept. Before the index
        			// moves, the image three behind is released and the one three ahead is loaded;
        			// e.g. moving from 5 to 6 hides 2 and loads 8.
        			int current = MOMLUIBaseGallery.getCurrentIndex(gallery) - 3;
        			// The bounds check stops indices near either end from touching the arrays.
        			if( current <= (MOMLUIBaseGallery.getDrawables(gallery).length-1) && current >= 0){
        				if(MOMLUIBaseGallery.getDrawables(gallery)[current] != null){
        					MOMLUIBaseGallery.getDrawables(gallery)[current] = null;
        					MOMLUIBaseGallery.getImageCache(gallery).applyImage(MOMLUIBaseGallery.getImagePaths(gallery)[current], "gallery_" + current, "HIDE");
            			}
        			}


        			current = MOMLUIBaseGallery.getCurrentIndex(gallery) + 3;
        			if( current <= (MOMLUIBaseGallery.getDrawables(gallery).length-1) && current >= 0){
        				if(MOMLUIBaseGallery.getDrawables(gallery)[current] == null){
        					MOMLUIBaseGallery.getImageCache(gallery).loadImage(MOMLUIBaseGallery.getMomlContext(gallery), MOMLUIBaseGallery.getImagePaths(gallery)[current], "gallery_" + current, gallery.getWidth(), gallery.getHeight(), "SHOW");
        				}
        			}

    				MOMLUIBaseGallery.setCurrentIndex(gallery, MOMLUIBaseGallery.getCurrentIndex(gallery) + 1);
    				
    				if(MOMLUIBaseGallery.getCurrentIndex(gallery) > MOMLUIBaseGallery.getDrawables(gallery).length-1) MOMLUIBaseGallery.setCurrentIndex(gallery, MOMLUIBaseGallery.getDrawables(gallery).length-1);
    				
                	gallery.invalidate();
                   	MOMLUIBaseGallery.scrollGalleryToPage(gallery, MOMLUIBaseGallery.getCurrentIndex(gallery));
                   	MOMLUIBaseGallery.enableFlicking(gallery); //Flicking 상태를 리셋
                   	// Pending step messages of this kind are removed so the loop stops after the
                   	// page change.
                   	MOMLUIBaseGallery.getSlideHandler(gallery).removeMessages(0);
                   	MOMLUIBaseGallery.getGallery(gallery).fireEvent("onChange");
                   	return;
                } 
                
                // Not finished yet: step the offset left and clamp at minus the width, so the last
                // step lands exactly on the page edge.
                MOMLUIBaseGallery.setDragOffset(gallery, MOMLUIBaseGallery.getDragOffset(gallery) - MOMLUIBaseGallery.getFlickDistance(gallery));
                if(MOMLUIBaseGallery.getDragOffset(gallery) <= -gallery.getWidth()){
                	MOMLUIBaseGallery.setDragOffset(gallery, -gallery.getWidth());
                }
                gallery.invalidate(); 

                // Re-sending message 0 continues the animation; each pass is one frame.
                MOMLUIBaseGallery.getSlideHandler(gallery).sendEmptyMessage(0);
                break;
            case 1:               
            	// For the first image the flick is undone by message 2, which lowers the positive
            	// offset back to 0.
            	if (MOMLUIBaseGallery.getCurrentIndex(gallery) == 0) {  // 맨 처음 사진인 경우
            		MOMLUIBaseGallery.initFlickDistance(gallery);
            		MOMLUIBaseGallery.getSlideHandler(gallery).sendEmptyMessage(2);
            		return;
    			}

            	if(MOMLUIBaseGallery.getDragOffset(gallery) >= gallery.getWidth()) {
            		MOMLUIBaseGallery.setDragOffset(gallery, 0);
        			// Mirror of the forward case: moving from 5 to 4 hides 8 and loads 2.
        			int current = MOMLUIBaseGallery.getCurrentIndex(gallery) + 3;
        			if( current <= (MOMLUIBaseGallery.getDrawables(gallery).length-1) && current >= 0){
        				if(MOMLUIBaseGallery.getDrawables(gallery)[current] != null){
        					MOMLUIBaseGallery.getDrawables(gallery)[current] = null; //current bitmap reference remove
        					MOMLUIBaseGallery.getImageCache(gallery).applyImage(MOMLUIBaseGallery.getImagePaths(gallery)[current], "gallery_" + current, "HIDE");
                    	}
        			}
        			
        			current = MOMLUIBaseGallery.getCurrentIndex(gallery) - 3;
        			if( current <= (MOMLUIBaseGallery.getDrawables(gallery).length-1) && current >= 0){
        				if(MOMLUIBaseGallery.getDrawables(gallery)[current] == null){
        					MOMLUIBaseGallery.getImageCache(gallery).loadImage(MOMLUIBaseGallery.getMomlContext(gallery), MOMLUIBaseGallery.getImagePaths(gallery)[current], "gallery_" + current, gallery.getWidth(), gallery.getHeight(), "SHOW");
        				}
        			}
        			
        			MOMLUIBaseGallery.setCurrentIndex(gallery, MOMLUIBaseGallery.getCurrentIndex(gallery) - 1);
        			
        			if(MOMLUIBaseGallery.getCurrentIndex(gallery) < 0) MOMLUIBaseGallery.setCurrentIndex(gallery, 0);

            		gallery.invalidate();
            		// Page scrolling is skipped here when the gallery has no scroll view.
            		if (MOMLUIBaseGallery.getScrollView(gallery) != null)
            			MOMLUIBaseGallery.scrollGalleryToPage(gallery, MOMLUIBaseGallery.getCurrentIndex(gallery));
            		MOMLUIBaseGallery.enableFlicking(gallery); //Flicking 상태를 리셋
            		MOMLUIBaseGallery.getSlideHandler(gallery).removeMessages(1);
            		MOMLUIBaseGallery.getGallery(gallery).fireEvent("onChange");
                   	
            		return;
            	}
            	
            	// Step the offset right, clamping at the width so the last step lands on the page
            	// edge.
            	MOMLUIBaseGallery.setDragOffset(gallery, MOMLUIBaseGallery.getDragOffset(gallery) + MOMLUIBaseGallery.getFlickDistance(gallery));
            	if(MOMLUIBaseGallery.getDragOffset(gallery) >= gallery.getWidth()) {
	        		MOMLUIBaseGallery.setDragOffset(gallery, gallery.getWidth());
            	}
            	
            	gallery.invalidate();
            	// Re-sending message 1 continues the animation one frame at a time.
            	MOMLUIBaseGallery.getSlideHandler(gallery).sendEmptyMessage(1);
                break;
            case 2:
            	// Message 2 returns a positive offset to 0; once there it redraws and stops the
            	// loop.
            	if(MOMLUIBaseGallery.getDragOffset(gallery) <= 0){
            		MOMLUIBaseGallery.setDragOffset(gallery, 0);
            		gallery.invalidate();
            		MOMLUIBaseGallery.getSlideHandler(gallery).removeMessages(2);
            		return;
            	}
            	MOMLUIBaseGallery.setDragOffset(gallery, MOMLUIBaseGallery.getDragOffset(gallery) - MOMLUIBaseGallery.getFlickDistance(gallery));
            	if(MOMLUIBaseGallery.getDragOffset(gallery) <= 0){
            		MOMLUIBaseGallery.setDragOffset(gallery, 0);
            	}
            	gallery.invalidate();
            	MOMLUIBaseGallery.enableFlicking(gallery); //Flicking 상태를 리셋
            	MOMLUIBaseGallery.getSlideHandler(gallery).sendEmptyMessage(2);
            	break;
            case 3:
            	// Message 3 is the mirror of 2: it raises a negative offset to 0 and then stops.
            	if(MOMLUIBaseGallery.getDragOffset(gallery) >= 0){
            		MOMLUIBaseGallery.setDragOffset(gallery, 0);
            		gallery.invalidate();
            		MOMLUIBaseGallery.getSlideHandler(gallery).removeMessages(3);
            		return;
            	}
            	MOMLUIBaseGallery.setDragOffset(gallery, MOMLUIBaseGallery.getDragOffset(gallery) + MOMLUIBaseGallery.getFlickDistance(gallery));
            	if(MOMLUIBaseGallery.getDragOffset(gallery) >= 0){
            		MOMLUIBaseGallery.setDragOffset(gallery, 0);
            	}
            	
            	gallery.invalidate();
            	MOMLUIBaseGallery.enableFlicking(gallery); //Flicking 상태를 리셋
            	MOMLUIBaseGallery.getSlideHandler(gallery).sendEmptyMessage(3);
            	break;
        }
    }
}
