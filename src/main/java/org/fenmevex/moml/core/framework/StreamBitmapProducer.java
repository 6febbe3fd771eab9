/*
 * Decodes a bitmap from the stream given at construction when provide() is called, buffering it
 * over a FullySkippingInputStream; the stream is not closed here.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

final class StreamBitmapProducer implements ResultProvider {

	private final InputStream stream;

	StreamBitmapProducer(InputStream stream) {
		this.stream = stream;
	}

	private Bitmap decodeBitmap() {
		return BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(stream)));
	}

	@Override
	public Object provide() {
		return decodeBitmap();
	}
}
