/*
 * Stand-in for AMap's old location SDK (com.amap.api.location), whose version with
 * LocationManagerProxy no registry serves: it hands on to Android's own LocationManager.
 */
package com.amap.api.location.core;

public class GeoPoint {

	private final long latitudeE6;
	private final long longitudeE6;

	public GeoPoint(long latitudeE6, long longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public long getLatitudeE6() {
		return latitudeE6;
	}

	public long getLongitudeE6() {
		return longitudeE6;
	}
}
