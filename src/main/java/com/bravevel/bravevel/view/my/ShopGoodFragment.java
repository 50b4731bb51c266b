/*
 * Shows a paged, pull-to-refresh list of shop goods for one destination category, and opens a
 * good's detail screen on tap. The category comes from the fragment arguments. requestGood posts
 * the token, page, limit and the category's region id, then parses the JSON reply into Good
 * objects with their GoodDate entries. Those goods go into mGoodList, which GoodAdapter renders.
 * Pull-down restarts at page 1 and replaces the list, while pull-up advances startNum and appends.
 * startNum is shared between the pull listeners and the response callbacks, which undo the advance
 * when an appended page fails.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.DestinationCategory;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.model.GoodDate;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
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

public class ShopGoodFragment extends Fragment{
    private static final String TAG = "ShopGoodFragment";
    private View mRootView;
    /**
     * Backing list for GoodAdapter and the item click listener; it is cleared only when a page-1
     * reply succeeds, and later pages are appended to it.
     */
    private List<Good> mGoodList;
    private PullToRefreshListView mLvGood;
    private GoodAdapter mGoodAdapter;

    private UserManager userManager;
    /**
     * 1-based page sent as page; for example, with page 2 shown, pull-up sends 3, and an error or
     * non-200 reply sets it back to 2, so the next pull-up asks for 3 again.
     */
    private int startNum = 1;
    /**
     * Page size sent as limit, fixed at 10 goods per request.
     */
    private int limitNum = 10;
    /**
     * Read from the arguments in initData; its region id filters every request.
     */
    private DestinationCategory mDestinationCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters declared on the layout's root are not
        // applied against container.
        mRootView=inflater.inflate(R.layout.fragment_shop_good,null);
        // initData must run first, because initView starts the first request, which reads
        // userManager, mDestinationCategory and mGoodList.
        initData();
        initView();
        initListener();
        return mRootView;
    }
    private void initData() {
        mGoodList=new ArrayList<>();
        userManager= UserManager.getInstance(getActivity());
        // Requires arguments carrying a DestinationCategory under Constant.TRANSPORT_DATA; without
        // arguments getArguments() returns null and this line throws.
        mDestinationCategory= (DestinationCategory) getArguments().getSerializable(Constant.TRANSPORT_DATA);
    }

    private void initView() {
        mLvGood=(PullToRefreshListView)mRootView.findViewById(R.id.lv_good_ShopGoodFragment);
        // BOTH enables the pull-down (refresh) and pull-up (load more) gestures, handled by the
        // two callbacks set in initListener.
        mLvGood.setMode(PullToRefreshBase.Mode.BOTH);
        View  emptyView=View.inflate(getActivity(),R.layout.layout_no_data,null);
        // Shown whenever the adapter has no goods, for example before the first reply or after an
        // empty page-1 result.
        mLvGood.setEmptyView(emptyView);
        // Labels for the top (pull-down) loading layout only; the second proxy below sets the
        // bottom one.
        ILoadingLayout startLabels = mLvGood.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("pull down to refresh");
        startLabels.setRefreshingLabel("loading");
        startLabels.setReleaseLabel("refresh after release");
        ILoadingLayout endLabels = mLvGood.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("pull up to load more");
        endLabels.setRefreshingLabel("loading");
        endLabels.setReleaseLabel("loading after release");
        mGoodAdapter=new GoodAdapter();
        mLvGood.setAdapter(mGoodAdapter);
        // First load runs after the adapter is attached, so notifyDataSetChanged in the callback
        // updates the visible list.
        requestGood(true);
    }

    /**
     * When isRefresh is true, the list is rebuilt from page 1; when false, the current startNum page is
     * appended to what is already shown.
     */
    private void requestGood(final boolean isRefresh) {
        if (isRefresh){
            startNum=1;
        }
        HashMap<String,Object> map=new HashMap<>();
        map.put("token",userManager.getToken());
        map.put("page",startNum);
        map.put("limit",limitNum);
        map.put("dest_cat",mDestinationCategory.getRegionId());
        OkHttpUtils.postAsyn("https://api.travelshop.example/shop/list", map, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The reply can arrive after the fragment is detached, when getActivity() is null;
                // in that case nothing is touched.
                if (!isAdded()) {
                    return;
                }
                // Ends the pull animation for either direction before the result is handled.
                mLvGood.onRefreshComplete();
                LogUtils.e(TAG,"网络请求失败");
                // Only a pull-up advanced startNum, so only an append is rolled back; a refresh
                // already set it to 1.
                if (!isRefresh) {
                    startNum--;
                }
            }

            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                mLvGood.onRefreshComplete();
                LogUtils.d(TAG,response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String message=jsonObject.getString("message");
                    int code=jsonObject.getInt("code");
                    // Every non-200 code, 301 included, undoes the pull-up advance before the
                    // branches below return.
                    if (200!=code && !isRefresh) {
                        startNum--;
                    }
                    // 301 toasts the server message and opens LoginActivity; other non-200 codes
                    // only toast. In both cases the list keeps what it already shows.
                    if (301== code) {
                        ToastUtils.showShort(getActivity(), message);
                        Intent intent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }else if (200!=code){
                        ToastUtils.showShort(getActivity(), message);
                        return;
                    }
                    // Cleared when the first page arrives, so overlapping reloads do not append twice.
                    if (isRefresh) {
                        mGoodList.clear();
                    }
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject data=jsonArray.getJSONObject(i);
                        Good good=new Good();
                        good.setGoodId(data.getString("goods_id"));
                        good.setOrigin(data.getString("departure"));
                        good.setDestination(data.getString("destination"));
                        good.setGoodDays(data.getString("travel"));
                        good.setShareNum(data.getString("share_count"));
                        good.setPraiseNum(data.getString("collect_count"));
                        good.setGoodImg(data.getString("goods_img"));
                        good.setGoodThumb(data.getString("goods_thumb"));
                        // Only 0 and 1 are mapped; any other value leaves setHotState uncalled.
                        switch (data.getInt("is_hot")){
                            case 0://不火
                                good.setHotState(Good.STATE_NORMAL);
                                break;
                            case 1://火
                                good.setHotState(Good.STATE_HOT);
                                break;
                        }

                        JSONArray datePriceArray=data.getJSONArray("datePrice");
                        List<GoodDate> goodDateList=new ArrayList<>();
                        for (int j=0;j<datePriceArray.length();j++){
                            JSONObject datePriceData=datePriceArray.getJSONObject(j);
                            Calendar calendar=Calendar.getInstance();
                            // The server date is in seconds and is multiplied by 1000 for
                            // milliseconds; for example, 1500000000 becomes 1500000000000.
                            calendar.setTimeInMillis(datePriceData.getLong("date")*1000);
                            GoodDate goodDate=new GoodDate();
                            goodDate.setTime(calendar.getTimeInMillis());
                            goodDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                            // Calendar months are zero-based, so 1 is added to store January as 1.
                            goodDate.setMonth(calendar.get(Calendar.MONTH)+1);
                            goodDate.setYear(calendar.get(Calendar.YEAR));
                            // Kept in Calendar numbering, where 1 is Sunday and 7 is Saturday.
                            goodDate.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
                            goodDate.setGoodDateId(datePriceData.getString("id"));
                            goodDate.setPrice(datePriceData.getString("price"));
                            goodDate.setProfit(datePriceData.getString("profit"));
                            goodDate.setPurchaseNum(datePriceData.getString("reserved"));
                            goodDate.setTotalNum(datePriceData.getString("stock"));
                            goodDateList.add(goodDate);
                        }
                        // The first date entry supplies the summary price, profit, time and counts
                        // shown in the row. With an empty datePrice these stay unset, which is why
                        // getView checks the time for emptiness.
                        if (goodDateList.size()>0){
                            good.setGoodPrice(goodDateList.get(0).getPrice());
                            good.setGoodProfit(goodDateList.get(0).getProfit());
                            good.setGoodTime(goodDateList.get(0).getTime()+"");
                            good.setPurchaseNum(goodDateList.get(0).getPurchaseNum());
                            good.setTotalNum(goodDateList.get(0).getTotalNum());
                        }
                        good.setGoodDateList(goodDateList);
                        mGoodList.add(good);
                    }
                    mGoodAdapter.notifyDataSetChanged();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Goods parsed before the malformed element stay in the list and are shown.
                    mGoodAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void initListener() {
        mLvGood.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestGood(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before requestGood(false) so the request asks for the next page; the
                // callbacks step it back on failure.
                startNum++;
                requestGood(false);
            }
        });
        mLvGood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), GoodDetialActivity.class);
                // Subtracting 1 turns the list position into the mGoodList index, so position 1
                // opens the first good. The Good is passed to GoodDetialActivity as the
                // TRANSPORT_DATA extra.
                intent.putExtra(Constant.TRANSPORT_DATA, mGoodList.get(position-1));
                startActivity(intent);
            }
        });
    }

    /**
     * Renders mGoodList in rows of item_good_collecation_acti, and inflates a row only when no
     * recycled one is passed in.
     */
    class GoodAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mGoodList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGoodList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row has its child views found once and cached as a ViewHolder tag; recycled
            // rows read the holder back.
            if (convertView==null){
                convertView=View.inflate(getActivity(),R.layout.item_good_collecation_acti,null);
                holder=new ViewHolder();
                holder.tvOrigin=(TextView) convertView.findViewById(R.id.tv_origin_item_CollectionActivity);
                holder.tvDestination=(TextView)convertView.findViewById(R.id.tv_destination_item_CollectionActivity);
                holder.tvDays=(TextView)convertView.findViewById(R.id.tv_days_item_CollectionActivity);
                holder.tvPurchaseNum=(TextView)convertView.findViewById(R.id.tv_purchaseNum_item_CollectionActivity);
                holder.tvTotalNum=(TextView)convertView.findViewById(R.id.tv_toatlNum_item_CollectionActivity);
                holder.tvPrice=(TextView) convertView.findViewById(R.id.tv_price_item_CollectionActivity);
                holder.tvProfit=(TextView) convertView.findViewById(R.id.tv_profit_item_CollectionActivity);
                holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time_item_CollectionActivity);
                holder.ivPic= (ImageView) convertView.findViewById(R.id.iv_goodPic_item_CollectionActivity);
                holder.btnCollect=(ImageView) convertView.findViewById(R.id.iv_collect_item_CollectionActivity);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            // Every field is set on each bind, so a recycled row never keeps the previous good's
            // values.
            Good good=mGoodList.get(position);
            holder.tvOrigin.setText(good.getOrigin());
            holder.tvDestination.setText(good.getDestination());
            holder.tvDays.setText(good.getGoodDays());
            holder.tvPurchaseNum.setText(good.getPurchaseNum());
            holder.tvTotalNum.setText(good.getTotalNum());
            holder.tvPrice.setText(good.getGoodPrice());
            holder.tvProfit.setText(good.getGoodProfit());
            // The stored millisecond time is formatted as a calendar date, for example 2017-07-14;
            // a good without dates has no time and shows none.
            holder.tvTime.setText(TextUtils.isEmpty(good.getGoodTime()) ? "" : DateUtils.long2String(Long.parseLong(good.getGoodTime()), DateUtils.DATE_SMALL_STR));
            UILUtils.loadImg(good.getGoodImg(),holder.ivPic, R.mipmap.tempnew_img_destination_nor);
            // The collect icon from the shared row layout is hidden on every row.
            holder.btnCollect.setVisibility(View.GONE);
            return convertView;
        }
        class ViewHolder{
            TextView tvOrigin;
            TextView tvDestination;
            TextView tvDays;
            TextView tvPurchaseNum;
            TextView tvTotalNum;
            TextView tvPrice;
            TextView tvProfit;
            TextView tvTime;
            ImageView ivPic;
            ImageView btnCollect;
        }
    }
}
