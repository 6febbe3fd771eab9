/*
 * Builds an on/off switch from two asset images scaled to the screen density. A frame layout
 * stacks a SwitchView strip, a frame image and a transparent overlay whose SwitchTouchListener
 * takes the touches, and that layout is added to the given element, not to this view. setSelected
 * moves the strip by one thumb width for on and to zero for off, then redraws it. isSelected
 * returns the SwitchView's getLabel(). The static accessors give other classes the scaled thumb
 * width and the strip.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.SwitchControl;
import org.fenmevex.moml.core.framework.SwitchTouchListener;
import org.fenmevex.moml.core.framework.SwitchView;
import org.fenmevex.moml.framework.pub.core.MOMLAndroid;

/**
 * UI Switch base
 */
public class MOMLBaseSwitch extends View {
	private Context windowContext;
	/**
	 * Base sizes are scaled by density / 1.5 in the constructor.
	 */
	private int thumbWidth = 83; //썸 이미지 사이즈
	private int sumImageWidth = 198; //SUM 이미지 사이즈
	private int layoutWidth = 200;
	private int layoutHeight = 80;
	
	/**
	 * Public, and scaled with the private sizes, so they hold pixel values once the constructor
	 * has run.
	 */
	public int outImgWidth = 113;
	public int imgHeight = 37;
	private float density;

	private SwitchView switchView;

	public MOMLBaseSwitch(MOMLUIElement element) {
		super(element.getContext());

		// Assigned before getImageResource runs below, which opens the assets through this
		// context.
		this.windowContext = element.getWindowContext();
		DisplayMetrics metrics = element.getMomlContext().getMomlView().getResources().getDisplayMetrics();
		// At density 1.5 the factor is 1. At 3.0 it is 2, so thumbWidth goes from 83 to 166. The
		// *= assignments truncate to int.
		density = metrics.density / 1.5f;

		thumbWidth *= density;
		sumImageWidth *= density;
		outImgWidth *= density;
		imgHeight *= density;
		layoutWidth *= density;
		layoutHeight *= density;

		FrameLayout topLayout = new FrameLayout(element.getWindowContext());
		LayoutParams topLayoutLayParam = new LayoutParams(layoutWidth, layoutHeight);
		topLayoutLayParam.gravity = Gravity.CENTER;
		topLayout.setLayoutParams(topLayoutLayParam);

		// Both images must decode, because createScaledBitmap needs a non-null bitmap to scale.
		Bitmap downSum = getImageResource("org_fenmevex_moml_framework/theme/img/switch_sum.png");
		Bitmap outDown = getImageResource("org_fenmevex_moml_framework/theme/img/switch_out.png");

		//density 적용
		Bitmap downSumScale = Bitmap.createScaledBitmap(downSum, sumImageWidth, imgHeight, true);
		Bitmap outDownScale = Bitmap.createScaledBitmap(outDown, outImgWidth, imgHeight, true);

		// Children are stacked in order: the switch strip, then the frame image, then a
		// transparent full-size overlay on top that receives all touches.
		switchView = new SwitchView(this, element.getContext(), downSumScale);
		// One params object is shared by the strip and the frame image, so both are centered at
		// the same size and overlap exactly.
		LayoutParams topImageLayParam = new LayoutParams(outImgWidth, imgHeight);
		topImageLayParam.gravity = Gravity.CENTER;
		switchView.setLayoutParams(topImageLayParam);
		switchView.setBackgroundColor(Color.parseColor("#ffffff"));

		ImageView outView = new ImageView(element.getContext());
		outView.setLayoutParams(topImageLayParam);
		outView.setImageBitmap(outDownScale);
		outView.setBackgroundResource(MOMLAndroid.getResourceIdentifier(element.getWindowContext(), "org_fenmevex_moml_framework/theme/img/switch_out.png"));

		// Full layout size and added last, so it lies over the strip and the frame and gets every
		// touch first.
		ImageView clickImage = new ImageView(element.getWindowContext());
		LayoutParams clickImageLayout = new LayoutParams(layoutWidth, layoutHeight);
		clickImage.setLayoutParams(clickImageLayout);
		clickImage.setOnTouchListener(new SwitchTouchListener(this));

		topLayout.addView(switchView);
		topLayout.addView(outView);
		topLayout.addView(clickImage);

		// The switch appears inside the element's view tree, while this View itself gets no
		// children.
		element.addView(topLayout);
	}
	
    /**
     * Returns null if the asset cannot be opened or decoded. Exceptions are printed.
     */
    public Bitmap getImageResource(String id) {
        InputStream is = null;
        try {
            is = this.windowContext.getAssets().open(id);
            if(is != null) {
                // The stream is wrapped in FullySkippingInputStream before decoding.
                return BitmapFactory.decodeStream(new FullySkippingInputStream (is));  
            }
            
            StringBuilder sb = new StringBuilder(id);
            sb.append(" Load Failed (");
            sb.append(id);
            sb.append(" not found");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // This close runs even after the return in the try, once decodeStream has read the
            // stream.
            if(is != null) {
                try {
                    is.close();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
	
	public void setCheckedChangeListener(SwitchControl control) {
		switchView.setListener(control);
	}
	
	//get true or false
	public boolean isSelected(){
		return switchView.getLabel();
	}
	
	//set true or false
	public void setSelected(boolean isOn) {
		if(isOn){
			// On moves the strip by the scaled thumb width. At density 3.0 that is 166 px, and at
			// 1.5 it is 83 px.
			switchView.setOffset(thumbWidth);
			switchView.setChecked(isOn);
		}else{
			switchView.setOffset(0.0f);
			switchView.setChecked(isOn);
		}
				
		// Offset and checked state change first, so the redraw shows both.
		switchView.invalidate();
	}

	public static int getThumbWidth(MOMLBaseSwitch owner) {
		return owner.thumbWidth;
	}

	public static SwitchView getSwitchView(MOMLBaseSwitch owner) {
		return owner.switchView;
	}
	
}
