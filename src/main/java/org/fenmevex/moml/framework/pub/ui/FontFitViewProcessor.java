/*
 * Resizes a label's text so that its measured text fits the view. measure records the incoming
 * measure specs and, unless a fit is already running, fits the text to the current measured size;
 * onSizeChanged fits it to the new size. The fit binary-searches the text size between the min and
 * max bounds, measuring the text view unconstrained at each try. It then applies the result and
 * re-measures with the stored specs, while a resizing flag blocks reentry.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.LabelInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * View의 Size가 변경시 size fit procedure(AutoSizeProc) 구현
 */
public class FontFitViewProcessor {
	/**
	 * Search bounds in pixels; setMinTextSize replaces a min of zero or below with the max.
	 */
	private float minTextSize = 10;
	private float maxTextSize = 1000;
	/**
	 * Set while autoSizeText measures, so any measure calls it triggers do not start a nested fit.
	 */
	private boolean resizing = false;
	private LabelInfo textCache;
	private MOMLUILabel label;
	private int widthSpec;
	private int heightSpec;

	public FontFitViewProcessor(MOMLUILabel label) {
		this.label = label;
	}

	private MOMLUILabel getLabel() {
		return this.label;
	}

	public TextView getTexView() {
		return getLabel().getCtrlView();
	}

	/**
	 * Sets the trial size, measures with unspecified specs (0, 0) and returns the overshoot. Mode
	 * 0 takes the worse of width and height, 2 width only, 1 height only, and other modes give 0.
	 * A positive value means the text is too big; a negative one means room is left.
	 */
	private int measureFitError(float sizeToTry, int width, int height, int autoSizeMode) {
		int error = 0;
		getTexView().setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToTry);
		getTexView().measure(0, 0);
		if (autoSizeMode == 0) {
			error = Math.max(getTexView().getMeasuredWidth()-width, getTexView().getMeasuredHeight()-height);
		}
		else if(autoSizeMode == 2) {
			error = getTexView().getMeasuredWidth() - width;
		}
		else if(autoSizeMode == 1) {
			error = getTexView().getMeasuredHeight() - height;
		}
		return error;
	}

	/**
	 * Records the text, the size and the min/max bounds in the LabelInfo cache, storing the bounds
	 * in its scaleX and scaleY fields.
	 */
	private boolean updateTextCache(int width, int height) {
		CharSequence txt = getTexView().getText();
		if (this.textCache == null) {
			textCache = new LabelInfo();
		}
		else {
			if (textCache.width == width && textCache.height==height && textCache.scaleX==minTextSize && textCache.scaleY==maxTextSize &&
				textCache.label.equals(txt)) {
				return true;
			}
		}
		
		textCache.label = txt;
		textCache.width = width;
		textCache.height = height;
		textCache.scaleX = minTextSize;
		textCache.scaleY = maxTextSize;
		
		return true;
	}
	
	/**
	 * Modes -1 and 3 never fit, and the width-only mode 2 is skipped for labels whose multiLine
	 * attribute is "true".
	 */
	public boolean checkResizeTextIsNeeded(int autoSizeMode) {
		if(autoSizeMode == -1)
			return false;
		
		if(autoSizeMode == 3)
			return false;
		
		if (autoSizeMode == 2) {
			if (MOMLMisc.isSameString(getLabel().getAttrValue("multiLine"), "true") == true)
				return false;
		}
		return true;
	}

	private void autoSizeText(int width, int height, int autoSizeMode) {
		if (checkResizeTextIsNeeded(autoSizeMode) == false)
			return;

		if (getTexView().getText().length() == 0) { 
			return;
		}

		updateTextCache(width, height);

		float highThreshold = 0.01f;
		// low is min(minTextSize, maxTextSize), so a min above the max collapses the range to the
		// max.
		float high = maxTextSize, low = Math.min(minTextSize, maxTextSize);

		float sizeToTry = Math.min(getTexView().getTextSize(), high);
		// The search starts from the current size capped at the max; when the bounds coincide, the
		// size is set straight to that value without measuring.
		if (high == low) {
			if (sizeToTry != high) {
				getTexView().setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
			}
			return;
		}
		int error;
		resizing = true;
		
		// A bitmap background, whether set directly or as the current state of a state list, is
		// removed while measuring and restored afterwards, so its size does not count toward the
		// measured text size.
		Drawable bg = getTexView().getBackground();
		boolean isFound = false;
		if (bg != null) {
			Drawable real = bg;
			if (real instanceof StateListDrawable) {
				real = ((StateListDrawable)bg).getCurrent();
			}
			if (real instanceof BitmapDrawable) {
				isFound = true;
				getTexView().setBackgroundDrawable(null);
			}
		}

		// 영역에 맞을 때까지 이분 탐색으로 글자 크기를 조정한다.
		while ((error = measureFitError(sizeToTry, width, height, autoSizeMode)) != 0) {
			// Too big: the trial becomes the upper bound and the next try moves halfway toward
			// low, or low itself once within 0.01 px. Example: with low 10 and high 1000, a trial
			// of 40 that overshoots gives 25; if 25 leaves room, the next try is 32.5.
			if (error > 0) {
				high = sizeToTry;
				if(sizeToTry - low < highThreshold) {
					sizeToTry = low;
					break;
				}
				else {
					sizeToTry -= (sizeToTry - low)/2;
				}
			}
			else if (error < 0) {
				// Room left: the trial becomes the lower bound, and the loop stops with this
				// fitting size once it is within 0.01 px of high.
				low = sizeToTry;
				if(high - sizeToTry < highThreshold) {
					break;
				}
				else {
					sizeToTry += (high - sizeToTry)/2;
				}
			}
		}
		
		if (isFound == true) {
			getTexView().setBackgroundDrawable(bg);
		}
		
		// Applies the result, then re-measures with the specs saved by measure so the view's
		// measured size reflects the last real specs.
		getTexView().setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToTry);
		
		getTexView().measure(this.widthSpec, this.heightSpec);
		resizing = false;
	}

	/**
	 * Entry point from the label's measure pass; fits the text to the size the view had from its
	 * previous measurement.
	 */
	public void measure(int wspec, int hspec) {
		if (resizing == false) {
			this.widthSpec = wspec;
			this.heightSpec = hspec;
			autoSizeText(getTexView().getMeasuredWidth(), getTexView().getMeasuredHeight(), getLabel().getAutoSizeMode());
		}
	}	

	/**
	 * A text change only requests layout; the fit then happens in the next measure.
	 */
	public void onTextChanged(CharSequence text, int start, int before, int after) {
		getTexView().requestLayout();
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			// Fits by the label's mode, as measure does.
			autoSizeText(w, h, getLabel().getAutoSizeMode());
		}
	}	
	
	public float getMinTextSize() {
		return this.minTextSize;
	}
	
	/**
	 * A value of zero or below becomes maxTextSize; an actual change requests layout so the next
	 * measure refits.
	 */
	public void setMinTextSize(float minTextSize) {
		if (minTextSize <= 0) {
			minTextSize = maxTextSize;
		}
		
		if (this.minTextSize != minTextSize) {
			this.minTextSize = minTextSize;
			getTexView().requestLayout();
		}
	}
	
	public float getMaxTextSize() {
		return this.maxTextSize;
	}
	
	/**
	 * Changing the upper bound also triggers a refit through a layout request.
	 */
	public void setMaxTextSize(float maxTextSize) {
		if (this.maxTextSize != maxTextSize) {
			this.maxTextSize = maxTextSize;
			getTexView().requestLayout();
		}
	}	
	
}
