/*
 * A TextView for a label whose text size is fitted to its space: the constructor installs a
 * FontFitViewProcessor on the label, and the measure, text-change and size-change callbacks go on
 * to whatever fitter the label holds. On a size change the fitter's limits are first refreshed
 * from the label's fontSize and minFontSize attributes, then it either resizes the text or the
 * text is put back to its largest size.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.FontFitViewProcessor;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;

public final class FontFitLabel extends TextView {

    private MOMLUILabel label = null;

    public FontFitLabel(MOMLUILabel label, Context context) {
        super(context);
        this.label = label;
        // All four minimum sizes are zeroed so no built-in minimum enlarges the view's measured
        // size.
        setMinWidth(0);
        setMinHeight(0);
        setMinimumHeight(0);
        setMinimumWidth(0);
        label.setFontFit(new FontFitViewProcessor(label));
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first, so the fitter gets the same specs after the TextView has
        // its own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (label.getFontFit() != null) {
            label.getFontFit().measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void onTextChanged(CharSequence text, int start,
                              int lengthBefore, int lengthAfter) {
        // TextView's constructor sets its text before label is assigned.
        if (label != null && label.getFontFit() != null) {
            label.getFontFit().onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (label.getFontFit() != null) {
            // 最大のフォントサイズを設定する
            float maxFontSize = MomlHelper.parseSizeValue(label
                    .getAttrValue("fontSize"), label);
            if (maxFontSize > 0) {
                label.getFontFit().setMaxTextSize(maxFontSize);
            }
            //最小のフォントサイズを設定する
            float minFontSize = MomlHelper.parseSizeValue(label
                    .getAttrValue("minFontSize"), label);
            // Unlike the maximum, the minimum is passed on even when it does not parse to a
            // positive value.
            label.getFontFit().setMinTextSize(minFontSize);

            if (label.getFontFit().checkResizeTextIsNeeded(label.getAutoSizeMode())) {
                label.getFontFit().onSizeChanged(w, h, oldw, oldh);
            } else {
                // When no resize is needed, the text returns to a positive parsed fontSize, but only
                // if it differs by a pixel or more. For example, 14.6 against 15 is left alone.
                if (maxFontSize > 0 && Math.abs(label.getCtrlView().getTextSize() - maxFontSize) >= 1.0F) {
                    label.getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            maxFontSize);
                }
            }
        }
    }

}
