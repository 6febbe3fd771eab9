package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

final class BitmapDeliveryTask implements Runnable  {

	private ImageRequest ir;
	private Bitmap bmp;
	
	public final Runnable setup(ImageRequest ir, Bitmap bmp) {
		this.ir = ir;
		this.bmp = bmp;
		
		return this;
	}
	
	@Override
	public final void run() {
		
		// 취소된 요청이 아니면 이미지를 전달한다.   
		if (!ir.isCanceled()) {
			
			// 이 요청에 대해서 이미지 로더의 콜백을 받아서 실행한다. 
			ImageDispatcher dis = ImageDispatcher.getInstance();
			ImageListener il = dis.getListener(ir);
			int[] size = il.getSize();
			
			Bitmap resized = ImageWorker.resizeBitmap(bmp, size[0], size[1]);
			
			ImageDispatcher.getInstance().deliver(ir, il, resized);
			
			
		}
		
		
		// Remove the request in all cases.
		if (ir != null) {
			ImageRequestQueue mgr = ImageRequestQueue.getInstance();
			mgr.remove(ir);
			
			ImageDispatcher dispatcher = ImageDispatcher.getInstance();
			dispatcher.release(ir);
		}
			
	}
}
