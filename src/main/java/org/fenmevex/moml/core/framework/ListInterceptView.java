/*
 * A ListView that lets the list's adapter see every touch before normal interception, and that
 * decides whether to take a drag away from its children.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * タッチイベントを制御するListViewを表すクラス
 */
public final class ListInterceptView extends ListView {
    private MOMLUIList list;

    /**
     * ListViewを構築する
     *
     * @param list    MOMLUIListクラス
     * @param context アプリケーションやパッケージ固有のグローバル情報へアクセスするためのインターフェース
     */
    public ListInterceptView(MOMLUIList list, Context context) {
        super(context);
        this.list = list;
    }

    /**
     * Viewのタッチイベントが来た時イベントの処理クラスを呼び出す
     *
     * @param ev イベントのタイプ
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (list.adapter != null) {
            list.adapter.onTouch(ev);
        }
        //下にスクロールビューがあるかないかで対応を分ける
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Inside a scroll view, a move that is not over a clickable element is intercepted, so
            // the list takes the gesture instead of its child; otherwise ListView's own rule
            // applies.
            if (MOMLUIList.isInScrollViewFor(list)) {
                if (list.findClickableAt(ev) == null) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
