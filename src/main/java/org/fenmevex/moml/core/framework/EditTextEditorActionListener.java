package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

/**
 * 입력 필드에 입력된 값을 처리하기 위한 onEditorAction 리스너 
 *
 */
public final class EditTextEditorActionListener implements OnEditorActionListener {

	private MOMLUIEditText editText;
	
	/**
	 * 생성자
	 * @param editText 입력 가능한 EditText
	 */
	public EditTextEditorActionListener(MOMLUIEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A key press reports both down and up. Only the down event, or an IME action with no
		// event, fires onReturnKey, so it fires once per press.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		//키보드의 엔터를 누르면 onReturnKey 이벤트 발생
		this.editText.fireEvent("onReturnKey");
		return false;
	}
}
