package org.fenmevex.moml.core.framework;

/**
 * A NaN value marks a missing point. Range and progress calculations skip it.
 */
final class DataPoint {

	/* Values supplied via the public addSeries call */
	public float value;
}
