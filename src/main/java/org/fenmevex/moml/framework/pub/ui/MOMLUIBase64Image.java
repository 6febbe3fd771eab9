/*
 * Shows a bitmap decoded from a base64 attribute in an ImageView that fills the element. To hold
 * less in memory across page changes, preVisibility writes the bitmap to a PNG at the external
 * storage root and later decodes it back from that file. The file name is fixed per instance in
 * setMOMLAttribute, and destroyView deletes the file.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLDate;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIBase64Image extends MOMLUIElement{

	private ImageView imageView;
	private Bitmap bitmap;
	/**
	 * Set once in setMOMLAttribute; every save, load and delete builds its path from this name.
	 */
	private String fileName = null;
	private String filePath = null;
	public static ObjectApiInfo objApiInfo;
	/**
	 * Shared counter appended to each file name, so elements created in the same millisecond still
	 * get different files.
	 */
	private static final AtomicInteger fileSeq = new AtomicInteger();

	public void destroyView(){
		super.destroyView();

		// Removes the PNG written by saveBitmap, if one exists.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
		File file = new File(filePath);
		if(file.exists()) file.delete();
	}

	@Override
	protected final void preVisibility(MOMLUIElement prevElm, int doc_visibility, int prevVisibility, int visibility) {
		super.preVisibility(prevElm, doc_visibility, prevVisibility, visibility);
		if(bitmap != null){
			// INVISIBLE previous state is taken as leaving the page: save, release, drop the
			// reference once saved; otherwise the bitmap is kept shown.
			if(prevVisibility == View.INVISIBLE){//큰페이지에서 작은페이지로
				imageView.setImageBitmap(null);
				saveBitmap();
				if(bitmap.isRecycled()) bitmap=null;
				else imageView.setImageBitmap(bitmap);
				return;
			}else{
				filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
				File checkFile = new File(filePath);
				// With no saved file there is nothing to reload; the early return keeps the
				// current bitmap and skips invalidate.
				if(!checkFile.exists()) return;
				if(bitmap != null){
					imageView.setImageBitmap(null);
					bitmap.recycle();
					bitmap = null;
				}
				bitmap = BitmapFactory.decodeFile(filePath);
				imageView.setImageBitmap(bitmap);
			}
		}else{
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
			File checkFile = new File(filePath);
			if(!checkFile.exists()) return;
			// The file is decoded before the old bitmap is recycled, so the view is cleared only
			// once the replacement exists.
			Bitmap decoded = BitmapFactory.decodeFile(filePath);
			if(bitmap != null){//작은페이지에서 큰페이지로
				imageView.setImageBitmap(null);
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = decoded;
			imageView.setImageBitmap(bitmap);
		}

		invalidate();
	}
	
	/**
	 * Writes the bitmap as a PNG and recycles it only after a successful write. On failure it
	 * closes the stream, deletes the partial file and leaves the bitmap usable, and preVisibility
	 * then shows it again.
	 */
	private void saveBitmap(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		FileOutputStream fos = null;
		if(bitmap != null){					
			File file = new File(path + "/" + fileName + ".png");
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				fos = null;
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();			
				if(fos != null) try { fos.close(); } catch (Exception ignored) {}
				file.delete();
			}
		}
	}
	
	/**
	 * Built once and cached; declares the base64Stream property.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo==null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("BASE64IMAGE", "1.1.0", "1.1.0", "", MOMLUIBase64Image.class.getSuperclass());

			objApiInfo.registerProperty("base64Stream", null, "1.1.0", "1.1.0", "");
		}

		return objApiInfo;
	}

	
	public MOMLUIBase64Image(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder element) {
		super(momlContext, parent, element);
	}

	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		imageView = new ImageView(getContext());

		// The PNG name is fixed at creation as the current time in milliseconds plus a sequence number.
		fileName = Long.toString(System.currentTimeMillis()) + "_" + fileSeq.getAndIncrement();
		// The script result is decoded only when the attribute is present.
		if(getAttrValue("base64Stream") != null)	setBase64Stream(getAttrScriptResult("base64Stream"));
		this.setTouchListener(this);
		this.addView(imageView);
	}

	public float getMOMLAutoSize(int type) {
    	float r = super.getMOMLAutoSize(type);	
    	// Types 2 and 3 return the measured width and height of getImgView(); other types keep the
    	// parent's value.
    	if(type == 2) {
    		r = getImgView().getMeasuredWidth();
    	}
    	else if(type == 3) {
    		r = getImgView().getMeasuredHeight();
    	}
    	return r;
    }

	public void setBase64Stream(String value){
		// Blanks the stored attribute so the encoded text is not kept after decoding.
		setAttrValue("base64Stream","");
		// Flag 0 is Base64.DEFAULT. Malformed base64 throws IllegalArgumentException, and bytes
		// that are not an image give a null bitmap and an empty view.
		byte[] decoded = Base64.decode(value, 0);
		bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decoded));
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public String getBase64Stream(){
		return null;
	}

}
