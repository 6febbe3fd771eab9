/*
 * Click listener for a gallery thumbnail: the clicked view's tag holds its index as text, which
 * becomes the gallery's current index before the images are reset and the chosen one is shown.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

public final class ThumbnailClickListener implements View.OnClickListener {
	private MOMLUIGallery gallery;
	
	public ThumbnailClickListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}
	
	public void onClick(View v) {
		
		//クラス変数のカレントインデックスを変更
		MOMLUIGallery.setCurrentIndex(gallery, Integer.parseInt(v.getTag().toString()));
		//現在の画像をクリアする(HIDE)
		for (int iLoop = 0; iLoop < MOMLUIGallery.getImageViews(gallery).length; iLoop++) {
			// Each loaded image slot is cleared and its gallery_N image hidden, so only slots that
			// were filled get a HIDE call.
			if (MOMLUIGallery.getImageViews(gallery)[iLoop] != null) {
				MOMLUIGallery.getImageViews(gallery)[iLoop] = null;
				MOMLUIGallery.getHelper(gallery).applyImage(MOMLUIGallery
											  .getImageNames(gallery)[iLoop],  "gallery_" + iLoop, "HIDE");
			}
		}
		//アクティブビューの選択をはずす
		if (MOMLUIGallery.getActiveView(gallery) != null) {
			MOMLUIGallery.getActiveView(gallery)
			.setBackgroundDrawable(null);
		}
		//gallery_prevをクリアする
		MOMLUIGallery.getHelper(gallery).removeImage("gallery_prev");
		//prevの画像を表示
		MOMLUIGallery.getHelper(gallery).loadImage(gallery.getMomlContext(),
													MOMLUIGallery.getImageNames(gallery)[MOMLUIGallery.getState(gallery).getIndex()], "gallery_prev",
													gallery.getWidth(), gallery.getHeight(), "SHOW");
		//カレントインデックス位置に画像を表示
		MOMLUIGallery
			.layoutImage(gallery, MOMLUIGallery.getCurrentIndex(gallery), gallery.getWidth(), gallery.getHeight());
		// The gallery_prev image above comes from the state's index as read before this call
		// applies the new current index.
		MOMLUIGallery
			.applyState(gallery, MOMLUIGallery.getState(gallery), MOMLUIGallery.getCurrentIndex(gallery));
	}
}
