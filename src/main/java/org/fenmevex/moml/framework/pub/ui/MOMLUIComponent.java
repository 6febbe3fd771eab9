/*
 * Contract for a pluggable UI component: it builds its own view, receives its placement and
 * initial update, and answers named events with strings.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.framework.pub.object.MOMLComponent;

public interface MOMLUIComponent extends MOMLComponent {
	public void onInitialUpdate();
	public View createView(Context context);
	public void layout(int left, int top, int width, int height);
	public String onEvent(String eventName, String... params);
}
