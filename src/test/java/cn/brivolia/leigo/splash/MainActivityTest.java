/*
 * Drives MainActivity through clicks, keys and direct WebViewClient calls and checks which of two
 * states it is in. On home, the native layout mRl and its tiles show, while the WebView is hidden
 * but has loaded the retmsg URL. On a page, the WebView shows and the native layout is hidden.
 * Each state helper drains the main looper first so posted work has run. The tests cover tiles,
 * the bottom bar, the city label, search escaping and throttling, link routing, the unread badge
 * and the back key.
 */
package cn.brivolia.leigo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	private static final String BASEURL = MainActivity.BASEURL;

	/**
	 * This checks only the view's own visibility flag. The tiles are checked with isShown instead,
	 * which is false as soon as any ancestor is hidden.
	 */
	private static boolean shown(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void assertHome(MainActivity activity) {
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity, R.id.mRl));
		assertTrue(activity.findViewById(R.id.foodIv).isShown());
		assertFalse(shown(activity, R.id.webview));
		// Even on home the WebView's last load must be index.php?act=retmsg.
		assertEquals(BASEURL + "index.php?act=retmsg", lastUrl(activity));
	}

	private static void assertPage(MainActivity activity, String url) {
		ShadowLooper.idleMainLooper();
		assertEquals(url, lastUrl(activity));
		assertTrue(shown(activity, R.id.webview));
		assertFalse(shown(activity, R.id.mRl));
		assertFalse(activity.findViewById(R.id.foodIv).isShown());
	}

	@Test
	public void startShowsHomeWithSearchBarTilesAndBottomBar() {
		MainActivity activity = start();
		assertHome(activity);
		assertTrue(shown(activity, R.id.radioGroup));
		assertTrue(shown(activity, R.id.cityTv));
		assertTrue(shown(activity, R.id.searchEt));
		// No toast at start means Robolectric's default network state counts as connected.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithoutNetworkShowsTip() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the activity treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = start();
		assertEquals(activity.getString(R.string.tip_not_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tileLoadsItsPageWithLoadingShown() {
		MainActivity activity = start();
		activity.findViewById(R.id.foodIv).performClick();
		assertPage(activity, BASEURL + "category.php?c_id=388&city_id=329");
		// The loading overlay stays visible because onPageFinished is never called in this test.
		assertTrue(shown(activity, R.id.loadingLl));
	}

	@Test
	public void bottomBarAndCityLoadTheirPagesAndHomeReturns() {
		MainActivity activity = start();
		activity.findViewById(R.id.membeIv).performClick();
		assertPage(activity, BASEURL + "user.php");
		activity.findViewById(R.id.homeIv).performClick();
		assertHome(activity);
		activity.findViewById(R.id.cityTv).performClick();
		assertPage(activity, BASEURL + "index.php?act=initiative");
	}

	@Test
	public void enterSearchesWithEscapedTextOncePerSecond() {
		MainActivity activity = start();
		EditText searchEt = (EditText) activity.findViewById(R.id.searchEt);
		// The typed text is it's a\b, a newline, then c. In the JavaScript string literal the
		// quote, the backslash and the newline must each be escaped, giving 'it\'s a\\b\nc'.
		searchEt.setText("it's a\\b\nc");
		searchEt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String search = "javascript:search_busi('it\\'s a\\\\b\\nc')";
		assertPage(activity, search);
		searchEt.setText("again");
		// Robolectric's clock does not move here, so this second Enter falls inside the one-second
		// window and is dropped.
		searchEt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(search, lastUrl(activity));
		// Calling search directly skips the key path's time check and loads the new text at once.
		activity.search(searchEt);
		assertEquals("javascript:search_busi('again')", lastUrl(activity));
	}

	@Test
	public void webViewClientFollowsTheSiteLinks() {
		MainActivity activity = start();
		WebView webview = webview(activity);
		WebViewClient client = shadowOf(webview).getWebViewClient();

		// A true result means the client took the URL itself, loading it in the WebView and
		// showing the loading overlay.
		assertTrue(client.shouldOverrideUrlLoading(webview, BASEURL + "shop.php?act=show&id=7"));
		assertPage(activity, BASEURL + "shop.php?act=show&id=7");
		assertTrue(shown(activity, R.id.loadingLl));

		// Shop detail and PhotoSwipe pages hide the bottom bar radioGroup; any other finished
		// page, such as user.php, brings it back.
		client.onPageFinished(webview, BASEURL + "shop.php?act=show&id=7");
		assertFalse(shown(activity, R.id.radioGroup));
		assertFalse(shown(activity, R.id.loadingLl));
		client.onPageFinished(webview, BASEURL + "PhotoSwipe/index.php?act=show&id=7");
		assertFalse(shown(activity, R.id.radioGroup));
		client.onPageFinished(webview, BASEURL + "user.php");
		assertTrue(shown(activity, R.id.radioGroup));

		// An index.php link with city_id and a percent-encoded cityname sets the city label to the
		// decoded name.
		client.shouldOverrideUrlLoading(webview, BASEURL + "index.php?city_id=12&cityname=%E6%B7%B1%E5%9C%B3");
		assertEquals("深圳", ((TextView) activity.findViewById(R.id.cityTv)).getText().toString());

		// tel: links go to the dialer and links on another host go to a browser, both through
		// startActivity rather than the WebView.
		assertTrue(client.shouldOverrideUrlLoading(webview, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webview, "http://other.example/mobile/index.php?act=rec"));
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://other.example/mobile/index.php?act=rec", browse.getDataString());

		client.shouldOverrideUrlLoading(webview, BASEURL + "more.php");
		// A history update that lands on bare index.php returns the activity to home.
		client.doUpdateVisitedHistory(webview, BASEURL + "index.php", false);
		assertHome(activity);

		client.shouldOverrideUrlLoading(webview, BASEURL + "more.php");
		// When the history entry is the retmsg URL, the home layout comes back without a new load,
		// so the last URL stays more.php and assertHome cannot be used.
		shadowOf(webview).pushEntryToHistory(BASEURL + "index.php?act=retmsg");
		client.doUpdateVisitedHistory(webview, BASEURL + "index.php?act=retmsg", false);
		ShadowLooper.idleMainLooper();
		assertEquals(BASEURL + "more.php", lastUrl(activity));
		assertTrue(shown(activity, R.id.mRl));
		assertFalse(shown(activity, R.id.webview));
	}

	@Test
	public void unreadBadgeFollowsTheCount() {
		MainActivity activity = start();
		TextView countTv = (TextView) activity.findViewById(R.id.countTv);
		// getReturnMsg takes the unread count as text: a number shows the badge, non-numeric text
		// is ignored, and zero hides it.
		activity.getReturnMsg("3");
		assertEquals(View.VISIBLE, countTv.getVisibility());
		assertEquals("3", countTv.getText().toString());
		activity.getReturnMsg("abc");
		assertEquals("3", countTv.getText().toString());
		activity.getReturnMsg("0");
		assertEquals(View.GONE, countTv.getVisibility());
	}

	@Test
	public void backOnHomeAsksBeforeExit() {
		MainActivity activity = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// On home, back is consumed and opens a confirm dialog. The negative button keeps the
		// activity, and the positive one finishes it once the looper runs.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backInAPageGoesBackOrHome() {
		MainActivity activity = start();
		WebView webview = webview(activity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.findViewById(R.id.membeIv).performClick();
		shadowOf(webview).pushEntryToHistory(BASEURL + "user.php");
		shadowOf(webview).pushEntryToHistory(BASEURL + "user.php?act=order_list");
		// With history behind the current page, back calls goBack once instead of leaving the
		// page.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(webview).getGoBackInvocations());

		activity.findViewById(R.id.moreIv).performClick();
		shadowOf(webview).pushEntryToHistory(BASEURL + "index.php?act=retmsg");
		shadowOf(webview).pushEntryToHistory(BASEURL + "more.php");
		// When the entry behind is the retmsg page, back shows home rather than stepping onto it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertHome(activity);
	}
}
