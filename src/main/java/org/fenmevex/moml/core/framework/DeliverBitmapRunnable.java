package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

final class DeliverBitmapRunnable implements Runnable  {

	private ImageEntry entry;
	private Bitmap bmp;
	
	public final Runnable prepare(ImageEntry entry, Bitmap bmp) {
		this.entry = entry;
		this.bmp = bmp;
		
		return this;
	}
	
	@Override
	public final void run() {
		
		// 취소된 요청이 아니면 이미지를 전달한다.   
		if (!entry.isCancelled()) {
			
			// 이 요청에 대해서 이미지 로더의 콜백을 받아서 실행한다. 
			FailedImageHandler handler = FailedImageHandler.getInstance();
			BitmapCache cache = handler.getListener(entry);
			int[] size = cache.getMaxSize();
			
			// A request made before layout has no size: the image keeps its own, as the worker decoded it.
			Bitmap resized = size[0] == 0 || size[1] == 0 ? bmp : ImageWorker.resizeBitmap(bmp, size[0], size[1]);
			
			FailedImageHandler.getInstance().deliver(entry, cache, resized);
			
			
		}
		
		
		// Remove the request in all cases.
		if (entry != null) {
			AppLifecycle.getInstance().release(entry);
			
			FailedImageHandler.getInstance().release(entry);
		}
			
	}
}
