package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

final class DeliverBitmapRunnable implements Runnable  {

	private ImageEntry ir;
	private Bitmap bmp;
	
	public final Runnable prepare(ImageEntry ir, Bitmap bmp) {
		this.ir = ir;
		this.bmp = bmp;
		
		return this;
	}
	
	@Override
	public final void run() {
		
		// 취소된 요청이 아니면 이미지를 전달한다.   
		if (!ir.isCancelled()) {
			
			// 이 요청에 대해서 이미지 로더의 콜백을 받아서 실행한다. 
			FailedImageHandler dis = FailedImageHandler.getInstance();
			BitmapCache il = dis.getListener(ir);
			int[] size = il.getMaxSize();
			
			// A request made before layout has no size: the image keeps its own, as the worker decoded it.
			Bitmap resized = size[0] == 0 || size[1] == 0 ? bmp : ImageWorker.resizeBitmap(bmp, size[0], size[1]);
			
			FailedImageHandler.getInstance().deliver(ir, il, resized);
			
			
		}
		
		
		// Remove the request in all cases.
		if (ir != null) {
			AppLifecycle mgr = AppLifecycle.getInstance();
			mgr.release(ir);
			
			FailedImageHandler dispatcher = FailedImageHandler.getInstance();
			dispatcher.release(ir);
		}
			
	}
}
