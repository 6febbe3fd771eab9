package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

/**
 * 입력 필드에서 키보드를 보여 주기 위한 텍스트 터치 리스너  
 *
 */
public final class EditTextTouchListener implements OnTouchListener {

	private MOMLUIEditText editText;

	/**
	 * 생성자
	 * @param editText 입력 필드 
	 * 
	 */
	public EditTextTouchListener(MOMLUIEditText editText) {
		this.editText = editText;
	}

	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		MOMLUIEditText.showKeyboardOf(editText);
		// Returning false leaves the event to the view, so the edit field still handles the touch
		// normally.
		return false;
	}
	
}
