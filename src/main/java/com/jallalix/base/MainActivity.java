/*
 * Runs the app's main screen: four fragments in a ViewPager, switched from a four-tab bottom bar
 * whose button and label pairs share one highlight. The field index holds the highlighted tab, and
 * every tab change (a click, a page selection or a result from another activity) clears the old
 * pair with setLastBtnFalse, updates index, then marks the new pair with setLastBtnTrue. setView
 * must run before initView, because it creates the fragment list and the static context that the
 * pager and the static upload helper use. On launches where the stored flag "first2" is still -1,
 * the device details are posted to the server.
 */
package com.jallalix.base;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.MultipartFormEntity;
import com.talvovan.http.RequestEntity;
import com.norvoFen.GetPhoneInfo;
import com.jallalix.find.FindMainFragment;
import com.jallalix.psychTest.PsychTestFragment;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.umeng.analytics.MobclickAgent;
import com.util.MyShared;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.MyViewpager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends SkinableActivity implements android.view.View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Static so the static upLoad method and its callbacks can reach it; it stays null until
     * setView runs, so upLoad needs an activity set up first.
     */
    private static Context context;
    public static ProgressBar bar;
    public static TextView progressText;
    public static Dialog creatingProgress;
    private static ImageView redIcon;
    public MyViewpager viewPager;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;

    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;

    private HomeFragment homeFragment;
    private PsychTestFragment psychTestFragment;
    private FindMainFragment findMainFragment;
    private MineFragment mineFragment;

    private ViewPagerAdapter adapter;
    private List<Fragment> fragments;
    private boolean isReceiver;
    public boolean isStop = false;
    public boolean isDelete = true;
    private Vibrator vibrator;
    private long[] pattern = {100, 400, 100, 400};
    private Ringtone ringtone;
    private NotificationManager mNotificationManager;
    @SuppressWarnings("deprecation")
    private Notification mNotification;
    private View bottomBar;

    /**
     * The upload callback passes each progress value as the message's what field, and this handler
     * applies it to the static bar, which must already be set by initView.
     */
    private static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bar.setProgress(msg.what);
        }
    };

    private void initSound() {
    }

    @Override
    protected void changeSkin() {
        text1.setTextColor(Utils.createColorStateList(
                skinManager.getSkinRes(ObmezaRes.home_bottom_text, context),
                skinManager.getSkinRes(ObmezaRes.home_bottom_text_select,
                        context)));
        text2.setTextColor(Utils.createColorStateList(
                skinManager.getSkinRes(ObmezaRes.home_bottom_text, context),
                skinManager.getSkinRes(ObmezaRes.home_bottom_text_select,
                        context)));
        text3.setTextColor(Utils.createColorStateList(
                skinManager.getSkinRes(ObmezaRes.home_bottom_text, context),
                skinManager.getSkinRes(ObmezaRes.home_bottom_text_select,
                        context)));
        text4.setTextColor(Utils.createColorStateList(
                skinManager.getSkinRes(ObmezaRes.home_bottom_text, context),
                skinManager.getSkinRes(ObmezaRes.home_bottom_text_select,
                        context)));
        bottomBar.setBackgroundColor(skinManager.getSkinRes(
                ObmezaRes.home_bottom_bg, context));
    }

    /**
     * Set to true when an upload request is prepared, and back to false on success or failure.
     */
    public static boolean isUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        isSwipe = false;
        super.onCreate(savedInstanceState);
    }

    /**
     * Page shown at start; 0 unless the launching intent carries the "currentItem" extra.
     */
    private int CurrentItem = 0;

    @Override
    public void setView() {
        setContentView(R.layout.base_activity_main);
        context = this;
        CurrentItem = getIntent().getIntExtra("currentItem", CurrentItem);
        isCreateImageFetcher = false;
        MobclickAgent.updateOnlineConfig(this);

        // -1 means the device details have not yet been saved: success stores 1 and failure stores
        // -1, so the post repeats on each launch until one succeeds.
        if (MyShared.getInt("first2", -1, context) == -1) {
            GetPhoneInfo.getNumFromTel(this);
            saveClientInfo();
        }
        // initViewPager adds the four fragments to this list, and the adapter reads it for every
        // page.
        fragments = new ArrayList<Fragment>();
    }

    @Override
    public void initView() {
        bottomBar = findViewById(R.id.home_bottom_bar);
        btn1 = (Button) findViewById(R.id.home_rdbt1);
        btn2 = (Button) findViewById(R.id.home_rdbt2);
        btn3 = (Button) findViewById(R.id.home_rdbt3);
        btn4 = (Button) findViewById(R.id.home_rdbt4);

        text1 = (TextView) findViewById(R.id.home_rdbt1_text);
        text2 = (TextView) findViewById(R.id.home_rdbt2_text);
        text3 = (TextView) findViewById(R.id.home_rdbt3_text);
        text4 = (TextView) findViewById(R.id.home_rdbt4_text);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);

        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);

        // The onClick switch only shows a toast for home_1_layout0; the other four layouts act
        // like their tab's button and label.
        findViewById(R.id.home_1_layout0).setOnClickListener(this);
        findViewById(R.id.home_1_layout1).setOnClickListener(this);
        findViewById(R.id.home_1_layout2).setOnClickListener(this);
        findViewById(R.id.home_1_layout3).setOnClickListener(this);
        findViewById(R.id.home_1_layout4).setOnClickListener(this);

        viewPager = (MyViewpager) findViewById(R.id.home_viewPagerId);
        viewPager.setScanScroll(false);
        // With four pages and a limit of 2, page 0 keeps pages 1 and 2 alive, while page 1 or 2
        // keeps all four.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        initViewPager();
        // index starts at 0, so tab one is marked first; when CurrentItem is not 0, the
        // page-change listener registered above moves the highlight through onPageSelected.
        btn1.setSelected(true);
        text1.setSelected(true);
        viewPager.setCurrentItem(CurrentItem);
        bar = (ProgressBar) findViewById(R.id.home_uploadVideoProgressId);
        bar.setVisibility(View.GONE);
        redIcon = (ImageView) findViewById(R.id.home_rdbt4_readIconId);
        redIcon.setVisibility(View.GONE);
        // Any exception from the update check is caught and printed so the rest of setup still
        // runs.
        try {
            checkAppUpdate(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initSound();
    }

    /**
     * The order of the adds fixes the page numbers 0 to 3 that onClick, onPageSelected and
     * onActivityResult use as tab indexes.
     */
    public void initViewPager() {
        homeFragment = new HomeFragment();
        psychTestFragment = new PsychTestFragment();
        findMainFragment = new FindMainFragment();
        mineFragment = new MineFragment();
        fragments.add(homeFragment);
        fragments.add(psychTestFragment);
        fragments.add(findMainFragment);
        fragments.add(mineFragment);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Sends a multipart upload in mode 3 and shows its progress in the shared bar. count is raised
     * each time a request is prepared, and a failure retries only while count is at most 1: if
     * count starts at 0, the first try raises it to 1 and a failure calls upLoad again, while the
     * retry raises it to 2 and a second failure stops.
     */
    public static void upLoad(final MultipartFormEntity multipartFormEntity) {
        multipartFormEntity.setMode(3);
        multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {

            @Override
            public void onRequestPrepared() {
                bar.setVisibility(View.VISIBLE);
                multipartFormEntity.count++;
                isUpload = true;
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Progress goes through the static handler, which sets the bar from the message's
                // what value.
                handler.sendEmptyMessage(values[0]);
            }

            @Override
            public void onResponseSuccess(String result) {
                ToastUtil.showToast(context, "上传成功");
                bar.setVisibility(View.GONE);
                isUpload = false;
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                isUpload = false;
                bar.setVisibility(View.GONE);
                if (multipartFormEntity.count <= 1)
                    upLoad(multipartFormEntity);
            }
        });
        // The caller is built from the listener just attached to the entity, so the callbacks
        // above receive this request's events.
        ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
        apiCaller.call(multipartFormEntity, context);
    }

    public void setListener() {

    }

    private int index;

    @Override
    public void onClick(View v) {
        setLastBtnFalse();
        switch (v.getId()) {
            case R.id.home_1_layout1:
            case R.id.home_rdbt1:
            case R.id.home_rdbt1_text:
                index = 0;
                viewPager.setCurrentItem(0);
                break;
            case R.id.home_1_layout2:
            case R.id.home_rdbt2:
            case R.id.home_rdbt2_text:
                index = 1;
                viewPager.setCurrentItem(1);
                break;
            case R.id.home_1_layout0:
                ToastUtil.showToast(context, "添加");
                break;
            case R.id.home_1_layout3:
            case R.id.home_rdbt3:
            case R.id.home_rdbt3_text:
                index = 2;
                viewPager.setCurrentItem(2);
                break;
            case R.id.home_1_layout4:
            case R.id.home_rdbt4:
            case R.id.home_rdbt4_text:
                index = 3;
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
        setLastBtnTrue();
    }

    /**
     * 保存手机信息
     */
    private void saveClientInfo() {
        // A missing IMSI is sent as "0" instead of null.
        if (GetPhoneInfo.imsi == null)
            GetPhoneInfo.imsi = "0";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sysversion", GetPhoneInfo.version_release);
        map.put("apkversion", GetPhoneInfo.versionName);
        map.put("systype", "android");
        map.put("imsi", GetPhoneInfo.imsi);
        map.put("imei", GetPhoneInfo.imei);
        map.put("device", GetPhoneInfo.device);
        map.put("manufacturer", GetPhoneInfo.manufacturer);
        map.put("operators", GetPhoneInfo.operator);
        map.put("resolution", GetPhoneInfo.resolution);
        map.put("networking", GetPhoneInfo.network_type);
        // Posts the collected fields to the client-info URL; the callbacks below only update the
        // "first2" flag.
        RequestEntity requestEntity = new RequestEntity(
                URLUtils.SAVE_CLIENT_INFO, map);
        ApiCaller apiCaller = new ApiCaller(
                new DefaultHttpCallback(MainActivity.this) {

                    @Override
                    public void onRequestPrepared() {
                    }

                    @Override
                    public void onResponseSuccess(String result) {
                        super.onResponseSuccess(result);
                        // Storing 1 makes the check in setView skip this post on later launches.
                        MyShared.saveData("first2", 1, context);
                    }

                    @Override
                    public void onResponseFailed(String result) {
                        super.onResponseFailed(result);
                        MyShared.saveData("first2", -1, context);
                    }
                });
        apiCaller.call(requestEntity, MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Any vibration still running is cancelled before the activity is destroyed.
        isReceiver = false;
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Serves pages straight from the shared fragments list, so the page count is that list's size.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells the ViewPager to treat every page as changed whenever
            // the adapter reports a data change.
            return POSITION_NONE;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setLastBtnFalse();
        index = position;
        setLastBtnTrue();
    }

    /**
     * Any index outside 0 to 3 matches no case, and the method then does nothing; the same holds
     * for setLastBtnTrue.
     */
    private void setLastBtnFalse() {
        switch (index) {
            case 0:
                btn1.setSelected(false);
                text1.setSelected(false);
                break;
            case 1:
                btn2.setSelected(false);
                text2.setSelected(false);
                break;
            case 2:
                btn3.setSelected(false);
                text3.setSelected(false);
                break;
            case 3:
                btn4.setSelected(false);
                text4.setSelected(false);
                break;
            default:
                break;
        }
    }

    private void setLastBtnTrue() {
        switch (index) {
            case 0:
                btn1.setSelected(true);
                text1.setSelected(true);
                break;
            case 1:
                btn2.setSelected(true);
                text2.setSelected(true);
                break;
            case 2:
                btn3.setSelected(true);
                text3.setSelected(true);
                break;
            case 3:
                btn4.setSelected(true);
                text4.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the base class's exit method the prompt asking the user to press again to quit.
        exit("再点击一次退出");
    }

    private final int CODE = 0x65;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 with result 12 moves to page 3 and, if the mine fragment exists, marks it for
        // refresh and reloads its values. Result 13 from any request returns to page 0.
        if (requestCode == 11 && resultCode == 12) {
            setLastBtnFalse();
            index = 3;
            viewPager.setCurrentItem(3);
            setLastBtnTrue();
            if (mineFragment != null) {
                // The static refresh flag is set before setValue is called on the existing mine
                // fragment.
                MineFragment.isRefresh = true;
                mineFragment.setValue();
            }
        } else if (resultCode == 13) {
            setLastBtnFalse();
            index = 0;
            viewPager.setCurrentItem(0);
            setLastBtnTrue();
        }
    }
}
