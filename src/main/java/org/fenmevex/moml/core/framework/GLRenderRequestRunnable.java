package org.fenmevex.moml.core.framework;

/**
 * GL 컨트롤에 렌더링을 요청하는 Runnable.
 *
 */
final class GLRenderRequestRunnable implements Runnable {

	/**
	 * 생성자
	 * @param uploadTask 텍스처 업로드 Runnable 
	 */
	GLRenderRequestRunnable(GLTextureUploadRunnable uploadTask) {
		this.uploadTask = uploadTask;
	}
	
	private GLTextureUploadRunnable uploadTask;
	
	@Override
	public final void run() {
		// Posted to the main UI handler after a texture upload so that the new texture gets drawn.
		uploadTask.loader.control.requestRender();
	}

}
