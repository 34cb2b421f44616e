/*
 * Tests the home banner fed over HTTP. With AdFeedServer as proxy, it checks one pager page and
 * one dot per ad, dot images that follow the current page, and a tap that loads a category page.
 * It also checks the pager's touch flag and that the paging timer thread ends once the activity is
 * destroyed. Other tests swap in a local server with a fixed answer: a failed request must only
 * hide the spinner, a reply without ret must toast a network error, and an empty ads list must
 * leave the pager without an adapter.
 */
package cn.brivolia.leigo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brivolia.leigo.splash.util.MyViewPager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainFragmentTest extends AppTestBase {

	private HttpServer site;

	@After
	public void restoreShop() {
		if (site != null) {
			site.stop(0);
		}
		// serve overwrites http.proxyPort, so every test hands the proxy back to AdFeedServer for
		// the tests that follow.
		shop.useAsProxy();
	}

	/** Answers every request with the given status and body, in place of the shop. */
	private void serve(final int status, String body) throws Exception {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port. Only the port property changes, while the proxy
		// host stays the loopback address that useAsProxy set.
		site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", exchange -> {
			// A length of -1 tells HttpServer there is no body, which is how the empty 500 reply
			// is sent.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		site.start();
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
	}

	private static int dot(LinearLayout dots, int i) {
		// The result is the drawable resource the dot image was created from; point_s marks the
		// current page and point_n the others.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static boolean touch(MyViewPager pager, int action) {
		long now = SystemClock.uptimeMillis();
		// Each call sends one event at (1,1) and returns the flag right after it.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		return pager.isTouch();
	}

	@Test
	public void feedGivesAPageAndDotPerAdAndATapOpensItsPage() throws Exception {
		// Threads alive before the activity starts, so the timer thread it creates can be picked
		// out later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		MyViewPager pager = (MyViewPager) activity.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dot_ll);
		// The feed reply is handled on another thread and handed back to the main looper, which
		// waitFor keeps draining until the adapter appears.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
		// The ad pictures load separately from the feed, so the test waits until both pages hold a
		// drawable.
		waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null);

		assertEquals(R.drawable.point_s, dot(dots, 0));
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.point_n, dot(dots, 0));
		assertEquals(R.drawable.point_s, dot(dots, 1));

		// A tap on the second ad must load its page, here the category page with city 329.
		pager.getChildAt(1).performClick();
		assertEquals(MainActivity.BASEURL + "category.php?c_id=388&city_id=329", lastUrl(activity));

		assertTrue(touch(pager, MotionEvent.ACTION_DOWN));
		assertFalse(touch(pager, MotionEvent.ACTION_UP));
		touch(pager, MotionEvent.ACTION_DOWN);
		assertFalse(touch(pager, MotionEvent.ACTION_CANCEL));

		// java.util.Timer names its thread Timer-N by default. Destroying the activity must cancel
		// it, so the thread ends within two seconds.
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
		controller.destroy();
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void failedRequestHidesTheSpinnerOnly() throws Exception {
		// Status 500 with an empty body, so the request fails outright.
		serve(500, "");
		MainActivity activity = start();
		waitFor(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
		assertNull(((MyViewPager) activity.findViewById(R.id.viewPager)).getAdapter());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyWithoutRetShowsNetworkErrorAndNoAdsLeaveThePagerEmpty() throws Exception {
		// The reply has an ads list but no ret field, and that alone must count as a network
		// error.
		serve(200, "{\"ads\":[]}");
		MainActivity activity = start();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		site.stop(0);

		// A successful reply with zero ads must still hide the spinner, but it sets no adapter and
		// adds no dots.
		serve(200, "{\"ret\":\"success\",\"ads\":[]}");
		MainActivity empty = start();
		waitFor(() -> empty.findViewById(R.id.pb).getVisibility() == View.GONE);
		assertNull(((MyViewPager) empty.findViewById(R.id.viewPager)).getAdapter());
		assertEquals(0, ((LinearLayout) empty.findViewById(R.id.dot_ll)).getChildCount());
	}
}
