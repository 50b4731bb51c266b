/*
 * Lists the user's collected goods in a pull-to-refresh list that loads pages from the server, and
 * lets each entry be opened or removed. requestCollect posts the token, a page number and a page
 * size. A refresh resets the page to 1 and replaces mGoodList, while a pull-up advances startNum
 * and appends to it. GoodAdapter renders mGoodList, which the response callbacks, the adapter and
 * the item click handler all share. Each row's collect icon posts a cancel request and, on
 * success, reloads from page 1.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Good;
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

public class CollectionActivity extends BaseActivity {
    private static final String TAG = "CollectionActivity";

    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;

    private PullToRefreshListView mLvGood;
    private GoodAdapter mGoodAdapter;
    /**
     * Backing list for GoodAdapter; only mutated in requestCollect's callback, followed by
     * notifyDataSetChanged.
     */
    private List<Good> mGoodList;
    private UserManager userManager;
    /**
     * One-based page to request. Pull-up raises it before requesting, and the callbacks lower it
     * again when that page brings no data. For example, if page 2 fails, startNum returns to 1, so
     * the next pull-up asks for page 2 again.
     */
    private int startNum = 1;
    /**
     * Page size sent as "limit" with every list request.
     */
    private int limitNum = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initData();
        initView();
        initListener();
    }

    private void initData() {
        mGoodList = new ArrayList<Good>();
        userManager = UserManager.getInstance(this);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);

        mTvUserNameHead = (TextView) findViewById(R.id.tv_userName_head_MainMyFragment);
        mTvUserPhoneHead = (TextView) findViewById(R.id.tv_phone_head_MainMyFragment);
        mTvUserCompanyHead = (TextView) findViewById(R.id.tv_company_head_MainMyFragment);
        mIvUserImgHead = (ImageView) findViewById(R.id.iv_userImg_head_MainMyFragment);

        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        UILUtils.loadImg(userManager.getUserImg(), mIvUserImgHead, R.mipmap.my_img_head_portrait_nor2x);

        mLvGood = (PullToRefreshListView) findViewById(R.id.lv_good_CollectionActivity);
        // BOTH enables pull-down (refresh) and pull-up (load more); each has its own labels, set
        // below.
        mLvGood.setMode(PullToRefreshBase.Mode.BOTH);
        View emptyView = View.inflate(this, R.layout.layout_no_data, null);
        // Shown by the list when the adapter reports zero items, including before the first
        // response arrives.
        mLvGood.setEmptyView(emptyView);
        //设置下拉刷新文本
        ILoadingLayout startLabels = mLvGood.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");//刚下拉时，显示的提示
        startLabels.setRefreshingLabel("loading");//刷新时
        startLabels.setReleaseLabel("refresh after release");//下来达到一定距离时，显示的提示
        //设置上拉刷新文本
        ILoadingLayout endLabels = mLvGood.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");//刚上拉时，显示的提示
        endLabels.setRefreshingLabel("loading");//刷新时
        endLabels.setReleaseLabel("loading after release");//上拉达到一定距离时，显示的提示
        mGoodAdapter = new GoodAdapter();
        mLvGood.setAdapter(mGoodAdapter);
        // The first load starts after the adapter is attached, so the response's
        // notifyDataSetChanged reaches a bound list.
        requestCollect(true);
    }

    /**
     * isRefresh selects between reloading page 1 and loading the page already set in startNum. It
     * is final because both callbacks read it to decide whether to clear the list or roll back the
     * page.
     */
    private void requestCollect(final boolean isRefresh) {
        if (isRefresh) {
            startNum = 1;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("page", startNum);
        params.put("limit", limitNum);
        OkHttpUtils.postAsyn("https://api.tripshop.example/collect/list", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // onRefreshComplete is called on every outcome, error or response, so the list's
                // loading indicator always stops.
                mLvGood.onRefreshComplete();
                LogUtils.e(TAG, "网络请求失败");
                // Only a pull-up changed startNum, so only a pull-up is rolled back. A refresh has
                // already set it to 1.
                if (!isRefresh) {
                    startNum--;
                }
            }

            @Override
            public void onResponse(String response) {
                mLvGood.onRefreshComplete();
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    if (301 == code) {
                        // Same rollback as in onError; a 301 then also opens LoginActivity.
                        if (!isRefresh) {
                            startNum--;
                        }
                        ToastUtils.showShort(CollectionActivity.this, message);
                        Intent intent = new Intent(CollectionActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (200 == code) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared when the first page arrives, so overlapping reloads do not append twice.
                        if (isRefresh) {
                            mGoodList.clear();
                        }
                        // Each entry maps server keys to Good fields. A missing key throws
                        // JSONException mid-loop, so entries already added stay in the list, and
                        // the catch block below still refreshes the adapter to show them.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Good good = new Good();
                            good.setGoodId(object.getString("goods_id"));
                            good.setOrigin(object.getString("departure"));
                            good.setDestination(object.getString("destination"));
                            good.setGoodDays(object.getString("travel"));
                            good.setGoodImg(object.getString("goods_img"));
                            good.setGoodThumb(object.getString("goods_thumb"));
                            good.setGoodPrice(object.getString("price"));
                            good.setGoodProfit(object.getString("profit"));
                            Calendar calendar = Calendar.getInstance();
                            // travel_date is read as seconds and multiplied by 1000 to get
                            // milliseconds. The Calendar returns the same value, stored as a
                            // decimal string, so 12 becomes "12000". getView parses it back with
                            // Long.parseLong.
                            calendar.setTimeInMillis(object.getLong("travel_date") * 1000L);
                            good.setGoodTime(calendar.getTimeInMillis() + "");
                            good.setPurchaseNum(object.getString("reserved"));
                            good.setTotalNum(object.getString("stock"));
                            // rec_id is kept as the collect id because the cancel request in
                            // getView identifies the entry by it.
                            good.setCollectId(object.getString("rec_id"));
                            mGoodList.add(good);
                        }
                        mGoodAdapter.notifyDataSetChanged();
                    } else {
                        // Any code other than 200 or 301 leaves the list unchanged, undoes a
                        // pull-up's page step, and shows the server message.
                        if (!isRefresh) {
                            startNum--;
                        }
                        ToastUtils.showShort(CollectionActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mGoodAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //刷新
        mLvGood.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from page 1 and replaces the list contents when the
                // data arrives.
                requestCollect(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so requestCollect sends the next page; the callbacks
                // undo this if that page fails.
                startNum++;
                requestCollect(false);
            }
        });

        //条目单击
        mLvGood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CollectionActivity.this, GoodDetialActivity.class);
                // The click position is one higher than the index in mGoodList, so position 1
                // opens the first good.
                intent.putExtra(Constant.TRANSPORT_DATA, mGoodList.get(i - 1));
                startActivity(intent);
            }
        });
    }

    /**
     * Draws one row per entry in mGoodList and re-reads the list on each call, so changes show
     * after notifyDataSetChanged.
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means no recycled row exists: a row is inflated and its children are
            // looked up once into a ViewHolder kept as the tag. Recycled rows reuse that holder.
            if (view == null) {
                view = View.inflate(CollectionActivity.this, R.layout.item_good_collecation_acti, null);
                viewHolder = new ViewHolder();
                viewHolder.tvOrigin = (TextView) view.findViewById(R.id.tv_origin_item_CollectionActivity);
                viewHolder.tvDestination = (TextView) view.findViewById(R.id.tv_destination_item_CollectionActivity);
                viewHolder.tvDays = (TextView) view.findViewById(R.id.tv_days_item_CollectionActivity);
                viewHolder.tvPurchaseNum = (TextView) view.findViewById(R.id.tv_purchaseNum_item_CollectionActivity);
                viewHolder.tvTotalNum = (TextView) view.findViewById(R.id.tv_toatlNum_item_CollectionActivity);
                viewHolder.tvPrice = (TextView) view.findViewById(R.id.tv_price_item_CollectionActivity);
                viewHolder.tvProfit = (TextView) view.findViewById(R.id.tv_profit_item_CollectionActivity);
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time_item_CollectionActivity);
                viewHolder.ivPic = (ImageView) view.findViewById(R.id.iv_goodPic_item_CollectionActivity);
                viewHolder.btnCollect = (ImageView) view.findViewById(R.id.iv_collect_item_CollectionActivity);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Good good = mGoodList.get(i);
            viewHolder.tvOrigin.setText(good.getOrigin());
            viewHolder.tvDestination.setText(good.getDestination());
            viewHolder.tvDays.setText(good.getGoodDays());
            viewHolder.tvPurchaseNum.setText(good.getPurchaseNum());
            viewHolder.tvTotalNum.setText(good.getTotalNum());
            viewHolder.tvPrice.setText(good.getGoodPrice());
            viewHolder.tvProfit.setText(good.getGoodProfit());
            // Converts the stored millisecond string back to a long and formats it with
            // DATE_SMALL_STR. A non-numeric time string would throw NumberFormatException here.
            viewHolder.tvTime.setText(DateUtils.long2String(Long.parseLong(good.getGoodTime()), DateUtils.DATE_SMALL_STR));
            UILUtils.loadImg(good.getGoodImg(), viewHolder.ivPic, R.mipmap.tempnew_img_destination_nor);
            // The listener is replaced on every getView because a recycled row may now show a
            // different good. It captures the final good of this position, so the tap cancels that
            // entry's rec_id.
            viewHolder.btnCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("token", userManager.getToken());
                    params.put("rec_id", good.getCollectId());
                    OkHttpUtils.postAsyn("https://api.tripshop.example/collect/cancel", params, new OkHttpUtils.Callback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtils.e(TAG, "网络请求失败");
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtils.d(TAG, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.getString("message");
                                int code = jsonObject.getInt("code");
                                if (301 == code) {
                                    ToastUtils.showShort(CollectionActivity.this, message);
                                    Intent intent = new Intent(CollectionActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                } else if (200 == code) {
                                    ToastUtils.showShort(CollectionActivity.this, message);
                                    // On success the whole list is reloaded from page 1, so the
                                    // cancelled entry disappears and any pages loaded by pull-up
                                    // are dropped.
                                    requestCollect(true);
                                } else {
                                    ToastUtils.showShort(CollectionActivity.this, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip repeated findViewById calls.
         */
        class ViewHolder {
            TextView tvOrigin;//始发地
            TextView tvDestination;//"目的地"
            TextView tvDays;//"天数"
            TextView tvPurchaseNum;//认购数量
            TextView tvTotalNum;//"总数"
            TextView tvPrice;//"单价"
            TextView tvProfit;//"收益"
            TextView tvTime;//"时间"
            ImageView ivPic;//图片
            ImageView btnCollect;//收藏
        }
    }
}
