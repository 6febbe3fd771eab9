package org.fenmevex.moml.framework.pub.ui.chart.core;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;

public class MOMLChart {
	public static MOMLContext momlContext;

	/**
	 * Called by reflection from MOMLObjectManager; registers the chart UI class under its element
	 * name.
	 */
	public static void init(MOMLView root){
		momlContext = MOMLContextManager.getInstance().findMomlContext(root);
		String pubPackageString = "org.fenmevex.moml.framework.pub.ui.chart.";
		momlContext.getUIManager().putClassName("CHART", pubPackageString + "MOMLUIChart");
	}
}
