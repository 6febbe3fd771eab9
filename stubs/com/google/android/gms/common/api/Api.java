// Stand-in for Google Play Services' Api, which is not served: names a service a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
