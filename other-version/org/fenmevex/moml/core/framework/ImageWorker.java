package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.MemoryFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 이미지 처리를 하는 쓰레드
 *
 */
public final class ImageWorker extends Thread {
	public static String logTag = "MOMLImageWorker";
	
	// 작업 큐
	private ImageRequestQueue queue;
	

	
	// 캐쉬 관련 

	
	// 백킹 스토어 사이즈 (MB)
	private static int cacheSizeMb = 50;
	private static HashMap memoryCache = new HashMap();
	private static ArrayList cachedFiles = new ArrayList();
	private static ArrayList cachedKeys = new ArrayList();
	private static int cacheBytes = 0;
	
	/**
	 * 캐쉬 사용 여부 
	 */
	public static boolean cacheEnabled = true;
	

	/**
	 * 생성자
	 * @param queue 이미지 처리 대기열
	 */
	public ImageWorker(ImageRequestQueue queue) {
		this.queue = queue;
	}
	
	/**
	 * 쓰레드 실행
	 * 대기열에서 다음 작업을 가져온다.   
	 */
	@Override
	public final void run() {
		
		while (true) {
		
			try {
				
				while (true) {
					processNext();
				}
					
			} catch (InterruptedException e) {
				
				
				// Ignore, we're quitting.
				return;
			
					
			} catch (Exception e) {
				
				
				// 예외가 발생해도 다음 작업을 계속 처리한다.
				
			}
			
		}
			
		
	}
	
	/**
	 * 다음 작업을 가져와서 실행한다. 
	 * @throws InterruptedException
	 */
	private void processNext() throws InterruptedException {
		
		try {
		
			ImageRequest ir;
			synchronized (queue) {
				ir = queue.nextRequest();
	
				
				// 다음 작업이 없다면 기다린다.   
				if (ir == null) {
					queue.wait();
					
					return;
				} else {
					
					// 작업을 가져왔음을 알린다.
					queue.notifyAll();
				}
			}
			
			// 취소된 요청이면 실행을 종료한다.   
			if (ir.isCanceled()) {
				
				return;
				
			}
				
			// 로딩할 이미지를 읽어들인다.   
			String imageUrl = ir.getUrl();
			
			
			CallContext cc = new CallContext(ir.getContext().getMomlView().getRootContainer());
			ElementLoader loader = new ElementLoader(ir.getContext(), cc);
			InputStream is = loader.openStream(imageUrl);

			Bitmap bmp = BitmapFactory.decodeStream(new StreamWrapper(is));

			
			if (is != null) {
				
				// 이미지 로딩이 되었음을 알리고 이미지를 전달한다.  (메인 쓰레드) 
				Runnable task = new BitmapDeliveryTask().setup(ir, bmp);
				ir.getTarget().getHandler().post(task);
				
			}
				
			try {
				
				if (is != null)
					is.close();
				
			} catch (Exception e) {
				
				return;
			}

			finally {
			
				synchronized (queue) {
					queue.notifyAll();
					yield();
				}
				
			}
			
		} catch (IOException e) {
			
		}

	}
	


	
	/**
	 * 비트맵을 지정된 크기에 맞게 스케일한다.
	 * 비율보존 
	 * 
	 * Scales maintaining aspect ratio.
	 */
	private static Bitmap scaleBitmap(Bitmap sourceBitmap, int dw, int dh) {


		final int sw = sourceBitmap.getHeight();
		final int sh = sourceBitmap.getWidth();
		
		
		dw = Math.min(dw, sh);
		dh = Math.min(dh, sw);

		final int width = dh * sh / sw;
		final int height = dw * sw / sh;

		
		final Bitmap newBitmap;
		
		if (dh * width > dw * height)
			newBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, dh, true);
		else
			newBitmap = Bitmap.createScaledBitmap(sourceBitmap, dw, height, true); 
		
			
		return newBitmap;
	}
	
	
	/**
	 * 비트맵을 지정된 크기에 맞게 스케일한다.
	 * 비율보존 
	 * 
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int width, int height) {
		
		// 크기 정보가 없으면 null을 반환한다.  
		if (width == 0 || height == 0)
			return null;
		
		// 나인패치 크기 조정이 필요할 때는 원본을 반환한다.  
		if (bmp == null || NinePatch.isNinePatchChunk(bmp.getNinePatchChunk()))
			return bmp;
				
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		// bmp width should always be bigger than width and bmp height always should be bigger than height
		if (width >= w && height >= h)
			return bmp;
		
		// 비율을 유지하는 목표 크기를 구한다.
		int targetHeight = Math.min(height, h);
		int scaledWidth = targetHeight * w / h;
		int targetWidth = Math.min(width, w);
		int scaledHeight = targetWidth * h / w;
		
		int fitWidth;
		int fitHeight;
		
		if (targetHeight * scaledWidth > targetWidth * scaledHeight) {
			fitWidth = scaledWidth;
			fitHeight = targetHeight;
		} else {
			fitWidth = targetWidth;
			fitHeight = scaledHeight;
		}
		
		// scale
		Bitmap scaled = scaleBitmap(bmp, fitWidth, fitHeight);

		if (scaled != null && scaled != bmp) {
			bmp.recycle();
			bmp = scaled;
		}

		return bmp;	
		
	}
	
	/**
	 * 비트맵에서 드로어블을 생성한다. 
	 * @param context
	 * @param bmp 비트맵
	 * @return
	 */
	public static Drawable toDrawable(Context context, Bitmap bmp) {
		
		Drawable d;

		byte[] np = bmp.getNinePatchChunk();
		if (NinePatch.isNinePatchChunk(np)) {
			NinePatch ninePatch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
			d = new NinePatchDrawable(context.getResources(), ninePatch);
			
		} else {
			d = new BitmapDrawable(bmp);
		}
		
		return d;
	}
	
	/**
	 * 캐쉬를 업데이트한다.  
	 * @param key
	 * @param memoryFile
	 */
	private static void updateCache(String key, MemoryFile memoryFile) {
		
		int oi = cachedFiles.indexOf(memoryFile);	
		int listSize = cachedFiles.size();
		
		// 이미 가장 뒤에 있으면 리턴 
		if (listSize > 0 && oi == listSize -1) {
			return;
		}
		
		// 맨 뒤로 보내기 
		if (oi < 0) {
			
			cacheBytes += memoryFile.length();
			
			// 백킹 스토어 사이즈 
			int maxSize = cacheSizeMb * 1024 * 1024;
			
			// 캐쉬 사이즈가 넘었으면 일부만 남기고 삭제한다.  
			if (cacheBytes > maxSize) {
				
				int newCacheBytes = maxSize / 2;
				
				
				// 앞에서 부터 삭제한다.  
				while (listSize > 0 && cacheBytes > newCacheBytes) {
					
		
					
					MemoryFile mf = (MemoryFile) cachedFiles.get(0);
					String k = (String) cachedKeys.get(0);
					cacheBytes -= mf.length();
					
					cachedFiles.remove(0);
					cachedKeys.remove(0);
					memoryCache.remove(k);
					
					mf.close();
					
					listSize--;
					
				}
				

				
			}
		} else {
			cachedKeys.remove(oi);
			cachedFiles.remove(oi);
		}

		cachedFiles.add(memoryFile);
		cachedKeys.add(key);
		
		
		
		
	}
	
	/**
	 * 비트맵을 메모리 파일로 바꾼다. 
	 * @param bmp 원본 비트맵 
	 * @param key 파일 키
	 * @param originalWidth 원본 이미지 가로길이 
	 * @param originalHeight 원본 이미지 세로길이 
	 * @return
	 */
	public static MemoryFile encodeToMemoryFile(Bitmap bmp, String key, int originalWidth, int originalHeight) {
		
		Bitmap converted = null;
		
		if (bmp.getConfig() == null) {
			converted = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			
	        Canvas canvas = new Canvas();
	        canvas.setBitmap(converted);
	        canvas.drawBitmap(bmp, 0, 0, null);
	        bmp = converted;
		}
		
		// 나인패치는 지원하지 않는다.
		if (NinePatch.isNinePatchChunk(bmp.getNinePatchChunk()))
			return null;
		
		byte[] header  = encodeHeader(bmp, originalWidth,  originalHeight);
		
		// data not valid  
		if (header == null)
			return null;
		
		// Copy pixels to ARGB byte array.
	    byte[] data = new byte[4 * bmp.getWidth() * bmp.getHeight()];
	    ByteBuffer buffer = ByteBuffer.wrap(data);
	    bmp.copyPixelsToBuffer(buffer);
	    
	    if (converted != null)
	    	converted.recycle();
	    
	    MemoryFile memoryFile  = null;
		try {
			
			memoryFile = new MemoryFile(key, header.length + data.length);
		
			
			// 헤더를 저장한다.  
			memoryFile.writeBytes(header, 0, 0, header.length);
			
			// 데이터를 저장한다.  
			memoryFile.writeBytes(data, 0, header.length, data.length);
			
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
			return null;
		}  

		return memoryFile;
		      
	}
	
	
	
	/**
	 * 메모리 파일을 비트맵으로 바꾼다. 
	 * @param memoryFile
	 * @param originalSize	[0] : width, [1] : height
	 * @return
	 */
	public static Bitmap decodeFromMemoryFile(MemoryFile memoryFile, int[] originalSize) {
		
		byte[] headerSizeBytes = new byte[100];
		byte[] exact;
		try {
			memoryFile.readBytes(headerSizeBytes, 0, 0, Math.min(100, memoryFile.length()));
			
			exact = readHeaderBlock(headerSizeBytes);
			
			int w = readRequestedWidth(exact);
			int h = readRequestedHeight(exact);
			int ow = readSampleX(exact);
			int oh = readSampleY(exact);
	
			
			Bitmap bmp = Bitmap.createBitmap(w, h, readConfig(exact));
			byte[] data = new byte[memoryFile.length() - exact.length];
	
			memoryFile.readBytes(data, exact.length, 0, data.length);
			
		    ByteBuffer buffer = ByteBuffer.wrap(data);
		    bmp.copyPixelsFromBuffer(buffer);
		    
		    if (originalSize != null) {
		    	originalSize[0] = ow;
		    	originalSize[1] = oh;
		    }
		    
		    
		    return bmp;
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	
	/**
	 * 캐쉬된 이미지를 가져온다.  
	 * @param url
	 * @param width
	 * @param height
	 * @param originalSize	[0] : width, [1] : height
	 * @return
	 */
	private static Bitmap getCachedBitmap(String url, int width, int height, int[] originalSize) {
		
		
		String cacheKey = url + "_" + width + "x" + height;
		
		// 캐쉬에서 가져오기 
		MemoryFile memoryFile = (MemoryFile) memoryCache.get(cacheKey);
		
		if (memoryFile != null) {
			
			updateCache(cacheKey, memoryFile);
			
			return decodeFromMemoryFile(memoryFile, originalSize);
		}
		
		return null;
		
	}
	
	/**
	 * 이미지를 캐쉬에 저장한다. 
	 * @param bmp
	 * @param url
	 * @param width
	 * @param height
	 * @param originalWidth
	 * @param originalHeight
	 */
	private static void cacheBitmap(Bitmap bmp, String url, int width, int height, int originalWidth, int originalHeight) {
		
		
		if (bmp == null)
			return;
		
		String cacheKey = url + "_" + width + "x" + height;
		
		// 이미 저장이 되어 있으면 저장하지 않는다.  
		if (memoryCache.containsKey(cacheKey))
			return;
		
		// 메모리 파일로 변환 
		MemoryFile memoryFile = encodeToMemoryFile(bmp, cacheKey, originalWidth, originalHeight);
		
		// 변환 실패 
		if (memoryFile == null)
			return;
		
		// 캐쉬하기 
		memoryCache.put(cacheKey, memoryFile);
		
		// 캐쉬 업데이트 
		updateCache(cacheKey, memoryFile);
		
	}
	

	
	private static byte[] encodeHeader(Bitmap bmp, int originalWidth, int originalHeight) {
		
		if (bmp == null || bmp.getConfig() == null)
			return null;
		
		
		byte[] width = MOMLMisc.intToBytes(bmp.getWidth());
		byte[] height = MOMLMisc.intToBytes(bmp.getHeight());
		byte[] ow = MOMLMisc.intToBytes(originalWidth);
		byte[] oh = MOMLMisc.intToBytes(originalHeight);
		byte[] config = bmp.getConfig().toString().getBytes();
		byte[] headerSize = MOMLMisc.intToBytes(config.length + (4 * 4));
		
		if (config == null)
			return null;
		
		byte[] header = new byte[4 + (4 * 4) + config.length];
		
		System.arraycopy(headerSize, 0, header, 0, 4);
		System.arraycopy(width, 0, header, 4, 4);
		System.arraycopy(height, 0, header, 8, 4);
		System.arraycopy(ow, 0, header, 12, 4);
		System.arraycopy(oh, 0, header, 16, 4);
		System.arraycopy(config, 0, header, 20, config.length);
		
		return header;
	}	
	
	
	private static byte[] readHeaderBlock(byte[] inputData) {
		
		byte[] ex = null;
		
		
		try {
			
			byte[] headerSize = new byte[4];
			System.arraycopy(inputData, 0, headerSize, 0, 4);
	
			int hs = MOMLMisc.bytesToInt(headerSize);
			
			byte[] data = new byte[hs];
			System.arraycopy(inputData, 4, data, 0, hs);
			
			ex = new byte[4 + data.length];
			
			System.arraycopy(headerSize, 0, ex, 0, 4);
			System.arraycopy(data, 0, ex, 4, data.length);
			
		} catch (Exception e) {
			e.getMessage();
		}
		
		return ex;
		
	}
	
	
	
	
	private static int readRequestedWidth(byte[] header) {
		if (header == null)
			return -1;
		
		byte[] data = new byte[4];
		System.arraycopy(header, 4, data, 0, 4);

		int width = MOMLMisc.bytesToInt(data);
		
		return width;
	}
	
	private static int readRequestedHeight(byte[] header) {
		if (header == null)
			return -1;
		
		byte[] data = new byte[4];
		System.arraycopy(header, 8, data, 0, 4);
		
		int height = MOMLMisc.bytesToInt(data);
		
		return height;
	}
	
	
	private static int readSampleX(byte[] header) {
		if (header == null)
			return -1;
		
		byte[] data = new byte[4];
		System.arraycopy(header, 12, data, 0, 4);
		
		int height = MOMLMisc.bytesToInt(data);
		
		return height;
	}
	private static int readSampleY(byte[] header) {
		if (header == null)
			return -1;
		
		byte[] data = new byte[4];
		System.arraycopy(header, 16, data, 0, 4);
		
		int height = MOMLMisc.bytesToInt(data);
		
		return height;
	}	
	
	
	private static Bitmap.Config readConfig(byte[] header) {
		
		byte[] headerSize = new byte[4];
		System.arraycopy(header, 0, headerSize, 0, 4);

		int configLen = MOMLMisc.bytesToInt(headerSize) + 4 - (4 * 5);
		byte[] config = new byte[configLen];
		System.arraycopy(header, 20, config, 0, configLen);
		
		return Bitmap.Config.valueOf(new String(config));
	}
	
	
	
	
	/**
	 * 스트림에서 비트맵을 가져온다. 
	 * @param context	MOMLContext 
	
	 * @param url
	 * @param width
	 * @param height
	 * @param originalSize	[0] : width, [1] : height
	 * @return
	 */
	public static Bitmap loadBitmap(MOMLContext context, String url, int width, int height, int[] originalSize) {

			int oWidth = 0;
			int oHeight = 0;
			Bitmap bmp = null;
			
			
			if (cacheEnabled) {
				
				// 캐쉬에서 가져오기  
				bmp = getCachedBitmap(url, width, height, originalSize);
				
				// 캐쉬에 있으면 반환한다. 
				if (bmp != null)
					return bmp;
				
			} 
			

			InputStream is = null;
			try {
			
				CallContext cc = new CallContext(context.getMomlView().getRootContainer());
				ElementLoader loader = new ElementLoader(context, cc);
				is = loader.openStream(url);

				if (is == null)
					return null;
				

				if (width == 0 || height == 0 || !is.markSupported()) {
					
					
					bmp = (Bitmap) MOMLMisc.obtain(new StreamBitmapSupplier(is));
					is.close();
					
					if (bmp != null) {
						oWidth = bmp.getWidth();
						oHeight = bmp.getHeight();
					}
					
				} else {
					
					is.mark(1024 * 1024);

					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeStream(new BufferedInputStream(new StreamWrapper(is)), null, options);

					int winningWidth = options.outWidth;
					int winningHeight = options.outHeight;

					oWidth = options.outWidth;
					oHeight = options.outHeight;							
					int iSample = 1;


					while (winningWidth / 2 >= width &&
						winningHeight / 2 >= height) {

						winningWidth = winningWidth / 2;
						winningHeight = winningHeight / 2;
						iSample = iSample << 1;

					}


					is.reset();

					final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
					sampleOptions.inSampleSize = iSample;

					bmp = BitmapFactory.decodeStream(new BufferedInputStream(new StreamWrapper(is)), null, sampleOptions);
					is.close();
				}
				
				
				// 원본 이미지 크기 전달하기 
				if (originalSize != null) {
					originalSize[0] = oWidth;
					originalSize[1] = oHeight;
				}
				

				// null이 아니면 필요한 크기로 줄이기 
				if (bmp != null) {
					

					// 크기 조정하기 
					bmp = fitBitmap(bmp, width, height);
					
					
					// 캐쉬에 저장하기 
					if (cacheEnabled) {
						cacheBitmap(bmp, url, width, height, oWidth, oHeight);
					}
					
					
					return bmp;
				}

						
				
		        
			} catch (Exception e) {
				
				e.printStackTrace();
				
			} finally {
				
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
			
			
		
		return bmp;
		
		
	}			
	
	/**
	 * 비트맵 크기 조정 
	 * @param bmp
	 * @param width
	 * @param height
	 * @return
	 */
	private static Bitmap fitBitmap(Bitmap bmp, int width, int height) {

		
		// 크기 조정이 필요없으면 원본을 반환한다.  
		if (width == 0 || height == 0)
			return bmp;
		
		// 나인패치 크기 조정이 필요할 때는 원본을 반환한다.  
		if (NinePatch.isNinePatchChunk(bmp.getNinePatchChunk()))
			return bmp;

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		if (width >= w && height >= h)
			return bmp;
		

		// scale
		Bitmap scaled = scaleBitmap(bmp, width, height);

		if (scaled != null && scaled != bmp) {
			bmp.recycle();
			bmp = scaled;
		}
		

		return bmp;	
		
		
	}
	
	

	

}
