/*
 * Shop screen with a header filled from the stored user profile, a back button, a search entry and
 * one tab per destination category, each tab paging to a ShopGoodFragment. onCreate requests the
 * categories with limit 6, and tabs, pages and the pager adapter are built only when a 200
 * response parses fully. Until then, or after any failure, the tab area stays empty. categoryList,
 * fragmentList and the tab positions share one index order. The indicator spacing is adjusted by
 * reflection once the tabs exist.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.DestinationCategory;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity {

    public static final String TAG = "ShopActivity";
    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;
    private UserManager userManager;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The page at index i is built from categoryList at index i.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<DestinationCategory> categoryList = new ArrayList<>();
    private TextView mTvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        // initData must come first because initView reads userManager. requestCategory is
        // asynchronous, so initViewPage runs later from its callback and not in this sequence.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        userManager = UserManager.getInstance(ShopActivity.this);
        requestCategory();
    }

    private void requestCategory() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("limit",6);

        OkHttpUtils.postAsyn("https://api.app.example/region/destCat", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {

                // A failure is only logged; no tabs are built and nothing retries.
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String result) {

                LogUtils.d(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Any code other than 200 shows the server message and builds no tabs.
                    if (200 != code) {
                        ToastUtils.showShort(ShopActivity.this,message);
                        return;
                    }
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObj = data.getJSONObject(i);
                        DestinationCategory destinationCategory = new DestinationCategory();
                        destinationCategory.setRegionId(jsonObj.getString("region_id"));
                        destinationCategory.setRegionName(jsonObj.getString("region_name"));
                        destinationCategory.setRegionImg(jsonObj.getString("image"));
                        destinationCategory.setRegionEnName(jsonObj.getString("name_en"));

                        categoryList.add(destinationCategory);
                    }
                    // Reached only if every item parsed; a JSONException part way leaves the items
                    // added so far in categoryList but builds no tabs.
                    initViewPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initView() {

        StatusBarUtil.StatusBarLightMode(this);

        mTvUserNameHead = (TextView) findViewById(R.id.tv_userName_head_MainMyFragment);
        mTvUserPhoneHead = (TextView) findViewById(R.id.tv_phone_head_MainMyFragment);
        mTvUserCompanyHead = (TextView) findViewById(R.id.tv_company_head_MainMyFragment);
        mIvUserImgHead = (ImageView) findViewById(R.id.iv_userImg_head_MainMyFragment);

        // The header comes from the values UserManager holds, not from a request.
        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        UILUtils.loadImg(userManager.getUserImg(), mIvUserImgHead, R.mipmap.my_img_head_portrait_nor2x);

        mTvSearch = (TextView) findViewById(R.id.tv_search_ShopActivity);

    }

    private void initViewPage() {

        tabLayout = (TabLayout) findViewById(R.id.tabLayout_ShopActivity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_ShopActivity);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int i = 0; i < categoryList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // Posting defers the call until this method has returned, so it runs after
        // setupWithViewPager has created the final tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 15, 15);
            }
        });

        for (int i = 0; i < categoryList.size(); i++) {
            // Each page gets its DestinationCategory as a Serializable under
            // Constant.TRANSPORT_DATA.
            ShopGoodFragment shopGoodFragment = new ShopGoodFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Constant.TRANSPORT_DATA, categoryList.get(i));
            shopGoodFragment.setArguments(bundle);
            fragmentList.add(shopGoodFragment);
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new FragmentPagerAdapter(supportFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, one per page; the adapter gives
        // no page titles, so the loop below sets the labels.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < categoryList.size(); i++) {
            // getTabAt(i) matches categoryList index i because both follow the page order.
            tabLayout.getTabAt(i).setText(categoryList.get(i).getRegionEnName());
        }
    }


    /**
     * Reaches TabLayout's private field mTabStrip by reflection, which depends on that field name
     * in the support library. Each tab view gets the same weighted width and the given side
     * margins.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels with the system display metrics, and the cast truncates; for
        // example, 15 dp at density 2.0 gives 30 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is cleared so only the margins set below space the tabs.
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 gives each tab an equal share of the strip's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    private void initListener() {

        // The back button only closes this screen.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopActivity.this.finish();
            }
        });

        // Search opens ShopSearchActivity and passes no extras.
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopSearchActivity.class);
                startActivity(intent);
            }
        });
    }
}
