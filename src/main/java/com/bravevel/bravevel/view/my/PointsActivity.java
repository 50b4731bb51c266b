/*
 * Shows the signed-in user's header and a paged list of point tasks fetched from the server, and
 * lets the user claim points for finished tasks. A pull-down calls requestPoints(true), which
 * restarts at page 1 and replaces the rows. A pull-up first raises startNum and then calls
 * requestPoints(false), which appends the reply. startNum is the one page counter shared by the
 * gesture listeners and the request callbacks. A failed pull-up lowers it again. A successful
 * claim through receivePoints reloads the list from page 1, so the rows show the server's new
 * state.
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
import com.bravevel.bravevel.model.Points;
import com.bravevel.bravevel.utils.BaseActivity;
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

public class PointsActivity extends BaseActivity {

    private static final String TAG = "PointsActivity";
    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;
    /**
     * The next page to ask for, counted from 1. Pull-ups raise it, refreshes reset it to 1, and
     * failed pull-ups lower it again.
     */
    private int startNum = 1;
    /**
     * Page size sent as "limit" with every list request.
     */
    private int limitNum = 10;
    private PullToRefreshListView mLvPoints;
    //数据源
    private List<Points> mPointsList;
    //适配器
    private PointsAdapter mPointsAdapter;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_points);

        // Must run before initView, because initView reads userManager and attaches the adapter
        // that reads mPointsList. Swapping the two would dereference null fields.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        mPointsList = new ArrayList<Points>();
        userManager = UserManager.getInstance(PointsActivity.this);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);

        mTvUserNameHead = (TextView) findViewById(R.id.tv_userName_head_MainMyFragment);
        mTvUserPhoneHead = (TextView) findViewById(R.id.tv_phone_head_MainMyFragment);
        mTvUserCompanyHead = (TextView) findViewById(R.id.tv_company_head_MainMyFragment);
        mIvUserImgHead = (ImageView) findViewById(R.id.iv_userImg_head_MainMyFragment);

        // The header is filled once from UserManager's stored values and is not updated by the
        // list requests.
        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        UILUtils.loadImg(userManager.getUserImg(), mIvUserImgHead,
                R.mipmap.my_img_head_portrait_nor2x);

        mLvPoints = (PullToRefreshListView) findViewById(R.id.lv_points_PointsActivity);
        //设置上拉或下拉刷新
        mLvPoints.setMode(PullToRefreshBase.Mode.BOTH);
        //空布局
        View emptyView = View.inflate(this, R.layout.layout_no_data, null);
        //设置空布局
        mLvPoints.setEmptyView(emptyView);
        //设置上拉或下拉刷新提示
        ILoadingLayout startLabels = mLvPoints.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("loading");// 刷新时
        startLabels.setReleaseLabel("refresh after release");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = mLvPoints.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("loading");// 加载时
        endLabels.setReleaseLabel("loading after release");// 上拉达到一定距离时，显示的提示
        //设置适配器
        mPointsAdapter = new PointsAdapter();
        mLvPoints.setAdapter(mPointsAdapter);

        //网络请求
        requestPoints(true);

    }

    /**
     * 网络请求
     *
     * @param isRefresh 是否从第一页重新加载
     */
    private void requestPoints(final boolean isRefresh) {
        // A refresh restarts at page 1 and its reply replaces the rows. A pull-up keeps the rows
        // and appends the next page.
        if(isRefresh){
            startNum = 1;
        }

        // Body of the list request. For example, after the first load and two successful pull-ups,
        // startNum is 3, so this sends page 3 with limit 10.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", userManager.getToken());
        map.put("page", startNum);
        map.put("limit", limitNum);

        OkHttpUtils.postAsyn("https://api.app.example/integral/list", map, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                // Ends the pull animation in every outcome, so the list can take the next gesture.
                mLvPoints.onRefreshComplete();
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if(!isRefresh){
                    startNum--;
                }
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(final String response) {
                mLvPoints.onRefreshComplete();
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A reply with no "message" or "code" throws JSONException, which jumps to the
                    // catch below without changing any rows.
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Any code besides 200 gives a pull-up's page back.
                    if(200 != code && !isRefresh){
                        startNum--;
                    }

                    // Code 301 opens LoginActivity and leaves the list untouched. The page counter
                    // has already been given back above.
                    if (301 == code) {
                        ToastUtils.showShort(PointsActivity.this, message);
                        Intent intent = new Intent(PointsActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if(200 != code){
                        ToastUtils.showShort(PointsActivity.this, message);
                        return;
                    }
                    JSONArray data = jsonObject.getJSONArray("data");
                    // Cleared when the first page arrives, so overlapping reloads do not append twice.
                    if(isRefresh){
                        mPointsList.clear();
                    }

                    // Each item becomes one Points. A missing key throws and stops the loop, and
                    // the rows added so far are kept.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject pointsObj = data.getJSONObject(i);

                        Points points = new Points();
                        points.setPointsId(pointsObj.getString("id"));
                        points.setPointsName(pointsObj.getString("title"));
                        points.setPointsNum(pointsObj.getString("integral"));
                        points.setHaveNum(pointsObj.getString("complete_num"));
                        points.setNeedNum(pointsObj.getString("target_num"));

                        // Server type 1 maps to share and 2 to book. Any other value falls back to
                        // share, so the adapter's icon switch always matches a case.
                        int type = pointsObj.getInt("type");
                        switch (type) {
                            case 1:
                                points.setPointsType(Points.TYPE_SHARE);
                                break;
                            case 2:
                                points.setPointsType(Points.TYPE_BOOK);
                                break;
                            default:
                                points.setPointsType(Points.TYPE_SHARE);
                                break;
                        }

                        // Only a task that is complete and not yet claimed can be claimed. For
                        // example, is_receive 0 with is_complete 1 gives state 1, while is_receive
                        // 1 with is_complete 1 gives state 0.
                        int isReceive = pointsObj.getInt("is_receive");
                        int isComplete = pointsObj.getInt("is_complete");
                        if(isReceive == 0 && isComplete == 1){
                            //可领取
                            points.setReceivedState(1);
                        }else {
                            //不可领取
                            points.setReceivedState(0);
                        }
                        mPointsList.add(points);
                    }

                    // Called once, after the whole page has been added, so the list redraws a
                    // single time per reply.
                    mPointsAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows added before a malformed item stay, so the list must hear of them.
                    mPointsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // The back arrow closes this screen.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvPoints.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                requestPoints(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The counter goes up before the request is sent. For example, startNum 2 becomes
                // 3 and page 3 is requested. If that fails or the server answers with another
                // code, the callback brings it back to 2.
                startNum++;
                requestPoints(false);
            }
        });
    }

    /**
     * Reads mPointsList directly, so rows change only when a callback edits the list and calls
     * notifyDataSetChanged. When the count is 0, the list shows the empty layout set in initView.
     */
    class PointsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPointsList.size();
        }

        @Override
        public Object getItem(int i) {
            return mPointsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // A row layout is inflated only when no recycled view is given. Its child views are
            // looked up once and kept in the tag as a ViewHolder.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(PointsActivity.this, R.layout.item_points_points_acti, null);
                viewHolder = new ViewHolder();

                viewHolder.tvPointsName = (TextView) convertView.findViewById(R.id.tv_pointsName_item_PointsActivity);
                viewHolder.tvPointsNum = (TextView) convertView.findViewById(R.id.tv_pointsNum_item_PointsActivity);
                viewHolder.tvPointsNeedNum = (TextView) convertView.findViewById(R.id.tv_needNum_item_PointsActivity);
                viewHolder.tvPointsHaveNum = (TextView) convertView.findViewById(R.id.tv_haveNum_item_PointsActivity);
                viewHolder.ivPointsImg = (ImageView) convertView.findViewById(R.id.iv_pointsImg_item_PointsActivity);
                viewHolder.btnReceive = (ImageView) convertView.findViewById(R.id.iv_receive_item_PointsActivity);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Points points = mPointsList.get(i);
            viewHolder.tvPointsName.setText(points.getPointsName());
            viewHolder.tvPointsNum.setText(points.getPointsNum());
            viewHolder.tvPointsNeedNum.setText(points.getNeedNum());
            viewHolder.tvPointsHaveNum.setText(points.getHaveNum());
            // A claimable row gets the active image, an enabled button, and a click listener bound
            // to this row's task id. Other rows get the disabled image and a disabled button.
            if(points.getReceivedState() == 1){
                viewHolder.btnReceive.setImageResource(R.mipmap.but_receive_nor2x);
                viewHolder.btnReceive.setEnabled(true);
                viewHolder.btnReceive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        receivePoints(points.getPointsId());
                    }
                });
            }else {
                viewHolder.btnReceive.setImageResource(R.mipmap.but_receive_dis2x);
                viewHolder.btnReceive.setEnabled(false);
            }
            // Picks the task icon. Only the two types that the parser produces are handled here.
            switch (points.getPointsType()) {
                case Points.TYPE_SHARE:
                    viewHolder.ivPointsImg.setImageResource(R.mipmap.icon_daily_share2x);
                    break;
                case Points.TYPE_BOOK:
                    viewHolder.ivPointsImg.setImageResource(R.mipmap.icon_booking2x);
                    break;
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvPointsName;
            TextView tvPointsNum;
            TextView tvPointsHaveNum;
            TextView tvPointsNeedNum;
            ImageView ivPointsImg;
            ImageView btnReceive;
        }
    }

    /**
     * 领取积分的网络请求
     * @param pointsId 积分任务的id
     */
    private void receivePoints(String pointsId){
        // Body of the claim request: the session token and the id of the task to claim.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", userManager.getToken());
        map.put("id", pointsId);

        OkHttpUtils.postAsyn("https://api.app.example/integral/receive", map, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                mLvPoints.onRefreshComplete();
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(final String response) {
                mLvPoints.onRefreshComplete();
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // 301 sends the user to log in, and any other code other than 200 shows the
                    // server message only. 200 shows the message and reloads page 1 to pick up
                    // each task's new claim state.
                    if (301 == code) {
                        ToastUtils.showShort(PointsActivity.this, message);
                        Intent intent = new Intent(PointsActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }else if(200 != code){
                        ToastUtils.showShort(PointsActivity.this, message);
                        return;
                    }else {
                        ToastUtils.showShort(PointsActivity.this, message);
                        requestPoints(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
