package org.fenmevex.moml.core.framework;

/**
 * Sentinel object standing for a JSON null value.
 */
final class NullValue
{
	private NullValue()
	{
	}

	@Override
	protected final Object clone()
	{
		// Returning the same instance keeps the sentinel unique, so identity checks against it
		// still hold after a clone.
		return this;
	}

	/**
	 * A Null object is equal to the null value and to itself.
	 *
	 * @param object
	 *           An object to test for nullity.
	 * @return true if the object parameter is this object or null.
	 */
	@Override
	public final boolean equals(Object object)
	{
		return object == null || object == this;
	}

	/**
	 * Get the "null" string value.
	 *
	 * @return The string "null".
	 */
	@Override
	public final String toString()
	{
		return "null";
	}

	// Package-level access to the private constructor
	NullValue(byte b)
	{
		// Lets package classes create the sentinel while the no-argument constructor stays
		// private.
		this();
	}

}
