/*
 * Stand-in for AMap's old location SDK (com.amap.api.location), whose version with
 * LocationManagerProxy no registry serves: it hands on to Android's own LocationManager.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A fix of Android's location service; the stand-in has no address service, so the address parts
 * stay empty.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAdCode() {
		return "";
	}
}
