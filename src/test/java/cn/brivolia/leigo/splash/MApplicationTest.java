/*
 * Tests the application's location handling through Robolectric's simulated LocationManager. The
 * first network fix (39.915, 116.404) must be stored converted as the strings 39.921336 and
 * 116.410369. Later fixes must be ignored, and the stored pair must reach a page through its
 * getLocation script. bd_decrypt must turn the converted point back within 20 millionths of a
 * degree. With no fix for 12 seconds, a later fix must leave the latitude empty.
 */
package cn.brivolia.leigo.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.amap.api.location.core.GeoPoint;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class MApplicationTest extends AppTestBase {

	private static MApplication app() {
		return (MApplication) RuntimeEnvironment.getApplication();
	}

	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		// Location delivery goes through the main looper, so it is drained before anything reads
		// the stored values.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fixGoesToLocationPagesInBaiduCoordinatesAndStopsUpdates() {
		fix(39.915, 116.404);
		assertEquals("39.921336", app().getLatitude());
		assertEquals("116.410369", app().getLongitude());
		// The second, far-off fix must not replace the first, because updates were stopped once a
		// fix arrived.
		fix(22.5, 114.0);
		assertEquals("39.921336", app().getLatitude());

		MainActivity activity = start();
		WebView webview = webview(activity);
		// onPageFinished is called directly with a recommendation page URL, and the app answers
		// with a javascript: URL carrying the stored coordinates.
		shadowOf(webview).getWebViewClient().onPageFinished(webview, MainActivity.BASEURL + "index.php?act=rec&city_id=329");
		assertEquals("javascript:getLocation(39.921336,116.410369)", lastUrl(activity));

		GeoPoint point = app().bd_decrypt(new GeoPoint(39921336, 116410369));
		// The E6 values are degrees times a million, so a tolerance of 20 is 0.00002 degrees; for
		// example 39921336 must come back within 20 of 39915000.
		assertEquals(39915000, point.getLatitudeE6(), 20);
		assertEquals(116404000, point.getLongitudeE6(), 20);
	}

	@Test
	public void noFixIn12SecondsStopsUpdates() {
		// The main looper's clock is advanced 12 seconds before any fix exists, which runs the
		// app's no-fix timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		fix(39.915, 116.404);
		// An empty string, not null, is what the latitude holds when no fix was ever taken.
		assertEquals("", app().getLatitude());
	}
}
