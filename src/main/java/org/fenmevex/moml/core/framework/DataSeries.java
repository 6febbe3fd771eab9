package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * points holds DataPoint objects in addSeries() order. The fill-in animation follows that order.
 */
final class DataSeries extends LegendItem {
	
	/* The points in the series. */
	ArrayList<DataPoint> points = new ArrayList<DataPoint>();

}
