/*
 * Builds the home screen: a city label, a search entry, an endless banner gallery, a horizontal
 * row of destinations and four tabbed pages of goods. Banners and destinations are each fetched by
 * an asynchronous POST whose callback refills a shared list; the banner pager and destination
 * adapter read those lists, so the lists must be filled before the views are told to redraw.
 * initVpBanner, initRvDestination and initTabOptions run in that order from onCreateView. The host
 * calls refreshGoods or requestGoods to pass work down to the four GoodFragment pages.
 */
package com.bravevel.bravevel.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.Article;
import com.bravevel.bravevel.model.Banner;
import com.bravevel.bravevel.model.Region;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LocationUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.home.GoodFragment;
import com.bravevel.bravevel.view.home.GoodSearchActivity;
import com.bravevel.bravevel.view.home.OriginSelectActivity;
import com.bravevel.bravevel.view.news.NewsDetialActivity;
import com.bravevel.bravevel.widget.WrapContentHeightViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeFragment extends Fragment {

    public static final String TAG = "MainHomeFragment";

    private View mRootView;

    private TextView mTvCity;//位置
    private View mLilaCity;
    private TextView mTvSearch;//搜索框

    private ViewPager mVpBanner;//轮
    /**
     * Shared by the banner adapter and requestBanner. It is never empty once initVpBanner has run,
     * and a single entry means only the blank placeholder is present.
     */
    private List<Banner> mBannerImglist = new ArrayList<>();
    private static  int INTERVAL_TIME = 3*1000;

    private RecyclerView mRvDestination;
    /**
     * Stays null until initRvDestination runs, which is why requestDestination checks it before
     * notifying.
     */
    private DestinationAdapter destinationAdapter;

    private TabLayout mTabOptions;
    private WrapContentHeightViewPager mVpOptions;

    private boolean isStop = false;
    /**
     * Read directly by DestinationAdapter and cleared and refilled only when a destination reply
     * has code 200.
     */
    private List<Region> mDestinationList = new ArrayList<>();
    /**
     * Filled once in initTabOptions in tab order; index i here must match tab i and pager page i,
     * since onPageSelected looks fragments up by position. A rebuilt view's pager finds the same
     * fragments in the child fragment manager.
     */
    private List<GoodFragment> optionFragmentList = new ArrayList<>();

    //刷新地址
    public void refreshGoods(Region region) {
        // show
        mTvCity.setText(region.getRegionEnName());
        //再去加载
        for (GoodFragment goodFragment : optionFragmentList) {
            // This needs the view already built, because mTvCity is written above. Every page gets
            // the region, including pages not yet shown.
            goodFragment.refreshGoods(region);
        }
    }
    //请求数据
    public void requestGoods() {
        // Each page fragment starts its own request; nothing here waits for them or collects their
        // results.
        for (GoodFragment goodFragment : optionFragmentList) {//分别加载一遍
            goodFragment.requestGoods();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout's own layout params are not resolved against the
        // container.
        mRootView = inflater.inflate(R.layout.fragment_main_home, null);
        initData();
        // initView reads mBannerImglist and optionFragmentList, which may already hold data from
        // an earlier view, so it can run again after the view is rebuilt.
        initView();
        return mRootView;
    }

    /**
     * Runs on every visibility change, shown or hidden. A banner list of size 1 means only the
     * placeholder is present, so an earlier banner request failed or returned nothing; an empty
     * destination list likewise triggers a retry. This can be called before onCreateView, so
     * destinationAdapter may still be null when a response arrives; the view built later shows
     * the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (mBannerImglist.size() == 1) {
            requestBanner();
        }
        if (mDestinationList.size() == 0) {
            requestDestination();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        isStop = true;
        super.onDestroy();
    }

    private void initData() {}

    private void initView() {

        mTvCity = mRootView.findViewById(R.id.tv_city_MainHomeFragment);
        // The city starts from LocationUtils and is replaced by a region's English name when
        // refreshGoods is called.
        mTvCity.setText(LocationUtils.getInstance(getActivity()).getCity());
        mLilaCity = mRootView.findViewById(R.id.lila_city_MainHomeFragment);
        mLilaCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OriginSelectActivity.class);
                startActivity(intent);
            }
        });
        mTvSearch = mRootView.findViewById(R.id.tv_search_MainHomeFragment);
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodSearchActivity.class);
                startActivity(intent);
            }
        });

        // The banner and destination setups each send a request at once; the tab setup sends none,
        // because the page fragments load their own data.
        initVpBanner();

        initRvDestination();

        initTabOptions();

    }

    private void initVpBanner() {
        mVpBanner = mRootView.findViewById(R.id.vp_banner_MainHomeFragment);
        mVpBanner.setOffscreenPageLimit(2);//缓存前后2个界面

        // Four fifths of the screen width, so a 1080 px screen gives an 864 px wide pager. The
        // page margin and the gallery transformer then work within this narrower pager.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 4.0f / 5.0f);
        ViewGroup.LayoutParams params = mVpBanner.getLayoutParams();
        // If the view has no layout params yet, a new set is created with full height; otherwise
        // only the width is changed.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
        }
        // A blank placeholder keeps the list non-empty, so the modulo in instantiateItem never
        // divides by zero before data arrives; a rebuilt view keeps the banners it already has.
        if (mBannerImglist.isEmpty()) {
            mBannerImglist.add(new Banner());//填充一个默认的
        }
        mVpBanner.setLayoutParams(params);
        mVpBanner.setPageMargin(getResources().getDimensionPixelSize(R.dimen.about_12));//设置间隔
        mVpBanner.setPageTransformer(true, new MyGallyPageTransformer());
        mVpBanner.setAdapter(new MyViewpagerAdapter());
        // Starting at page 2000 leaves room to swipe left for a long way. With 3 banners, page
        // 2000 shows banner 2000 % 3 = 2, and with the placeholder alone it shows index 0.
        mVpBanner.setCurrentItem(2000);


        requestBanner();
    }

    /**
     * Asks for up to 9 banners. A 200 reply replaces the list, so repeated or overlapping calls
     * add no duplicates.
     */
    private void requestBanner() {
        HashMap<String, Object> params = new HashMap<>();

        // The limit comes from Constant; its value is decided there.
        params.put("limit", Constant.BannerlimitNum);

        OkHttpUtils.postAsyn("https://api.shop.example/banner/list", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network error only writes a log entry, so the list keeps its placeholder or
                // its earlier banners.
                LogUtils.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
            }

            @Override
            public void onResponse(String response) {

                LogUtils.d(TAG, response);

                try {
                    // Any missing key or wrong type throws JSONException, which is caught at the
                    // end of the method and printed.
                    JSONObject baseObject = new JSONObject(response);
                    String mssage = baseObject.getString("message");
                    int code = baseObject.getInt("code");
                    // Any code other than 200 shows the server's message as a toast and leaves the
                    // current banners unchanged.
                    if (200 != code) {
                        ToastUtils.showShort(getActivity(), mssage);//服务器抛错
                        return;
                    }
                    JSONArray dataArray = baseObject.getJSONArray("data");
                    // Back to the placeholder alone, which is dropped below once banners are added.
                    mBannerImglist.clear();
                    mBannerImglist.add(new Banner());
                    // Each entry gives the image URL, the banner id and the article opened when
                    // the banner is tapped.
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject jsonObject = dataArray.getJSONObject(j);
                        Banner banner = new Banner();
                        banner.setBannerImg(jsonObject.getString("ad_code"));
                        banner.setBannerId(jsonObject.getString("ad_id"));
                        banner.setArticleId(jsonObject.getString("article_id"));
                        mBannerImglist.add(banner);
                    }

                    int size = mBannerImglist.size();
                    // More than one entry means real banners arrived, so the placeholder at index
                    // 0 is dropped. The jump of size*4 pages moves the pager past the two pages
                    // cached on each side, so the new page and its neighbours load the new images
                    // instead of the cached placeholder pages, even with one banner. With 3
                    // banners, it moves 12 pages on from the current one.
                    if (size > 1) {//说明刚才是用了一个默认的
                        mBannerImglist.remove(0);
                        int currentItem = mVpBanner.getCurrentItem();
                        mVpBanner.setCurrentItem(currentItem + mBannerImglist.size() * 4);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initRvDestination() {
        mRvDestination = mRootView.findViewById(R.id.rv_destination_MainHomeFragment);
        // A horizontal list, so destinations scroll sideways in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRvDestination.setLayoutManager(layoutManager);
        destinationAdapter = new DestinationAdapter();
        mRvDestination.setAdapter(destinationAdapter);

        // Requested here as well as from setUserVisibleHint; a second reply simply replaces the
        // list again.
        requestDestination();
    }

    private void requestDestination() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", Constant.DestinationlimitNum);

        OkHttpUtils.postAsyn("https://api.shop.example/region/dest", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failure only writes a log entry; an empty list makes the next visibility
                // change try again.
                LogUtils.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject baseObject = new JSONObject(response);
                    String mssage = baseObject.getString("message");
                    int code = baseObject.getInt("code");
                    if (200 != code) {
                        ToastUtils.showShort(getActivity(), mssage);
                        return;
                    }
                    // The list is cleared only after the code check, so an error reply keeps the
                    // destinations already shown.
                    mDestinationList.clear();
                    JSONArray dataArray = baseObject.getJSONArray("data");
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject jsonObject = dataArray.getJSONObject(j);
                        Region region = new Region();
                        region.setRegionId(jsonObject.getString("region_id"));
                        region.setRegionImg(jsonObject.getString("image"));
                        region.setRegionEnName(jsonObject.getString("name_en"));
                        mDestinationList.add(region);
                    }
                    if (destinationAdapter != null) {
                        destinationAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initTabOptions() {
        mTabOptions = mRootView.findViewById(R.id.tabLayout_MainHomeFragment);

        // Scrollable mode lets the four titles keep their natural widths instead of being squeezed
        // to fit.
        mTabOptions.setTabMode(TabLayout.MODE_SCROLLABLE);

        mVpOptions = mRootView.findViewById(R.id.vp_options_MainHomeFragment);
        // With four pages and a limit of 3, every page stays within reach of the selected one, so
        // once created none of the four is torn down while swiping.
        mVpOptions.setOffscreenPageLimit(3);

        // These tabs are temporary; setupWithViewPager below removes them and creates one tab per
        // adapter page.
        for (int i = 0; i < 4; i++) {
            mTabOptions.addTab(mTabOptions.newTab());
        }

        // Posting delays setIndicator until this method has returned, by which time
        // setupWithViewPager has created the final tab views it adjusts.
        mTabOptions.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(mTabOptions, 15, 15);
            }
        });

        // Four GoodFragment pages, each given a distinct string, "1" to "4" in tab order, under
        // TRANSPORT_DATA.
        GoodFragment bestOfferFragment = new GoodFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constant.TRANSPORT_DATA, "1");
        bestOfferFragment.setArguments(bundle);

        GoodFragment mostSharedFragment = new GoodFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable(Constant.TRANSPORT_DATA, "2");
        mostSharedFragment.setArguments(bundle2);

        GoodFragment mostBookedFragment = new GoodFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putSerializable(Constant.TRANSPORT_DATA, "3");
        mostBookedFragment.setArguments(bundle3);

        GoodFragment hotInquiryFragment = new GoodFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putSerializable(Constant.TRANSPORT_DATA, "4");
        hotInquiryFragment.setArguments(bundle4);

        // On a rebuilt view the list is already filled, so the four instances just created are
        // dropped and the earlier ones are kept.
        if (optionFragmentList.isEmpty()) {
            optionFragmentList.add(bestOfferFragment);
            optionFragmentList.add(mostSharedFragment);
            optionFragmentList.add(mostBookedFragment);
            optionFragmentList.add(hotInquiryFragment);
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        // The child manager keeps the page fragments tied to this fragment; getItem is called only
        // when the manager holds no fragment for that position yet.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(childFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return optionFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return optionFragmentList.size();
            }
        };
        mVpOptions.setAdapter(fragmentPagerAdapter);
        mTabOptions.setupWithViewPager(mVpOptions);

        // Titles are set afterwards because the adapter supplies no page titles, so the tabs
        // created by setupWithViewPager start out blank.
        mTabOptions.getTabAt(0).setText("Best Offer");
        mTabOptions.getTabAt(1).setText("Most Shared");
        mTabOptions.getTabAt(2).setText("Most Booked");
        mTabOptions.getTabAt(3).setText("Hot Inquiry");

        mVpOptions.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {//页面选择变化后
                // This fires only when the selection changes, so the first page, shown at start,
                // is not asked here.
                optionFragmentList.get(position).requestGoods();//再去请求
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Gives every tab view an equal share of the tab strip, with the given side margins in dip. It
     * reads TabLayout's private mTabStrip field by reflection, so it depends on that field's name
     * in the support library.
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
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

        // Converts dip to pixels with the system display metrics; at a density of 3.0, 15 dip
        // becomes 45 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with a weight of 1 splits the strip's width evenly among all tabs,
            // after the margins below are taken off.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    class DestinationAdapter extends RecyclerView.Adapter<DestinationAdapter.DestinationViewHolder> {

        @NonNull
        @Override
        public DestinationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching lets the item keep its layout params
            // from the parent.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_destination_mainhome_frag, parent, false);
            return new DestinationViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DestinationViewHolder holder, int position) {
            final Region region = mDestinationList.get(position);
            holder.tvEnName.setText(region.getRegionEnName());
            // The placeholder image is shown until the region image loads.
            UILUtils.loadImg(region.getRegionImg(), holder.ivImg, R.mipmap.tempnew_img_destination_nor);

            holder.lilaWhole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodSearchActivity.class);
                    // The chosen Region goes to the search screen as an extra under
                    // TRANSPORT_DATA.
                    intent.putExtra(Constant.TRANSPORT_DATA, region);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDestinationList.size();
        }

        class DestinationViewHolder extends RecyclerView.ViewHolder {

            LinearLayout lilaWhole;
            ImageView ivImg;
            TextView tvEnName;

            public DestinationViewHolder(View itemView) {
                super(itemView);
                lilaWhole = itemView.findViewById(R.id.lila_whole_item_MainHomeFragment);
                ivImg = itemView.findViewById(R.id.iv_img_item_MainHomeFragment);
                tvEnName = itemView.findViewById(R.id.tv_enName_item_MainHomeFragment);
            }
        }
    }

    public class MyGallyPageTransformer implements ViewPager.PageTransformer {

        /**
         * With a minimum of 1.0, the expression below gives 1.0 for every position; for example,
         * position 0.5 gives max(1.0, 0.5) = 1.0.
         */
        private static final float min_scale = 1.0f;

        @Override
        public void transformPage(View page, float position) {

            float scale = Math.max(min_scale, min_scale - Math.abs(position));

            // All four branches apply the same scale, so every page keeps full size whether it is
            // on the left, in the centre or on the right.
            if (position < -1) {
                // This page is way off-screen to the left.
                // 该page在屏幕的左边
                page.setScaleX(scale);
                page.setScaleY(scale);

            } else if (position < 0) {
                page.setScaleX(scale);
                page.setScaleY(scale);

            } else if (position >= 0 && position < 1) {
                page.setScaleX(scale);
                page.setScaleY(scale);

            } else if (position >= 1) {
                // This page is way off-screen to the right.
                // 该page在屏幕的右边
                page.setScaleX(scale);
                page.setScaleY(scale);
            }


        }
    }

    public class MyViewpagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // An unbounded count lets the gallery scroll as if endless; instantiateItem maps each
            // position back into the banner list.
            return Integer.MAX_VALUE;//最大值，保证可以无限循环
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view itself, so comparing the two identifies the
            // page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {//viewpager招来view
            // Each page gets a new ImageView, which destroyItem removes once the page falls
            // outside the offscreen limit.
            ImageView imageView = new ImageView(getActivity());

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // With 4 banners, page 2005 shows banner 2005 % 4 = 1; a single placeholder always
            // maps to index 0.
            UILUtils.loadImg(mBannerImglist.get(position % mBannerImglist.size()).getBannerImg(), imageView, R.mipmap.tempnew_home_img_banner_nor);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewsDetialActivity.class);
                    Article article = new Article();

                    // The article is looked up from the banner list as it stands when the tap
                    // happens.
                    article.setArticleId(mBannerImglist.get(position % mBannerImglist.size()).getArticleId());
                    intent.putExtra(Constant.TRANSPORT_DATA, article);
                    startActivity(intent);
                }
            });

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view undoes the addView in instantiateItem, so the pager never holds
            // more than the current page and its cached neighbours.
            container.removeView((View) object);
        }
    }

}
