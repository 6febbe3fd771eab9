/*
 * Adapts a MOMLBaseSwitch to the Control interface for a parent element. The switch is created on
 * first use by ensureSwitch, which registers this object as its checked-change listener and adds
 * it to the parent. Most Control members then do nothing or return null or their input; only
 * sizing, centering and selection reach the switch.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

/**
 * MOMLBaseSwitchControlを表すコントロールクラス
 */
public final class SwitchControl implements Control {
	
	//スイッチクラス
	private MOMLBaseSwitch switchView = null;
	//親のMOMLのコントロール
	private MOMLUIElement parent = null;

	/**
	 * MOMLBaseSwitchControlの構築する
	 * @param parent 親のMOMLのコントロール
	 */
	public SwitchControl(MOMLUIElement parent) {
		this.parent = parent;
	}
	
	/**
	 * MOMLBaseSwitchを準備する
	 */
	private MOMLBaseSwitch ensureSwitch() {
		if (switchView == null) {
			// SwitchViewを作成してEventを設定する
			switchView = new MOMLBaseSwitch(parent);
			switchView.setCheckedChangeListener(this);
			parent.addView(switchView);
			// viewの設定
			switchView.setFocusable(true);
		}
		return (switchView);
	}
	
	/**
	 * テキストを表示するラベルを取得する
	 * @return テキストを表示するラベル
	 */
	@Override
	public TextView getLabel() {
		return null;
	}
	
	/**
	 * テキストサイズを設定する
	 * @param textSize テキストサイズの文字列
	 */
	@Override
	public void setTextSize(String textSize) {}

	/**
	 * ヒントを設定する
	 * @param hint ヒント
	 */
	@Override
	public void setHint(String hint) {}
	
	/**
	 * スイッチのサイズを取得する
	 * @param way サイズ方向 
	 * @return サイズ
	 */
	@Override
	public float getDimension(int way) {
		float size = 0;
		// widthの取得
		if (way == 2) {
			// Way 2 asks for width and 3 for height, and any other value gives 0; the image size
			// is divided by the parent's ratio and truncated, so a width of 100 at ratio 0.5 gives
			// 200.
			float ratio = ensureSwitch().outImgWidth * (1f / parent.getParentWidthRatio());
			size = (int)ratio;
			// heightの取得
		}else if (way == 3) {
			float ratio = ensureSwitch().imgHeight * (1f / parent.getParentHeightRatio());
			size = (int)ratio;
		}
		return size;
	}
	

	/**
	 * スイッチのレイアウトを配置する
	 */
	@Override
	public void layoutCenter() {
		// MOMLBaseSwitchの設定
		ensureSwitch().setFocusable(true);
		// switchView can be read directly here because ensureSwitch on the line above has created
		// it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				switchView.getLayoutParams());
		lp.gravity = Gravity.CENTER;
		ensureSwitch().setLayoutParams(lp);
	}
	
	/**
	 * スイッチの選択状態を取得する
	 * @return 選択状態
	 */
	@Override
	public boolean isSelected() {
		// Unlike the sizing methods, selection uses the field directly, so the switch must already
		// exist.
		return switchView.isSelected();
	}
	
	/**
	 * スイッチの選択状態を設定する
	 * @param selected 選択状態
	 */
	@Override
	public void setSelected(boolean selected) {
		switchView.setSelected(selected);
	}

	/**
	 * スイッチにイメージを設定する
	 * @param filePath ファイルパス
	 * @param drawable drawable
	 * @return drawable
	 */
	@Override
	public Drawable applyImage(String filePath,
							   Drawable drawable) {
		return drawable;
	}

	/**
	 * スイッチの状態を更新する
	 */
	@Override
	public void clearState() {}
	
	/**
	 * スイッチのクリックイベントを送る
	 */
	public void fireClick() {
		parent.fireEvent("onClick");
	}
	
	/**
	 * ビューを取得する
	 */
	@Override
	public View getView() {
		return null;
	}
}
