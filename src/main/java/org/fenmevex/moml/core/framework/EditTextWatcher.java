package org.fenmevex.moml.core.framework;

import android.text.Editable;
import android.text.TextWatcher;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEditText;

/**
 * MOML의 EditText에서 입력값을 text 속성에 저장하고 onChange 이벤트를 발생시키기 위한 TextWatcher 
 *
 */
public final class EditTextWatcher implements TextWatcher {

	private MOMLUIEditText editText;
	
	private String previousText;
	
	/**
	 * 생성자
	 * @param editText 입력 필드 
	 */
	public EditTextWatcher(MOMLUIEditText editText) {
		super();
		this.editText = editText;
		this.previousText = "";
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		//아무 일도 하지 않음. 모든 처리는 afterTextChanged에서 수행됨. 
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Captured before every edit so that afterTextChanged can skip edits that leave the text
		// equal, such as replacing characters with the same ones.
		this.previousText = s.toString();
	}

	@Override
	public final void afterTextChanged(Editable s) {
		String newText = s.toString();
		if (!this.previousText.equals(newText)) {
			if (this.editText.isMultiLine()) {
				//BOM 문자를 제거한다.
				newText = newText.replace("\uFEFF", "");
			}
			//새로운 데이터를 MOMLUIEditText에 저장
			this.editText.setAttrValue("text", newText);
			//이벤트 발생 
			this.editText.fireEvent("onChange");
		}
		
	}
	

	
}
