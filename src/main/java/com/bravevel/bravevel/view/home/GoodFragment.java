/*
 * Lists travel goods of one category fetched from the server, each card showing a summary and an
 * expandable list of departure dates. onCreateView reads the category from the arguments and binds
 * GoodAdapter to the empty mGoodList but makes no request, so the list fills only when
 * requestGoods or refreshGoods calls requestGoodList, which needs onCreateView to have run first.
 * Each reply is parsed into Good objects with their GoodDate lists, the adapter is notified, and
 * the no-data placeholder is toggled. Tapping a card, or one of its dates, opens
 * GoodDetialActivity with that Good.
 */
package com.bravevel.bravevel.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.model.GoodDate;
import com.bravevel.bravevel.model.Region;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.gooddetial.GoodDetialActivity;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.bravevel.bravevel.widget.CommonListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 所有产品
 */
public class GoodFragment extends Fragment {
    private static final String TAG = GoodFragment.class.getSimpleName();
    private UserManager userManager;//模型层
    private View mRootView;//根View
    private GoodAdapter goodAdapter;//数据适配器
    private List<Good> mGoodList = new ArrayList<>();//产品列表数据
    private RecyclerView mRvGood;//产品列表
    /**
     * The initial value is replaced in initData by the string from the arguments, and
     * requestGoodList sends it as the type parameter.
     */
    private String goodCategory = "1";//产品类型
    /**
     * Sent as page; requestGoodList resets it to 1 when refresh is true.
     */
    private int startNum = 1;//起始页
    private int limitNum = 100;//每页数
    private View mLilaNoData;//无数据占位layout
    /**
     * Sent as departure_id; it stays "0" until refreshGoods supplies a region's id.
     */
    private String departureId="0";//起始地ID

    /**
     * Switches the departure filter to the region's id and reloads from the first page; later
     * requestGoods calls keep using this filter.
     */
    public void refreshGoods(Region region) {
        //更新产品列表
        departureId=region.getRegionId();
        // Goes through refresh=true, so the old items are cleared when the reply arrives.
        requestGoodList(true);
    }

    /**
     * Reloads the first page using the current category and departure filter.
     */
    public void requestGoods(){
        requestGoodList(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_good, null);
        //初始化函数
        initData();
        initView();
        initListener();
        return mRootView;
    }

    private void initData() {
        mGoodList = new ArrayList<>();
        // The category must be passed as a string argument under Constant.TRANSPORT_DATA; if no
        // arguments were set, getArguments returns null and this line throws.
        goodCategory = getArguments().getString(Constant.TRANSPORT_DATA);
        userManager = UserManager.getInstance(getActivity());
    }

    private void initView() {
        mRvGood = (RecyclerView) mRootView.findViewById(R.id.rv_good_GoodFragment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvGood.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the RecyclerView does not take part in nested scrolling with
        // an enclosing scrolling parent.
        mRvGood.setNestedScrollingEnabled(false);
        goodAdapter = new GoodAdapter();
        mRvGood.setAdapter(goodAdapter);
        // This placeholder is shown when a successful reply leaves mGoodList empty.
        mLilaNoData = mRootView.findViewById(R.id.lila_no_data_GoodFragment);
    }

    /**
     * Binds mGoodList to the cards. Each bind builds a new DateAdapter and new listeners that
     * capture that row's Good, replacing the ones from the row's previous use.
     */
    class GoodAdapter extends RecyclerView.Adapter<GoodAdapter.GoodViewHolder> {


        @NonNull
        @Override
        public GoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good_mainhome_frag, parent, false);
            return new GoodViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull GoodAdapter.GoodViewHolder holder, int position) {
            // Declared final so the click listeners below can use it; they all act on this same
            // Good object held in mGoodList.
            final Good good = mGoodList.get(position);
            holder.tvOrigin.setText(good.getOrigin());
            holder.tvDestination.setText(good.getDestination());
            holder.tvGoodDays.setText(good.getGoodDays());
            holder.tvPurchaseNum.setText(good.getPurchaseNum());
            holder.tvTotalNum.setText(good.getTotalNum());
            holder.tvGoodPrice.setText(good.getGoodPrice());
            holder.tvGoodProfit.setText(good.getGoodProfit());
            // goodTime holds epoch milliseconds as a string; a good with no dates has none and shows
            // no time.
            holder.tvGoodTime.setText(good.getGoodTime() == null ? "" : DateUtils.long2String(Long.parseLong(good.getGoodTime()), DateUtils.DATE_SMALL_STR));
            holder.tvShareNum.setText(good.getShareNum());
            holder.tvPraiseNum.setText(good.getPraiseNum());
            // The date rows come from this good's own list. The summary fields above hold the
            // first date's values set during parsing, or a tapped date's values once the item
            // click below has overwritten them.
            holder.lvDate.setAdapter(new DateAdapter(good.getGoodDateList()));
            UILUtils.loadImg(good.getGoodThumb(), holder.ivGoodPic, R.mipmap.tempnew_img_destination_nor);
            // Any hot state other than Good.STATE_HOT hides the badge.
            if (good.getHotState() == Good.STATE_HOT) {
                holder.ivHot.setVisibility(View.VISIBLE);
            } else {
                holder.ivHot.setVisibility(View.GONE);
            }
            // The open state drives both the date list and the arrow: open shows the list with the
            // up arrow, and any other state hides it with the down arrow.
            if (good.getOpenState() == Good.STATE_OPEN) {
                holder.lvDate.setVisibility(View.VISIBLE);
                holder.ivPickUp.setImageResource(R.mipmap.icon_arrow_up2x);
            } else {
                holder.lvDate.setVisibility(View.GONE);
                holder.ivPickUp.setImageResource(R.mipmap.icon_arrow_down2x);
            }

            //产品点击
            holder.lilaWhole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodDetialActivity.class);
                    intent.putExtra(Constant.TRANSPORT_DATA, good);
                    startActivity(intent);
                }
            });

            //行程展开\关闭
            holder.btnPickUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the state stored on the Good itself, so it survives row recycling;
                    // notifyDataSetChanged then rebinds every card, and the branch above applies
                    // the new visibility.
                    if (good.getOpenState() == Good.STATE_CLOSE) {
                        good.setOpenState(Good.STATE_OPEN);
                    } else {
                        good.setOpenState(Good.STATE_CLOSE);
                    }
                    goodAdapter.notifyDataSetChanged();
                }
            });

            //单独行程的点击事件
            holder.lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the tapped date's price, profit, time, reserved and stock onto the
                    // Good before opening the details, so the detail screen receives that date.
                    // The time is stored as its millisecond string, the form onBindViewHolder
                    // parses with Long.parseLong. These writes also change the Good in mGoodList,
                    // so the card shows this date's figures the next time it is bound.
                    good.setGoodPrice(good.getGoodDateList().get(position).getPrice());
                    good.setGoodProfit(good.getGoodDateList().get(position).getProfit());
                    good.setGoodTime(good.getGoodDateList().get(position).getTime() + "");
                    good.setPurchaseNum(good.getGoodDateList().get(position).getPurchaseNum());
                    good.setTotalNum(good.getGoodDateList().get(position).getTotalNum());
                    Intent intent = new Intent(getActivity(), GoodDetialActivity.class);
                    intent.putExtra(Constant.TRANSPORT_DATA, good);
                    startActivity(intent);
                }
            });

        }


        @Override
        public int getItemCount() {
            return mGoodList.size();
        }


        /**
         * Looks up every child view of a card once, when the holder is created.
         */
        class GoodViewHolder extends RecyclerView.ViewHolder {
            TextView tvOrigin;
            TextView tvDestination;
            TextView tvGoodDays;
            TextView tvPurchaseNum;
            TextView tvTotalNum;
            TextView tvGoodPrice;
            TextView tvGoodProfit;
            TextView tvGoodTime;
            TextView tvShareNum;
            TextView tvPraiseNum;
            ImageView ivGoodPic;
            ImageView ivHot;
            ImageView ivPickUp;
            CommonListView lvDate;
            View btnPickUp;
            View lilaWhole;

            public GoodViewHolder(View itemView) {
                super(itemView);
                tvOrigin = (TextView) itemView.findViewById(R.id.tv_origin_item_GoodFragment);
                tvDestination = (TextView) itemView.findViewById(R.id.tv_destination_item_GoodFragment);
                tvGoodDays = (TextView) itemView.findViewById(R.id.tv_goodDays_item_GoodFragment);
                tvPurchaseNum = (TextView) itemView.findViewById(R.id.tv_purchaseNum_item_GoodFragment);
                tvTotalNum = (TextView) itemView.findViewById(R.id.tv_totalNum_item_GoodFragment);
                tvGoodPrice = (TextView) itemView.findViewById(R.id.tv_goodPrice_item_GoodFragment);
                tvGoodProfit = (TextView) itemView.findViewById(R.id.tv_goodProfit_item_GoodFragment);
                tvGoodTime = (TextView) itemView.findViewById(R.id.tv_goodTime_item_GoodFragment);
                tvShareNum = (TextView) itemView.findViewById(R.id.tv_shareNum_item_GoodFragment);
                tvPraiseNum = (TextView) itemView.findViewById(R.id.tv_praiseNum_item_GoodFragment);
                ivGoodPic = (ImageView) itemView.findViewById(R.id.iv_goodPic_item_GoodFragment);
                ivHot = (ImageView) itemView.findViewById(R.id.iv_hot_item_GoodFragment);
                ivPickUp = (ImageView) itemView.findViewById(R.id.iv_pickup_item_GoodFragment);
                lvDate = (CommonListView) itemView.findViewById(R.id.lv_date_item_GoodFragment);
                btnPickUp = itemView.findViewById(R.id.rela_pickup_item_GoodFragment);
                lilaWhole = itemView.findViewById(R.id.lila_whole_item_GoodFragment);
            }
        }

    }

    /**
     * Feeds one good's dates to the nested list on its card; it keeps the list it is given and
     * reads it on each call.
     */
    class DateAdapter extends BaseAdapter {

        List<GoodDate> dateList;

        public DateAdapter(List<GoodDate> dateList) {
            this.dateList = dateList;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return dateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and caches its child views in a ViewHolder tag; a recycled row
            // reuses that holder.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_date_item_good_mainhome_frag, null);
                holder = new ViewHolder();
                holder.relaWhole = convertView.findViewById(R.id.rela_whole_item_date_item_GoodFragment);
                holder.tvGoodTime = (TextView) convertView.findViewById(R.id.tv_time_item_date_item_GoodFragment);
                holder.tvGoodPrice = (TextView) convertView.findViewById(R.id.tv_price_item_date_item_GoodFragment);
                holder.tvPurchaseNum = (TextView) convertView.findViewById(R.id.tv_purchaseNum_item_date_item_GoodFragmen);
                holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_totalNum_item_date_item_GoodFragment);
                holder.lineTopLine = convertView.findViewById(R.id.line_top_item_date_item_GoodFragment);
                holder.lineBottomLine = convertView.findViewById(R.id.line_bottom_item_date_item_GoodFragment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodDate date = dateList.get(position);
            // GoodDate time is already in milliseconds, converted from the server's seconds during
            // parsing.
            holder.tvGoodTime.setText(DateUtils.long2String(date.getTime(), DateUtils.DATE_SMALL_STR));
            holder.tvGoodPrice.setText(date.getPrice());
            holder.tvPurchaseNum.setText(date.getPurchaseNum());
            holder.tvTotalNum.setText(date.getTotalNum());
            // The connector above is hidden on the first row and the one below on the last, so the
            // timeline starts and ends at the dates. With three dates, row 0 hides its top line,
            // row 1 shows both, and row 2 hides its bottom line; a single date hides both. Both
            // branches set the visibility because rows are recycled.
            if (position == 0) {
                holder.lineTopLine.setVisibility(View.INVISIBLE);
            } else {
                holder.lineTopLine.setVisibility(View.VISIBLE);
            }
            if (position ==dateList.size()-1) {
                holder.lineBottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.lineBottomLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            View relaWhole;
            TextView tvGoodTime;
            TextView tvGoodPrice;
            TextView tvPurchaseNum;
            TextView tvTotalNum;
            View lineTopLine;
            View lineBottomLine;
        }

    }

    /**
     * 获取产品列表
     *
     */
    private void requestGoodList(final boolean refresh) {
        //刷新则将第一页作为起始页
        if (refresh) {
            startNum = 1;
        }

        // The request body holds the token from UserManager, the category, the departure id, the
        // page and the page size. userManager is set in initData, so this method needs
        // onCreateView to have run.
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", userManager.getToken());
        param.put("type", goodCategory);
        param.put("departure_id",departureId);
        param.put("page", startNum);
        param.put("limit", limitNum);
        // The reply is handled asynchronously; items from an earlier request are cleared only when
        // a first-page reply arrives, not when the next request starts.
        OkHttpUtils.postAsyn("https://api.travel-app.example/line/list", param, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only logged; the list, the adapter and the placeholder stay
                // as they were.
                LogUtils.e(TAG, "网络请求失败");
                return;
            }

            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has been detached; without this check,
                // getActivity below could return null.
                if (!isAdded()) {
                    return;
                }
                LogUtils.d(TAG, response);
                try {
                    JSONObject root = new JSONObject(response);
                    // message is read before code is checked, so a reply without it raises a
                    // JSONException even when code is 200.
                    String message = root.getString("message");
                    int code = root.getInt("code");
                    // Code 301 opens the login screen, 200 goes on to parse data, and any other
                    // code shows the server's message as a toast. Every case other than 200 leaves
                    // the list unchanged.
                    switch (code) {
                        case 301:
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            return;
                        case 200:
                            break;
                        default:
                            ToastUtils.showShort(getActivity(), message);
                            return;
                    }
                    //返回有数据继续解析
                    JSONArray jsonArray = root.getJSONArray("data");
                    // Cleared when the first page arrives, so overlapping reloads do not append twice.
                    if (refresh) {
                        mGoodList.clear();
                    }
                    // Each element becomes a Good appended to mGoodList, which still holds the
                    // earlier goods unless refresh cleared it above.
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
                        // is_hot 0 maps to normal and 1 to hot; any other value leaves the hot
                        // state that a new Good starts with.
                        switch (jsonObject.getInt("is_hot")) {
                            case 0:
                                good.setHotState(Good.STATE_NORMAL);
                                break;
                            case 1:
                                good.setHotState(Good.STATE_HOT);
                                break;
                        }

                        JSONArray datePriceArray = jsonObject.getJSONArray("datePrice");
                        ArrayList<GoodDate> goodDateList = new ArrayList<>();
                        for (int y = 0; y < datePriceArray.length(); y++) {
                            JSONObject datePriceObject = datePriceArray.getJSONObject(y);
                            Calendar c = Calendar.getInstance();
                            // The server sends date in seconds, and multiplying by 1000 gives
                            // milliseconds, so 1500000000 becomes 1500000000000. The calendar
                            // fields below are read in the device's default time zone.
                            c.setTimeInMillis(datePriceObject.getLong("date") * 1000);
                            GoodDate date = new GoodDate();
                            date.setTime(c.getTimeInMillis());
                            date.setDay(c.get(Calendar.DAY_OF_MONTH));
                            // Calendar.MONTH counts from 0, so 1 is added to store January as 1.
                            // DAY_OF_WEEK is stored as Calendar gives it, from 1 for Sunday to 7
                            // for Saturday.
                            date.setMonth(c.get(Calendar.MONTH) + 1);
                            date.setYear(c.get(Calendar.YEAR));
                            date.setWeek(c.get(Calendar.DAY_OF_WEEK));
                            date.setGoodDateId(datePriceObject.getString("id"));
                            date.setPrice(datePriceObject.getString("price"));
                            date.setProfit(datePriceObject.getString("profit"));
                            date.setPurchaseNum(datePriceObject.getString("reserved"));
                            date.setTotalNum(datePriceObject.getString("stock"));
                            goodDateList.add(date);
                        }
                        // The first date supplies the summary price, profit, time and stock shown
                        // on the card; a good with no dates keeps them unset, and its card shows
                        // them empty.
                        if (goodDateList.size() > 0) {
                            good.setGoodPrice(goodDateList.get(0).getPrice());
                            good.setGoodProfit(goodDateList.get(0).getProfit());
                            good.setGoodTime(goodDateList.get(0).getTime() + "");
                            good.setPurchaseNum(goodDateList.get(0).getPurchaseNum());
                            good.setTotalNum(goodDateList.get(0).getTotalNum());
                        }
                        // The date list is attached even when it is empty, so a parsed Good's
                        // DateAdapter gets an empty list rather than none.
                        good.setGoodDateList(goodDateList);
                        mGoodList.add(good);
                    }
                    // All cards are rebound once the whole array has been parsed, and the
                    // placeholder is shown only when no goods remain.
                    goodAdapter.notifyDataSetChanged();
                    if(mGoodList.size()>0){
                        mLilaNoData.setVisibility(View.GONE);
                    }else {
                        mLilaNoData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // On a JSONException the trace is printed and neither the adapter nor the
                    // placeholder is updated, though goods parsed before the bad entry remain in
                    // mGoodList.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs last in onCreateView. Its body is empty, so card listeners are set only in
     * onBindViewHolder.
     */
    private void initListener() {

    }
}
