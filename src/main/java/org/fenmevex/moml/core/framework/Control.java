/*
 * Common contract for a control's presentation, so the framework can size, lay out, select, style
 * and fill it; SwitchControl is one implementation and returns null or does nothing for several
 * members.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * プレゼンテーションを表すコントロールインターフェース
 */
public interface Control {

    /**
     * テキストを表示するラベルを取得する。
     */
    TextView getLabel();

    /**
     * May return null, as SwitchControl's version does.
     */
    View getView();

    /**
     * テキストサイズを設定する
     */
    void setTextSize(String textSize);

    /**
     * ヒントを設定する
     */
    void setHint(String hint);

    /**
     * このコントロールのレンダリングされた幅あるいは高さを取得する
     */
    float getDimension(int way);

    /**
     * このコントロールのレイアウトを配置する。
     */
    void layoutCenter();

    /**
     * コントロールの状態を更新する
     */
    void clearState();

    /**
     * 選択状態を取得する
     */
    public boolean isSelected();

    /**
     * 選択状態を設定する
     */
    void setSelected(boolean selected);

    /**
     * drawableを設定する
     */
    Drawable applyImage(String imageSrc, Drawable drawable);
}
