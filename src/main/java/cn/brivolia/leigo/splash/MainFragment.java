/*
 * Sizes a home screen's category images and banner area to the screen width, then fetches a JSON
 * ad list over HTTP and shows it in a pager with dot indicators and a ten-second auto-advance. The
 * root view is inflated once and reused on later onCreateView calls, and onDestroyView detaches it
 * from its parent so it can be attached again. After a successful fetch, the adapter, click hook,
 * page listener, dots and timer are set up in that order. Each page change moves the selected dot
 * through nextPoint, and a banner tap passes the current ad's URL to the registered
 * OnMainItemClick.
 */
package cn.brivolia.leigo.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivolia.leigo.splash.adapter.HomePagerAdapter;
import cn.brivolia.leigo.splash.bean.AdsBean;
import cn.brivolia.leigo.splash.util.MyViewPager;

import com.kwapp.net.fastdevelop.afinal.FinalActivity;
import com.kwapp.net.fastdevelop.afinal.FinalHttp;
import com.kwapp.net.fastdevelop.afinal.annotation.view.ViewInject;
import com.kwapp.net.fastdevelop.afinal.http.AjaxCallBack;
import com.kwapp.net.fastdevelop.utils.FDDisplayManagerUtil;
import com.kwapp.net.fastdevelop.utils.FDJsonUtil;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.kwapp.net.fastdevelop.utils.FDUnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends Fragment  {

	/**
	 * Cached root view: null until the first onCreateView, then reused for the fragment's whole
	 * life.
	 */
	private View container;
	private MainActivity mainActivity;
	@ViewInject(id=R.id.foodIv)
	private ImageView foodIv;
	@ViewInject(id=R.id.entertainmentIv)
	private ImageView entertainmentIv;
	@ViewInject(id=R.id.guesthouseIv)
	private ImageView guesthouseIv;
	@ViewInject(id=R.id.lifeIv)
	private ImageView lifeIv;
	@ViewInject(id=R.id.brandIv)
	private ImageView brandIv;
	@ViewInject(id=R.id.moreClassIv)
	private ImageView moreClassIv;
	
	@ViewInject(id=R.id.recIv)
	private ImageView recIv;
	@ViewInject(id=R.id.mallIv)
	private ImageView mallIv;
	@ViewInject(id=R.id.getcodeIv)
	private ImageView getcodeIv;
	@ViewInject(id=R.id.convenienceIv)
	private ImageView convenienceIv;
	@ViewInject(id=R.id.textView)
	private TextView textView;
	
	/**
	 * 大图的长宽比
	 */
	private float zoom = 0.43729904f;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Only the first call inflates, injects and starts the fetch, so the views, HTTP request
		// and timer are set up once per fragment instance.
		if(this.container==null){
			mainActivity = (MainActivity) getActivity();
			this.container = inflater.inflate(R.layout.fragment_main, null);
			// Injection must run before initView and initData, because both read the @ViewInject
			// fields.
			FinalActivity.initInjectedView(this, this.container);
			initView();
			initData();
		}
		return this.container;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view can have only one parent, so the cached view is removed from the old one here;
		// otherwise returning it again from onCreateView could not attach it.
		if(this.container!=null){
		   ViewGroup p = (ViewGroup) this.container.getParent();
		   if (p != null) {
			   p.removeView(container);
		   }
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The auto-advance timer lives as long as the fragment.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	@ViewInject(id = R.id.viewPager)
	private MyViewPager viewPager;
	// 图片广告适配
	private HomePagerAdapter<AdsBean> homePagerAdapter;
	// 相关数据集合
	private List<AdsBean> data;
	private FinalHttp finalHttp;
	// indicatorView
	private ArrayList<ImageView> points = new ArrayList<ImageView>();
	/**
	 * Index of the dot currently drawn as selected; -1 until the first page change, which
	 * nextPoint treats as 0 because addPoint marks dot 0 selected.
	 */
	private int lastItem = -1;
	private OnMainItemClick onMainItemClick;
	@ViewInject(id = R.id.dot_ll)
	private LinearLayout dot_ll;
	@ViewInject(id = R.id.pb)
	private ProgressBar pb;
	/**
	 * 设置数据
	 */
	private void initData() {
		finalHttp = new FinalHttp();
		finalHttp.get(ADSURL, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pb.setVisibility(View.GONE);
				// A null body or a missing "ret" field shows the network-error toast; a "ret"
				// without "success" shows nothing.
				if (t != null
						&& FDJsonUtil.getString(t.toString(), "ret") != null) {
					if (FDJsonUtil.getString(t.toString(), "ret").contains(
							"success")) {
						data = FDJsonUtil.toBean(t.toString(), "ads",
								AdsBean.class);
						// An empty or unparsed ad list leaves the pager without an adapter, dots
						// or timer.
						if (data != null && data.size() > 0) {
							// 如果数据不为空，并且数据的条数大于0
							homePagerAdapter = new HomePagerAdapter<AdsBean>(getActivity(), data);
							viewPager.setAdapter(homePagerAdapter);
							homePagerAdapter
									.setOnViewPagerItemClick(new HomePagerAdapter.OnViewPagerItemClick() {

										@Override
										public void onClick() {
											if (onMainItemClick!=null) {
												// The pager index matches the list index because the
												// adapter is built from this same list.
												onMainItemClick.onClick(data.get(viewPager.getCurrentItem()).getUrl());
											}
										}

									});
							viewPager.setOnPageChangeListener(pageChangeListener);
							// 添加indicatr
							addPoint();
							// 设置自动切换
							setPlayer();
						}
					}
				}else{
					FDToastUtil.show(getActivity(), "网络错误");
				}
			}
		});

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Three columns with four margins: for a 1080 px screen and a 30 px margin, (1080 - 120) /
		// 3 = 320 wide and 320 * 1.4615384 = 467 high after truncation.
		int ivWidth = (int) ((FDDisplayManagerUtil.getWidth(getActivity())-(getResources().getDimension(R.dimen.mainIvMargin)*(4)))/3);
		int ivHeight = (int) (ivWidth*1.4615384f);
		foodIv.getLayoutParams().width = ivWidth;
		foodIv.getLayoutParams().height = ivHeight;
		
		entertainmentIv.getLayoutParams().width = ivWidth;
		entertainmentIv.getLayoutParams().height = ivHeight;
		
		guesthouseIv.getLayoutParams().width = ivWidth;
		guesthouseIv.getLayoutParams().height = ivHeight;
		
		lifeIv.getLayoutParams().width = ivWidth;
		lifeIv.getLayoutParams().height = ivHeight;
		
		brandIv.getLayoutParams().width = ivWidth;
		brandIv.getLayoutParams().height = ivHeight;
		
		moreClassIv.getLayoutParams().width = ivWidth;
		moreClassIv.getLayoutParams().height = ivHeight;
		
		// Four square buttons: with 1080 px, a 20 px text margin and a 20 px button margin, (1080
		// - 40 - 60) / 4 = 245 px per side.
		ivWidth = (int) ((FDDisplayManagerUtil.getWidth(getActivity())-(getResources().getDimension(R.dimen.mainTextMargin)*(2))-(getResources().getDimension(R.dimen.mainBtnMargin)*(3)))/4);
		recIv.getLayoutParams().width = ivWidth;
		recIv.getLayoutParams().height = ivWidth;
		
		mallIv.getLayoutParams().width = ivWidth;
		mallIv.getLayoutParams().height = ivWidth;
		
		getcodeIv.getLayoutParams().width = ivWidth;
		getcodeIv.getLayoutParams().height = ivWidth;
		
		convenienceIv.getLayoutParams().width = ivWidth;
		convenienceIv.getLayoutParams().height = ivWidth;
		
		//设置viewpager
		ivWidth = FDDisplayManagerUtil.getWidth(getActivity());
		// On a 1080 px screen the banner frame is 1080 * 0.43729904 = 472 px high.
		ivHeight = (int) (ivWidth*zoom);
		mFl.getLayoutParams().width = ivWidth;
		mFl.getLayoutParams().height = ivHeight;
	}
	@ViewInject(id=R.id.mFl)
	private FrameLayout mFl;
	private Timer mTimer;
	/**
	 * indicator的下一页
	 */
	public void nextPoint() {
		if (lastItem == -1) {
			lastItem = 0;
		}
		// Clears the previous dot, then selects the dot at the pager's current item, falling back
		// to 0 when it reports -1.
		points.get(lastItem).setImageResource(R.drawable.point_n);
		int record = 0;
		if(viewPager.getCurrentItem() != -1)
			record = viewPager.getCurrentItem();
		points.get(record).setImageResource(R.drawable.point_s);
		lastItem = record;
	}

	/**
	 * 设置循环播放
	 */
	private void setPlayer() {
		// handler
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Advancing is skipped while isTouch is true. The index wraps, so with 3 ads
					// position 2 becomes 3 and resets to 0.
					if (viewPager != null && !viewPager.isTouch()) {
						int position = viewPager.getCurrentItem();
						position++;
						if (position >= viewPager.getAdapter().getCount()) {
							position = 0;
						}
						viewPager.setCurrentItem(position);
					}
				}
			}
		};
		// 定时器
		mTimer = new Timer();
		// The task runs on the Timer's own thread and only posts message 0. The page change itself
		// happens in the Handler, on the looper of the thread that created it. The first tick is
		// after 10 s, then one every 10 s.
		mTimer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(0);
			};
		}, 10 * 1000, 10 * 1000);
	}

	/**
	 * 添加indicator
	 */
	public void addPoint() {
		// Adds one 10 dp dot with a 5 dp left margin per ad, keeping points in the same order as
		// data, with dot 0 starting selected.
		for (int i = 0; i < data.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					FDUnitUtil.dp2px(getActivity(), 10),FDUnitUtil.dp2px(getActivity(), 10));
			lp.leftMargin = FDUnitUtil.dp2px(getActivity(), 5);
			iv.setLayoutParams(lp);
			if (i == 0) {
				iv.setImageResource(R.drawable.point_s);
			} else {
				iv.setImageResource(R.drawable.point_n);
			}
			dot_ll.addView(iv);
			points.add(iv);
		}
	}

	// viewpager切换监听事件
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// nextPoint reads the pager's current item rather than using the position argument.
			nextPoint();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * A null listener is allowed, and banner taps are then ignored.
	 */
	public void setOnMainItemClick(OnMainItemClick onMainItemClick) {
		this.onMainItemClick = onMainItemClick;
	}
	public interface OnMainItemClick{
		void onClick(String url);
	}

	/**
	 * Fetched once per fragment by initData; the response must hold a "ret" string and an "ads"
	 * array of AdsBean objects.
	 */
	private static final String ADSURL = "http://www.shop.example/mobile/homeRequest.php?act=request";
}
