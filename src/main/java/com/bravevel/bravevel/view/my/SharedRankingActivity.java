/*
 * Shows two ranking lists as swipeable pages under a two-tab bar. Two SharedRankingFragment
 * instances are built with different TRANSPORT_DATA arguments, held in fragmentList, served by a
 * FragmentPagerAdapter and linked to the TabLayout. After the tabs exist, setIndicator reaches the
 * TabLayout's internal tab strip by reflection and sets equal widths and side margins on each tab
 * view.
 */
package com.bravevel.bravevel.view.my;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SharedRankingActivity extends BaseActivity {

    public static final String TAG = "SharedRankingActivity";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Page order here fixes the tab order: index 0 is the "1" page and index 1 is the "2" page.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_ranking);
        initView();
        initListener();
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);   // 修改当前状态栏文字颜色为黑色
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_SharedRankingActivity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_SharedRankingActivity);

        //为TabLayout添加tab
        for (int i = 0; i < 2; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // Posted so it runs after onCreate returns, once setupWithViewPager has put the final tab
        // views in the strip that setIndicator adjusts.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 15, 15);
            }
        });

        //初始化构造fragmentList
        SharedRankingFragment fragment1 = new SharedRankingFragment();
        Bundle bundle1 = new Bundle();
        // The two fragments differ only by this argument string.
        bundle1.putSerializable(Constant.TRANSPORT_DATA, "1");
        fragment1.setArguments(bundle1);
        SharedRankingFragment fragment2 = new SharedRankingFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable(Constant.TRANSPORT_DATA, "2");
        fragment2.setArguments(bundle2);
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);

        FragmentManager fragmentManager = getSupportFragmentManager();

        //为ViewPager设置Adapter
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

        //将ViewPager与TabLayout相关联
        tabLayout.setupWithViewPager(viewPager);

        //为TabLayout的Tab设置名称
        tabLayout.getTabAt(0).setText("BOOGO");
        tabLayout.getTabAt(1).setText("WEEK");

    }

    /**
     * Reads TabLayout's private mTabStrip field by reflection to get the LinearLayout that holds
     * the tab views. Margins are converted from dip with the system display metrics: at density
     * 2.0, 15 dip gives 30 px per side.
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

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip. The margins then
            // pull each tab in from both edges.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
