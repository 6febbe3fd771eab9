/*
 * Button subclass that forwards measure, text-change and size-change callbacks to the font-fit
 * processor held by its MOMLUIButton. The constructor creates that processor and attaches it to
 * the button, and each forwarder checks for null before calling it. onMeasure lets the framework
 * measure first, so the processor runs with the button already measured.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.widget.Button;

import org.fenmevex.moml.framework.pub.ui.FontFitViewProcessor;
import org.fenmevex.moml.framework.pub.ui.MOMLUIButton;

public final class FontFitButton extends Button {
    private MOMLUIButton button;

    public FontFitButton(MOMLUIButton btn, Context context) {
        super(context);
        button = btn;
        button.setFontFit(new FontFitViewProcessor(button));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (button.getFontFit() != null) {
            button.getFontFit().onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // button is checked here too, because this callback can arrive while the Button superclass
        // constructor is still running, before the field is assigned.
        if (button != null && button.getFontFit() != null) {
            button.getFontFit().onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (button.getFontFit() != null) {
            button.getFontFit().onSizeChanged(w, h, oldw, oldh);
        }
    }
}
