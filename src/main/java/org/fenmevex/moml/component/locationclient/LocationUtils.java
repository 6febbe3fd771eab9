package org.fenmevex.moml.component.locationclient;

/**
 * Marks the location client component as present. MOMLGpsDevice looks this class up by name and,
 * when it loads together with the fused location library, takes its fixes through
 * MOMLLocationClient instead of asking LocationManager itself.
 */
public final class LocationUtils {
	private LocationUtils() {
	}
}
