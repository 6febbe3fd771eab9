package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * ImageView that draws a bitmap background into the rect computed by the gallery state's
 * scaleRect.
 */
public final class GalleryImageView extends ImageView {
	private MOMLUIGallery gallery;
	
	/**
	 * 画像表示GalleryImageViewを構築する
	 * @param gallery Galleryオブジェクト
	 * @param context アプリケーションやパッケージ固有のグローバル情報へアクセスするためのインターフェース
	 */
	public GalleryImageView(MOMLUIGallery gallery, Context context) {
		super(context);
		this.gallery = gallery;
	}
	
	/**
	 * Displayを描画する
	 * @param canvas 描画先オブジェクト
	 */
	@Override
	public void draw(Canvas canvas) {
		// バックグランドからBitmapDrawableを取り出す
		Drawable backgroud = this.getBackground();
		// Bitmap backgrounds are drawn here; others use the default draw. The whole bitmap, for example source rect
		// 0,0,400,300 for a 400x300 image, goes into the rect fitted to this view's size.
		if (backgroud instanceof BitmapDrawable) {
			// 画像と表示Rect値を取り出し、画像を描画する
			Bitmap bitmap = ((BitmapDrawable) backgroud).getBitmap();
			Rect inRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			Rect outRect = MOMLUIGallery.getState(gallery).scaleRect(bitmap.getWidth(),
										bitmap.getHeight(), 0, 0, this.getWidth(), this.getHeight());
			canvas.drawBitmap(bitmap, inRect, outRect, null);
		}else {
			super.draw(canvas);
		}
	}
}
