/*
 * Lists the user's orders for one status category in a pull-to-refresh list, fetched page by page
 * from the order-list service. The category string comes from the fragment arguments; startNum
 * holds the page to ask for next and limitNum the page size, and both refresh paths go through
 * requestOrder. A pull-down or refreshOrders reloads from page 1 and clears the list when the
 * reply arrives. A pull-up advances startNum and appends, stepping it back if the request fails.
 * Tapping a row opens OrderDetialActivity with that Order.
 */
package com.bravevel.bravevel.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Order;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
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

public class OrderFragment extends Fragment {

    private final static String TAG = OrderFragment.class.getSimpleName();

    private PullToRefreshListView mLvOrder;
    private View mRootView;

    private List<Order> mOrderList;
    private OrderAdapter mOrderAdapter;

    private UserManager userManager;
    /**
     * 1-based page number sent as "page"; raised before each pull-up and lowered again when that
     * page fails, so after a failure it is back on the last page that loaded.
     */
    private int startNum = 1;
    private int limitNum = 10;

    /**
     * Sent as order_status; initData always overwrites it with the argument string, so
     * getArguments must not be null.
     */
    private String orderCategory = "-1";

    /**
     * Entry point for the host to reload from page 1; onCreateView starts no request itself, so
     * the list stays empty until this or a pull-down runs.
     */
    public void refreshOrders(){
        requestOrder(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order, null);
        initData();
        initView();
        initListener();
        return mRootView;
    }

    private void initData() {
        mOrderList = new ArrayList<>();
        userManager = UserManager.getInstance(getActivity());
        orderCategory = getArguments().getString(Constant.TRANSPORT_DATA);
    }

    private void initView() {
        mLvOrder = (PullToRefreshListView) mRootView.findViewById(R.id.lv_order_AllOrderFragment);
        // Mode BOTH enables pull-down to refresh and pull-up to load more, which reach the two
        // callbacks set in initListener.
        mLvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        View empty = View.inflate(getActivity(), R.layout.layout_no_data, null);
        // The no-data layout is shown whenever the adapter reports zero orders.
        mLvOrder.setEmptyView(empty);
        // 设置下拉刷新文本
        ILoadingLayout startLabels = mLvOrder.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("loading");// 刷新时
        startLabels.setReleaseLabel("refresh after release");// 下拉达到一定距离时，显示的提示
        // 设置上拉刷新文本
        ILoadingLayout endLabels = mLvOrder.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("loading");// 刷新时
        endLabels.setReleaseLabel("loading after release");// 上拉达到一定距离时，显示的提示

        mOrderAdapter = new OrderAdapter();
        mLvOrder.setAdapter(mOrderAdapter);
    }

    private void requestOrder(final boolean refresh) {
        // A refresh always asks for page 1, whatever pull-ups have done to startNum.
        if (refresh) {
            startNum = 1;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("page", startNum);
        params.put("limit", limitNum);
        params.put("order_status", orderCategory);
        OkHttpUtils.postAsyn("https://api.tourapp.example/order/list", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request req, Exception e) {
                // The reply can come after the fragment is detached; returning early avoids
                // touching views or getActivity() once it is gone.
                if (!isAdded()) {
                    return;
                }
                // The loading indicator is stopped on failure too, or the list would stay in its
                // refreshing state.
                mLvOrder.onRefreshComplete();
                if (!refresh) {
                    // Undo the pull-up increment: with pages 1 and 2 loaded a pull-up sets
                    // startNum to 3, and a failure brings it back to 2, so the next pull-up asks
                    // for page 3 again.
                    startNum--;
                }
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                mLvOrder.onRefreshComplete();
                LogUtils.d(TAG, response);
                try {
                    JSONObject wholeObj = new JSONObject(response);
                    String message = wholeObj.getString("message");
                    int code = wholeObj.getInt("code");
                    // Same rollback for a reply with any non-200 code, 301 included.
                    if (200 != code && !refresh) {
                        startNum--;
                    }
                    if (301 == code) {
                        // Unlike other error codes, 301 opens the login screen without a toast.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    } else if (200 != code) {
                        ToastUtils.showShort(getActivity(), message);
                        return;
                    } else {
                        // Cleared when the first page arrives, so overlapping reloads do not append twice.
                        if (refresh) {
                            mOrderList.clear();
                        }
                        JSONArray jArray = wholeObj.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            Order order = new Order();
                            order.setOrderId(obj.getString("id"));
                            order.setOrderNo(obj.getString("order_sn"));
                            order.setOrigin(obj.getString("departure"));
                            order.setDestination(obj.getString("destination"));
                            order.setOrderTel(obj.getString("contact_phone"));
                            order.setOrderPrice(obj.getString("price"));
                            order.setPersonNum(obj.getString("travel_num"));
                            Calendar cal = Calendar.getInstance();
                            // add_time is in seconds; times 1000 gives milliseconds, so 1500000000
                            // becomes 1500000000000, stored as a string that getView parses back.
                            // The Calendar round trip returns the same value.
                            cal.setTimeInMillis(obj.getLong("add_time") * 1000);
                            order.setOrderTime("" + cal.getTimeInMillis());

                            int orderState = obj.getInt("order_status");
                            // States 0, 1 and 2 are kept and any other value falls back to 0, so
                            // getView always reaches one of its three cases.
                            switch (orderState) {
                                case 0:
                                    order.setOrderState(0);
                                    break;
                                case 1:
                                    order.setOrderState(1);
                                    break;
                                case 2:
                                    order.setOrderState(2);
                                    break;
                                default:
                                    order.setOrderState(0);
                            }
                            mOrderList.add(order);
                        }
                        mOrderAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Orders added before the failing field stay in the list and are shown.
                    mOrderAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initListener() {
        mLvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestOrder(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request; the callbacks lower it again on failure.
                startNum++;
                requestOrder(false);

            }
        });
        mLvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetialActivity.class);
                // PullToRefreshListView puts its refresh header as the first ListView row, so
                // click positions run one ahead of mOrderList indexes.
                intent.putExtra(Constant.TRANSPORT_DATA, mOrderList.get(position - 1));
                startActivity(intent);
            }
        });
    }

    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated once and its views cached in a holder stored as the tag; recycled
            // rows reuse that holder.
            if (null == convertView) {
                convertView = View.inflate(getActivity(), R.layout.item_order_allorder_frag, null);
                holder = new ViewHolder();
                holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_orderNo_OrderFragment);
                holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_item_OrderFragment);
                holder.tvRoute = (TextView) convertView.findViewById(R.id.tv_route_item_OrderFragment);
                holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel_item_OrderFragment);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_item_OrderFragment);
                holder.tvPersonNum = (TextView) convertView.findViewById(R.id.tv_personNum_item_OrderFragment);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_OrderFragment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Order order = mOrderList.get(position);
            holder.tvOrderNo.setText(order.getOrderNo());
            holder.tvRoute.setText(order.getOrigin() + " to " + order.getDestination());
            holder.tvTel.setText(order.getOrderTel());
            holder.tvPrice.setText(order.getOrderPrice());
            holder.tvPersonNum.setText(order.getPersonNum());
            holder.tvTime.setText(DateUtils.long2String(Long.parseLong(order.getOrderTime()), DateUtils.DATE_SMALL_STR));
            // Every case sets both text and background, so a recycled row never keeps the previous
            // order's badge for states 0 to 2, the only ones the parser produces.
            switch (order.getOrderState()) {
                case 0:
                    holder.tvState.setText("Booked");
                    holder.tvState.setBackground(getResources().getDrawable(R.mipmap.label_booked2x));
                    break;
                case 1:
                    holder.tvState.setText("Completed");
                    holder.tvState.setBackground(getResources().getDrawable(R.mipmap.label_completed2x));
                    break;
                case 2:
                    holder.tvState.setText("Cancel");
                    holder.tvState.setBackground(getResources().getDrawable(R.mipmap.label_cancel2x));
                    break;
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvOrderNo;
            TextView tvState;
            TextView tvRoute;
            TextView tvTel;
            TextView tvPrice;
            TextView tvPersonNum;
            TextView tvTime;
        }
    }
}
