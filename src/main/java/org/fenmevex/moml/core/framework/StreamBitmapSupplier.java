/*
 * Decodes a bitmap from a supplied input stream on demand, returning it through provide as a plain
 * Object.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * 	입력 스트림에서 비트맵을 가져온다. 


 *
 */
final class StreamBitmapSupplier implements ResultProvider {
	private final InputStream is;

	StreamBitmapSupplier(InputStream is) {
		this.is = is;

	}


	/**
	 * 비트맵 가져오기 
	 * @return
	 */
	private Bitmap getBitmap() {

		// The stream is read through FullySkippingInputStream and a buffer; decodeStream gives
		// null if the data cannot be decoded.
		return BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(is)));
	}
	

	@Override
	public final Object provide() {
		return getBitmap();
	}
}
