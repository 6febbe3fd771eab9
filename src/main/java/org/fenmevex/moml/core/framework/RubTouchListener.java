/*
 * Drives a rub view from touches: the hand item follows the finger, and each rub item fires its
 * enter, reach and exit actions as the finger moves into it, stays in it and leaves it. Positions
 * are compared in percent of the view's size, and the time between touch events is added to the
 * item under the finger until it reaches the item's duration. Down and move return true to keep
 * receiving the gesture; up and other actions return false.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRubView;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class RubTouchListener implements OnTouchListener {
	private MOMLUIRubView rubView;

	public RubTouchListener(MOMLUIRubView rubView) {
		this.rubView = rubView;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!MOMLMisc.isViewVisible(v)) {
			return false;
		}

		// 初めてタッチしたときのみ移動ポイントを表示する
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MOMLUIRubView.getHandItem(rubView).show();
		}

		// 移動中のとき
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {

			// 前回のイベントからの経過時間を取得
			long CLOCK_UNIT = 100; // タッチインターバルが100msより大きい場合は計上しない
			long currentTime = System.currentTimeMillis();
			long elapsedTime = currentTime
					- MOMLUIRubView.getTouchTime(rubView);
			// Gaps above 100 ms, or a clock that goes backwards, count as zero, so events at 1000
			// and 1060 add 60 ms while events at 1000 and 1250 add nothing.
			if (elapsedTime < 0 || elapsedTime > CLOCK_UNIT) {
				elapsedTime = 0;
			}
			MOMLUIRubView.setTouchTime(rubView, currentTime);

			// RubViewのViewサイズを取得する
			float w = (float) rubView.getWidth();
			float h = (float) rubView.getHeight();

			// タッチ位置をRubViewのViewサイズに対する比率に変換する
			float tx = event.getX() / w * 100;
			float ty = event.getY() / h * 100;

			// タッチ位置に応じてユーザ移動項目を移動させる
			MOMLUIRubView.getHandItem(rubView).x = tx
					- MOMLUIRubView.getHandItem(rubView).width / 2;
			MOMLUIRubView.getHandItem(rubView).y = ty
					- MOMLUIRubView.getHandItem(rubView).height / 2;
			MOMLUIRubView.getHandItem(rubView).layoutItem();

			// タッチ位置が各項目の範囲内にあるかを判別
			boolean isTouched = false;
			for (int i = 0; i < MOMLUIRubView.getRubItems(rubView).size(); i++) {
				RubItem item = (RubItem) MOMLUIRubView.getRubItems(rubView).get(i);
				if (item.x < tx && tx < (item.x + item.width) && item.y < ty
						&& ty < (item.y + item.height)) {
					// 入った項目について
					if (!item.pressed) {
						// isTouched is set only when this event newly enters an item, and that
						// decides whether onTouchDown runs.
						isTouched = true;
						item.pressed = true;
						rubView.runAction(item.onEnterAction);
					}
					// ReachEventの経過時間を計算
					if (elapsedTime > 0) {
						if (item.elapsed < item.duration) {
							item.elapsed += elapsedTime;
							if (item.elapsed >= item.duration) {
								rubView.runAction(item.onReachAction);
							}
						}
					}
				} else {
					// 出た項目について
					if (item.pressed) {
						item.pressed = false;
						rubView.runAction(item.onExitAction);
					}
				}
			}

			// 領域外をタッチしたとき
			String action = rubView.getAttrValue("onTouchDown");
			if (MOMLMisc.isNotEmpty(action)) {
				if (!isTouched && event.getAction() == MotionEvent.ACTION_DOWN) {
					rubView.runAction(action);
				}
			}

			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			MOMLUIRubView.getHandItem(rubView).hide();
			// 表示領域にあった物についてイグジットイベントを発行
			boolean isTouched = false;
			for (int i = 0; i < MOMLUIRubView.getRubItems(rubView).size(); i++) {
				RubItem item = (RubItem) MOMLUIRubView.getRubItems(rubView).get(i);
				if (item.pressed) {
					item.pressed = false;
					isTouched = true;
					// アクション終了
					rubView.runAction(item.onExitAction);
				}
			}

			// 領域外のタッチ判定
			String action = rubView.getAttrValue("onTouchUp");
			if (MOMLMisc.isNotEmpty(action)) {
				if (!isTouched) {
					rubView.runAction(action);
				}
			}
		}
		return false;
	}
}
