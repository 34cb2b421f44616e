/*
 * Pages one full-size, centre-cropped ImageView per AdsBean in a ViewPager and loads each page's
 * picture by URL through the shared FDImageLoader. Both constructors store the list and then call
 * init, which builds one view per item up front and configures the loader. Pages reuse those
 * prebuilt views. A click on any page reaches the single optional listener without saying which
 * page was clicked.
 */
package cn.brivolia.leigo.splash.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.brivolia.leigo.splash.bean.AdsBean;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;

import java.util.List;

public class HomePagerAdapter<T> extends PagerAdapter {

    private List<AdsBean> list;
    private Context mContext;
    private ImageView[] ivs;
    private FDImageLoader fdImageLoader;
    private float imgWidth = 640, imgHeight = 480;
    private int IV_SIZE = 4;
    /**
     * Read at click time, so it can be set after construction; while null, clicks do nothing.
     */
    private OnViewPagerItemClick onViewPagerItemClick;

    public HomePagerAdapter(Context mContext, List<T> list) {
        this.mContext = mContext;
        // Elements are read as AdsBean whatever T is, so any other element type fails at getPic.
        this.list = (List<AdsBean>) list;
        init();
    }

    public HomePagerAdapter(Context mContext, List<T> list, float imgWidth, float imgHeight) {
        this.mContext = mContext;
        this.list = (List<AdsBean>) list;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        init();
    }

    public void init() {
        // Replaces the default of 4 with the list size. An empty list gives no views and a count
        // of 0, so the pager never asks for a page.
        IV_SIZE = list.size();
        ivs = new ImageView[IV_SIZE];

        for (int i = 0; i < IV_SIZE; i++) {
            ImageView iv = new ImageView(mContext);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewPagerItemClick != null) {
                        onViewPagerItemClick.onClick();
                    }
                }
            });
            ivs[i] = iv;
        }
        // The loader is a shared instance, so these settings apply beyond this adapter.
        fdImageLoader = FDImageLoader.getInstance(mContext);
        fdImageLoader.setBitmapShow(true);
        fdImageLoader.setImageSubDirInSDCard("YouJiFen");
        //限定图片展示的大小
        fdImageLoader.setImageUpperLimitPix(1000);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Since the count equals the list size, the modulo leaves the position unchanged: with 3
        // items, position 2 maps to ivs[2].
        container.removeView(ivs[position % IV_SIZE]);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView(ivs[position % IV_SIZE]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view comes back every time a page is re-created, and its picture is requested
        // again each time.
        ImageView iv = ivs[position % IV_SIZE];
        fdImageLoader.displayImage(list.get(position).getPic(), iv);
        container.addView(iv);
        return iv;
    }

    public void setOnViewPagerItemClick(OnViewPagerItemClick onViewPagerItemClick) {
        this.onViewPagerItemClick = onViewPagerItemClick;
    }

    public interface OnViewPagerItemClick {
        void onClick();
    }
}
