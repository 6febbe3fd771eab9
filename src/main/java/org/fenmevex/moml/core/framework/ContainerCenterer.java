/*
 * Runnable that moves the given container to the x and y offsets returned by getAutoFitViewXYWH,
 * using new FrameLayout params that keep its current width and height and place those offsets in
 * the left and top margins.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class ContainerCenterer
	implements Runnable
{

	ContainerCenterer(MOMLUIContainer rootContainer)
	{
		container = rootContainer;
	}

	@Override
	public final void run()
	{
		int coords[] = container.getAutoFitViewXYWH();
		int x = coords[0];
		int y = coords[1];
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(container.getWidth(), container.getHeight());
		params.leftMargin = x;
		params.topMargin = y;
		params.gravity = 51;
		container.setLayoutParams(params);
	}

	private final MOMLUIContainer container;
}
