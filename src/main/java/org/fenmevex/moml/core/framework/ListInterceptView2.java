/*
 * ListView for MOMLUIList2 that takes a drag away from its children when the list sits in a scroll
 * view; unlike ListInterceptView it passes no touch to an adapter.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

/**
 * タッチイベントを制御するListViewを表すクラス
 */
public final class ListInterceptView2 extends ListView {
	private MOMLUIList2 list;
	
	/**
	 * ListViewを構築する
	 * @param list MOMLUIListクラス
	 * @param context アプリケーションやパッケージ固有のグローバル情報へアクセスするためのインターフェース
	 */
	public ListInterceptView2(MOMLUIList2 list, Context context) {
		super(context);
		this.list = list;
	}
	
	/**
	 * Viewのタッチイベントが来た時イベントの処理クラスを呼び出す
	 * @param ev イベントのタイプ
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 下にスクロールビューがあるかないかで対応を分ける
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
	        if ( MOMLUIList2.isInScrollViewFor(list) ) {
				if ( list.findClickableAt(ev) == null ) {
					// True claims the move for the list only when no clickable element lies under
					// the touch.
					return true;
				}
	        }
		}
		return super.onInterceptTouchEvent(ev);
	}
}
