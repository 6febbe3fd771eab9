/*
 * Runnable that moves the root container up so the focused text field, plus the manager's input
 * offset, ends above the bottom of the visible window area. It changes only the top margin of the
 * existing layout params.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.widget.EditText;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class KeyboardAdjuster
	implements Runnable
{

	KeyboardAdjuster(UIFrameManager manager, MOMLUIContainer rootContainer, MOMLView momlView)
	{
		this.manager = manager;
		container = rootContainer;
		view = momlView;
	}

	@Override
	public final void run()
	{
		EditText inputView = manager.getFocusedEditText();
		if(inputView == null || manager.inputOffset == 0)
			return;
		int inputCoords[] = new int[2];
		inputView.getLocationOnScreen(inputCoords);
		int containerCoords[] = new int[2];
		container.getLocationOnScreen(containerCoords);
		int containerYMax = containerCoords[1] + container.getHeight();
		Rect displayBounds = new Rect();
		view.getRootView().getWindowVisibleDisplayFrame(displayBounds);
		int yMax = inputCoords[1] + inputView.getHeight() + manager.inputOffset;
		if(yMax > containerYMax)
			yMax = containerYMax;
		// Example: field bottom 900 plus offset 50 gives 950, capped at the container bottom; with
		// a visible bottom of 800 the top margin drops by 150, unless the container top already
		// sits at -150.
		int amountOffScreen = yMax - displayBounds.bottom;
		if(amountOffScreen > 0 && container.getTop() != -amountOffScreen)
		{
			android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)container.getLayoutParams();
			params.topMargin -= amountOffScreen;
			params.gravity = 51;
			container.setLayoutParams(params);
		}
	}

	private UIFrameManager manager;
	private final MOMLUIContainer container;
	private final MOMLView view;
}
