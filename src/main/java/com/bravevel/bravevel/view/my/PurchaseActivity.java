/*
 * Shows the signed-in user's header and a paged list of goods that can be bought with points, and
 * opens a detail screen for a chosen item. A pull-down calls requestPurchase(true), which resets
 * startNum to 1 and replaces the rows. A pull-up raises startNum first and then calls
 * requestPurchase(false), which appends the reply. A failed pull-up lowers startNum again, so it
 * always points at the last page loaded. The adapter draws rows straight from mPurchaseList, which
 * only the request callback changes.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Purchase;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity {
    /**
     * Public because its value is sent as the TRANSPORT_FROM extra when the detail screen opens.
     */
    public static final String TAG = "PurchaseActivity";
    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;
    /**
     * The next page to request, counted from 1. It is shared by the pull-up listener and the
     * request callbacks.
     */
    private int startNum = 1;
    private int limitNum = 10;
    private PullToRefreshListView mLvPurchase;
    //数据源
    private List<Purchase> mPurchaseList;
    //适配器
    private PurchaseAdapter mPurchaseAdapter;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        // Must run before initView, because initView reads userManager and attaches the adapter
        // that reads mPurchaseList.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        mPurchaseList = new ArrayList<Purchase>();
        userManager = UserManager.getInstance(PurchaseActivity.this);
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
        UILUtils.loadImg(userManager.getUserImg(),mIvUserImgHead,
                R.mipmap.my_img_head_portrait_nor2x);

        mLvPurchase = (PullToRefreshListView) findViewById(R.id.lv_purchase_PurchaseActivity);
        // Both pull gestures go to the listener set in initListener: pull-down reloads and pull-up
        // fetches the next page.
        mLvPurchase.setMode(PullToRefreshBase.Mode.BOTH);
        //空布局
        View emptyView = View.inflate(this, R.layout.layout_no_data, null);
        //设置空布局
        mLvPurchase.setEmptyView(emptyView);
        //设置上拉或下拉刷新提示
        ILoadingLayout startLabels = mLvPurchase.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("loading");// 刷新时
        startLabels.setReleaseLabel("refresh after release");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = mLvPurchase.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("loading");// 加载时
        endLabels.setReleaseLabel("loading after release");// 上拉达到一定距离时，显示的提示

        mPurchaseAdapter = new PurchaseAdapter();
        mLvPurchase.setAdapter(mPurchaseAdapter);
        //网络请求
        requestPurchase(true);

    }

    /**
     * 网络请求
     *
     * @param isRefresh 是否从第一页重新加载
     */
    private void requestPurchase(final boolean isRefresh) {
        // A refresh restarts at page 1 and its reply replaces the rows. Otherwise the reply is
        // appended.
        if(isRefresh){
            startNum = 1;
        }
        // Unlike the claim flow, this list request carries only paging values and no token. For
        // example, after two successful pull-ups it sends page 3 with limit 10.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", startNum);
        map.put("limit", limitNum);
        OkHttpUtils.postAsyn("https://api.app.example/exchange/list", map, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                // Ends the pull animation whether the request failed or got a reply.
                mLvPurchase.onRefreshComplete();
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if(!isRefresh){
                    startNum--;
                }
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(final String response) {
                mLvPurchase.onRefreshComplete();
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String message = jsonObject.getString("message");
                    // A reply with no "message" or "code" throws and goes to the catch, leaving
                    // the rows as they were.
                    int code = jsonObject.getInt("code");

                    // Any code besides 200 gives a pull-up's page back.
                    if(200 != code && !isRefresh){
                        startNum--;
                    }

                    // Code 301 opens LoginActivity and returns before any row changes.
                    if(301 == code){
                        ToastUtils.showShort(PurchaseActivity.this,message);
                        Intent intent = new Intent(PurchaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if(200 != code){
                        ToastUtils.showShort(PurchaseActivity.this,message);
                        return;
                    }

                    JSONArray data = jsonObject.getJSONArray("data");
                    // Cleared when the first page arrives, so overlapping reloads do not append twice.
                    if(isRefresh){
                        mPurchaseList.clear();
                    }
                    // Each item is read as four strings: goods id, name, points price, and image
                    // address. A missing key stops the loop, and the rows added before it are
                    // kept.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject purchaseObj = data.getJSONObject(i);
                        Purchase purchase = new Purchase();
                        purchase.setPurchaseId(purchaseObj.getString("goods_id"));
                        purchase.setPurchaseName(purchaseObj.getString("goods_name"));
                        purchase.setPurchasePoints(purchaseObj.getString("integral"));
                        purchase.setPurchaseImg(purchaseObj.getString("goods_img"));
                        mPurchaseList.add(purchase);
                    }
                    // A single redraw after the whole page has been added.
                    mPurchaseAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows added before a malformed item stay, so the list must hear of them.
                    mPurchaseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvPurchase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                requestPurchase(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The counter goes up before the request. For example, startNum 1 becomes 2 and
                // page 2 is requested. The callbacks bring it back to 1 if the request fails or
                // gets any code other than 200.
                startNum ++ ;
                requestPurchase(false);
            }
        });
    }

    /**
     * Exposes mPurchaseList to the list. When it is empty, the list shows the no-data layout set
     * in initView.
     */
    class PurchaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPurchaseList.size();
        }

        @Override
        public Object getItem(int i) {
            return mPurchaseList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Inflates a row only when nothing is recycled, and caches its child views in the tag
            // so later calls skip the lookups.
            if (convertView == null) {
                convertView = View.inflate(PurchaseActivity.this, R.layout.item_purchase_purchase_acti, null);
                viewHolder = new ViewHolder();

                viewHolder.tvPurchaseName = (TextView) convertView.findViewById(R.id.tv_purchaseName_item_PurchaseActivity);
                viewHolder.tvPurchasePoints = (TextView) convertView.findViewById(R.id.tv_purchasePoints_item_PurchaseActivity);
                viewHolder.ivPurchaseImg = (ImageView) convertView.findViewById(R.id.iv_purchaseImg_item_PurchaseActivity);
                viewHolder.btnPurchase = (ImageView) convertView.findViewById(R.id.iv_purchase_item_PurchaseActivity);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Purchase purchase = mPurchaseList.get(i);
            viewHolder.tvPurchaseName.setText(purchase.getPurchaseName());
            viewHolder.tvPurchasePoints.setText(purchase.getPurchasePoints());
            // Loads the item image from its address, with a placeholder image as the fallback.
            UILUtils.loadImg(purchase.getPurchaseImg(),viewHolder.ivPurchaseImg,
                    R.mipmap.tempnew_purcharse_img_nor);

            // The listener is set again on every call, so a recycled row opens the item it shows
            // now. The Purchase is passed as an extra, which requires it to be Serializable or
            // Parcelable.
            viewHolder.btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PurchaseActivity.this,PurchaseDetialActivity.class);
                    intent.putExtra(Constant.TRANSPORT_DATA,purchase);
                    intent.putExtra(Constant.TRANSPORT_FROM,PurchaseActivity.TAG);
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Holds one row's child views so that getView can skip repeated findViewById calls.
         */
        class ViewHolder{
            TextView tvPurchaseName;
            TextView tvPurchasePoints;
            ImageView ivPurchaseImg;
            ImageView btnPurchase;
        }
    }
}
