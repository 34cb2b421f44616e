/*
 * Runs location lookup once per process start, for the app's web pages. onCreate asks the location
 * proxy for updates every 2000 ms or 10 m and posts itself as a 12-second timeout. The first
 * non-null fix, or the timeout if no fix came, shuts the proxy down through stopLocation. The fix
 * is shifted by bd_encrypt and kept as decimal strings, which MainActivity.loadLocation reads.
 */
package cn.brivolia.leigo.splash;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.GeoPoint;
import com.kwapp.net.fastdevelop.utils.Debug;

/**
 * Implements Runnable only so the Handler can call run as the timeout.
 */
public class MApplication extends Application implements AMapLocationListener,Runnable {

	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Stays null until a fix arrives; run checks it to decide whether the timeout must stop the
	 * updates.
	 */
	private AMapLocation aMapLocation; //使用高德
	private Handler handler = new Handler();
	/**
	 * Both strings stay empty until the first fix, so early readers get "".
	 */
	private String latitude = "";
	private String longitude = "";

	@Override
	public void onCreate() {
		super.onCreate();
		 aMapLocManager = LocationManagerProxy.getInstance(this);
		 // The timeout is posted right after this request, on the main-thread Handler created with
		 // the field.
		 aMapLocManager.requestLocationUpdates(
		 "lbs", 2000, 10, this);
		 
		 // 超时后若仍未定位成功则停止定位
		 handler.postDelayed(this, 12000);
	}
	
	public String getLatitude() {
		return latitude;
	}


	public String getLongitude() {
		return longitude;
	}

	/**
	 * 退出服务
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		stopLocation();//当程序员正常退出时关闭定位
	}
	
	/**
	 * Can be called more than once: after the first call the proxy is null, so later calls only
	 * reassign null.
	 */
	private void stopLocation(){
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		
		
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}



	@Override
	public void onLocationChanged(AMapLocation location) {
		Debug.Log("location != null " + (location != null) );
		// A null fix is ignored, so the request stays open until a real fix arrives or the timeout
		// fires.
		if(location != null){
			aMapLocation = location;// 判断超时机制
			
			Double geoLat = location.getLatitude(); //获取纬度
			Double geoLng = location.getLongitude();  //获取经度
			String cityCode = ""; //城
			String desc = "";

			Bundle locBundle = location.getExtras();
			if(locBundle != null){
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			
			// GeoPoint takes microdegrees, latitude first; 39.915 becomes 39915000.
			GeoPoint point1 = bd_encrypt(new GeoPoint((long)(location.getLatitude() * 1e6),(long)(location.getLongitude() * 1e6)));
			
			// Back to degrees as text; 39915000 / 1e6 gives "39.915".
			longitude = point1.getLongitudeE6() / 1e6 + "";
			latitude =  point1.getLatitudeE6() / 1e6+ "";

			String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
					+ "\n精    度    :" + location.getAccuracy() + "米"
					+ "\n定位方式:" + location.getProvider() + "\n定位时间:"
					+ location.getTime() + "\n城市编码:" + cityCode + "\n位置描述:"
					+ desc + "\n省:" + location.getProvince() + "\n市:"
					+ location.getCity() + "\n区(县):" + location.getDistrict()
					+ "\n区域编码:" + location.getAdCode());
			
			// Only the first fix is used; updates stop at once.
			stopLocation();
		}
	}

	@Override
	public void run() {
		// Runs 12 s after onCreate and stops the updates only if no fix has arrived by then.
		if(aMapLocation == null){
			stopLocation();
		}
	}
	final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    // 加密：转换为百度坐标
    public GeoPoint bd_encrypt(GeoPoint point) {
        // Works in polar form: x is longitude and y is latitude in degrees, the radius and angle
        // each get a small sine/cosine term, then constant offsets are added. Tracing (0, 0): z =
        // 0, theta = 0.000003, giving latitude 0.006 and longitude 0.0065.
        double x = point.getLongitudeE6() / 1e6, y = point.getLatitudeE6() / 1e6;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        // The int casts drop fractions of a microdegree; latitude is the first argument.
        GeoPoint bd_point = new GeoPoint((int)((z * Math.sin(theta) + 0.006)*1e6), (int)((z * Math.cos(theta) + 0.0065)*1e6));
        return bd_point;
    }
    
    
    /**
     * Reverses bd_encrypt's steps: it removes the constant offsets first, then subtracts the same
     * terms from the radius and angle. Tracing (0.006, 0.0065): x = y = 0, z = 0, result (0, 0).
     */
    public GeoPoint bd_decrypt(GeoPoint bd_point) {  //解密 
        double x = bd_point.getLongitudeE6() / 1e6 - 0.0065, y =  bd_point.getLatitudeE6() / 1e6 - 0.006;  
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);  
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);  
        GeoPoint point = new GeoPoint((int)(z * Math.sin(theta) * 1e6), (int)(z * Math.cos(theta) * 1e6));  
        return point;  
    }
}
