/*
 * Control for check-style buttons. It builds a SelectableButtonLayout inside the host element,
 * fills the host with it, and toggles selection on click through SelectableButtonClickListener.
 * Most Control methods delegate to that layout.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * checkbox, radio버튼류 View이다.
 * 
 *
 */
public final class SelectableButtonHost implements Control{	
	SelectableButtonLayout layout;
	MOMLUIElement host;
	
	public SelectableButtonHost(MOMLUIElement host) {
		this.host = host;
		setupView();
	}

	/**
	 * Must run before any other method, since each one dereferences layout; the constructor calls
	 * it.
	 */
	private void setupView() {

		layout = new SelectableButtonLayout(this, host.getWindowContext());

		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		host.addView(layout);
		
		layout.setFocusable(true);

		// The click listener toggles selection and fires onClick; touches reach it through the
		// inner button and ButtonClickForwarder.
		layout.setOnClickListener(new SelectableButtonClickListener(this));
	}

	@Override
	public void layoutCenter() {}

	@Override
	public boolean isSelected() {
		return layout.isSelected();
	}

	@Override
	public void setSelected(boolean selected) {
		layout.setSelected(selected);
	}
	
	@Override
	public TextView getLabel() {
		return layout.getLabel();
	}

	@Override
	public void setTextSize(String textSize) {
		// Sets the label's text size, not its text. The string is parsed as a size value.
		layout.setTextSize(textSize);
	}

	@Override
	public void setHint(String text) {
		// The hint string becomes the label's text.
		layout.setText(text);
	}
	
	@Override
	public void clearState() {
		return;
	}
	
	@Override
	public float getDimension(int property) {
		return layout.getAutoSize(property);
	}
	
	@Override
	public View getView() {
		// Returns the inner button, not the layout.
		return layout.getButton();
	}
	
	@Override
	public Drawable applyImage(String stateType, Drawable d) {
		return layout.putImage(stateType, d);
	}
}
