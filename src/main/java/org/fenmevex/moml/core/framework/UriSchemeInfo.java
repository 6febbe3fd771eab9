package org.fenmevex.moml.core.framework;

/**
 * One URISCHEME entry of appLauncher/uriSchemes.xml: the uri scheme, the app's display name and
 * the package to offer on the Play Store when no installed app handles the scheme.
 */
public final class UriSchemeInfo {
	public final String scheme;
	public final String name;
	public final String androidPackageName;

	public UriSchemeInfo(String scheme, String name, String androidPackageName) {
		this.scheme = scheme;
		this.name = name;
		this.androidPackageName = androidPackageName;
	}
}
