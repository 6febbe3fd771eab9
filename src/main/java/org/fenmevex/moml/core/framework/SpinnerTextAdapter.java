/*
 * ArrayAdapter that restyles each stock simple_spinner_item row with the spinner's text colour and
 * font size every time a row view is returned, recycled ones included. Only getView is overridden,
 * so dropdown rows keep the default style.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenmevex.moml.framework.pub.ui.MOMLUISpinner;

public final class SpinnerTextAdapter extends ArrayAdapter {
	public SpinnerTextAdapter(MOMLUISpinner spinner, Context context, List objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
		
		lc_spinner = spinner;
	}
	
	@Override public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		
		textView.setTextColor(MOMLUISpinner.getTextColor(lc_spinner));
		// COMPLEX_UNIT_PX applies the size as raw pixels with no density scaling.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MOMLUISpinner.getFontSize(lc_spinner));
		
		return view;
	}
	
	
	private MOMLUISpinner lc_spinner;
}
