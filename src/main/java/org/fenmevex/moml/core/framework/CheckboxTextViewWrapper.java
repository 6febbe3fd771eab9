package org.fenmevex.moml.core.framework;

import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.MOMLUICheckbox;

/**
 * Checkbox에서 Label Text에 대한 세부적인 표현을 허용하기 위하여 사용하는 Wrapper
 * 
 */
public final class CheckboxTextViewWrapper extends TextAppearanceController {
	
	private MOMLUICheckbox checkbox;

	/**
	 * 생성자
	 * @param checkbox 해당 checkbox
	 * @param wrapped 해당 Wrapper
	 */
	public CheckboxTextViewWrapper(MOMLUICheckbox checkbox, MOMLUIElement wrapped) {
		super(wrapped);
		this.checkbox = checkbox;
	}

	/**
	 * Label styling is applied to the checkbox toggle's TextView rather than to the wrapped
	 * element's own view.
	 */
	@Override
	public final TextView getTextView() {
		return this.checkbox.getToogle().getLabel();
	}

}
