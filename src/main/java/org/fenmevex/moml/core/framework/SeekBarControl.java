package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseSeekBar;

/**
 * MOMLBaseSeekBarControlを表すコントロールクラス
 */
public final class SeekBarControl {
	
	//シークバー
	private MOMLUIBaseSeekBar seekBar;
	//親のMOMLコントロール
	private MOMLUIElement parent;
	//コントロール名
	private String name;
	/**
	 * MOMLBaseSeekBarControlの構築する
	 * @param parent 親のMOMLUIElement
	 * @param controlName コントロール名
	 */
	public SeekBarControl(MOMLUIElement parent, String controlName) {
		this.parent = parent;
		this.name = controlName;
	}
	
	/**
	 * MOMLBaseSeekBarの準備を行う
	 */
	private MOMLUIBaseSeekBar ensureSeekBar() {
		// Created on first use. bindListener calls ensureSeekBar again, which returns at once only
		// because the field is already assigned. Moving the assignment below it would recurse.
		if (seekBar == null) {
			// SeekBarの作成
			seekBar = new MOMLUIBaseSeekBar(parent, name);
			bindListener(this);
			parent.addView(seekBar);
			seekBar.setFocusable(true);
		}
		return(seekBar);
	}
	
	/**
	 * 最大値を設定する
	 * @param max 最大値
	 * @return 設定されたかどうか
	 */
	public boolean setMax(int max) {
		return (ensureSeekBar().setMax(max));
	}
	
	/**
	 * ポジションを設定する
	 * @param progress ポジション
	 * @return 設定されたかどうか
	 */
	public boolean setProgress(int progress) {
		return (ensureSeekBar().setProgress(progress));
	}
	
	/**
	 * ポジションを取得する
	 * @return ポジション
	 */
	public int getProgress() {
		return (ensureSeekBar().getProgress());
	}
	/**
	 * Like the other setters, this creates the seek bar if needed before applying the color.
	 */
	public void setProgressColor(int color) {
		ensureSeekBar().setProgressColorFilter(color);
	}
	
	/**
	 * リスナーをバインドする
	 * @param listener リスナー
	 */
	private void bindListener(SeekBarControl listener) {
		ensureSeekBar().setProgressChangeListener(listener);
	}
	
	/**
	 * チェンジイベントを送る
	 */
	public void fireChange() {
		// The event is raised on the parent element, not on the seek bar.
		parent.fireEvent("onChange");
	}
}
