/*
 * Hosts the app's four main screens in a pager that cannot be swiped and is driven by a bottom
 * radio group, and reacts to app-wide broadcasts. onCreate first runs initEvent, which registers
 * the receiver, binds push alias and tags for a logged-in user and starts the version check.
 * initView then builds the pager and fragments, and initListener wires the radio group and pager
 * together. initListener depends on mRadioGroup and mViewpagerContent, which initView sets, so
 * initView has to run first. The receiver, both listeners and changePage all reach fragments by
 * fixed positions: 0 orders, 1 news, 2 home, 3 my.
 */
package com.bravevel.bravevel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.FragArgs;
import com.bravevel.bravevel.model.Region;
import com.bravevel.bravevel.utils.AppUtils;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.view.my.NoticeActivity;
import com.bravevel.bravevel.widget.CommonViewPager;
import com.bravevel.bravevel.widget.VersionUpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity";
    private RadioGroup mRadioGroup;
    /**
     * Filled by initViewpager in the order orders, news, home, my, and cast back by index
     * elsewhere, so reordering the adds breaks those casts.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private CommonViewPager mViewpagerContent;
    /**
     * Set by the first back press and cleared 3 seconds later; a second press while it is true
     * finishes the activity.
     */
    private boolean isBackPressed;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initEvent();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initEvent, which onCreate calls, so the receiver is
        // released with the activity.
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter built in initEvent lets only its four actions through, so each delivered
            // intent matches one of these cases.
            switch (action) {
                case Constant.ACTION.ACCOUNT_ACTI_FINISH_MAIN_ACTI:
                    MainActivity.this.finish();
                    break;
                case Constant.JPUSH.JPUSH_OPEN_NOTIFICATION:
                    Intent toNoticeIntent = new Intent(MainActivity.this, NoticeActivity.class);
                    startActivity(toNoticeIntent);
                    break;
                case Constant.ACTION.ORIGINSELECT_ACTI_FINISH_MAIN_ACTI:
                    // The origin selection screen sends the chosen Region under TRANSPORT_DATA,
                    // and the home fragment at index 2 reloads its goods for it.
                    Region region = (Region)intent.getSerializableExtra(Constant.TRANSPORT_DATA);
                    ((MainHomeFragment)fragmentList.get(2)).refreshGoods(region);
                    break;
                // After a login, the My fragment at index 3 refreshes so it shows the new account.
                case Constant.ACTION.LOGIN_ACTI_REFRESH_MY_MAIN_ACTI:
                    ((MainMyFragment)fragmentList.get(3)).refreshMyFragment();
                    break;
                default:
                    break;
            }
        }
    };

    private void initEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION.ACCOUNT_ACTI_FINISH_MAIN_ACTI);
        filter.addAction(Constant.JPUSH.JPUSH_OPEN_NOTIFICATION);
        filter.addAction(Constant.ACTION.ORIGINSELECT_ACTI_FINISH_MAIN_ACTI);
        filter.addAction(Constant.ACTION.LOGIN_ACTI_REFRESH_MY_MAIN_ACTI);
        registerReceiver(mReceiver, filter);

        // 绑定别名
        userManager = UserManager.getInstance(this);
        // Alias and tags are set only when a token exists. The alias is the user name and the tags
        // are "Android" plus the user's company, so the push service can address this device by
        // either.
        if (!TextUtils.isEmpty(userManager.getToken())) {
            Set<String> tags = new HashSet<String>();
            tags.add("Android");
            tags.add(userManager.getUserCompany());
            JPushInterface.setAliasAndTags(getApplicationContext(), userManager.getUserName(), tags, null);
        }

        checkVersion();
    }

    /**
     * Posts app_type ANDROID and compares the returned version with the installed one inside the
     * callback, which runs on the main thread.
     */
    private synchronized void checkVersion() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_type", "ANDROID");
        OkHttpUtils.postAsyn("https://api.freight-app.example/version/last", params, new OkHttpUtils.Callback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String resposne) {
                // The reply can arrive after the activity has started finishing; returning here
                // keeps the dialog off a closing window.
                if (isFinishing()) {
                    return;
                }
                LogUtils.d(TAG, resposne);
                try {
                    JSONObject jo = new JSONObject(resposne);
                    // Expects a data array whose first object holds version, app_url and remarks.
                    // A missing key or an empty array throws JSONException, which is only printed,
                    // so no dialog appears.
                    JSONArray ja = jo.getJSONArray("data");
                    final String version = ja.getJSONObject(0).getString("version");
                    final String appUrl = ja.getJSONObject(0).getString("app_url");
                    final String remarks = ja.getJSONObject(0).getString("remarks");
                    // Any difference triggers the prompt, not only a newer version: an installed
                    // "1.2.0" against a server "1.1.9" still shows the dialog.
                    if (!AppUtils.getAppVersionName(MainActivity.this).equals(version)) {
                        VersionUpdateDialog dialog = new VersionUpdateDialog(MainActivity.this, remarks,
                                new VersionUpdateDialog.VersionListenerInterface() {
                                    @Override
                                    public void Update() {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(appUrl));
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void Ignore() {

                                    }
                                });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        initViewpager();
        mRadioGroup = (RadioGroup) this.findViewById(R.id.menugroup_mainactivity);
    }

    private void initViewpager() {
        mViewpagerContent = (CommonViewPager) findViewById(R.id.vp_content_mainactivity);
        // Swiping is off, so pages change only through the radio group or changePage.
        mViewpagerContent.setIsScrollable(false);
        // With four pages, a limit of 3 keeps every fragment alive once created, so the refresh
        // calls made by index reach live instances.
        mViewpagerContent.setOffscreenPageLimit(3);
        MainOrderFragment oderFragment = new MainOrderFragment();
        MainNewsFragment newsFragment = new MainNewsFragment();
        MainHomeFragment homeFragment = new MainHomeFragment();
        MainMyFragment myFragment = new MainMyFragment();
        // The My fragment asks for a tab switch through this listener, and getChangeArgs supplies
        // the page index that changePage maps to a radio button.
        myFragment.setListener(new MainMyFragment.MainMyFragmentListener() {
            @Override
            public void sendMessage(FragArgs args) {
                changePage(args.getChangeArgs());
            }
        });
        fragmentList.add(oderFragment);
        fragmentList.add(newsFragment);
        fragmentList.add(homeFragment);
        fragmentList.add(myFragment);
        FragmentManager fm = getSupportFragmentManager();
        // getItem returns the instances built above rather than new ones, so fragmentList and the
        // pager refer to the same objects.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        mViewpagerContent.setAdapter(adapter);
    }

    private void initListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each tab switches the page without animation, then asks that fragment to reload,
                // so every selection triggers a fresh fetch.
                switch (checkedId) {
                    case R.id.main_order:
                        mViewpagerContent.setCurrentItem(0, false);
                        MainOrderFragment orderFragment = (MainOrderFragment) fragmentList.get(0);
                        orderFragment.refreshOrders();
                        break;
                    case R.id.main_product:
                        mViewpagerContent.setCurrentItem(1, false);
                        MainNewsFragment newsFragment = (MainNewsFragment) fragmentList.get(1);
                        newsFragment.refreshMainNewsFragment();
                        break;
                    case R.id.main_home:
                        mViewpagerContent.setCurrentItem(2, false);
                        MainHomeFragment mainHomeFragment = (MainHomeFragment) fragmentList.get(2);
                        mainHomeFragment.requestGoods();
                        break;
                    case R.id.main_my:
                        mViewpagerContent.setCurrentItem(3, false);
                        MainMyFragment myFragment = (MainMyFragment) fragmentList.get(3);
                        myFragment.refreshMyFragment();
                        break;
                }
            }
        });
        mViewpagerContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors page changes made in code back onto the radio group, keeping the checked
                // button in step with the visible page.
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.main_order);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.main_product);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.main_home);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.main_my);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the news page at index 1. Moving there from the default page 0 fires
        // onPageSelected(1), which checks the news button.
        mViewpagerContent.setCurrentItem(1, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isBackPressed) {
                    finish();
                } else {
                    ToastUtils.showShort(this, getString(R.string.warn_exit));
                    isBackPressed = true;
                    // The Handler is created on the main thread, so the reset runs there 3000 ms
                    // later and reopens the two-press window.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBackPressed = false;
                        }
                    }, 3000);
                }
                // The back key is consumed in both branches, so the default back action does not
                // close the activity on the first press.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    /**
     * Maps a page index from the My fragment to a tab; values outside 0 to 3 fall to default and
     * are ignored.
     */
    private void changePage(int page) {
        switch (page) {
            case 0:
                // A click fires the listener once for Orders; RadioGroup.check fires it for My and twice for Orders.
                findViewById(R.id.main_order).performClick();
                break;
            case 1:
                // check goes through the radio listener, which switches the page and refreshes
                // that fragment, the same path as a user tap.
                mRadioGroup.check(R.id.main_product);
                break;
            case 2:
                mRadioGroup.check(R.id.main_home);
                break;
            case 3:
                mRadioGroup.check(R.id.main_my);
                break;
            default:
                break;
        }
    }
}
