/*
 * Stand-in for AMap's old location SDK (com.amap.api.location), whose version with
 * LocationManagerProxy no registry serves: it hands on to Android's own LocationManager.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
