/*
 * Hosts the site under BASEURL in a WebView, alongside a native MainFragment home screen and a
 * bottom icon bar. It has two modes. Home mode (showHome) shows the fragment and search bar and
 * hides the WebView. Page mode (loadUrl, hideHomeFragment, hideSearchBar) shows the WebView.
 * InsideWebViewClient picks the mode from each URL, toggles the bottom bar and injects the
 * MApplication location into chosen pages. Scan results arrive in getCodeResult and are routed as
 * links or page data.
 */
package cn.brivolia.leigo.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivolia.leigo.splash.zxing.GetCodeBaseActivity;

import com.kwapp.net.fastdevelop.utils.Debug;
import com.kwapp.net.fastdevelop.utils.FDDisplayManagerUtil;
import com.kwapp.net.fastdevelop.utils.FDNetUtil;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.kwapp.net.fastdevelop.utils.FDValidateUtil;

import java.net.URLDecoder;

public class MainActivity extends GetCodeBaseActivity implements
		View.OnClickListener {

	/**
	 * Tag for every logcat line in this activity.
	 */
	private static final String TAG = "YouJiFen";
	/**
	 * Its host decides what isForeignUrl treats as on-site; the home page is BASEURL +
	 * "index.php?act=retmsg".
	 */
	public static final String BASEURL = "http://www.app.example/mobile/";
	
	private WebView webview;
	private MainFragment mainFragment;
	private LinearLayout radioGroup;
	private ImageView membeIv;
	private ImageView systemIv;
	private ImageView homeIv;
	private ImageView moreIv;
	private ImageView centerIv;

	/**
	 * Time of the last accepted Enter in the search box, used for a 1000 ms debounce.
	 */
	private long lastMill = 0;
	/**
	 * These layout params objects are changed in place by showBottomBar and hideBottomBar.
	 */
	private FrameLayout.LayoutParams webViewFp;
	/**
	 * The bar-height margin, kept so showBottomBar can restore it after hideBottomBar set 0.
	 */
	private int webViewFpBottomMargin;
	private LinearLayout container;
	private FrameLayout.LayoutParams containerLp;
	private int setpProgress = 20;
	private TextView countTv;
	private LinearLayout loadingLl;
	private ProgressBar pb1;
	private MApplication mApplication;
	private EditText searchEt;
	private TextView cityTv;
	private RelativeLayout mRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The cast works only while MApplication is the app's Application class.
		mApplication = (MApplication) getApplication();
		initView();
		// Must follow initView, because showHome uses webview, mRl and loadingLl.
		showHomeFragment();

		if (!FDNetUtil.isConn(this)) {
			FDToastUtil.show(this, getString(R.string.tip_not_network));
		}
	}

	/**
	 * Builds a new fragment on each call and replaces the old one in R.id.container. Its tile
	 * clicks go through loadUrl. Later hide/show calls act on the mainFragment field.
	 */
	public void showHomeFragment() {
		mainFragment = new MainFragment();
		mainFragment.setOnMainItemClick(new MainFragment.OnMainItemClick() {
			@Override
			public void onClick(String url) {
				loadUrl(url);
			}
		});
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, mainFragment);
		ft.addToBackStack(null);
		ft.commit();
		showHome();
	}

	/**
	 * Calls the page's getLocation with two unquoted numbers from MApplication. Before a fix these
	 * are empty strings.
	 */
	public void loadLocation() {
		webview.loadUrl("javascript:getLocation(" + mApplication.getLatitude() + "," + mApplication.getLongitude() + ")");
	}
	
	/**
	 * When offline, only a toast is shown and the current mode is kept. Otherwise the URL is
	 * loaded and the screen switches to page mode.
	 */
	public void loadUrl(String url) {
		Log.d(TAG, "url " + url);
		if (!FDNetUtil.isConn(this)) {
			FDToastUtil.show(this, getString(R.string.tip_not_network));
		} else {
			webview.loadUrl(url);

			hideSearchBar();
			hideHomeFragment();
		}
	}
	private void initView() {
		initWebView();
		radioGroup = (LinearLayout) findViewById(R.id.radioGroup);
		container = (LinearLayout) findViewById(R.id.container);
		containerLp = ((FrameLayout.LayoutParams) container.getLayoutParams());
		membeIv = (ImageView) findViewById(R.id.membeIv);
		systemIv = (ImageView) findViewById(R.id.systemIv);
		homeIv = (ImageView) findViewById(R.id.homeIv);
		moreIv = (ImageView) findViewById(R.id.moreIv);
		centerIv = (ImageView) findViewById(R.id.centerIv);
		mRl = (RelativeLayout) findViewById(R.id.mRl);
		cityTv = (TextView) findViewById(R.id.cityTv);
		countTv = (TextView) findViewById(R.id.countTv);
		loadingLl = (LinearLayout) findViewById(R.id.loadingLl);

		int screenWidth = FDDisplayManagerUtil.getWidth(this);
		FrameLayout.LayoutParams radioGroupFp = (FrameLayout.LayoutParams) radioGroup
				.getLayoutParams();
		// The bar height is 0.2265625 of the screen width. For 1080 px: 244, so the WebView's
		// bottom margin is (int)(244 × 0.65) = 158 and the page overlaps the bar's top 86 px.
		radioGroupFp.height = (int) (screenWidth * 0.2265625f);
		webViewFp = (FrameLayout.LayoutParams) webview.getLayoutParams();
		webViewFpBottomMargin = (int) (radioGroupFp.height * 0.65f);
		webViewFp.bottomMargin = webViewFpBottomMargin;

		// Icon height is the margin minus 1.5 × barMarginBottom; the home icon starts from 1.5 ×
		// margin instead. With margin 158 and a 10 px dimen: 143 px for most icons, 222 px for
		// home.
		membeIv.getLayoutParams().height = ((int) (webViewFp.bottomMargin - getResources()
				.getDimension(R.dimen.barMarginBottom) * 1.5));
		systemIv.getLayoutParams().height = ((int) (webViewFp.bottomMargin - getResources()
				.getDimension(R.dimen.barMarginBottom) * 1.5));
		homeIv.getLayoutParams().height = ((int) (webViewFp.bottomMargin * 1.5f - getResources()
				.getDimension(R.dimen.barMarginBottom) * 1.5));
		moreIv.getLayoutParams().height = ((int) (webViewFp.bottomMargin - getResources()
				.getDimension(R.dimen.barMarginBottom) * 1.5));
		centerIv.getLayoutParams().height = ((int) (webViewFp.bottomMargin - getResources()
				.getDimension(R.dimen.barMarginBottom) * 1.5));

		membeIv.setOnClickListener(this);
		systemIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);
		moreIv.setOnClickListener(this);
		centerIv.setOnClickListener(this);
		cityTv.setOnClickListener(this);

		searchEt = (EditText) findViewById(R.id.searchEt);
		searchEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey gets both the down and the up event of one Enter press, so the 1000 ms
				// window drops the second. Returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					long currentMill = System.currentTimeMillis();
					if (currentMill - lastMill < 1000) {
						return false;
					} else {
						lastMill = currentMill;
						search(searchEt);
					}
				}
				return false;
			}
		});
	}

	private class InsideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d(TAG, "shouldOverrideUrlLoading " + url);

			// The three home URLs are never loaded here; showHome loads the retmsg page itself and
			// switches to home mode.
			if (url.equals("http://www.app.example/mobile/")
					|| url.equals("http://www.app.example/mobile/index.php")
					|| url.equals("http://www.app.example/mobile/index.php?act=retmsg")) {

				showHome();
				return true;

			} else if (isForeignUrl(url)) { // 外部网站用浏览器打开
				// Other hosts open in the external browser, so their pages never run in the view
				// that exposes "code".
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else if (url.contains("c_id=")) {
				hideHomeFragment();
				hideSearchBar();
			} else if (url.contains("act=")) {
				hideHomeFragment();
				hideSearchBar();
			} else if (url.contains("http://www.app.example/mobile/category.php")) { // 查看更多
				hideHomeFragment();
				hideSearchBar();
			} else if (url.contains("index.php?city_id=")) {
				try {
					// Takes everything after the last "cityname=" (9 chars), e.g.
					// "index.php?city_id=5&cityname=abc" gives "abc". Without that key,
					// lastIndexOf gives -1, so the text starts at index 8 of the URL.
					String cityname = url.substring(url.lastIndexOf("cityname=") + 9, url.length());
					cityname = URLDecoder.decode(cityname);
					Log.d(TAG, cityname);
					cityTv.setText(cityname);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				showHome();
			} else if (url.contains("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} else {
				hideHomeFragment();
				hideSearchBar();
			}
			// The remaining branches load the URL themselves and return true, so the WebView does
			// not load it a second time.
			view.loadUrl(url);
			showLoadProgress();
			return true;
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Debug.Log("onPageFinished  " + url);
			
			// Location is injected only when the URL lacks either coordinate, and then only for
			// these four page kinds, after the page finishes so its getLocation exists.
			if (!url.contains("latitude=") || !url.contains("longitude=")) {
				if (url.contains("index.php?act=rec")) {
					loadLocation();
				} else if (url.contains("category.php?c_id=")
						&& url.contains("city_id=")) {
					loadLocation();
				} else if(url.contains("search_busi")){
					loadLocation();
				} else if(url.contains("index.php?act=bianmin")){
					loadLocation();
				}
			}

			// First match wins: the listed detail and list pages hide the bottom bar, and any
			// other page shows it.
			if (url.contains("PhotoSwipe") && url.contains("act=show")) { // 商家详细页面
				hideBottomBar();		
			} else if (url.contains("act=comment")) { // 用户评论页面
				hideBottomBar();
			} else if (url.contains("shop.php?act=show")) { // 产品详细页面
				hideBottomBar();
			} else if (url.contains("user.php?act=order_list")) { // 订单列表
				hideBottomBar();
			} else if (url.contains("act=bianmin")) { // 便民信息列表页面
				hideBottomBar();
			} else if (url.contains("goods.php?id=")) { // 便民信息详细页面
				hideBottomBar();
			} else if (url.contains("act=collection_list")) { // 我的收藏列表
				hideBottomBar();
			} else if (url.contains("act=get_exchange")) { // 兑换密码
				hideBottomBar();
			} else if (url.contains("user.php?act=pinglun_list")) { // 商家评论列表
				hideBottomBar();
			} else if (url.contains("business.php?act=b_goods")) { // 商家的产品详细内容
				hideBottomBar();
			} else if (url.contains("index.php?act=retmsg")) {
				// Clearing history at the home page means Back from home can't return to earlier
				// pages.
				webview.clearHistory(); // 清除历史
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.show(mainFragment);
				ft.commit();
				hideLoadProgress();
				showBottomBar();
			} else {
				showBottomBar();
			}

			// Runs after every branch, so the spinner is always hidden once a page finishes.
			hideLoadProgress();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			Log.d(TAG, "doUpdateVisitedHistory " + url);
			// Broader than the check in shouldOverrideUrlLoading: any index.php URL without
			// "index.php?act=" counts as home, e.g. "index.php?city_id=5". Navigations that skip
			// shouldOverrideUrlLoading, such as goBack, still pass here.
			if (url.equals("http://www.app.example/mobile/")
					|| (url.contains("http://www.app.example/mobile/index.php") && !url.contains("index.php?act="))
					|| url.contains("act=retmsg")) {				
				showHome();
			} else if(mainFragment != null && mainFragment.isHidden()){
				hideSearchBar();
			}
			super.doUpdateVisitedHistory(view, url, isReload);
		}

	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		pb1 = (ProgressBar) findViewById(R.id.pb1);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Browser geolocation is off; pages get the position only through loadLocation.
		webSettings.setGeolocationEnabled(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDatabaseEnabled(true);
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationDatabasePath(dir);

		webSettings.setDomStorageEnabled(true);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				Log.d(TAG, "Got exceeded database quota event.");
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// Lets pages in this view call into this activity under the name "code".
		webview.addJavascriptInterface(this, "code");
		webview.setWebViewClient(new InsideWebViewClient());
	}

	public void showLoadProgress() {
		loadingLl.setVisibility(View.VISIBLE);
	}

	public void hideLoadProgress() {
		loadingLl.setVisibility(View.GONE);
	}

	/**
	 * Each call adds a back-stack entry and makes the WebView visible before committing.
	 */
	public void hideHomeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(mainFragment);
		ft.addToBackStack(null);
		webview.setVisibility(View.VISIBLE);
		ft.commit();
	}

	public void showHome() {
		// getUrl is null before the first load, so the first call always loads the home page.
		if (!(BASEURL + "index.php?act=retmsg").equals(webview.getUrl())) { // 首页已加载时不再重新加载
			webview.loadUrl(BASEURL + "index.php?act=retmsg");
		}
		webview.clearHistory(); // 清除历史
		mRl.setVisibility(View.VISIBLE);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.show(mainFragment);
		// A commit after the state is saved throws; it is logged here so WebView callbacks that
		// call showHome don't crash the activity.
		try {
			ft.commit();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		webview.setVisibility(View.GONE);
		hideLoadProgress();
	}

	public void hideSearchBar() {
		mRl.setVisibility(View.GONE);
		// The search bar is gone in page mode, and the top margin is zeroed so the page fills its
		// place.
		webViewFp.topMargin = 0;
	}

	@Override
	protected void getCodeResult(String code) {
		super.getCodeResult(code);
		if (code != null && isForeignUrl(code)) { // 外部网址用浏览器打开
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(code)));
		} else if (code != null && code.startsWith("http")) {
			loadUrl(code);
		} else {
			webview.loadUrl("javascript:getCode('" + escapeJs(code) + "')");
			String result = "二维码内容:" + code;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A visible search bar means home mode, so Back asks to quit instead of navigating.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mRl.getVisibility() == View.VISIBLE) {
			exitDialog();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			int size = webview.copyBackForwardList().getSize();
			if (size > 1) {
				// If the previous entry is the home page, showHome runs instead of goBack, so the
				// native home screen comes back rather than the page.
				if (webview.copyBackForwardList()
						.getItemAtIndex(
								webview.copyBackForwardList()
										.getCurrentIndex() - 1).getUrl()
						.contains("act=retmsg")) {
					showHome();
				} else {
					webview.goBack();
				}
			} else {
				webview.goBack();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no web history, Back returns to home mode and is still passed on to super.
			showHome();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {

		// Most cases load a site page. getcodeIv returns early, so no spinner appears while
		// scanning; unmatched ids still show the spinner.
		switch (v.getId()) {
		case R.id.membeIv:
			loadUrl(BASEURL + "user.php");
			break;
		case R.id.systemIv:
			loadUrl(BASEURL + "user.php?act=system_message");
			break;
		case R.id.homeIv:
			showHome();
			break;
		case R.id.centerIv:
			loadUrl(BASEURL + "business.php");
			break;
		case R.id.moreIv:
			loadUrl(BASEURL + "more.php");
			break;
		case R.id.cityTv:
			loadUrl(BASEURL + "index.php?act=initiative");
			break;

		case R.id.foodIv:
			loadUrl(BASEURL + "category.php?c_id=388&city_id=329");
			break;
		case R.id.entertainmentIv:
			loadUrl(BASEURL + "category.php?c_id=389&city_id=329");
			break;
		case R.id.guesthouseIv:
			loadUrl(BASEURL + "category.php?c_id=397&city_id=329");
			break;
		case R.id.lifeIv:
			loadUrl(BASEURL + "category.php?c_id=401&city_id=329");
			break;
		case R.id.brandIv:
			loadUrl(BASEURL + "category.php?c_id=400&city_id=329");
			break;
		case R.id.moreClassIv:
			loadUrl(BASEURL + "category.php?act=mores&city_id=329");
			break;
		case R.id.recIv:
			loadUrl(BASEURL + "index.php?act=rec&city_id=329");
			break;
		case R.id.mallIv:
			loadUrl(BASEURL + "category.php");
			break;
		case R.id.getcodeIv:
			getCode();
			return;
		case R.id.convenienceIv:  //便民信息
			loadUrl(BASEURL + "index.php?act=bianmin"); // 获取便民信息
			break;

		}

		showLoadProgress();

	}

	@Override
	public void getReturnMsg(String msg) {
		// Appending "" turns a null msg into the text "null" before the digit check. The badge
		// update is posted to the UI thread, so this may be called from another thread.
		if (FDValidateUtil.isDigit(msg + "", 0)) {
			final int count = Integer.valueOf(msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Zero hides the badge; a positive count shows it as text.
					if (count > 0) {
						countTv.setVisibility(View.VISIBLE);
						countTv.setText(count + "");
					} else {
						countTv.setVisibility(View.GONE);
					}

				}
			});
		}
	}
	
	

	/**
	 * The WebView and container get the same margin, so both end above the bar; the mutated params
	 * apply on the next layout.
	 */
	public void showBottomBar() {
		webViewFp.bottomMargin = webViewFpBottomMargin;
		containerLp.bottomMargin = webViewFpBottomMargin;
		radioGroup.setVisibility(View.VISIBLE);
	}

	public void hideBottomBar() {
		webViewFp.bottomMargin = 0;
		containerLp.bottomMargin = 0;
		radioGroup.setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard, then runs the page's search_busi through loadUrl, which also switches to
	 * page mode or only toasts when offline.
	 */
	public void search(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		Log.d(TAG, searchEt.getText().toString());
		loadUrl("javascript:search_busi('" + escapeJs(searchEt.getText().toString())
				+ "')");
		showLoadProgress();
	}

	// 转义文本，使其可安全放入 JavaScript 单引号字符串
	private static String escapeJs(String text) {
		// Null passes through as null.
		if (text == null) {
			return null;
		}
		// Backslashes go first, so the backslashes added later are not doubled. "it's" becomes
		// "it\'s" and "a\b" becomes "a\\b".
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	// 本站以外的网页地址，不在带有 "code" 接口的 WebView 中打开
	private static boolean isForeignUrl(String url) {
		return (url.startsWith("http://") || url.startsWith("https://"))
				&& !Uri.parse(BASEURL).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
	}

}
