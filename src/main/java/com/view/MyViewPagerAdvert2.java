/*
 * Shows a looping image carousel in a ViewPager, with a row of dot indicators, optional timed
 * auto-advance and a click action on each page. Each setAdvertContent method fills the page list
 * with size real pages plus two copy pages, a copy of the last image at index 0 and of the first
 * at index size+1. The page-change listener maps a copy back to its real page and, once scrolling
 * stops, jumps there without animation so the loop looks seamless. Image heights reported by the
 * fetch callback are stored per page and applied to this view when isChangeSize is true.
 * starSlideshow runs a background thread that posts the next index to a Handler, and any touch
 * restarts its five-second wait.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.HtmlActivity;
import com.renraRix.ImageCallBack;
import com.renraRix.ImageFetcher;
import com.renraRix.ZoomImageActivity;
import com.fentevel.jallalix.R;
import com.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyViewPagerAdvert2 extends FrameLayout {
    /**
     * Adapter index of the real page (1..size) to jump to once a scroll settles; set in
     * onPageSelected.
     */
    private int mCurrentPagePosition;
    private PagerAdapter myAdapter;
    public ViewPager mViewPager;
    private LinearLayout ckLayout;
    private LinearLayout.LayoutParams lp;
    private ImageFetcher imageFetcher;
    /**
     * Number of real images shown: the input list size, capped by maxSize when maxSize is nonzero.
     */
    private int size;
    /**
     * Cap on shown images; 0 means no cap.
     */
    private int maxSize;
    /**
     * Set when a page is selected and cleared after the jump to the real page in the idle state.
     */
    private boolean mIsChanged;
    /**
     * Page views in adapter order, read by ImageAdapter; holds size+2 views, or one placeholder
     * when size is 0.
     */
    private List<ImageView> list = new ArrayList<ImageView>();
    private List<ShowFile> urlList;
    private List<Advert> advertUrlList;
    private LayoutParams params = new LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Scaled image heights keyed by the position passed to the fetch callback, read in
     * onPageSelected with the adapter index of the real page.
     */
    private HashMap<Integer, Integer> pageHeights = new HashMap<Integer, Integer>();
    private Intent intent;
    private String lat = "";
    private String lon = "";
    private int displayWidth;
    /**
     * When false, callback heights are still recorded but never applied; the fixed-height
     * setAdvertContent clears it.
     */
    public boolean isChangeSize = true;
    /**
     * Adapter index of the first real image, since index 0 holds the copy of the last image.
     */
    private final int FIRST_ITEM_INDEX = 1;
    private View titleLayout;
    private TextView titleTv;

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 获取当前显示图片的url
     */
    public String getCurrentImageUrl() {
        // Returns null when urlList is null or empty; otherwise indexes urlList by the pager's
        // current adapter item.
        if (null != urlList && !urlList.isEmpty()) {
            return urlList.get(mViewPager.getCurrentItem()).showpic;
        }
        return null;
    }

    public MyViewPagerAdvert2(Context context) {
        super(context);
        // The context must be stored before init(), which uses it to inflate the layout and build
        // the fetcher.
        this.context = context;
        init();
    }

    public MyViewPagerAdvert2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private ImageCallBack imageCallBack = new ImageCallBack() {

        @Override
        public void onSuccessCallBack(Bitmap bitmap, int position) {
            if (bitmap != null) {
                try {
                    // Both sides are multiplied by density and then rescaled to displayWidth, e.g.
                    // a 300x150 bitmap at density 2 gives 600x300, and with displayWidth 1080 the
                    // height becomes 1080/600*300 = 540.
                    int bitHeight = (int) (bitmap.getHeight() * context
                            .getResources().getDisplayMetrics().density);
                    int bitWidth = (int) (bitmap.getWidth() * context
                            .getResources().getDisplayMetrics().density);
                    bitHeight = (int) ((float) displayWidth / bitWidth * bitHeight);
                    pageHeights.put(position, bitHeight);
                    // Only position 0 resizes the view at once; heights for other positions are
                    // applied when their page is selected.
                    if (position == 0) {
                        params.height = pageHeights.get(position);
                        if (isChangeSize) {
                            setLayoutParams(params);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is only logged, so the view keeps its previous height.
                    Log.e("myVIewPager_error:", e.toString());
                }
            }
        }

        @Override
        public void onFailCallBack(String url) {
            Log.w("image error:", "没有获取到图片" + url);
        }
    };

    private void init() {
        // Density is truncated before use, e.g. 1.5 becomes 1, giving 7x7 px dots with an 8 px
        // left margin.
        int density = (int) Utils.getDensity(context);
        lp = new LinearLayout.LayoutParams(density * 7, density * 7);
        lp.setMargins(density * 8, 0, 0, 0);
        imageFetcher = new ImageFetcher(context);
        imageFetcher.setLoadingImage(R.drawable.nopicture);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the layout becomes this view's child and v is used
        // to find its parts.
        View v = inflater.inflate(R.layout.base_fragment_advet_image, this,
                true);
        mViewPager = (ViewPager) v
                .findViewById(jallalix.lib.R.id.fragment_image_viewpager);
        titleLayout = v.findViewById(jallalix.lib.R.id.fragment_image_title_layout);
        titleTv = (TextView) v.findViewById(jallalix.lib.R.id.fragment_image_titleId);
        titleLayout.setVisibility(GONE);
        ckLayout = (LinearLayout) v
                .findViewById(jallalix.lib.R.id.fragment_image_ck_layout);
        // 实例化适配器
        myAdapter = new ImageAdapter();
        // Registers the page listener once; the adapter is attached later by the setAdvertContent
        // methods.
        event();
    }

    /**
     * Takes a 0-based real index into advertUrlList; the text is set only when the description is
     * non-null, non-empty and not "#", and the layout is set to GONE in either branch.
     */
    private void setTitle(int position){
        if (advertUrlList!=null&&advertUrlList.get(position)!=null&&advertUrlList.get(position).advert_desc!=null&& !advertUrlList.get(position).advert_desc.equals("")&&!advertUrlList.get(position).advert_desc.equals("#")){
            titleLayout.setVisibility(GONE);
            titleTv.setText(advertUrlList.get(position).advert_desc);
        }else
            titleLayout.setVisibility(View.GONE);
    }

    /**
     * Click handler bound to a real (0-based) advert index, so copy pages open the same advert as
     * the page they mirror.
     */
    private class AdvertListener implements OnClickListener {
        private int position;
        private List<Advert> advertListDate;

        public AdvertListener(int position, List<Advert> advertListDate) {
            this.position = position;
            this.advertListDate = advertListDate;
        }

        @Override
        public void onClick(View v) {
            // 网页地址打开网页，否则查看大图
            if (advertListDate.get(position).advert_address != null
                    && advertListDate.get(position).advert_address.startsWith("http")) {
                intent = new Intent(context, HtmlActivity.class);
                intent.putExtra("url", advertListDate.get(position).advert_address);
                intent.putExtra("title", "活动详情");
                context.startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent(context, ZoomImageActivity.class);
                    String[] imageData = new String[]{advertListDate.get(position).showpic};
                    intent.putExtra("data", imageData);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fixed-height variant: height is in dp, e.g. 180 at density 2.0 gives 360 px, and
     * isChangeSize is cleared so later callback heights never resize the view; displayWidth here
     * is only the fetch width, the field is left unchanged.
     */
    public void setAdvertContent(List<Advert> updataList, int displayWidth, int height) {
        isChangeSize = false;
        params.height = (int) (height * Utils.getDensity(context));
        setLayoutParams(params);
        list.clear();

        if (updataList != null) {
            this.advertUrlList = updataList;
            // E.g. maxSize 3 with 5 adverts gives size 3; maxSize 0 shows all 5.
            if (maxSize != 0 && maxSize < updataList.size()) {
                size = maxSize;
            } else {
                size = updataList.size();
            }
            // An empty list gives a single placeholder page with no copies, so no looping happens.
            if (size == 0) {
                ImageView view = new ImageView(context);
                view.setAdjustViewBounds(true);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageResource(R.drawable.nopicture);
                list.add(view);
            } else {
                // E.g. size 3 builds indexes 0..4: index 0 shows advert 2, indexes 1..3 show
                // adverts 0..2, index 4 shows advert 0.
                for (int i = 0; i < size + 2; i++) {
                    ImageView view = new ImageView(context);
                    view.setAdjustViewBounds(true);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (i == 0) {
                        imageFetcher.loadImage(updataList.get(size - 1).showpic, view, displayWidth, height);
                        view.setOnClickListener(new AdvertListener(size - 1, updataList));
                    } else if (i == size + 1) {
                        imageFetcher.loadImage(updataList.get(0).showpic, view, displayWidth, height);
                        view.setOnClickListener(new AdvertListener(0, updataList));
                    } else {
                        imageFetcher.loadImage(updataList.get(i - 1).showpic, view, displayWidth, height);
                        view.setOnClickListener(new AdvertListener(i - 1, updataList));
                    }
                    list.add(view);
                }
            }
            // Builds one dot per real image with the first highlighted.
            initCkLayout(size);

            // Set after the list is built, because getCount reads list.size().
            mViewPager.setAdapter(myAdapter);
            // With one image, three pages exist and the pager stays at index 0, the copy of that
            // image.
            if (size >= 2) {// 图片不少于两张时定位到第一张真实图片
                mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
                setTitle(0);
            }
        }
    }

    /**
     * Height-following variant: stores displayWidth for the callback's scaling and leaves
     * isChangeSize as it is.
     */
    public void setAdvertContent(List<Advert> updataList, int displayWidth) {
        this.displayWidth = displayWidth;
        list.clear();

        if (updataList != null) {
            this.advertUrlList = updataList;
            if (maxSize != 0 && maxSize < updataList.size()) {
              size = maxSize;
            } else {
               size = updataList.size();
            }
            if (size == 0) {
                ImageView view = new ImageView(context);
                view.setAdjustViewBounds(true);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageResource(R.drawable.nopicture);
                list.add(view);
            } else {
                for (int i = 0; i < size + 2; i++) {
                    ImageView view = new ImageView(context);
                    view.setAdjustViewBounds(true);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (i == 0) {
                        // Both copy pages report callback position 0, while real page i reports i,
                        // the same key onPageSelected uses for it.
                        imageFetcher.loadImageNoCompress(updataList.get(size - 1).showpic, view, imageCallBack, 0);
                        view.setOnClickListener(new AdvertListener(size - 1, updataList));
                    } else if (i == size + 1) {
                        imageFetcher.loadImageNoCompress(updataList.get(0).showpic, view, imageCallBack, 0);
                        view.setOnClickListener(new AdvertListener(0, updataList));
                    } else {
                        imageFetcher.loadImageNoCompress(updataList.get(i - 1).showpic, view, imageCallBack, i);
                        view.setOnClickListener(new AdvertListener(i - 1, updataList));
                    }
                    list.add(view);
                }
            }
            initCkLayout(size);

            mViewPager.setAdapter(myAdapter);
            if (size >= 2) {// 图片不少于两张时定位到第一张真实图片
                mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
                setTitle(0);
            }
        }
    }

    /**
     * Variant for a plain URL list; advertUrlList is not updated here, and every page, copies
     * included, reports its own adapter index to the callback.
     */
    public void setAdvertContent2(final List<String> updataList, final int displayWidth) {
        this.displayWidth = displayWidth;
        list.clear();

        if (updataList != null){
            if (maxSize!=0&&maxSize<updataList.size()){
                size = maxSize;
            }else{
                size=updataList.size();
            }
            if (size==0){
                ImageView view = new ImageView(context);
                view.setAdjustViewBounds(true);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageResource(R.drawable.nopicture);
                list.add(view);
            }else{
                for (int i=0;i<size+2;i++){
                    final ImageView view = new ImageView(context);
                    view.setAdjustViewBounds(true);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (i==0){
                        imageFetcher.loadImageNoCompress(updataList.get(size-1), view, imageCallBack, i);
                    }else if (i==size+1){
                        imageFetcher.loadImageNoCompress(updataList.get(0), view, imageCallBack, i);
                    }else{
                        imageFetcher.loadImageNoCompress(updataList.get(i-1), view, imageCallBack, i);
                    }
                    list.add(view);
                    // Opens the zoom view with all size URLs, starting at the image on the current
                    // page.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ZoomImageActivity.class);
                            String[] imageData = new String[size];
                            for(int j = 0;j<size;j++){
                                imageData[j] = updataList.get(j);
                            }
                            intent.putExtra("data", imageData);
                            // Converts the adapter index to a real index, e.g. with size 3, item 0
                            // gives -1 and wraps to 2, and item 4 gives 3 and wraps to 0.
                            int currentItem = mViewPager.getCurrentItem() - 1;
                            if (currentItem < 0) {
                                currentItem = imageData.length - 1;
                            } else if (currentItem == imageData.length) {
                                currentItem = 0;
                            }
                            intent.putExtra("position", currentItem);
                            context.startActivity(intent);
                        }
                    });
                }
            }
            initCkLayout(size);

            mViewPager.setAdapter(myAdapter);
            if (size>=2){// 图片不少于两张时定位到第一张真实图片
                mViewPager.setCurrentItem(FIRST_ITEM_INDEX,false);
                setTitle(0);
            }
        }
    }

    public void setLocate(String lon, String lat) {
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Resets the idle counter on any touch, so auto-advance waits five full seconds after the
        // last touch.
        timeCount = 0;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置动画的时间
     *
     * @param duration
     */
    public void setDuration(int duration) {

        try {
            // Replaces the ViewPager's private mScroller field by reflection with a
            // FixedSpeedScroller of the given duration; if the field is not found, the error is
            // printed and the default scroller stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
                    new AccelerateInterpolator());
            scroller.setmDuration(duration);
            scrollerField.set(mViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked by the slideshow thread on each cycle; clearing it ends the loop after the current
     * wait.
     */
    public boolean slideShow = false; // 轮播开关
    private int timeCount = 0;
    /**
     * 开启幻灯片轮播
     */
    public void starSlideshow() {
        slideShow = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (slideShow) {
                    // A child count of one, such as the single placeholder page, stops the
                    // slideshow.
                    if (mViewPager.getChildCount() == 1) {
                        slideShow = false;
                        break;
                    }
                    try {
                        // Counts idle seconds; touches reset timeCount, so a page change comes
                        // five seconds after start or after the last touch.
                        while (timeCount < 5) {
                            Thread.sleep(1000);
                            timeCount++;
                        }
                        timeCount = 0;
                        // E.g. on the last real page 3 of size 3 this yields 4, the copy of the
                        // first image, and the listener then jumps to index 1 once idle.
                        count = mViewPager.getCurrentItem();
                        count++;
                        handler.sendEmptyMessage(count);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    private int count;
    /**
     * Reads the shared count field rather than the message; index 0 is set without animation, any
     * other index is animated.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (count == 0) {
                mViewPager.setCurrentItem(count, false);
            } else {
                mViewPager.setCurrentItem(count, true);
            }
        }
    };
    private Context context;

    /**
     * 关闭幻灯片轮播
     */
    public void stopSlideshow() {
        slideShow = false;
    }

    /**
     * Rebuilds size dots with the first highlighted; all dots share the same LayoutParams lp.
     */
    private void initCkLayout(int size) {
        ckLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageViewck = new ImageView(context);
            imageViewck.setLayoutParams(lp);
            if (i == 0) {
                imageViewck
                        .setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
            } else {
                imageViewck
                        .setImageResource(jallalix.lib.R.drawable.app_drag_ic);
            }
            ckLayout.addView(imageViewck);
        }
    }

    /**
     * Rebuilds all dots, highlighting the 0-based index ck.
     */
    private void refreshCkLayout(int ck) {
        ckLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageViewck = new ImageView(context);
            imageViewck.setLayoutParams(lp);
            if (i == ck) {
                imageViewck
                        .setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
            } else {
                imageViewck
                        .setImageResource(jallalix.lib.R.drawable.app_drag_ic);
            }
            ckLayout.addView(imageViewck);
        }
    }

    private void event() {
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        mIsChanged = true;//标记是否切换更换
                        // Maps copies to real pages, e.g. with size 3, position 4 becomes 1 and
                        // position 0 becomes 3.
                        if (position > size) {//判断临界值
                            mCurrentPagePosition = 1;
                        } else if (position < 1) {
                            mCurrentPagePosition = size;
                        } else {
                            mCurrentPagePosition = position;
                        }
                        // setTitle and refreshCkLayout take 0-based real indexes.
                        setTitle(mCurrentPagePosition-1);
                        try {
                            refreshCkLayout(mCurrentPagePosition - 1);
                            if (pageHeights != null && !pageHeights.isEmpty()) {
                                // A position with no stored height unboxes null and throws, which
                                // is caught below, leaving the height as it was.
                                params.height = pageHeights
                                        .get(mCurrentPagePosition);
                                if (isChangeSize) {
                                    setLayoutParams(params);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Jumping without animation only after the scroll ends makes the switch
                        // from a copy page to its real page invisible.
                        if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {//判断是否滑动已经停止并且有切换
                            // Cleared before the jump so a later idle state with no new selection
                            // does not jump again.
                            mIsChanged = false;
                            mViewPager.setCurrentItem(mCurrentPagePosition, false);//跳到正常位置去
                        }
                    }
                });
    }

    /**
     * Serves views from list by adapter index; the view itself is returned as the page key, so
     * isViewFromObject is an identity check.
     */
    private class ImageAdapter extends PagerAdapter {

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
            try {
                // Errors from adding or removing a view are printed and ignored.
                container.removeView(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                container.addView(list.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list.get(position);
        }

    }

    /**
     * 销毁资源
     */
    public void destroyBitmap() {
        if (null != imageFetcher && null != imageFetcher.executorService) {
            imageFetcher.executorService.shutdownNow();
        }
        if (null != imageFetcher && null != imageFetcher.mLoadingBitmap) {
            imageFetcher.mLoadingBitmap.recycle();
            imageFetcher.mLoadingBitmap = null;
        }
        imageFetcher = null;
        Bitmap bmp = null;
        BitmapDrawable d = null;
        for (int i = 0; i < list.size(); i++) {
            // The cast assumes each page holds a BitmapDrawable; any other drawable type throws
            // ClassCastException.
            d = (BitmapDrawable) list.get(i).getDrawable();
            if (d != null) {
                bmp = d.getBitmap();
                if (bmp != null) {
                    bmp.recycle();
                    System.gc();
                    d = null;
                    bmp = null;
                }
            }
        }
        list.clear();
        list = null;
        context = null;
        System.gc();
    }
}
