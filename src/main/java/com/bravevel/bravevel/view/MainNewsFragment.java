/*
 * Loads the news categories and turns them into tabs. onCreateView inflates the root and starts
 * requestCategory, whose asynchronous POST fills categoryList from a 200 reply and then calls
 * initViewPage. initViewPage builds one NewsFragment per category into fragmentList, pages them
 * through a state adapter and titles the tabs from categoryList, so both lists must hold the same
 * categories in the same order. refreshMainNewsFragment repeats the whole path, replacing the
 * lists and the adapter.
 */
package com.bravevel.bravevel.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.ArticleCategory;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.view.news.NewsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News tab: asks the server for the news categories and shows one NewsFragment tab per category.
 */
public class MainNewsFragment extends Fragment {

    public static final String TAG = "MainNewsFragment";

    private View mRootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<ArticleCategory> categoryList = new ArrayList<>();

    /**
     * Asks for the categories again and rebuilds the tabs, so every tab's article list loads anew.
     */
    public void refreshMainNewsFragment() {
        requestCategory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; mRootView must be set before any reply arrives, because
        // initViewPage looks up its views in it.
        mRootView = inflater.inflate(R.layout.fragment_main_news, null);
        initData();
        return mRootView;
    }

    private void initData() {
        requestCategory();
    }

    private void requestCategory() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", 10);

        OkHttpUtils.postAsyn("https://api.newsfeed.example/news/category", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {

                // A failed call only logs, so the current tabs and pages stay.
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String result) {

                LogUtils.d(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // message is read before code, so a reply without message throws here and
                    // falls to the catch, with no toast and no change.
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Example: code 401 shows the server's message as a toast and returns, leaving
                    // categoryList untouched.
                    if (200 != code) {
                        ToastUtils.showShort(getActivity(), message);
                        return;
                    }
                    // Cleared only after a 200 response, so a failed call keeps the old tabs.
                    categoryList.clear();
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObj = data.getJSONObject(i);
                        ArticleCategory articleCategory = new ArticleCategory();
                        // A data entry missing cat_id or cat_name throws; the catch then leaves
                        // categoryList holding only the entries before it and skips initViewPage,
                        // so the visible tabs keep the old categories.
                        articleCategory.setCategoryId(jsonObj.getString("cat_id"));
                        articleCategory.setCategoryName(jsonObj.getString("cat_name"));

                        categoryList.add(articleCategory);
                    }
                    initViewPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initViewPage() {

        tabLayout = mRootView.findViewById(R.id.tabLayout_MainNewsFragment);
        viewPager = mRootView.findViewById(R.id.viewpager_MainNewsFragment);

        // Scrollable mode lets any number of categories fit in one row.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int i = 0; i < categoryList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // Posted so the indicator is set only after the tabs have been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                MainHomeFragment.setIndicator(tabLayout, 15, 15);
            }
        });

        // Cleared first so a refresh replaces the pages: five old categories followed by three new
        // ones give three pages, not eight.
        fragmentList.clear();
        for (int i = 0; i < categoryList.size(); i++) {
            NewsFragment newsFragment = new NewsFragment();
            Bundle bundle = new Bundle();
            // Each page receives its whole ArticleCategory as a Serializable argument, which stays
            // with the fragment if it is recreated.
            bundle.putSerializable(Constant.TRANSPORT_DATA, categoryList.get(i));
            newsFragment.setArguments(bundle);
            fragmentList.add(newsFragment);
        }

        // A state adapter removes the old pages when a refresh sets a new adapter, so the new
        // fragments are the ones shown and each loads its list again.
        FragmentManager childFragmentManager = getChildFragmentManager();
        viewPager.setAdapter(new FragmentStatePagerAdapter(childFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built above, so the adapter never creates pages itself.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, so titles are set after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < categoryList.size(); i++) {
            // Index i matches tab i because the adapter's count is fragmentList.size(), which is
            // built from categoryList one to one.
            tabLayout.getTabAt(i).setText(categoryList.get(i).getCategoryName());
        }
    }
}
