/*
 * Runs a paged keyword search for travel lines and shows the results in a pull-to-refresh list
 * whose rows open the detail screen. onCreate reads an optional Region from the launching intent,
 * prefills the search box with its English name, and starts the first search. Pull-down and the
 * keyboard Enter key start a fresh search, and pull-up asks for the next page. searchGood posts
 * the page, limit and keyword, and its callback parses each line and its dated prices into
 * mGoodList. GoodAdapter renders that list, and each row holds a DateAdapter over that line's own
 * date list, which can be expanded in place.
 */
package com.bravevel.bravevel.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.model.GoodDate;
import com.bravevel.bravevel.model.Region;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.gooddetial.GoodDetialActivity;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.bravevel.bravevel.widget.CommonListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodSearchActivity extends BaseActivity {

    private static final String TAG = "GoodSearchActivity";

    private PullToRefreshListView mLvGood;

    private EditText mEdtSearch;

    /**
     * Filled by the searchGood callback and read by GoodAdapter. Only its contents change, so the
     * adapter keeps pointing at the same list object.
     */
    private List<Good> mGoodList;

    private GoodAdapter mGoodAdapter;

    /**
     * Page index sent to the server as "page", starting at 1. Pull-up increments it before the
     * request is sent and steps it back when that request fails, and a fresh search resets it to 1.
     */
    private int startNum = 1;
    /**
     * Sent as "limit" with every request and never changed here, so page 2 with limit 10 asks for
     * the next ten lines after the first ten.
     */
    private int limitNum = 10;

    /**
     * Non-null only while the search still matches the region picked on the previous screen: it
     * adds dest_id to each request until the first edit of the search box clears it.
     */
    private Region region;

    private UserManager userManager;

    private String searchWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_search);
        // initData must run first because initView reads searchWord and region. initView runs
        // before initListener, so the setText that prefills the box happens before the TextWatcher
        // exists and does not clear region before the first search.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        region = (Region) intent.getSerializableExtra(Constant.TRANSPORT_DATA);
        if (region != null) {
            searchWord = region.getRegionEnName();
        }
        mGoodList = new ArrayList<Good>();
        userManager = UserManager.getInstance(this);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mEdtSearch = findViewById(R.id.edt_search_GoodSearchActivity);
        // Prefills the box because searchGood takes the keyword from this field, not from the
        // searchWord field.
        mEdtSearch.setText(searchWord);
        mLvGood = findViewById(R.id.lv_good_GoodSearchActivity);
        // BOTH enables pull-down and pull-up, which go to onPullDownToRefresh and
        // onPullUpToRefresh in initListener.
        mLvGood.setMode(PullToRefreshBase.Mode.BOTH);//设置上下拉刷新
        View view = View.inflate(this, R.layout.layout_no_data, null);
        // Shown by the list while the adapter count is zero, including before the first response
        // arrives.
        mLvGood.setEmptyView(view);
        ILoadingLayout startLabels = mLvGood.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");
        startLabels.setRefreshingLabel("loading");
        startLabels.setReleaseLabel("refresh after release");
        ILoadingLayout endLabels = mLvGood.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");
        endLabels.setRefreshingLabel("loading");
        endLabels.setReleaseLabel("loading after release");
        mGoodAdapter = new GoodAdapter();
        mLvGood.setAdapter(mGoodAdapter);
        // The first page is requested as soon as the list and adapter exist.
        searchGood(true);
    }

    /**
     * isRefresh true starts a fresh search, clearing the list and resetting to page 1. False
     * appends the page already chosen in startNum. The list is cleared only when a successful
     * response arrives, just before the adapter is notified.
     */
    private void searchGood(final boolean isRefresh) {
        if (isRefresh) {
            startNum = 1;
        }
        // The keyword is read again from the box on every call, so a pull-up after an unsubmitted
        // edit pages through the new text, not the old one.
        searchWord = mEdtSearch.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<>();
        // The token comes from UserManager, and an expired token is answered with code 301 in
        // onResponse.
        params.put("token", userManager.getToken());
        params.put("page", startNum);
        params.put("limit", limitNum);
        params.put("keyword", searchWord);
        // The region filter goes with the keyword only while region is still set. After any edit
        // to the box, the search uses the keyword alone.
        if (region != null) {
            params.put("dest_id", region.getRegionId());
        }
        OkHttpUtils.postAsyn("https://api.travel-shop.example/line/search", params, new OkHttpUtils.Callback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // Stops the refresh indicator of whichever pull started this request, so the list
                // accepts the next pull.
                mLvGood.onRefreshComplete();
                if (!isRefresh) {
                    startNum--;
                }
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                // Called before any parsing, so the indicator also stops on the early returns for
                // 301 and other codes and when the JSON fails to parse.
                mLvGood.onRefreshComplete();
                LogUtils.d(TAG, response);
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    String message = responseJsonObject.getString("message");
                    int code = responseJsonObject.getInt("code");
                    // A failed pull-up gives its page back, so the next pull-up asks for it again.
                    if (200 != code && !isRefresh) {
                        startNum--;
                    }
                    // By this point a failed pull-up has already given its page back, so after
                    // logging in the same page would be requested again.
                    if (301 == code) {
                        //token失效重新登录
                        ToastUtils.showShort(GoodSearchActivity.this, message);
                        Intent intent = new Intent(GoodSearchActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    // Any code other than 200 only shows the message.
                    if (200 != code) {
                        ToastUtils.showShort(GoodSearchActivity.this, message);
                        return;
                    }
                    // A missing key anywhere below throws JSONException. The remaining entries of
                    // this page are then not read, and the adapter is not notified.
                    JSONArray jsonArray = responseJsonObject.getJSONArray("data");
                    // Cleared when the first page arrives, so overlapping reloads do not append twice.
                    if (isRefresh) {
                        mGoodList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Good good = new Good();
                        good.setGoodId(jsonObject.getString("goods_id"));
                        good.setOrigin(jsonObject.getString("departure"));
                        good.setDestination(jsonObject.getString("destination"));
                        good.setGoodDays(jsonObject.getString("travel"));
                        good.setShareNum(jsonObject.getString("share_count"));
                        good.setPraiseNum(jsonObject.getString("collect_count"));
                        good.setGoodImg(jsonObject.getString("goods_img"));
                        good.setGoodThumb(jsonObject.getString("goods_thumb"));
                        // Only 0 and 1 set a hot state here. Any other value leaves the Good's hot
                        // state as it was when constructed.
                        switch (jsonObject.getInt("is_hot")) {
                            case 0:
                                good.setHotState(Good.STATE_NORMAL);
                                break;
                            case 1:
                                good.setHotState(Good.STATE_HOT);
                                break;
                        }
                        JSONArray priceJsonArray = jsonObject.getJSONArray("datePrice");
                        List<GoodDate> goodDateList = new ArrayList<>();
                        for (int j = 0; j < priceJsonArray.length(); j++) {
                            JSONObject priceJsonObject = priceJsonArray.getJSONObject(j);
                            Calendar calendar = Calendar.getInstance();
                            // The server date is in seconds, so it is multiplied by 1000L in long
                            // arithmetic. For example, 1500000000 becomes 1500000000000 ms with no
                            // int overflow.
                            calendar.setTimeInMillis(priceJsonObject.getLong("date") * 1000L);
                            GoodDate goodDate = new GoodDate();
                            goodDate.setTime(calendar.getTimeInMillis());
                            goodDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                            // Calendar.MONTH counts from 0, so the first month is stored as 1.
                            goodDate.setMonth(calendar.get(Calendar.MONTH) + 1);
                            goodDate.setYear(calendar.get(Calendar.YEAR));
                            // Stored as Calendar's DAY_OF_WEEK, which runs from 1 for Sunday to 7
                            // for Saturday.
                            goodDate.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
                            goodDate.setGoodDateId(priceJsonObject.getString("id"));
                            goodDate.setPrice(priceJsonObject.getString("price"));
                            goodDate.setProfit(priceJsonObject.getString("profit"));
                            goodDate.setPurchaseNum(priceJsonObject.getString("reserved"));
                            goodDate.setTotalNum(priceJsonObject.getString("stock"));
                            goodDateList.add(goodDate);
                        }
                        // The first dated price becomes the line's shown price, profit, time and
                        // counts. A line with no dates keeps these unset, which is the empty-time
                        // case handled in getView.
                        if (goodDateList.size() > 0) {
                            good.setGoodPrice(goodDateList.get(0).getPrice());
                            good.setGoodProfit(goodDateList.get(0).getProfit());
                            good.setGoodTime(goodDateList.get(0).getTime() + "");
                            good.setPurchaseNum(goodDateList.get(0).getPurchaseNum());
                            good.setTotalNum(goodDateList.get(0).getTotalNum());
                        }
                        good.setGoodDateList(goodDateList);
                        mGoodList.add(good);
                    }
                    // One notify per page redraws all rows, both after a refresh cleared the list
                    // and after a pull-up appended to it.
                    mGoodAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvGood.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A fresh search resets the page to 1 inside searchGood.
                searchGood(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and rolled back when the request fails.
                startNum++;
                searchGood(false);
            }
        });
        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // ACTION_DOWN alone is matched, so one press of Enter, which sends both down and
                // up events, runs a single search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(GoodSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchGood(true);
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the text, even retyping the same word, drops the region filter for
                // later searches.
                if (region != null) {
                    region = null;
                }
            }
        });
    }

    /**
     * Rows come from mGoodList by position. Each row shows the line's current price fields and,
     * when expanded, its list of dates.
     */
    class GoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGoodList.size();
        }

        @Override
        public Object getItem(int i) {
            return mGoodList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            GoodViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so the view lookups run only
            // once per inflated row.
            if (view == null) {
                view = View.inflate(GoodSearchActivity.this, R.layout.item_good_mainhome_frag, null);
                holder = new GoodViewHolder();
                holder.tvOrigin = view.findViewById(R.id.tv_origin_item_GoodFragment);
                holder.tvDestination = view.findViewById(R.id.tv_destination_item_GoodFragment);
                holder.tvGoodDays = view.findViewById(R.id.tv_goodDays_item_GoodFragment);
                holder.tvPurchaseNum = view.findViewById(R.id.tv_purchaseNum_item_GoodFragment);
                holder.tvTotalNum = view.findViewById(R.id.tv_totalNum_item_GoodFragment);
                holder.tvGoodPrice = view.findViewById(R.id.tv_goodPrice_item_GoodFragment);
                holder.tvGoodProfit = view.findViewById(R.id.tv_goodProfit_item_GoodFragment);
                holder.tvGoodTime = view.findViewById(R.id.tv_goodTime_item_GoodFragment);
                holder.tvShareNum = view.findViewById(R.id.tv_shareNum_item_GoodFragment);
                holder.tvPraiseNum = view.findViewById(R.id.tv_praiseNum_item_GoodFragment);
                holder.ivGoodPic = view.findViewById(R.id.iv_goodPic_item_GoodFragment);
                holder.ivHot = view.findViewById(R.id.iv_hot_item_GoodFragment);
                holder.ivPickUp = view.findViewById(R.id.iv_pickup_item_GoodFragment);
                holder.lvDate = view.findViewById(R.id.lv_date_item_GoodFragment);
                holder.btnPickUp = view.findViewById(R.id.rela_pickup_item_GoodFragment);
                holder.lilaWhole = view.findViewById(R.id.lila_whole_item_GoodFragment);
                view.setTag(holder);
            } else {
                holder = (GoodViewHolder) view.getTag();
            }
            final Good good = mGoodList.get(i);
            holder.tvOrigin.setText(good.getOrigin());
            holder.tvDestination.setText(good.getDestination());
            holder.tvGoodDays.setText(good.getGoodDays());
            holder.tvPurchaseNum.setText(good.getPurchaseNum());
            holder.tvTotalNum.setText(good.getTotalNum());
            holder.tvGoodPrice.setText(good.getGoodPrice());
            holder.tvGoodProfit.setText(good.getGoodProfit());
            // The stored time is milliseconds kept as a string and parsed back here. A line without
            // dates has no time and shows none.
            holder.tvGoodTime.setText(TextUtils.isEmpty(good.getGoodTime()) ? "" : DateUtils.long2String(Long.parseLong(good.getGoodTime()), DateUtils.DATE_SMALL_STR));
            holder.tvShareNum.setText(good.getShareNum());
            holder.tvPraiseNum.setText(good.getPraiseNum());
            // A new DateAdapter is built on every bind because a recycled row can belong to a
            // different line than before.
            DateAdapter dateAdapter = new DateAdapter(good.getGoodDateList());
            holder.lvDate.setAdapter(dateAdapter);
            UILUtils.loadImg(good.getGoodThumb(), holder.ivGoodPic, R.mipmap.tempnew_img_destination_nor);
            // Both branches set visibility so a recycled row never keeps the hot badge of a
            // previous line.
            if (good.getHotState() == Good.STATE_HOT) {
                holder.ivHot.setVisibility(View.VISIBLE);
            } else {
                holder.ivHot.setVisibility(View.GONE);
            }
            // The open state lives on the Good, not on the row, so expansion survives scrolling
            // and row recycling.
            if (good.getOpenState() == Good.STATE_OPEN) {
                holder.lvDate.setVisibility(View.VISIBLE);
                holder.ivPickUp.setImageResource(R.mipmap.icon_arrow_up2x);
            } else {
                holder.lvDate.setVisibility(View.GONE);
                holder.ivPickUp.setImageResource(R.mipmap.icon_arrow_down2x);
            }
            // Listeners are set again on every bind so that they act on the Good at this position,
            // not on the one the recycled row showed before.
            holder.lilaWhole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodSearchActivity.this, GoodDetialActivity.class);
                    intent.putExtra(Constant.TRANSPORT_DATA, good);
                    startActivity(intent);
                }
            });
            holder.btnPickUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the line between open and closed, then redraws the list so getView
                    // applies the new date visibility and arrow icon.
                    if (good.getOpenState() == Good.STATE_CLOSE) {
                        good.setOpenState(Good.STATE_OPEN);
                    } else {
                        good.setOpenState(Good.STATE_CLOSE);
                    }
                    mGoodAdapter.notifyDataSetChanged();
                }
            });
            holder.lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The chosen date's price, profit, time and counts are written onto the Good
                    // before it is passed on. The row also shows these values the next time it is
                    // bound.
                    good.setGoodPrice(good.getGoodDateList().get(position).getPrice());
                    good.setGoodProfit(good.getGoodDateList().get(position).getProfit());
                    good.setGoodTime(good.getGoodDateList().get(position).getTime() + "");
                    good.setPurchaseNum(good.getGoodDateList().get(position).getPurchaseNum());
                    good.setTotalNum(good.getGoodDateList().get(position).getTotalNum());
                    Intent intent = new Intent(GoodSearchActivity.this, GoodDetialActivity.class);
                    intent.putExtra(Constant.TRANSPORT_DATA, good);
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Caches the row's child views so getView does not search the layout again for recycled
         * rows.
         */
        class GoodViewHolder {
            TextView tvOrigin, tvDestination, tvGoodDays, tvPurchaseNum, tvTotalNum, tvGoodPrice, tvGoodProfit,
                    tvGoodTime, tvShareNum, tvPraiseNum;
            ImageView ivGoodPic, ivHot,
                    ivPickUp;
            CommonListView lvDate;
            View btnPickUp, lilaWhole;
        }
    }

    /**
     * Lists one line's dated prices. It reads the list it was given directly, so changes to that
     * GoodDate list show up when the adapter redraws.
     */
    class DateAdapter extends BaseAdapter {

        List<GoodDate> dateList;

        public DateAdapter(List<GoodDate> list) {
            dateList = list;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int i) {
            return dateList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(GoodSearchActivity.this, R.layout.item_date_item_good_mainhome_frag, null);
                holder = new ViewHolder();
                holder.relaWhole = view.findViewById(R.id.rela_whole_item_date_item_GoodFragment);
                holder.tvGoodTime = view.findViewById(R.id.tv_time_item_date_item_GoodFragment);
                holder.tvGoodPrice = view.findViewById(R.id.tv_price_item_date_item_GoodFragment);
                holder.tvPurchaseNum = view.findViewById(R.id.tv_purchaseNum_item_date_item_GoodFragmen);
                holder.tvTotalNum = view.findViewById(R.id.tv_totalNum_item_date_item_GoodFragment);
                holder.lineTopLine = view.findViewById(R.id.line_top_item_date_item_GoodFragment);
                holder.lineBottomLine = view.findViewById(R.id.line_bottom_item_date_item_GoodFragment);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            GoodDate goodDate = dateList.get(i);
            // The time is already in milliseconds here, after the seconds-to-ms conversion in
            // searchGood.
            holder.tvGoodTime.setText(DateUtils.long2String(goodDate.getTime(), DateUtils.DATE_SMALL_STR));
            holder.tvGoodPrice.setText(goodDate.getPrice());
            holder.tvPurchaseNum.setText(goodDate.getPurchaseNum());
            holder.tvTotalNum.setText(goodDate.getTotalNum());
            // The first row hides its top connector and the last row hides its bottom one. A
            // single-date list has i == 0 == size - 1, so it hides both.
            if (i == 0) {
                holder.lineTopLine.setVisibility(View.INVISIBLE);
            } else {
                holder.lineTopLine.setVisibility(View.VISIBLE);
            }
            if (i == dateList.size() - 1) {
                holder.lineBottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.lineBottomLine.setVisibility(View.VISIBLE);
            }

            return view;
        }

        class ViewHolder {
            TextView tvGoodTime, tvGoodPrice, tvPurchaseNum, tvTotalNum;
            View relaWhole, lineTopLine, lineBottomLine;
        }
    }
}
