/*
 * Click listener for a radio button that fires its onClick event and then selects it.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.View.OnClickListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;

/**
 * MOMLBaseRadioButtonのラジオクリックリスナークラス
 */
public final class RadioClickListener implements OnClickListener {
	private MOMLUIRadioButton button;
	
	/**
	 * MOMLBaseRadioButton用のラジオクリックリスナーを構築する
	 * @param button MOMLBaseRadioButton
	 */
	public RadioClickListener(MOMLUIRadioButton button) {
		this.button = button;
	}
	
	/**
	 * ラジオクリック時の処理を行う
	 * @param v View
	 */
	public void onClick(View v) {
		// クリックイベントの発生
		button.fireEvent("onClick");
		// Selection is set on every click, even when the button was already selected.
		button.setSelected(true);
	}
}
