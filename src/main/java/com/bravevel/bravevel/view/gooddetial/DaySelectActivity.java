/*
 * Fetches the product's departure dates from the server and returns the one the user taps.
 * onCreate reads the intent extras first, then builds the list and sends the request, then wires
 * the listeners, because the request needs the extras. The response handler fills mGoodDateList,
 * which DateAdapter draws from and the item click reads by position, so a row and the entry
 * returned for it share one index.
 */
package com.bravevel.bravevel.view.gooddetial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.GoodDate;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出发日期选择
 * Started for result with the current GoodDate in "transport_data" and the goods id in
 * "transport_arg1"; lists the product's departure dates from line/price and returns the tapped one
 * in "return_data" with RESULT_OK.
 */
public class DaySelectActivity extends BaseActivity {
    public static final String TAG = DaySelectActivity.class.getSimpleName();

    private ListView mLvDate;
    private DateAdapter mDateAdapter;
    /**
     * Refilled by the response handler, drawn by DateAdapter and read by the item click; it starts
     * empty, so the list shows nothing until a reply arrives.
     */
    private List<GoodDate> mGoodDateList = new ArrayList<>();

    /**
     * The caller must supply it: requestGoodDateList reads its time with no null check.
     */
    private GoodDate curGoodDate;//当前选中的日期
    private String goodId;//产品ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_select);
        // initData must run first because initView starts the request that sends goodId and
        // curGoodDate; initListener runs last because it attaches to mLvDate, which initView looks
        // up.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        curGoodDate = (GoodDate) getIntent().getSerializableExtra(Constant.TRANSPORT_DATA);
        goodId = getIntent().getStringExtra(Constant.TRANSPORT_ARG1);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mLvDate = (ListView) findViewById(R.id.lv_date_DaySelectActivity);
        mDateAdapter = new DateAdapter();
        mLvDate.setAdapter(mDateAdapter);

        requestGoodDateList();
    }

    private void requestGoodDateList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("goods_id", goodId);
        // The stored time is in milliseconds and the server takes seconds, so it is divided by
        // 1000, e.g. 1,700,000,000,000 ms is sent as 1,700,000,000.
        params.put("cur_date", curGoodDate.getTime() / 1000);
        OkHttpUtils.postAsyn("https://api.tripshop.example/line/price", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                // A failed request is only logged; the list keeps what it held, which is nothing
                // on first load.
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString and getInt throw JSONException when the key is missing, so a reply
                    // without message or code goes straight to the catch and the list is left as
                    // it was.
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    switch (code) {
                        case 200:
                            // Cleared before refilling so a second reply replaces the rows instead
                            // of adding to them.
                            mGoodDateList.clear();
                            JSONArray datePriceArray = jsonObj.getJSONArray("data");
                            for (int i = 0; i < datePriceArray.length(); i++) {
                                JSONObject dateObj = datePriceArray.getJSONObject(i);
                                Calendar calendar = Calendar.getInstance();
                                // The reply's date is in seconds; times 1000 gives milliseconds,
                                // and Calendar splits it into fields in the device's default time
                                // zone.
                                calendar.setTimeInMillis(dateObj.getLong("date") * 1000);
                                GoodDate goodDate = new GoodDate();
                                goodDate.setTime(calendar.getTimeInMillis());
                                goodDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                                // Calendar.MONTH counts from 0, so +1 stores 1 to 12, e.g. January
                                // 0 becomes 1, the number later passed to parseMonthNum2Eng.
                                goodDate.setMonth(calendar.get(Calendar.MONTH) + 1);
                                goodDate.setYear(calendar.get(Calendar.YEAR));
                                goodDate.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
                                // Each key is read with getString, so a missing one throws and
                                // ends the loop; entries added before it stay in the list, but
                                // notifyDataSetChanged is not reached.
                                goodDate.setGoodDateId(dateObj.getString("id"));
                                goodDate.setPrice(dateObj.getString("price"));
                                goodDate.setProfit(dateObj.getString("profit"));
                                goodDate.setPurchaseNum(dateObj.getString("reserved"));
                                goodDate.setTotalNum(dateObj.getString("stock"));
                                mGoodDateList.add(goodDate);
                            }
                            mDateAdapter.notifyDataSetChanged();
                            break;
                        default:
                            // Any code other than 200 shows the server's message and keeps the
                            // current rows.
                            ToastUtils.showShort(DaySelectActivity.this, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

        mLvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The chosen GoodDate goes back as a Serializable extra, the same way the caller's
                // date came in; position indexes mGoodDateList directly because the adapter draws
                // row i from entry i.
                intent.putExtra(Constant.RETURN_DATA, mGoodDateList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    class DateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGoodDateList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGoodDateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler goes by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when the ListView has none to reuse,
            // and its TextViews are kept in a ViewHolder tag so later calls skip findViewById.
            if (null == convertView) {
                convertView = View.inflate(DaySelectActivity.this, R.layout.item_day_select, null);
                holder = new ViewHolder();
                holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week_item_DaySelectActivity);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date_item_DaySelectActivity);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_item_DaySelectActivity);
                holder.tvProfit = (TextView) convertView.findViewById(R.id.tv_profit_item_DaySelectActivity);
                holder.tvPurchaseNum = (TextView) convertView.findViewById(R.id.tv_purchaseNum_item_DaySelectActivity);
                holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_totalNum_item_DaySelectActivity);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodDate goodDate = mGoodDateList.get(position);
            holder.tvWeek.setText(DateUtils.getWeekFromDate(new Date(goodDate.getTime())));
            // Shown as year, the English month name for the 1 to 12 month number, and day, joined
            // with dashes.
            holder.tvDate.setText(goodDate.getYear() + "-" + DateUtils.parseMonthNum2Eng(goodDate.getMonth()) + "-" + goodDate.getDay());
            // Price, profit, reserved and stock are shown as the raw strings from the reply.
            holder.tvPrice.setText(goodDate.getPrice());
            holder.tvProfit.setText(goodDate.getProfit());
            holder.tvPurchaseNum.setText(goodDate.getPurchaseNum());
            holder.tvTotalNum.setText(goodDate.getTotalNum());
            return convertView;
        }

        class ViewHolder {
            TextView tvWeek;
            TextView tvDate;
            TextView tvPrice;
            TextView tvProfit;
            TextView tvPurchaseNum;
            TextView tvTotalNum;
        }
    }
}
