/*
 * Holds one named orientation config: the name and the value can be changed later, while the
 * values and options lists are kept as they were passed in.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class OrientationConfig
{
	/**
	 * Indexed by Orientation.ordinal(): PORTRAIT is 0 and LANDSCAPE is 1; MAX has no entry here,
	 * so using it as an index throws.
	 */
	public static final String orientationNames[] = new String[] { "portrait", "landscape" };
    private String name = null;
    private String value = null;

    private ArrayList values = null;
    private ArrayList options = null;

    public OrientationConfig(String name, String cfgValue, ArrayList values, ArrayList options)
    {
        this.name = name;
        this.value = cfgValue;
        this.values = values;
        this.options = options;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getValue()
    {
        return value;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final ArrayList getValues()
    {
        return values;
    }

    public final ArrayList getOptions()
    {
        return options;
    }
}
