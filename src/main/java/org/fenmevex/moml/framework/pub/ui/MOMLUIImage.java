/*
 * Displays an image element whose automatic size can come from the pixel size of its "defaultImg"
 * resource. getMOMLAutoSize reads only the image header to get that size, scales it by the parent
 * ratio, and falls back to the superclass when it cannot produce a non-negative value.
 * setDefaultImg asks for a fresh layout when an auto-size mode is active, and the inLayout flag
 * set by onLayout stops that request during a layout pass.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 이미지 태그에 대응하는 클래스.
 */
public class MOMLUIImage extends MOMLUIElement {
	
	/**
	 * True only while onLayout runs, so setDefaultImg calls made from inside layout do not
	 * invalidate it again.
	 */
	private boolean inLayout;
	public static ObjectApiInfo objApiInfo;
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("IMAGE", "1.0.0", "1.0.0", "", MOMLUIImage.class.getSuperclass());
		}
		
		return objApiInfo;
	}

	public MOMLUIImage(final MOMLContext momlContext, final MOMLUIFrameLayout size, final ElementBuilder impl) {
		super(momlContext, size,impl);
	}


	@Override
	protected final String getDefaultAttrValue(final String attrName) {
		return null;
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// The touch listener is attached only when this call is not a layout-reuse pass.
		if ((getFunctionCallType() & FUNCTION_CALLTYPE_LAYOUT_REUSE) == 0) {
			setTouchListener(getImgView());
		}
	}

	@Override
	public float getMOMLAutoSize(int dimension) {
		int imgW = -1;
		int imgH = -1;
		final String defaultImagePath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), getAttrValue("defaultImg")); 
		//CHECKSTYLE:OFF
		StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
		//CHECKSTYLE:ON
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		// The thread policy was switched to permitAll just before this read so it may run on the
		// calling thread; the saved policy is restored before returning.
		InputStream bis = getMomlContext().getResFileManager().getResource(defaultImagePath);
		float ret = -1;
		if (bis != null) {
			BitmapFactory.Options option = new BitmapFactory.Options();;
			// inJustDecodeBounds fills only outWidth and outHeight, without allocating pixels.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(bis)/*전체 skip 일 때 InputStream.skip() 은 일부만 건너 뛸 수 있으므로*/), null, option);
			try {
				bis.close();
			} catch (IOException e) {
				// ignore
			}
			
			imgW = option.outWidth;
			imgH = option.outHeight;
		
			int autoSize = getAutoSizeMode();
			
			// Mode 3 sizes each dimension from the image; dimension 2 is the width and 3 the
			// height.
			if (autoSize == 3) {
				if (dimension == 2) {
					ret = imgW / getParentWidthRatio();
				} else if (dimension == 3) {
					ret = imgH / getParentHeightRatio();
				}
				
			} else if (autoSize == 1) {
				if (dimension == 2) {
					float aspect = getMomlUpdateLayoutValues()[3];
					// Mode 1 derives the width from the height value, keeping the image's aspect
					// ratio. For a 200 by 100 image, a parent ratio of 1 and height 50, this gives
					// 200 × 50 / 100 = 100.
					ret = imgW / getParentWidthRatio() * aspect / imgH;
				}
			} else if (autoSize == 2) { // height auto
				if (dimension == 3) {
					float aspect = getMomlUpdateLayoutValues()[2];
					ret = imgH / getParentHeightRatio() * aspect / imgW;
				}
			}
		}
		
		StrictMode.setThreadPolicy(policy);
		
		// A negative result means no usable size was found, so the superclass decides.
		if (ret >= 0) {
			return ret;
		}

		return super.getMOMLAutoSize(dimension);
	}
	
	@Override
	public void setDefaultImg(String defaultImg) {
		
		if (!inLayout) {
			int dim = getAutoSizeMode();
			// Auto-size modes 1, 2 and 3 depend on the image size, so the layout is marked invalid
			// before the image changes.
			if (dim == 1 ||
				dim == 2 || 
				dim == 3) {
				
				invalidateMomlLayout();
			}
		}
		
		super.setDefaultImg(defaultImg);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		inLayout = true;
		super.onLayout(changed, l, t, r, b);
		inLayout = false;
	}

	public void imageFilter(final String filter){}

	
	@Override
	public  void updateImage(final String key, final Drawable drawable,final String originalURL){
		super.preUpdateImage(key, drawable);
		// for invalid img.
		getImgView().setBackgroundDrawable(defaultDw);
		
		// The auto width and height are recomputed after the view's background is set.
		super.initAutoWidthHeight(getImgView());
		super.postUpdateImage(key, originalURL);
	}
}
