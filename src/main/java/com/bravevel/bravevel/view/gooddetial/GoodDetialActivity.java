/*
 * Shows one travel product: it fetches the product's details, bookable dates with prices,
 * itinerary, gallery and recommended trips, and lets the user pick a date, collect or uncollect
 * the product, and share it. The intent's Good is stored in good, and every network callback
 * writes into that same object. resetView, the two adapters and the tab fragments then read from
 * it. initData must run before initView, because initView ends by calling requestGood, which reads
 * good and userManager. Choosing a date, whether from the horizontal strip or from
 * DaySelectActivity, copies that date's figures into good and then redraws through resetView.
 * Sharing first asks the server for a share URL, then posts to Facebook through OnekeyShare, and
 * reports success back to the server.
 */
package com.bravevel.bravevel.view.gooddetial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.model.GoodDate;
import com.bravevel.bravevel.model.GoodGallery;
import com.bravevel.bravevel.model.GoodRecTrip;
import com.bravevel.bravevel.model.GoodSchedule;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.bravevel.bravevel.widget.CommonWarnDialog;
import com.bravevel.bravevel.widget.CustomViewPager;
import com.bravevel.bravevel.widget.SharePopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the product detail screen. Its mutable state is the one Good instance, the date
 * snapshot in mGoodDateList and the selected curGoodDate.
 */
public class GoodDetialActivity extends BaseActivity {
    public static final String TAG = GoodDetialActivity.class.getSimpleName();

    private TextView mTvTitle;
    private TextView mTvSharedNum;
    private TextView mTvPraiseNum;
    private TextView mTvPurchaseNum;
    private TextView mTvPrice;
    private TextView mTvPriceTitle;
    private TextView mTvDays;
    private TextView mTvProfit;
    private TextView mTvProfitTitle;
    private ViewPager mVpBackground;
    private TextView mTvBannerNum;
    private RecyclerView mRVDate;
    private RecyclerView mRVRecTrip;

    private ImageView mIvSelectDay;
    private ImageView mIvShare;
    private ImageView mIvCollect;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Holds the four tab fragments in tab order. The FragmentPagerAdapter in initViewPager returns
     * them by position, so their order must match the tab titles set there.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Request code for DaySelectActivity. onActivityResult acts on a result only when this code
     * comes back together with RESULT_OK.
     */
    public static final int REQUEST_SELRCT_DAY = 101;

    private DateAdapter dateAdapter;
    private RecTripAdapter recTripAdapter;
    /**
     * The default instance is replaced in initData by the Good passed in the intent. From then on,
     * every request fills this object and every view reads from it.
     */
    private Good good = new Good();
    /**
     * The date item currently marked selected. It stays null until resetView finds a match or a
     * fallback, and also while the date list is empty. It is passed to DaySelectActivity and used
     * by shareGood for travel_date.
     */
    private GoodDate curGoodDate;
    /**
     * Snapshot of good's date list that DateAdapter binds to. resetView clears and refills it on
     * each redraw, so the adapter only sees changes after resetView runs.
     */
    private List<GoodDate> mGoodDateList = new ArrayList<>();
    private UserManager userManager;
    /**
     * Filled by a successful shareGood response and read later by shareToFacebook when the user
     * picks Facebook in the popup.
     */
    private String shareUrl = "";


    /**
     * When DaySelectActivity returns RESULT_OK, the returned GoodDate's price, profit, time and
     * stock counts are copied into good. The date list is then refetched around the new date, and
     * the screen is redrawn only when that response arrives. Any other request code or result code
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && REQUEST_SELRCT_DAY == requestCode) {
            GoodDate goodDate = (GoodDate) data.getSerializableExtra(Constant.RETURN_DATA);
            good.setGoodPrice(goodDate.getPrice());
            good.setGoodProfit(goodDate.getProfit());
            // goodTime is kept as a millisecond string. requestGoodDateList, requestGood and
            // resetView all parse it back with Long.parseLong, so it must stay a plain number.
            good.setGoodTime(goodDate.getTime() + "");
            good.setPurchaseNum(goodDate.getPurchaseNum());
            good.setTotalNum(goodDate.getTotalNum());
            // The refetch centres the list on the chosen day. resetView then marks the entry whose
            // time equals the new goodTime.
            requestGoodDateList();
        }
    }

    /**
     * Posts goods_id and cur_date to the line price endpoint. On code 200 it replaces good's date
     * list with the parsed entries and calls resetView. Any other code only shows the server's
     * message. Network failures are only logged.
     */
    private void requestGoodDateList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("goods_id", good.getGoodId());
        // goodTime is in milliseconds but the server takes seconds, so the value is divided by
        // 1000; for example "86400000" is sent as 86400.
        params.put("cur_date", Long.parseLong(good.getGoodTime()) / 1000);
        OkHttpUtils.postAsyn("https://api.tripshop.example/line/price", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    // Code 200 is the only success branch. Every other code shows the server's
                    // message as a toast and leaves good unchanged.
                    switch (code) {
                        case 200:
                            // The list is cleared before parsing. If an entry throws
                            // JSONException, the list keeps only the entries parsed so far and
                            // resetView is skipped, so the strip keeps showing the old snapshot.
                            good.getGoodDateList().clear();
                            JSONArray datePriceArray = jsonObj.getJSONArray("data");
                            for (int i = 0; i < datePriceArray.length(); i++) {
                                JSONObject dateObj = datePriceArray.getJSONObject(i);
                                Calendar calendar = Calendar.getInstance();
                                // The server sends seconds, so the value is multiplied by 1000.
                                // Calendar then splits the instant into day, month, year and
                                // weekday in the device's default time zone.
                                calendar.setTimeInMillis(dateObj.getLong("date") * 1000);
                                GoodDate goodDate = new GoodDate();
                                goodDate.setTime(calendar.getTimeInMillis());
                                goodDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                                // Calendar.MONTH counts from 0, so 1 is added to store months as 1
                                // to 12.
                                goodDate.setMonth(calendar.get(Calendar.MONTH) + 1);
                                goodDate.setYear(calendar.get(Calendar.YEAR));
                                // Stores Calendar.SUNDAY through Calendar.SATURDAY, which
                                // DateAdapter turns into short day names.
                                goodDate.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
                                goodDate.setGoodDateId(dateObj.getString("id"));
                                goodDate.setPrice(dateObj.getString("price"));
                                goodDate.setProfit(dateObj.getString("profit"));
                                // The server's reserved and stock fields become purchaseNum and
                                // totalNum.
                                goodDate.setPurchaseNum(dateObj.getString("reserved"));
                                goodDate.setTotalNum(dateObj.getString("stock"));
                                good.getGoodDateList().add(goodDate);
                            }
                            // Redraws the header and re-selects the date that matches goodTime
                            // within the new list.
                            resetView();
                            break;
                        default:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The call order matters: initData must supply good and userManager before initView starts
     * requestGood, and initListener wires views that initView has already looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detial_modify);
        initData();
        initView();
        initListener();
    }

    private void initData() {
        userManager = UserManager.getInstance(this);
        // The passed Good must carry a goodId and a numeric goodTime string, because requestGood
        // parses goodTime straight away.
        good = (Good) getIntent().getSerializableExtra(Constant.TRANSPORT_DATA);
    }

    /**
     * Binds the header views, sets up the date strip and the recommended trips grid with empty
     * adapters, and then starts the detail request. The adapters are attached first so that the
     * request's callback can notify them.
     */
    private void initView() {
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat on, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        mTvTitle = (TextView) findViewById(R.id.tv_title_GoodDetialActivity);
        mTvSharedNum = ((TextView) findViewById(R.id.tv_shareNum_GoodDetialActivity));
        mTvPraiseNum = ((TextView) findViewById(R.id.tv_praiseNum_GoodDetialActivity));
        mTvPurchaseNum = ((TextView) findViewById(R.id.tv_purchaseNum_GoodDetialActivity));
        mTvPrice = ((TextView) findViewById(R.id.tv_goodPrice_GoodDetialActivity));
        mTvPriceTitle = ((TextView) findViewById(R.id.tv_goodPriceTitle_GoodDetialActivity));
        mTvDays = ((TextView) findViewById(R.id.tv_goodDays_GoodDetialActivity));
        mTvProfit = ((TextView) findViewById(R.id.tv_goodProfit_GoodDetialActivity));
        mTvProfitTitle = ((TextView) findViewById(R.id.tv_goodProfitTitle_GoodDetialActivity));
        mTvBannerNum = ((TextView) findViewById(R.id.tv_bannerNum_GoodDetialActivity));
        mVpBackground = ((ViewPager) findViewById(R.id.vp_background_GoodDetialActivity));
        mRVDate = ((RecyclerView) findViewById(R.id.rv_goodDate_GoodDetialActivity));
        // Dates scroll horizontally in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRVDate.setLayoutManager(linearLayoutManager);
        dateAdapter = new DateAdapter();
        mRVDate.setAdapter(dateAdapter);
        mRVRecTrip = ((RecyclerView) findViewById(R.id.rv_recTrip_GoodDetialActivity));
        // Adds fixed pixel spacing around each trip card: 5 on top and bottom, and 3 on each side.
        // Two neighbouring cards therefore end up 6 px apart horizontally.
        mRVRecTrip.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 5;
                outRect.top = 5;
                outRect.left = 3;
                outRect.right = 3;
            }
        });
        // Recommended trips are shown in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRVRecTrip.setLayoutManager(gridLayoutManager);
        recTripAdapter = new RecTripAdapter();
        mRVRecTrip.setAdapter(recTripAdapter);

        mIvSelectDay = (ImageView) findViewById(R.id.iv_selectDay_GoodDetialActivity);
        mIvShare = (ImageView) findViewById(R.id.iv_share_GoodDetialActivity);
        mIvCollect = ((ImageView) findViewById(R.id.iv_colloct_GoodDetialActivity));

        // Started last, once every view and adapter exists, because its callback touches all of
        // them.
        requestGood();
    }

    /**
     * Sets or clears only the translucent status bit in the window's attributes, leaving the other
     * flags as they were, and applies the result back to the window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Posts token, id and cur_date (in seconds) to the line info endpoint. On code 200 it copies
     * every detail field into good and rebuilds the date, schedule, gallery and recommended trip
     * lists. It then redraws the header, builds the banner and tabs, and refreshes the grid. A
     * missing key makes getString or getJSONArray throw JSONException, which stops the parse
     * before any of the view calls.
     */
    private void requestGood() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("id", good.getGoodId());
        params.put("cur_date", Long.parseLong(good.getGoodTime()) / 1000);
        OkHttpUtils.postAsyn("https://api.tripshop.example/line/info", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    switch (code) {
                        case 200:
                            JSONObject itemInfo = jsonObj.getJSONObject("data");
                            good.setGoodId(itemInfo.getString("goods_id"));
                            good.setOrigin(itemInfo.getString("departure"));
                            good.setDestination(itemInfo.getString("destination"));
                            good.setGoodDays(itemInfo.getString("travel"));
                            good.setShareNum(itemInfo.getString("share_count"));
                            good.setPraiseNum(itemInfo.getString("collect_count"));
                            good.setGoodImg(itemInfo.getString("goods_img"));
                            good.setGoodThumb(itemInfo.getString("goods_thumb"));
                            good.setCostInclusion(itemInfo.getString("cost_include"));
                            good.setCostExclusion(itemInfo.getString("cost_exclude"));
                            good.setNotice(itemInfo.getString("notice"));
                            good.setNote(itemInfo.getString("note"));
                            good.setRemind(itemInfo.getString("remind"));
                            good.setOther(itemInfo.getString("goods_desc"));
                            // is_collect is stored as collectId. "0" means not collected, and any
                            // other value is treated as a record id by resetView and the collect
                            // toggle.
                            good.setCollectId(itemInfo.getString("is_collect"));
                            good.setHighlightsUrl(itemInfo.getString("highlightsUrl"));
                            good.setVisaUrl(itemInfo.getString("visaUrl"));

                            // 0 maps to the normal state and 1 to the hot state. Any other value
                            // leaves the existing hot state untouched.
                            int isHot = itemInfo.getInt("is_hot");
                            switch (isHot) {
                                case 0:
                                    good.setHotState(Good.STATE_NORMAL);
                                    break;
                                case 1:
                                    good.setHotState(Good.STATE_HOT);
                                    break;
                            }

                            // The dates are parsed into a local list and swapped in only after
                            // every entry has parsed. A bad entry therefore leaves good's previous
                            // dates in place, unlike requestGoodDateList, which clears first.
                            JSONArray datePriceArray = itemInfo.getJSONArray("datePrice");
                            List<GoodDate> goodDateList = new ArrayList<>();
                            for (int i = 0; i < datePriceArray.length(); i++) {
                                JSONObject dateObj = datePriceArray.getJSONObject(i);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(dateObj.getLong("date") * 1000);
                                GoodDate goodDate = new GoodDate();
                                goodDate.setTime(calendar.getTimeInMillis());
                                goodDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                                goodDate.setMonth(calendar.get(Calendar.MONTH) + 1);
                                goodDate.setYear(calendar.get(Calendar.YEAR));
                                goodDate.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
                                goodDate.setGoodDateId(dateObj.getString("id"));
                                goodDate.setPrice(dateObj.getString("price"));
                                goodDate.setProfit(dateObj.getString("profit"));
                                goodDate.setPurchaseNum(dateObj.getString("reserved"));
                                goodDate.setTotalNum(dateObj.getString("stock"));
                                goodDateList.add(goodDate);
                            }
                            good.getGoodDateList().clear();
                            good.getGoodDateList().addAll(goodDateList);

                            // Each schedule entry holds a title, content and an optional list of
                            // image paths.
                            JSONArray scheduleArray = itemInfo.getJSONArray("schedule");
                            List<GoodSchedule> goodScheduleList = new ArrayList<>();
                            for (int i = 0; i < scheduleArray.length(); i++) {
                                JSONObject scheduleObj = scheduleArray.getJSONObject(i);
                                GoodSchedule goodSchedule = new GoodSchedule();
                                goodSchedule.setScheduleTitle(scheduleObj.getString("title"));
                                goodSchedule.setScheduleContent(scheduleObj.getString("content"));

                                // isNull is true both when images is absent and when it is JSON
                                // null. Such entries keep an empty image list instead of throwing.
                                if (!scheduleObj.isNull("images")) {
                                    JSONArray imgPathArray = scheduleObj.getJSONArray("images");
                                    for (int j = 0; j < imgPathArray.length(); j++) {
                                        goodSchedule.getImgPathList().add(imgPathArray.getString(j));
                                    }
                                }
                                goodScheduleList.add(goodSchedule);
                            }
                            good.setGoodScheduleList(goodScheduleList);

                            // The gallery feeds the endless banner built in initBackground.
                            JSONArray galleryArray = itemInfo.getJSONArray("gallery");
                            List<GoodGallery> goodGalleryList = new ArrayList<>();
                            for (int i = 0; i < galleryArray.length(); i++) {
                                JSONObject galleryObj = galleryArray.getJSONObject(i);
                                GoodGallery goodGallery = new GoodGallery();
                                goodGallery.setGalleryId(galleryObj.getString("img_id"));
                                goodGallery.setGalleryImg(galleryObj.getString("img_url"));
                                goodGallery.setGalleryThumb(galleryObj.getString("thumb_url"));
                                goodGalleryList.add(goodGallery);
                            }
                            good.setGoodGalleryList(goodGalleryList);

                            // Recommended trips fill the grid. A tap on one opens another detail
                            // screen built from it.
                            JSONArray recTripArray = itemInfo.getJSONArray("recTrip");
                            List<GoodRecTrip> goodRecTripList = new ArrayList<>();
                            for (int i = 0; i < recTripArray.length(); i++) {
                                JSONObject recTripObj = recTripArray.getJSONObject(i);
                                GoodRecTrip goodRecTrip = new GoodRecTrip();
                                goodRecTrip.setGoodId(recTripObj.getString("goods_id"));
                                goodRecTrip.setGoodImg(recTripObj.getString("goods_img"));
                                goodRecTrip.setGoodName(recTripObj.getString("goods_name"));
                                goodRecTrip.setGoodPrice(recTripObj.getString("price"));
                                goodRecTrip.setGoodTime(recTripObj.getString("travel_date"));
                                goodRecTripList.add(goodRecTrip);
                            }
                            good.setGoodRecTripList(goodRecTripList);

                            // Order of the redraw: resetView fills the header and dates,
                            // initBackground installs the banner now that the gallery is known,
                            // and initViewPager hands the filled good to the tab fragments. The
                            // grid is notified last because its list was just replaced.
                            resetView();
                            initBackground();
                            initViewPager();
                            recTripAdapter.notifyDataSetChanged();
                            break;
                        default:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes good's fields into the header, shows the price and profit labels only when those
     * values are non-empty, and sets the collect icon. It then rebuilds the date snapshot and its
     * selection. The entry whose time equals goodTime gets selectState 1 and every other entry
     * gets 0. For example, with times 1000, 2000 and 3000 and a goodTime of "2000", the second
     * entry is selected; with "5000" nothing matches, so the first entry is selected and good's
     * own fields are left as they were.
     */
    private void resetView() {
        mGoodDateList.clear();
        // The same "origin TO destination" text is used as the Facebook share text.
        mTvTitle.setText(good.getOrigin() + " TO " + good.getDestination());
        mTvSharedNum.setText(good.getShareNum());
        mTvPraiseNum.setText(good.getPraiseNum());
        mTvPurchaseNum.setText(good.getPurchaseNum());
        mTvPrice.setText(good.getGoodPrice());
        mTvDays.setText(good.getGoodDays());
        mTvProfit.setText(good.getGoodProfit());
        // TextUtils.isEmpty is true for both null and "", so either value hides the label.
        if (TextUtils.isEmpty(good.getGoodPrice())){
            mTvPriceTitle.setVisibility(View.GONE);
        }else {
            mTvPriceTitle.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(good.getGoodProfit())){
            mTvProfitTitle.setVisibility(View.GONE);
        }else {
            mTvProfitTitle.setVisibility(View.VISIBLE);
        }

        // Only the exact string "0" shows the uncollected icon. Any other value, null included,
        // shows the collected icon.
        if (!"0".equals(good.getCollectId())) {
            mIvCollect.setImageResource(R.mipmap.my_icon_collection2x_collected);
        } else {
            mIvCollect.setImageResource(R.mipmap.my_icon_collection2x);
        }

        mGoodDateList.addAll(good.getGoodDateList());
        // Reset first so a selection from an earlier list cannot remain once none of the new
        // entries match.
        curGoodDate = null;
        for (GoodDate goodDate : mGoodDateList) {
            // The match is exact millisecond equality. goodTime must parse as a long, or
            // Long.parseLong throws NumberFormatException.
            if (goodDate.getTime() == Long.parseLong(good.getGoodTime())) {
                goodDate.setSelectState(1);
                curGoodDate = goodDate;
            } else {
                goodDate.setSelectState(0);
            }
        }
        // Fallback: with no match, the first date becomes curGoodDate. With an empty list,
        // curGoodDate stays null.
        if (curGoodDate == null && !mGoodDateList.isEmpty()) {
            curGoodDate = mGoodDateList.get(0);
            curGoodDate.setSelectState(1);
        }
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a banner that appears endless. The adapter reports Integer.MAX_VALUE pages and maps
     * each position onto the gallery with a modulo. It starts at gallery size × 1000; with 3
     * images that is item 3000, and 3000 % 3 = 0, so the first image shows with plenty of room to
     * swipe in both directions. With an empty gallery it starts at item 0, and every page gets the
     * placeholder resource passed to UILUtils.
     */
    private void initBackground() {
        mVpBackground.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                List<GoodGallery> goodGalleryList = good.getGoodGalleryList();
                ImageView imageView = new ImageView(GoodDetialActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // An empty gallery passes "" with the placeholder resource and avoids taking a
                // modulo by zero.
                UILUtils.loadImg(goodGalleryList.size() == 0 ? "" : goodGalleryList.get(position % goodGalleryList.size()).getGalleryImg(), imageView, R.mipmap.tempnew_news_img_nor);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are plain ImageViews added in instantiateItem, so removing the returned
                // object undoes that add.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the view itself as the key, so identity comparison is
                // enough.
                return view == object;
            }
        });
        mVpBackground.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                List<GoodGallery> goodGalleryList = good.getGoodGalleryList();
                // Shows "current/total". Position 3001 with 3 images gives 3001 % 3 + 1 = 2, so
                // the label reads "2/3". An empty gallery reads "0/0".
                mTvBannerNum.setText((goodGalleryList.size() == 0 ? 0 : (position % goodGalleryList.size() + 1)) + "/" + goodGalleryList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is registered before this jump, so the page change it causes can update the
        // counter.
        mVpBackground.setCurrentItem(good.getGoodGalleryList().size() * 1000);
    }

    /**
     * Creates the four tabs and their fragments. Each fragment gets good in its arguments, plus
     * the pager and its own page index. The method then attaches the adapter, links the tabs to
     * the pager and titles them. Each call appends four more fragments to fragmentList.
     */
    private void initViewPager() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_GoodDetialActivity);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager_GoodDetialActivity);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int i = 0; i < 4; ++i) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // Posted so that it runs after the tab layout has processed the changes above, once its
        // tab views exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Spacing of 15 dp on each side of every tab.
                setIndicator(tabLayout, 15, 15);
            }
        });

        // The page indices 0 to 3 passed here must match each fragment's position in fragmentList.
        HighlightsFragment highlightsFragment = new HighlightsFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable(Constant.TRANSPORT_DATA, good);
        highlightsFragment.setArguments(bundle1);
        highlightsFragment.setViewPager(viewPager, 0);

        ScheduleFragment scheduleFragment = new ScheduleFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable(Constant.TRANSPORT_DATA, good);
        scheduleFragment.setArguments(bundle2);
        scheduleFragment.setViewPager(viewPager, 1);

        KnowledgeFragment knowledgeFragment = new KnowledgeFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putSerializable(Constant.TRANSPORT_DATA, good);
        knowledgeFragment.setArguments(bundle3);
        knowledgeFragment.setViewPager(viewPager, 2);

        VisaFragment visaFragment = new VisaFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putSerializable(Constant.TRANSPORT_DATA, good);
        visaFragment.setArguments(bundle4);
        visaFragment.setViewPager(viewPager, 3);


        // This order sets both the pager pages and the titles given to tabs 0 to 3 below.
        fragmentList.add(highlightsFragment);
        fragmentList.add(scheduleFragment);
        fragmentList.add(knowledgeFragment);
        fragmentList.add(visaFragment);

        FragmentManager fm = getSupportFragmentManager();
        // Returns the prebuilt instances instead of creating new fragments.
        viewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // The titles are set after linking, so they apply to the tabs that exist once the pager is
        // linked.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("Highlights");
        tabLayout.getTabAt(1).setText("Itinerary");
        tabLayout.getTabAt(2).setText("Terms & Conditions");
        tabLayout.getTabAt(3).setText("Visa");

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tells CustomViewPager which page became current, through its resetHeight method.
                viewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A limit of 3 keeps all four pages alive, the current one plus three others.
        viewPager.setOffscreenPageLimit(3);
        // Selects page 1 now and page 0 after 2 × 1000 = 2000 ms. Both changes pass through
        // onPageSelected, so resetHeight is called with 1 and then with 0.
        viewPager.setCurrentItem(1);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        }, 2 * 1000);
    }

    /**
     * Sets the left and right margins (in dp) of every tab through the TabLayout's internal tab strip.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // Reads the private mTabStrip field of TabLayout by reflection. Lookup and access
            // errors are only printed.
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

        // Converts dp to pixels with the system display metrics, and the cast drops the fraction.
        // For example, 15 dp at density 2.0 gives 30 px.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is removed so that the margins alone space the tabs.
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 makes every tab share the strip's width equally, with the
            // margins added on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Wires the back arrow, the date picker, the collect toggle, the share button and a hidden
     * test button.
     */
    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mIvSelectDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the selected date, which is null before any dates arrive, along with the
                // product id. The result comes back through onActivityResult under
                // REQUEST_SELRCT_DAY.
                Intent intent = new Intent(GoodDetialActivity.this, DaySelectActivity.class);
                intent.putExtra(Constant.TRANSPORT_DATA, curGoodDate);
                intent.putExtra(Constant.TRANSPORT_ARG1, good.getGoodId());
                startActivityForResult(intent, REQUEST_SELRCT_DAY);
            }
        });

        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same "0" rule as resetView: any other collectId is treated as a
                // record id and cancelled, while "0" starts a new collect.
                if (!"0".equals(good.getCollectId())) {
                    cancelCollectGood();
                } else {
                    collectGood();
                }
            }
        });

        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareGood();
            }
        });

        // The test button is hidden. Its click runs the share-success report, and its long click
        // shows the failure dialog.
        findViewById(R.id.iv_shareTest_GoodDetialActivity).setVisibility(View.GONE);
        findViewById(R.id.iv_shareTest_GoodDetialActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(GoodDetialActivity.this, "onComplete");
                shareGoodSuccessRequest();
            }
        });

        findViewById(R.id.iv_shareTest_GoodDetialActivity).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtils.showShort(GoodDetialActivity.this, "onError");
                CommonWarnDialog dialog = new CommonWarnDialog(GoodDetialActivity.this, "", new SpannableString("Sharing Failed"), "OK", "", new CommonWarnDialog.ClickListenerInterface() {
                    @Override
                    public void doCancel() {

                    }

                    @Override
                    public void doConfirm() {

                    }
                });
                dialog.show();
                // Returning false leaves the long click unconsumed, so the regular click listener
                // may also run when the finger lifts.
                return false;
            }
        });

    }

    // 产品收藏
    private void collectGood() {
        // Posts token and goods_id. On code 200 it shows the collected icon and stores the
        // returned rec_id as collectId, so the next tap cancels it. Code 301 shows the message and
        // opens LoginActivity, and any other code only shows the message.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("goods_id", good.getGoodId());
        OkHttpUtils.postAsyn("https://api.tripshop.example/collect/add", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    switch (code) {
                        case 200:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            mIvCollect.setImageResource(R.mipmap.my_icon_collection2x_collected);
                            JSONObject data = jsonObj.getJSONObject("data");
                            // The returned rec_id becomes collectId. A value of "0" would make
                            // resetView and the toggle treat the product as not collected.
                            good.setCollectId(data.getString("rec_id"));
                            break;
                        case 301:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            Intent intent = new Intent(GoodDetialActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 取消收藏
    private void cancelCollectGood() {
        // Sends the stored collectId as rec_id. On code 200 it sets collectId back to "0", so the
        // next tap collects again. Code 301 opens LoginActivity.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("rec_id", good.getCollectId());
        OkHttpUtils.postAsyn("https://api.tripshop.example/collect/cancel", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    switch (code) {
                        case 200:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            mIvCollect.setImageResource(R.mipmap.my_icon_collection2x);
                            good.setCollectId("0");
                            break;
                        case 301:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            Intent intent = new Intent(GoodDetialActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 分享产品
    private void shareGood() {
        // Asks the server for a share URL for this product and date. On code 200 it stores the URL
        // and opens the share popup, where only the Facebook choice is wired. Code 301 opens
        // LoginActivity, and any other code shows the message.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("goods_id", good.getGoodId());
        // Before the dates arrive, or with none, the line's own date is shared.
        params.put("travel_date", (curGoodDate != null ? curGoodDate.getTime() : Long.parseLong(good.getGoodTime())) / 1000);
        // Whichever time is chosen goes out in seconds; for example, 86400000 ms is sent as 86400.
        OkHttpUtils.postAsyn("https://api.tripshop.example/share/before", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = jsonObj.getJSONObject("data");
                            // Stored before the popup opens, because shareToFacebook reads it
                            // later when the user taps Facebook.
                            shareUrl = data.getString("shareUrl");
                            SharePopupWindow popupWindow = new SharePopupWindow(GoodDetialActivity.this, new SharePopupWindow.ClickListenerInterface() {
                                @Override
                                public void selectFaceBook() {
                                    onFaceBookSelect();
                                }

                                @Override
                                public void selectInstagram() {

                                }

                                @Override
                                public void selectTwiter() {

                                }

                                @Override
                                public void selectYouToBe() {

                                }
                            });
                            popupWindow.show();
                            break;
                        case 301:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            Intent intent = new Intent(GoodDetialActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            ToastUtils.showShort(GoodDetialActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onFaceBookSelect() {
        shareToFacebook();
    }

    /**
     * Configures OnekeyShare for Facebook alone, with the app name as title, "origin TO
     * destination" as text and shareUrl as the link. Each callback switches to the UI thread with
     * runOnUiThread before acting. Only a completed share is reported to the server; an error or a
     * cancel just shows a dialog.
     */
    private void shareToFacebook() {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(Facebook.NAME);  // 单独分享到Facebook
        oks.disableSSOWhenAuthorize();
        //关闭sso授权
        oks.setTitle(getString(R.string.app_name));
        oks.setText(good.getOrigin() + " TO " + good.getDestination());
        oks.setUrl(shareUrl);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Records the share on the server, which shows the success dialog on code
                        // 200.
                        shareGoodSuccessRequest();
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonWarnDialog dialog = new CommonWarnDialog(GoodDetialActivity.this, "", new SpannableString("Sharing Failed"), "OK", "", new CommonWarnDialog.ClickListenerInterface() {
                            @Override
                            public void doCancel() {

                            }

                            @Override
                            public void doConfirm() {

                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonWarnDialog dialog = new CommonWarnDialog(GoodDetialActivity.this, "", new SpannableString("Sharing Cancel"), "OK", "", new CommonWarnDialog.ClickListenerInterface() {
                            @Override
                            public void doCancel() {

                            }

                            @Override
                            public void doConfirm() {

                            }
                        });
                        dialog.show();
                    }
                });
            }
        });

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Posts token and goods_id to record a completed share. A success dialog appears only on code
     * 200. Code 301, any other code and network failures show nothing to the user.
     */
    private void shareGoodSuccessRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("goods_id", good.getGoodId());
        OkHttpUtils.postAsyn("https://api.tripshop.example/share/success", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    switch (code) {
                        case 200:
                            CommonWarnDialog dialog = new CommonWarnDialog(GoodDetialActivity.this, "", new SpannableString("Sharing Success"), "OK", "", new CommonWarnDialog.ClickListenerInterface() {
                                @Override
                                public void doCancel() {

                                }

                                @Override
                                public void doConfirm() {

                                }
                            });
                            dialog.show();
                            break;
                        case 301:
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the date strip from the mGoodDateList snapshot, not from good's own list, so new dates
     * appear only after resetView rebuilds it.
     */
    class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {
        @NonNull
        @Override
        public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_gooddetial_acti, parent, false);
            return new DateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
            final GoodDate goodDate = mGoodDateList.get(position);
            String weekDay = "";
            // goodDate.getWeek() holds a Calendar.DAY_OF_WEEK value. Any value outside SUNDAY to
            // SATURDAY leaves the label empty.
            switch (goodDate.getWeek()) {
                case Calendar.SUNDAY:
                    weekDay = "Sun";
                    break;
                case Calendar.MONDAY:
                    weekDay = "Mon";
                    break;
                case Calendar.TUESDAY:
                    weekDay = "Tue";
                    break;
                case Calendar.WEDNESDAY:
                    weekDay = "Wed";
                    break;
                case Calendar.THURSDAY:
                    weekDay = "Thu";
                    break;
                case Calendar.FRIDAY:
                    weekDay = "Fri";
                    break;
                case Calendar.SATURDAY:
                    weekDay = "Sat";
                    break;
            }
            holder.tvWeek.setText(weekDay);
            holder.tvDay.setText(DateUtils.parseMonthNum2Eng(goodDate.getMonth()) + "-" + goodDate.getDay());
            holder.tvPrice.setText(goodDate.getPrice());
            // As in the header, the price label is hidden when the price is null or empty.
            if (TextUtils.isEmpty(goodDate.getPrice())){
                holder.tvPriceTitle.setVisibility(View.GONE);
            }else {
                holder.tvPriceTitle.setVisibility(View.VISIBLE);
            }
            // A selectState of 1 draws the selected background with white text. Any other state
            // draws the plain background with grey and dark text.
            if (goodDate.getSelectState() == 1) {
                holder.lilaWhole.setBackground(getResourcesDrawable(R.drawable.bg_date_item_orderdetial_acti_select));
                holder.tvWeek.setTextColor(Color.parseColor("#FFFFFF"));
                holder.tvDay.setTextColor(Color.parseColor("#FFFFFF"));
                holder.tvPrice.setTextColor(Color.parseColor("#FFFFFF"));
                holder.tvPriceTitle.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.lilaWhole.setBackground(getResourcesDrawable(R.drawable.bg_date_item_orderdetial_acti_no_select));
                holder.tvWeek.setTextColor(Color.parseColor("#999999"));
                holder.tvDay.setTextColor(Color.parseColor("#333333"));
                holder.tvPrice.setTextColor(Color.parseColor("#333333"));
                holder.tvPriceTitle.setTextColor(Color.parseColor("#333333"));
            }
            // Copies this date's price, profit, time and stock counts into good and redraws.
            // resetView then selects this entry because its time now equals goodTime. Unlike the
            // day picker, no refetch happens here.
            holder.lilaWhole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    good.setGoodPrice(goodDate.getPrice());
                    good.setGoodProfit(goodDate.getProfit());
                    good.setGoodTime(goodDate.getTime() + "");
                    good.setPurchaseNum(goodDate.getPurchaseNum());
                    good.setTotalNum(goodDate.getTotalNum());
                    resetView();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the snapshot, so it matches what onBindViewHolder reads by
            // position.
            return mGoodDateList.size();
        }

        /**
         * Caches the item's container, weekday, day, price and price-label views, looked up once
         * per inflated item.
         */
        class DateViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lilaWhole;
            TextView tvWeek;
            TextView tvDay;
            TextView tvPrice;
            TextView tvPriceTitle;

            public DateViewHolder(View itemView) {
                super(itemView);
                this.lilaWhole = ((LinearLayout) itemView.findViewById(R.id.lila_whole_item_GoodDetialActivity));
                this.tvWeek = ((TextView) itemView.findViewById(R.id.tv_week_item_GoodDetialActivity));
                this.tvDay = ((TextView) itemView.findViewById(R.id.tv_day_item_GoodDetialActivity));
                this.tvPrice = ((TextView) itemView.findViewById(R.id.tv_price_item_GoodDetialActivity));
                this.tvPriceTitle = ((TextView) itemView.findViewById(R.id.tv_priceTitle_item_GoodDetialActivity));
            }
        }
    }

    /**
     * Binds the recommended trips straight from good's current list, which requestGood replaces
     * before it notifies this adapter. Tapping a card starts a new GoodDetialActivity with the
     * Good made by transToGood. Because that screen's requestGood parses goodTime at once, the
     * converted Good needs a numeric time.
     */
    class RecTripAdapter extends RecyclerView.Adapter<RecTripAdapter.RecTripViewHolder> {
        @NonNull
        @Override
        public RecTripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rectrip_gooddetial_acti, parent, false);
            return new RecTripViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecTripViewHolder holder, int position) {
            final GoodRecTrip goodRecTrip = good.getGoodRecTripList().get(position);
            holder.tvName.setText(goodRecTrip.getGoodName());
            holder.tvPrice.setText(goodRecTrip.getGoodPrice());
            UILUtils.loadImg(goodRecTrip.getGoodImg(), holder.ivImg, R.mipmap.tempnew_purcharse_img_nor);
            holder.lilaWhole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodDetialActivity.this, GoodDetialActivity.class);
                    // The new screen reads this extra in its initData under the same
                    // TRANSPORT_DATA key.
                    intent.putExtra(Constant.TRANSPORT_DATA, goodRecTrip.transToGood());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads good's list on every call, so a list replaced by requestGood is picked up at
            // the next notify.
            return good.getGoodRecTripList().size();
        }

        /**
         * Caches the card's container, image, name and price views for reuse.
         */
        class RecTripViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout lilaWhole;
            ImageView ivImg;
            TextView tvName;
            TextView tvPrice;

            public RecTripViewHolder(View itemView) {
                super(itemView);
                this.lilaWhole = ((RelativeLayout) itemView.findViewById(R.id.lila_whole_item_rectrip_gooddetial_acti));
                this.ivImg = ((ImageView) itemView.findViewById(R.id.iv_img_item_rectrip_gooddetial_acti));
                this.tvName = ((TextView) itemView.findViewById(R.id.tv_goodName_img_item_rectrip_gooddetial_acti));
                this.tvPrice = ((TextView) itemView.findViewById(R.id.tv_goodPrice_item_rectrip_gooddetial_acti));
            }
        }
    }
}
