/*
 * Same touch handling as ListTouchListener, for MOMLUIList2 rows and without passing the event to
 * an adapter.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

public final class ListTouchListener2 implements OnTouchListener {
	private MOMLUIList2 list;
	
	public ListTouchListener2(MOMLUIList2 list) {
		this.list = list;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// ListView内の座標を計算する
		int index = -1;

		if (list.listView.getCount() == 0)
			return false;
		
		index = list.listView.pointToPosition((int)event.getX(), (int)event.getY());
		if (index < 0)
			return false;
		
		// タッチ位置に対して、処理を行う
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Down and move ask the parent chain not to intercept, so a scroll view above
				// stays out of the gesture; up withdraws that request.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				break;
		}
		// The view still gets the event, and true is returned so later events of the gesture
		// arrive.
		v.onTouchEvent(event);
		return true;
	}
}
