/*
 * Touch listener for a list's views that keeps parents from intercepting while a finger is on a
 * row, then feeds the event to the adapter and to the view itself.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

public final class ListTouchListener implements OnTouchListener {
	private MOMLUIList list;
	
	public ListTouchListener(MOMLUIList list) {
		this.list = list;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// ListView内の座標を計算する
		int index = -1;

		// With no rows, or with a touch that pointToPosition maps to no row (it returns -1), the
		// event is left unhandled.
		if (list.listView.getCount() == 0)
			return false;
		
		index = list.listView.pointToPosition((int)event.getX(), (int)event.getY());
		if (index < 0)
			return false;
		
		// タッチ位置情報を設定
		if (list.adapter != null) {
			list.adapter.onTouch(event);
		}
		// タッチ位置に対して、処理を行う
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		v.onTouchEvent(event);
		return true;
		
	}
}
