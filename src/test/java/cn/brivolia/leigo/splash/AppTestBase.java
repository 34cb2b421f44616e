/*
 * Base for the Robolectric tests. Before each test class it makes sure one loopback AdFeedServer
 * exists and points the JVM's HTTP proxy at it, so the app's requests reach it without code
 * changes. The helpers run MainActivity through its whole start lifecycle and read the last URL
 * its WebView was told to load.
 */
package cn.brivolia.leigo.splash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.AdFeedServer;

/**
 * Starts the launcher activity as Robolectric does from the manifest, with the shop's ad feed
 * stand-in reached through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so one server is shared by every subclass for the whole run. It is created once but
	 * re-pointed as proxy before every class, because tests may move http.proxyPort elsewhere.
	 */
	static AdFeedServer shop;

	@BeforeClass
	public static void startShop() throws Exception {
		if (shop == null) {
			shop = new AdFeedServer();
		}
		shop.useAsProxy();
	}

	protected static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static WebView webview(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	protected static String lastUrl(Activity activity) {
		return shadowOf(webview(activity)).getLastLoadedUrl();
	}

	/** Runs the main looper until done holds, for work that other threads hand back to it. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// This is a ten-second deadline. Each pass sleeps 10 ms so background threads can
		// progress, then runs whatever they queued on the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
