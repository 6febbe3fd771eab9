package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

/**
 * Load image as bitmap.
 * 
 */
public final class GLImageLoadThread extends Thread {

	private int textureId;

	public String imageName;

	private int width;

	private int height;

	MOMLUIGLControl control;

	/**
	 * 이미지 로딩 Thread 의 생성자
	 * @param control GL 컨트롤 객체 
	 * @param textureId 텍스처 아이디
	 * @param imageName 이미지 이름 
	 * @param width 이미지 넓이 
	 * @param height 이미지 높이
	 */
	public GLImageLoadThread(MOMLUIGLControl control, int textureId, String imageName, int width, int height) {
		super();
		this.control = control;
		this.textureId = textureId;
		this.imageName = imageName;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		try {
			Bitmap bitmap = null;
			
			synchronized (this) {
				bitmap = this.control.getImageResource(this.imageName);
				if (bitmap != null) {
					bitmap = MOMLUIGLControl.createFitScaledBitmap(bitmap, this.width, this.height);
				}
				
				// unable to load image.
				if (bitmap == null) {
					// A failed load still gives back its slot in the active load count and starts
					// the next load, so later loads are not blocked.
					synchronized (this.control) {
						MOMLUIGLControl.setActiveLoads(this.control, MOMLUIGLControl.getActiveLoads(this.control) - 1);
					}
					MOMLUIGLControl.triggerNextTextureLoad(this.control);
					return;
				}
			}

			//해당 이미지를 성공적으로 로드 했을 경우. 아래 함수 실행
			MOMLUIGLControl.getSurfaceView(this.control).queueEvent(new GLTextureUploadRunnable(this).withTexture(this.textureId, bitmap,
					bitmap.getWidth(), bitmap.getHeight()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
