package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

/**
 * 입력 필드의 Focus 변경 사항을 처리하기 위한 리스너 
 * 
 */
public final class EditTextFocusListener implements OnFocusChangeListener {

	private MOMLUIEditText editText;
	/**
	 * 생성자
	 * @param editText 입력 필드 
	 */
	public EditTextFocusListener(MOMLUIEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.editText.getMomlContext().getUIManager().onKeyboardShown();		
		}
		// On focus loss with the keyboard shown, the keyboard is hidden and this listener detaches
		// itself. Later focus changes, including onKeyboardShown, are not seen until a listener
		// is set again.
		if (!hasFocus && MOMLUIEditText.isKeyboardShown(this.editText)) {
			MOMLUIEditText.resetKeyboardShown(this.editText);
			InputMethodManager mgr = (InputMethodManager) this.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(this.editText.getCtrlView().getWindowToken(), 0);
			this.editText.getCtrlView().setOnFocusChangeListener(null);
		}
	}
}
