/*
 * Shows the signed-in user's subscription orders in a pull-to-refresh list that loads pages of ten
 * from a remote order list. onCreate builds the data, then the views (which request the first
 * page), then the listeners. Pull-down calls requestMyPurchase(true); pull-up increments startNum
 * and calls requestMyPurchase(false). The request callback turns each JSON order into a
 * MyPurchase, adds it to the shared mMyPurchaseList and notifies MyPurchaseAdapter, which draws
 * rows from that same list. Tapping a row opens the detail screen with that order's id. The error,
 * non-200 and empty-page paths of a pull-up decrement startNum, so it stays on the last page that
 * loaded.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.MyPurchase;
import com.bravevel.bravevel.model.Purchase;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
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

/**
 * 我的-我的认购界面
 */
public class MyPurchaseActivity extends BaseActivity {
    /**
     * Used as the log tag and also sent to the detail screen as the TRANSPORT_FROM extra.
     */
    private static final String TAG = MyPurchaseActivity.class.getSimpleName();

    // 下拉刷新上拉加载
    private PullToRefreshListView mLvMyPurchase;

    /**
     * Reads mMyPurchaseList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    private MyPurchaseAdapter mMyPurchaseAdapter;

    /**
     * The one list that the request callback, the adapter and the item click share: a refresh
     * replaces its contents and a pull-up appends to it.
     */
    private List<MyPurchase> mMyPurchaseList;

    private UserManager userManager;

    /**
     * One-based page number sent as "page"; a pull-up raises it before its request is sent.
     */
    private int startNum = 1;
    /**
     * Page size sent as "limit"; it never changes.
     */
    private int limitNum = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase);

        // Order matters: initView calls requestMyPurchase, which needs userManager, and the
        // adapter needs mMyPurchaseList. initListener uses mLvMyPurchase, so it must come after
        // initView.
        initData();
        initView();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mMyPurchaseList = new ArrayList<>();

        userManager = UserManager.getInstance(MyPurchaseActivity.this);
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        StatusBarUtil.StatusBarLightMode(MyPurchaseActivity.this);

        mLvMyPurchase = (PullToRefreshListView) findViewById(R.id
                .lv_purchase_MyPurchaseActivity);
        // BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh in initListener.
        mLvMyPurchase.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置展示无数据时的视图
        View view = View.inflate(MyPurchaseActivity.this, R.layout.layout_no_data, null);
        mLvMyPurchase.setEmptyView(view);
        // (true, false) picks the top (pull-down) loading layout; the second proxy below, (false,
        // true), picks the bottom (pull-up) one.
        ILoadingLayout startLabels = mLvMyPurchase
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("loading");// 刷新时
        startLabels.setReleaseLabel("refresh after release");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = mLvMyPurchase
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("loading");// 加载时
        endLabels.setReleaseLabel("loading after release");// 上拉达到一定距离时，显示的提示

        // 设置适配器
        mMyPurchaseAdapter = new MyPurchaseAdapter();
        mLvMyPurchase.setAdapter(mMyPurchaseAdapter);

        // The first load is a refresh, so it asks for page 1.
        requestMyPurchase(true);
    }

    /**
     * 请求我的认购
     */
    private void requestMyPurchase(final boolean isRefresh) {
        // A refresh restarts at page 1; the rows shown stay until the first page arrives.
        if (isRefresh) {
            startNum = 1;
        }

        // Example: the first pull-up after the first load sends page=2 and limit=10 along with the
        // stored token.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("page", startNum);
        params.put("limit", limitNum);
        OkHttpUtils.postAsyn("https://api.shop.example/exchange/order/list", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Runs first on every outcome, so the pull indicator stops even if parsing later
                // throws.
                mLvMyPurchase.onRefreshComplete();
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (!isRefresh) {
                    startNum--;
                }
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                mLvMyPurchase.onRefreshComplete();
                LogUtils.d(TAG, response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    // getString and getInt throw JSONException when a key is missing; that is
                    // caught at the end of onResponse.
                    int code = jsonObject.getInt("code");
                    // Any code besides 200 gives a pull-up's page back.
                    if (200 != code && !isRefresh) {
                        startNum--;
                    }
                    // 301 shows the server message and starts LoginActivity; this screen stays on
                    // the back stack.
                    if (301 == code) {
                        // 登录失效
                        ToastUtils.showShort(MyPurchaseActivity.this, message);
                        Intent intent = new Intent(MyPurchaseActivity.this, LoginActivity.class);
                        startActivity(intent);

                    } else if (200 == code) {
                        // 解析数据
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared when the first page arrives, so overlapping reloads do not append twice.
                        if (isRefresh) {
                            mMyPurchaseList.clear();
                        }
                        // New rows are appended, so a pull-up page adds to the items already
                        // shown; an empty "data" array adds nothing and gives a pull-up's page
                        // back.
                        if (jsonArray.length() == 0 && !isRefresh) {
                            startNum--;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject myPurchaseObj = jsonArray.getJSONObject(i);

                            MyPurchase myPurchase = new MyPurchase();
                            myPurchase.setMyPurchaseId(myPurchaseObj.getString("order_id"));
                            myPurchase.setMyPurchaseNo(myPurchaseObj.getString("order_sn"));
                            myPurchase.setMyPurchaseName(myPurchaseObj.getString("goods_name"));
                            myPurchase.setPurchaseNum(myPurchaseObj.getString("goods_number"));
                            myPurchase.setMyPurchaseTel(myPurchaseObj.getString("mobile"));
                            myPurchase.setMyPurchasePrice(myPurchaseObj.getString("goods_amount"));
                            myPurchase.setPersonNum(myPurchaseObj.getString("integral"));

                            Calendar calendar = Calendar.getInstance();
                            // add_time is in seconds; multiplying by 1000 gives milliseconds, so
                            // 1,500,000,000 becomes 1,500,000,000,000. The value is stored as a
                            // decimal string that getView parses back into a long.
                            calendar.setTimeInMillis(myPurchaseObj.getLong("add_time") * 1000);
                            myPurchase.setMyPurchaseTime("" + calendar.getTimeInMillis());
                            // orderStatus 1 to 4 map to reserved, sent out, complete and cancel;
                            // any other number shows as reserved.
                            switch (myPurchaseObj.getInt("orderStatus")) {
                                case 1:
                                    myPurchase.setMyPurchaseState(MyPurchase.STATUE_RESERVED);
                                    break;
                                case 2:
                                    myPurchase.setMyPurchaseState(MyPurchase.STATUE_SENT_OUT);
                                    break;
                                case 3:
                                    myPurchase.setMyPurchaseState(MyPurchase.STATUE_COMPLETE);
                                    break;
                                case 4:
                                    myPurchase.setMyPurchaseState(MyPurchase.STATUE_CANCEL);
                                    break;
                                default:
                                    myPurchase.setMyPurchaseState(MyPurchase.STATUE_RESERVED);
                                    break;

                            }
                            mMyPurchaseList.add(myPurchase);
                        }

                        // 刷新数据
                        mMyPurchaseAdapter.notifyDataSetChanged();


                    } else {
                        // Any other code only shows the server message; the list stays as it was.
                        ToastUtils.showShort(MyPurchaseActivity.this, message);
                    }

                } catch (JSONException e) {
                    // A missing field or malformed JSON throws; any rows added before the
                    // failure stay in the list, so the adapter is told.
                    e.printStackTrace();
                    mMyPurchaseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化监听器
     */
    private void initListener() {


        /**
         * 返回键 finish
         */
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 下拉刷新上拉加载listener
        mLvMyPurchase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新数据
                requestMyPurchase(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载数据
                startNum++;
                // startNum is raised before the request. For example, after page 1 a pull-up asks
                // for page 2, and a failure brings it back to 1.
                requestMyPurchase(false);
            }
        });

        // 普通列表listview设置listener
        mLvMyPurchase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 点击条目跳转到认购详情界面

                Intent intent = new Intent(MyPurchaseActivity.this, PurchaseDetialActivity.class);
                Purchase purchase = new Purchase();
                // The ListView position counts the pull-to-refresh header row, so position - 1 is
                // the index into mMyPurchaseList.
                purchase.setOrderId(mMyPurchaseList.get(position - 1).getMyPurchaseId());
                // Only the order id is set on the Purchase that is passed on; TAG tells the detail
                // screen which screen opened it.
                intent.putExtra(Constant.TRANSPORT_DATA, purchase);
                intent.putExtra(Constant.TRANSPORT_FROM, TAG);
                startActivity(intent);
            }
        });
    }

    /**
     * One row per MyPurchase, showing its number, name, phone, quantities, date and a state label.
     */
    class MyPurchaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMyPurchaseList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMyPurchaseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; nothing here reads ids, and the item click uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is none to reuse; its TextViews are looked up once
            // and kept in the tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(MyPurchaseActivity.this, R.layout.item_mypurchase_mypurchase_acti, null);
                holder = new ViewHolder();
                holder.tvMyPurchaseNo = (TextView) convertView.findViewById(R.id.tv_myPurchaseNo_item_MyPurchaseActivity);
                holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_item_MyPurchaseActivity);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_item_MyPurchaseActivity);
                holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel_item_MyPurchaseActivity);
                holder.tvPurchaseNum = (TextView) convertView.findViewById(R.id.tv_purchaseNum_item_MyPurchaseActivity);
                holder.tvPersonNum = (TextView) convertView.findViewById(R.id.tv_personNum_item_MyPurchaseActivity);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_MyPurchaseActivity);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyPurchase myPurchase = mMyPurchaseList.get(position);

            holder.tvMyPurchaseNo.setText(myPurchase.getMyPurchaseNo());
            holder.tvName.setText(myPurchase.getMyPurchaseName());
            holder.tvTel.setText(myPurchase.getMyPurchaseTel());
            holder.tvPurchaseNum.setText(myPurchase.getPurchaseNum());
            holder.tvPersonNum.setText(myPurchase.getPersonNum());
            // Needs the numeric millisecond string set in onResponse; Long.parseLong would throw
            // on anything else.
            holder.tvTime.setText(DateUtils.long2String(Long.parseLong(myPurchase.getMyPurchaseTime()), DateUtils.DATE_SMALL_STR));

            // Each of the four states sets both the text and the background. Sent out and complete
            // share the completed label, and a reused row is always given a new label because
            // onResponse always sets one of these states.
            switch (myPurchase.getMyPurchaseState()) {
                case MyPurchase.STATUE_RESERVED:
                    holder.tvState.setText("reserved");
                    holder.tvState.setBackground(getResources().getDrawable(R.mipmap.label_booked2x));
                    break;
                case MyPurchase.STATUE_SENT_OUT:
                    holder.tvState.setText("Send out");
                    holder.tvState.setBackground(getResources().getDrawable(R.mipmap.label_completed2x));
                    break;
                case MyPurchase.STATUE_COMPLETE:
                    holder.tvState.setText("Complete");
                    holder.tvState.setBackground(getResources().getDrawable(R.mipmap.label_completed2x));
                    break;
                case MyPurchase.STATUE_CANCEL:
                    holder.tvState.setText("Cancel");
                    holder.tvState.setBackground(getResources().getDrawable(R.mipmap.label_cancel2x));
                    break;

            }

            return convertView;
        }

        /**
         * Caches one row's seven TextViews, stored as the row view's tag.
         */
        class ViewHolder {

            TextView tvMyPurchaseNo;
            TextView tvState;
            TextView tvName;
            TextView tvTel;
            TextView tvPurchaseNum;
            TextView tvPersonNum;
            TextView tvTime;

        }
    }
}
