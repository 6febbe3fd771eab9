package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * This is an ordered list of orientation configs. addConfig keeps the first config for a given
 * name and silently drops later ones with the same name.
 */
public final class OrientationConfigList
{
    private ArrayList configs = new ArrayList();

    /**
     * Add a new orientation config to the list if one with the same name doesn't
     * already exist.
     */
    public final void addConfig(OrientationConfig cfg)
    {
        // If we can't find a config with this name then add it
        if (findConfig(cfg.getName()) == null)
        {
            configs.add(cfg);
        }
    }

    /**
     * Find a config in the list by name
     */
    public final OrientationConfig findConfig(String cfgName)
    {
        for (int c = 0; c < configs.size(); c++)
        {
            OrientationConfig config = (OrientationConfig) configs.get(c);

            // Stored configs must have a non-null name. A null cfgName matches nothing and returns
            // null.
            if (config.getName().equals(cfgName))
            {
                return config;
            }

        }

        return null;
    }

    /**
     * Override the android orientations with our tmp orientations
     */
    public final void resolveTemporaryConfigs()
    {
        // Find the temporary versions of portrait and landscape
        OrientationConfig portTmpConfig = findConfig("tmpportrait");
        // All four lookups happen before any removal, so the checks below see the list as it was
        // on entry.
        OrientationConfig landTmpConfig = findConfig("tmplandscape");

        // Find the real versions of portrait and landscape (if they exist)
        OrientationConfig portConfig = findConfig("portrait");
        OrientationConfig landConfig = findConfig("landscape");

        // If a real config exists, then delete our temporary version
        if (portTmpConfig != null && portConfig != null)
        {
            // A real portrait or landscape config takes precedence, and its temporary counterpart
            // is removed.
            configs.remove(portTmpConfig);
        }

        if (landTmpConfig != null && landConfig != null)
        {
            configs.remove(landTmpConfig);
        }

        // If a temporary config exists but we don't have the real override, then reinsert
        if (portTmpConfig != null && portConfig == null)
        {
            // With no real config, the temporary entry is renamed in place and its value is forced
            // to "fixed,fixed". Its values and options lists are kept.
            updateConfig("tmpportrait", "portrait", "fixed,fixed");
        }

        if (landTmpConfig != null && landConfig == null)
        {
            updateConfig("tmplandscape", "landscape", "fixed,fixed");
        }
    }

    /**
     * Helper to override a config with the specified name. This does a fast update (avoids
     * reallocating a new config).
     */
    private void updateConfig(String existingName, String newName, String newValue)
    {
        OrientationConfig config = findConfig(existingName);
        if (config != null)
        {
            config.setValue(newValue);
            config.setName(newName);
        }
    }

    /**
     * Returns the requested orientation, or the other one if the requested
     * orientation has no config values.
     */
    public final Orientation resolveOrientation(Orientation requestedOrientation)
    {
        Orientation supportedOrientation = requestedOrientation;

        // The orientation's ordinal indexes orientationNames, so requestedOrientation must be
        // PORTRAIT or LANDSCAPE. MAX (ordinal 2) is outside the two-name array.
        OrientationConfig config = findConfig(OrientationConfig.orientationNames[requestedOrientation.ordinal()]);

        // Now see if the specified config exists
        ArrayList configValues = (config != null ? config.getValues() : null);

        // A missing config and a config with null values both fall back to the other orientation,
        // and that fallback is not checked. An empty values list counts as present.
        if (configValues == null)
        {
        	// Use the alternate orientation
        	if (requestedOrientation == Orientation.PORTRAIT) {
        		supportedOrientation = Orientation.LANDSCAPE;
        	}
        	else {
        		supportedOrientation = Orientation.PORTRAIT;
        	}
        }


        return supportedOrientation;

    }
}
