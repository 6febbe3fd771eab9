/*
 * An item of a rub view whose position and size are kept as percentages of the view's width and
 * height and turned into pixels when it is laid out or loaded. The image view is attached from
 * outside through setImageView and must be set before layoutItem, show or hide run.
 * RubTouchListener moves the hand item through x and y, and uses pressed, elapsed, duration and
 * the three action strings to track entering, staying in and leaving each item.
 */
package org.fenmevex.moml.core.framework;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRubView;

/**
 * ユーザ移動項目を表すクラス
 */
public final class RubItem {

    private ImageView imageView;
    /**
     * x, y, width and height are percentages; elapsed and duration are in the milliseconds that
     * RubTouchListener adds up.
     */
    public float x, y, width, height, elapsed, duration;
    public String onEnterAction = null;
    public String onExitAction = null;
    public String onReachAction = null;
    private String imageName = null;
    boolean pressed = false;
    private MOMLUIRubView rubView = null;

    /**
     * ユーザ移動項目を構築する
     *
     * @param rubView   MOMLUIRubViewオブジェクト
     * @param newX      x座標位置
     * @param newY      y座標位置
     * @param newWidth  幅
     * @param newHeight 高さ
     * @param newFileName 画像名
     */
    public RubItem(MOMLUIRubView rubView, float newX, float newY, float newWidth,
                   float newHeight, String newFileName) {
        this.rubView = rubView;
        pressed = false;
        this.x = newX;
        this.y = newY;
        this.width = newWidth;
        this.height = newHeight;
        this.imageName = newFileName;
    }

    /**
     * アイテムの画像を表示する
     *
     * @param src ソースイメージ
     */
    public void showItem(String src) {
        // The image is requested at the item's pixel size, so 50 percent of a 400-pixel-wide view
        // gives 200.
        int imgWidth = (int) ((rubView.getWidth() * width) / 100);
        int imgHeight = (int) ((rubView.getHeight() * height) / 100);
        MOMLUIRubView.getImageCache(rubView).loadImage(rubView.getMomlContext(),
                imageName, src, imgWidth, imgHeight, "SHOW");
    }

    /**
     * アイテムの配置を計算する
     */
    public void layoutItem() {
        int pviewWidth = rubView.getWidth();
        int pviewHeight = rubView.getHeight();
        int imgWidth = (int) (pviewWidth * width / 100);
        int imgHeight = (int) (pviewHeight * height / 100);
        int pixelX = (int) (pviewWidth * x / 100);
        int pixelY = (int) (pviewHeight * y / 100);
        // A 400x300 view with x 25, y 10, width 50 and height 20 gives margins of 100 and 30 and a
        // 200x60 frame anchored top-left.
        FrameLayout.LayoutParams iLp = new FrameLayout.LayoutParams(imgWidth, imgHeight, Gravity.LEFT | Gravity.TOP);
        iLp.leftMargin = pixelX;
        iLp.topMargin = pixelY;
        iLp.width = imgWidth;
        iLp.height = imgHeight;
        imageView.setLayoutParams(iLp);
    }

    /**
     * アイテムを表示する
     */
    public void show() {
        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * アイテムを非表示にする
     */
    public void hide() {
        if (imageView.getVisibility() != View.INVISIBLE) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public static ImageView getImageView(RubItem item) {
        return item.imageView;
    }

    public static void setImageView(RubItem item, ImageView imageView) {
        item.imageView = imageView;
    }
}
