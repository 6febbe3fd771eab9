package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

/**
 * GL 스레드에서 텍스처를 설정하는 Runnable.
 *
 */
final class GLTextureUploadRunnable implements Runnable {
	private int textureId; //텍스처 아이디 
	private Bitmap bitmap; //이미지
	private int width; //넓이
	private int height; //높이
		
	GLImageLoadThread loader;
	
	/**
	 * 생성자
	 * @param loader 이미지 로드 스레드 
	 */
	GLTextureUploadRunnable(GLImageLoadThread loader) {
		this.loader = loader;
	}
	
	/**
	 * 텍스처 정보 설정 
	 * @param _textureId 텍스처 아이디
	 * @param _bitmap 이미지 
	 * @param _width 이미지 넓이
	 * @param _height 이미지 높이 
	 * @return 해당 텍스처 정보.
	 */
	public final Runnable withTexture(int _textureId, Bitmap _bitmap, int _width, int _height) {
		this.textureId = _textureId;
		this.bitmap = _bitmap;
		this.width = _width;
		this.height = _height;
		return this;
	}
	
	@Override
	public final void run() {
		// Runs on the GL thread. The load count drops only after the texture is uploaded; then a
		// render is requested on the main thread and the next load starts.
		MOMLUIGLControl.getControllerFor(this.loader.control).loadTexture(textureId,bitmap,width,height);
		
		//로딩 중인 개수를 감소 시킨다.
		MOMLUIGLControl.setActiveLoads(this.loader.control, MOMLUIGLControl.getActiveLoads(this.loader.control) - 1);
		
		//main UI handler 로 렌더링 요청		
		this.loader.control.getMomlContext().mainUIHandler.post(new GLRenderRequestRunnable(this));
		
		//비동기 요청된 작업 수행하도록 요청		
		MOMLUIGLControl.triggerNextTextureLoad(this.loader.control);
	}		
}
