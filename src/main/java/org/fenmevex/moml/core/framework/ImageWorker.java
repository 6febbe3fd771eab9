/*
 * Loads images on a worker thread and provides static bitmap helpers. The thread takes ImageEntry
 * items from an AppLifecycle queue, opens each path through ScriptEvaluator, decodes it and posts
 * the bitmap to the entry's target view; if the resource cannot be opened, the entry is released
 * and recorded with FailedImageHandler. The queue object doubles as the monitor: the worker waits
 * on it when the queue is empty and notifies it after taking and after finishing an entry.
 * loadBitmap subsamples, shrinks and caches results as MemoryFile blobs keyed by path and
 * requested bounds.
 */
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

public final class ImageWorker extends Thread {

	/**
	 * Source of work and the monitor this thread waits on; since wait() has no timeout, an idle
	 * worker wakes only when someone notifies this object.
	 */
	private AppLifecycle taskQueue;
	public static String logTag = "MOMLImageWorker";

	/**
	 * Cache budget in megabytes; updateCacheEntry turns it into bytes and trims to half of it once
	 * the budget is exceeded.
	 */
	private static int cacheLimitMb = 50; /* 50MB */
	private static HashMap cacheMap = new HashMap();
	/**
	 * Together with cacheKeys, a parallel list in use order: index 0 is the least recently used
	 * entry and the end is the most recent. Both lists are always changed at the same index.
	 */
	private static ArrayList cacheFiles = new ArrayList();
	private static ArrayList cacheKeys = new ArrayList();
	private static int cacheBytes = 0;
	public static boolean cacheEnabled = true;

	public ImageWorker(AppLifecycle taskQueue) {
		this.taskQueue = taskQueue;
	}

	@Override
	public final void run() {

		while (true) {
			try {
				processNextTask();
			} catch (InterruptedException e) {
				// An InterruptedException is the only way out of the loop; the thread then ends.
				break;
			} catch (Exception e) {
				// keep the worker alive and go on with the next task
			}
		}
	}

	@SuppressWarnings("resource")
	private void processNextTask() throws InterruptedException {
		ImageEntry entry = null;
		try {
			if ((entry = this.taskQueue.poll()) == null) {
				synchronized (this.taskQueue) {
					this.taskQueue.wait();
				}
				// Returns without work so that run polls again after the wake-up; a spurious
				// wake-up just leads to another poll.
				return;
			}

			synchronized (this.taskQueue) {
				this.taskQueue.notifyAll();
			}

			// A cancelled entry is dropped here: nothing is opened, posted or released for it.
			if (!entry.isCancelled()) {

				CallContext context = new CallContext(entry.getContext().getMomlView().getRootContainer());
				InputStream is = new ScriptEvaluator(entry.getContext(), context).openResource(entry.getPath());

				if (is != null) {
					Bitmap bmp = BitmapFactory
							.decodeStream(new FullySkippingInputStream(is));

					// View.post runs the delivery on the target view's UI thread rather than on
					// this worker. The bitmap is posted even when decodeStream returned null for
					// undecodable data.
					entry.getTarget().getView().post(new DeliverBitmapRunnable().prepare(entry, bmp));
				} else {
					/* Release current download image request. */
					AppLifecycle.getInstance().release(entry);

					/* Record failed image request. */
					FailedImageHandler.init();
					FailedImageHandler.record(entry);
				}

				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					// closing failed; nothing more to do
				} finally {
					// Runs whether or not close failed, so waiters are notified after every entry
					// that was not cancelled; yield gives them a chance to run before the next
					// poll.
					synchronized (this.taskQueue) {
						this.taskQueue.notifyAll();
						Thread.yield();
					}
				}
			}
		} catch (RuntimeException e) {
			// the resource could not be opened (openResource declares no IOException)
			if (entry != null) {
				// A runtime failure anywhere in processing is handled like a missing stream: the
				// entry is released and recorded as failed.
				AppLifecycle.getInstance().release(entry);
				FailedImageHandler.init();
				FailedImageHandler.record(entry);
			}
		}
	}

	/**
	 * Scales the specified bitmap while keeping the aspect ratio of the
	 * original image. One candidate size is bounded by the height, the other
	 * by the width (each capped at the original size); the candidate with the
	 * larger area is used.
	 * 
	 * @param bitmap The original bitmap.
	 * @param maxWidth The width bound.
	 * @param maxHeight The height bound.
	 * @return A new scaled bitmap.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

		int srcHeight = bitmap.getHeight();
		int srcWidth = bitmap.getWidth();

		int dstWidth;
		// First candidate: height capped at maxHeight and at the source height, with width derived
		// from the aspect ratio by integer division; the second candidate mirrors this from the
		// width.
		int dstHeight = Math.min(maxHeight, srcHeight);
		dstWidth = dstHeight * srcWidth / srcHeight;

		maxWidth = Math.min(maxWidth, srcWidth);
		int altHeight = maxWidth * srcHeight / srcWidth;
		int altWidth = maxWidth;

		// The candidate with the larger area wins; on equal areas the width-bounded one is used.
		if (dstWidth * dstHeight <= altWidth * altHeight) {
			dstHeight = altHeight;
			dstWidth = altWidth;
		}

		/* Create the bitmap from the source at the new dimensions. */
		return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
	}

	/**
	 * Scales down the specified bitmap when it is larger than the given bounds,
	 * keeping the aspect ratio of the original image. Nine-patch bitmaps are
	 * left as they are; the original bitmap is recycled when it is replaced.
	 * 
	 * @param bitmap The original bitmap; may be <code>null</code>.
	 * @param maxWidth The width bound.
	 * @param maxHeight The height bound.
	 * @return The resulting bitmap, or <code>null</code> when a bound is 0.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

		if ((maxWidth == 0) || (maxHeight == 0)) {
			return null;
		}

		if (bitmap != null && !NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {

			if (maxWidth < bitmap.getWidth() || maxHeight < bitmap.getHeight()) {

				int srcHeight = bitmap.getHeight();
				int srcWidth = bitmap.getWidth();

				int dstWidth;
				int dstHeight = Math.min(maxHeight, srcHeight);
				dstWidth = dstHeight * srcWidth / srcHeight;

				maxWidth = Math.min(maxWidth, srcWidth);
				int altHeight = maxWidth * srcHeight / srcWidth;
				int altWidth = maxWidth;

				if (dstWidth * dstHeight <= altWidth * altHeight) {
					dstHeight = altHeight;
					dstWidth = altWidth;
				}

				/* Create the bitmap from the source at the new dimensions. */
				@SuppressWarnings("hiding")
				Bitmap bmp = scaleBitmap(bitmap, dstWidth, dstHeight);

				// The source is recycled only when a distinct bitmap came back. createScaledBitmap
				// can return the same object when the size is unchanged, and recycling it would
				// destroy the result.
				if (bmp != null && bmp != bitmap) {
					bitmap.recycle();
					bitmap = bmp;
				}
			}
		}

		return bitmap;
	}

	/**
	 * Creates a {@link Drawable} from the specified {@link Bitmap}.
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		Drawable drawable;
		byte[] chunk = bitmap.getNinePatchChunk();
		if (NinePatch.isNinePatchChunk(chunk)) {
			NinePatch ninePatch = new NinePatch(bitmap, chunk, null);
			drawable = new NinePatchDrawable(context.getResources(), ninePatch);
		} else {
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * Marks f as most recently used for key, appending it if new and evicting old entries once the
	 * budget is exceeded. Callers put f into cacheMap before calling this.
	 */
	private static void updateCacheEntry(String key, MemoryFile f) {

		int idx = cacheFiles.indexOf(f);
		int size = cacheFiles.size();

		boolean cacheUpdated = (size > 0 && idx == size - 1);
		if (!cacheUpdated) {
			if (idx < 0) {
				cacheBytes += f.length();
				// With the default of 50, this is 50 << 20 = 52,428,800 bytes.
				int max = cacheLimitMb << 10 << 10;
				if (cacheBytes > max) {
					// Eviction continues until usage is at or below half the limit (26,214,400
					// bytes by default), leaving room for later inserts before the next eviction.
					max /= 2;
					// Evicts from index 0, the least recently used end. f is not in the lists yet,
					// so it can never evict itself; each victim leaves all three structures and is
					// closed.
					while (size > 0 && cacheBytes > max) {
						MemoryFile oldFile = (MemoryFile) cacheFiles.get(0);
						String oldKey = (String) cacheKeys.get(0);
						cacheBytes -= oldFile.length();
						cacheFiles.remove(0);
						cacheKeys.remove(0);
						cacheMap.remove(oldKey);
						oldFile.close();
						size--;
					}
				}
			} else {
				// An existing file is removed at its old index and re-appended below, which moves
				// it to the most recent end.
				cacheKeys.remove(idx);
				cacheFiles.remove(idx);
			}
			cacheFiles.add(f);
			cacheKeys.add(key);
		}
	}

	public static MemoryFile encodeToMemoryFile(Bitmap bitmap, String key, int targetWidth, int targetHeight) {

		Bitmap tmpBitmap = null;
		// A bitmap with no known config is first drawn into an ARGB_8888 copy, so the header has a
		// config name and the pixels come out at 4 bytes each.
		if (bitmap.getConfig() == null) {
			tmpBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(tmpBitmap);
			canvas.drawBitmap(bitmap, 0f, 0f, null);
			bitmap = tmpBitmap;
		}

		if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
			// nine-patch bitmaps are not cached
			return null;
		}

		// Serialize the header: its length, the bitmap's width and height,
		// the original width and height and the config name.
		byte[] bitmapByteArray = serializeBitmap(bitmap, targetWidth, targetHeight);
		if (bitmapByteArray == null) {
			return null;
		}

		// Serialize bitmap's pixels.
		byte[] pixels = new byte[(bitmap.getWidth() * bitmap.getHeight()) << 2];
		ByteBuffer buf = ByteBuffer.wrap(pixels);
		bitmap.copyPixelsToBuffer(buf);

		if (tmpBitmap != null) {
			tmpBitmap.recycle();
		}

		MemoryFile f;
		try {
			f = new MemoryFile(key, bitmapByteArray.length + pixels.length);
			f.writeBytes(bitmapByteArray, 0, 0, bitmapByteArray.length);
			f.writeBytes(pixels, 0, bitmapByteArray.length, pixels.length);
		} catch (IOException e) {
			f = null;
			e.printStackTrace();
		}

		return f;
	}

	public static Bitmap decodeFromMemoryFile(MemoryFile file, int[] whOnDisk) {

		Bitmap bitmap = null;
		try {
			// The header is parsed from at most the first 100 bytes, so it must fit there; with
			// the config name ARGB_8888 it takes 29 bytes.
			byte[] bytes = new byte[Math.min(100, file.length())];
			file.readBytes(bytes, 0, 0, bytes.length);

			byte[] headerBlock = readHeaderBlock(bytes);
			int width = readWidth(headerBlock);
			int height = readHeight(headerBlock);
			int originalWidth = readOriginalWidth(headerBlock);
			int originalHeight = readOriginalHeight(headerBlock);
			Bitmap.Config config = readConfig(headerBlock);

			// read the pixels into a new bitmap
			bitmap = Bitmap.createBitmap(width, height, config);
			byte[] pixels = new byte[file.length() - headerBlock.length];
			file.readBytes(pixels, headerBlock.length, 0, pixels.length);
			ByteBuffer buf = ByteBuffer.wrap(pixels);
			bitmap.copyPixelsFromBuffer(buf);
			if (whOnDisk != null) {
				whOnDisk[0] = originalWidth;
				whOnDisk[1] = originalHeight;
			}
		} catch (IOException e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}

	private static Bitmap getCachedBitmap(String key, int maxWidth, int maxHeight, int[] whOnDisk) {

		MemoryFile file;
		Bitmap bitmap = null;

		// The requested bounds are part of the key, so one path loaded at two sizes gives two
		// entries; for example, "a.png" at 200x100 becomes "a.png_200x100".
		key = key + "_" + maxWidth + "x" + maxHeight;
		if ((file = (MemoryFile) cacheMap.get(key)) != null) {
			updateCacheEntry(key, file);
			bitmap = decodeFromMemoryFile(file, whOnDisk);
		}

		return bitmap;
	}

	private static void putCachedBitmap(Bitmap bitmap, String key, int reqWidth, int reqHeight, int contentWidth, int contentHeight) {

		if (bitmap == null) {
			return;
		}

		MemoryFile file;
		key = key + "_" + reqWidth + "x" + reqHeight;
		// An existing key is left as it is. A null encoding (nine-patch, missing config or write
		// error) stores nothing.
		if (!cacheMap.containsKey(key) && ((file = encodeToMemoryFile(bitmap, key, contentWidth, contentHeight)) != null)) {
			cacheMap.put(key, file);
			updateCacheEntry(key, file);
		}
	}

	/**
	 * Builds the header: a 4-byte length of the rest, then bitmap width and height, the given
	 * original width and height, and the config name bytes. The readers assume 4 bytes per int.
	 */
	private static byte[] serializeBitmap(Bitmap bitmap, int width, int height) {

		if (bitmap == null || bitmap.getConfig() == null) {
			return null;
		}

		byte[] uiBitmapWidth = MOMLMisc.intToBytes(bitmap.getWidth());
		byte[] uiBitmapHeight = MOMLMisc.intToBytes(bitmap.getHeight());
		byte[] originalImageWidth = MOMLMisc.intToBytes(width);
		byte[] originalImageHeight = MOMLMisc.intToBytes(height);
		byte[] configString = bitmap.getConfig().toString().getBytes();
		byte[] sizeOfBitmapByteArray = MOMLMisc.intToBytes(16 + configString.length);

		if (configString == null) {
			return null;
		}

		byte[] bitmapByteArray = new byte[sizeOfBitmapByteArray.length + uiBitmapWidth.length + uiBitmapHeight.length + originalImageWidth.length + originalImageHeight.length + configString.length];
		System.arraycopy(sizeOfBitmapByteArray, 0, bitmapByteArray, 0, sizeOfBitmapByteArray.length);
		System.arraycopy(uiBitmapWidth, 0, bitmapByteArray, sizeOfBitmapByteArray.length, uiBitmapWidth.length);
		System.arraycopy(uiBitmapHeight, 0, bitmapByteArray, sizeOfBitmapByteArray.length + uiBitmapWidth.length, uiBitmapHeight.length);
		System.arraycopy(originalImageWidth, 0, bitmapByteArray, sizeOfBitmapByteArray.length + uiBitmapWidth.length + uiBitmapHeight.length, originalImageWidth.length);
		System.arraycopy(originalImageHeight, 0, bitmapByteArray, sizeOfBitmapByteArray.length + uiBitmapWidth.length + uiBitmapHeight.length + originalImageWidth.length, originalImageHeight.length);
		System.arraycopy(configString, 0, bitmapByteArray, sizeOfBitmapByteArray.length + uiBitmapWidth.length + uiBitmapHeight.length + originalImageWidth.length + originalImageHeight.length, configString.length);

		return bitmapByteArray;
	}

	private static byte[] readHeaderBlock(byte[] bytes) {
		byte[] headerBlock = null;
		byte[] sizeOfTitleBlock = new byte[4];
		byte[] titleBlock;
		try {
			System.arraycopy(bytes, 0, sizeOfTitleBlock, 0, sizeOfTitleBlock.length);
			int size = MOMLMisc.bytesToInt(sizeOfTitleBlock);
			titleBlock = new byte[size];
			System.arraycopy(bytes, sizeOfTitleBlock.length, titleBlock, 0, titleBlock.length);
			headerBlock = new byte[sizeOfTitleBlock.length + titleBlock.length];
			System.arraycopy(sizeOfTitleBlock, 0, headerBlock, 0, sizeOfTitleBlock.length);
			System.arraycopy(titleBlock, 0, headerBlock, sizeOfTitleBlock.length, titleBlock.length);
		} catch (Exception e) {
			// malformed header; null is returned
		}

		return headerBlock;
	}

	/**
	 * The read helpers take the block from readHeaderBlock and return -1 for null. After the
	 * 4-byte length, the fields sit at width 4, height 8, original width 12 and original height
	 * 16.
	 */
	private static int readWidth(byte[] bytes) {

		if (bytes == null) {
			return -1;
		}

		byte[] sizeOfTitleBlock = new byte[4];
		byte[] widthArray = new byte[4];

		System.arraycopy(bytes, sizeOfTitleBlock.length, widthArray, 0, widthArray.length);

		return MOMLMisc.bytesToInt(widthArray);
	}

	private static int readHeight(byte[] bytes) {

		if (bytes == null) {
			return -1;
		}

		byte[] heightArray = new byte[4];
		byte[] sizeOfTitleBlock = new byte[4];

		System.arraycopy(bytes, sizeOfTitleBlock.length + 4, heightArray, 0, heightArray.length);

		return MOMLMisc.bytesToInt(heightArray);
	}

	private static int readOriginalWidth(byte[] bytes) {

		if (bytes == null) {
			return -1;
		}

		byte[] widthArray = new byte[4];
		byte[] sizeOfTitleBlock = new byte[4];

		System.arraycopy(bytes, sizeOfTitleBlock.length + 8, widthArray, 0, widthArray.length);

		return MOMLMisc.bytesToInt(widthArray);
	}

	private static int readOriginalHeight(byte[] bytes) {

		if (bytes == null) {
			return -1;
		}

		byte[] heightArray = new byte[4];
		byte[] sizeOfTitleBlock = new byte[4];

		System.arraycopy(bytes, sizeOfTitleBlock.length + 12, heightArray, 0, heightArray.length);

		return MOMLMisc.bytesToInt(heightArray);
	}

	private static Bitmap.Config readConfig(byte[] bytes) {

		byte[] sizeOfTitleBlock = new byte[4];
		System.arraycopy(bytes, 0, sizeOfTitleBlock, 0, sizeOfTitleBlock.length);
		int size = MOMLMisc.bytesToInt(sizeOfTitleBlock);
		// The config name length is the stored length minus the 16 int bytes, and it starts at
		// byte 20. For ARGB_8888 the stored length is 25, so 25 + 4 - 20 = 9 bytes are read.
		byte[] configArray = new byte[size + 4 - 20];

		System.arraycopy(bytes, 20, configArray, 0, configArray.length);

		return Bitmap.Config.valueOf(new String(configArray));
	}

	/**
	 * Returns the bitmap at path fitted to maxWidth x maxHeight, using the cache when enabled;
	 * whOnDisk receives the source size. Returns null when the resource is missing or decoding
	 * fails.
	 */
	public static Bitmap loadBitmap(final MOMLContext context, String path, int maxWidth, int maxHeight, int[] whOnDisk) {

		InputStream is = null;
		Bitmap b = null;

		int w = 0;
		int h = 0;

		if (cacheEnabled) {
			b = getCachedBitmap(path, maxWidth, maxHeight, whOnDisk);
			if (b != null) {
				return b;
			}
		}

		try {
			CallContext rootCallContext = new CallContext(context.getMomlView().getRootContainer());
			is = new ScriptEvaluator(context, rootCallContext).openResource(path);

			if (is != null) {

				// Subsampling needs both bounds and a stream that can be rewound after the
				// bounds-only pass.
				if (maxWidth != 0 && maxHeight != 0 && is.markSupported()) {

					/* Marks the current position in this input stream. */
					is.mark(1048576);

					int ratio = 1;
					BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();

					onlyBoundsOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(is)), null, onlyBoundsOptions);
					w = onlyBoundsOptions.outWidth;
					h = onlyBoundsOptions.outHeight;

					int mw, mh;
					mw = w;
					mh = h;
					// dividing by 2 should be enough as it will be scaled
					// down later anyway.
					while (mw / 2 >= maxWidth && mh / 2 >= maxHeight) {
						mw /= 2;
						mh /= 2;
						ratio *= 2;
					}
					is.reset();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = ratio;
					b = BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(is)), null, options);

					is.close();
				} else {
					// Without both bounds or mark support, the stream is decoded once through
					// StreamBitmapProducer via MOMLMisc.runAndWait, and the size is taken from the
					// result.
					b = (Bitmap) MOMLMisc.runAndWait(new StreamBitmapProducer(is));
					is.close();
					if (b != null) {
						w = b.getWidth();
						h = b.getHeight();
					}
				}

				if (whOnDisk != null) {
					whOnDisk[0] = w;
					whOnDisk[1] = h;
				}

				if (b != null) {
					// The decoded bitmap can still exceed the bounds, so shrinkToBounds scales it
					// and recycles the unscaled one.
					b = shrinkToBounds(b, maxWidth, maxHeight);

					if (cacheEnabled) {
						putCachedBitmap(b, path, maxWidth, maxHeight, w, h);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the stream closed; b is returned as it stands, which is
			// null unless decoding had already completed.
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
					// closing failed; nothing more to do
				}
			}
		}

		return b;
	}

	/**
	 * Scales the bitmap down when it exceeds the given bounds; the original
	 * is recycled when replaced. A bound of 0 leaves the bitmap unchanged.
	 */
	private static Bitmap shrinkToBounds(Bitmap bitmap, int maxWidth, int maxHeight) {
		Bitmap result = bitmap;
		if (maxWidth != 0 && maxHeight != 0) {
			Bitmap scaled;
			if (!NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())
					&& (maxWidth < bitmap.getWidth() || maxHeight < bitmap.getHeight())
					&& (scaled = scaleBitmap(bitmap, maxWidth, maxHeight)) != null
					&& scaled != bitmap) {
				bitmap.recycle();
				result = scaled;
			}
			return result;
		}
		return result;
	}

}
