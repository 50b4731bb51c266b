/*
 * Shows one ranking category as a paged pull-to-refresh list, with a header row for the signed-in
 * user's own position. The category comes from the fragment arguments, and every request sends it
 * together with the user's token. Pull-down reloads page 1 and the header. Pull-up raises
 * startNum, appends the next page and also reloads the header. Each callback ends the refresh
 * animation, and rows and header share one display rule: ranks 1 to 3 show a medal image in place
 * of the number.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Rank;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedRankingFragment extends Fragment {


    private static final String TAG = "SharedRankingFragment";
    private View mRootView;
    private TextView mTvRankNo;
    private TextView mTvRankName;
    private TextView mTvRankPoints;
    private ImageView mIvRankImg;
    private PullToRefreshListView mLvRank;
    /**
     * Page number sent as "page". It starts at 1 and is reset to 1 on refresh. It is raised before
     * a load-more request and lowered again when that request fails, so a failed load-more retries
     * the same page.
     */
    private int startNum = 1;
    /**
     * Rows asked for per page, sent as "limit".
     */
    private int limitNum = 10;
    /**
     * The default is replaced in initData by the category string from the arguments.
     */
    private String rankCategory = "1";
    private ImageView mIvMark;
    private UserManager userManager;
    /**
     * Backing list read directly by RankAdapter; a refresh replaces it and a load-more appends to
     * it.
     */
    private List<Rank> mRankList;
    private RankAdapter mRankAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_shared_ranking, null);

        // Order matters: initView starts requests that read userManager and rankCategory and
        // builds the adapter over mRankList, so initData must run first; initListener needs
        // mLvRank, which initView looks up.
        initData();
        initView();
        initListener();

        return mRootView;
    }

    private void initData() {

        mRankList = new ArrayList<>();

        userManager = UserManager.getInstance(getActivity());

        Bundle bundle = getArguments();
        // Precondition: the fragment must be given arguments holding the category under
        // Constant.TRANSPORT_DATA, because getArguments() returns null otherwise and this line
        // throws.
        rankCategory = bundle.getString(Constant.TRANSPORT_DATA);

    }

    private void initView() {
        mTvRankNo = (TextView) mRootView.findViewById(R.id.tv_rankNo_SharedRankingFragment);
        mTvRankName = (TextView) mRootView.findViewById(R.id.tv_rankName_SharedRankingFragment);
        mTvRankPoints = (TextView) mRootView.findViewById(R.id.tv_rankPoints_SharedRankingFragment);
        mIvRankImg = (ImageView) mRootView.findViewById(R.id.iv_rankImg_SharedRankingFragment);
        mIvMark = (ImageView) mRootView.findViewById(R.id.iv_rankNo_SharedRankingFragment);
        mLvRank = (PullToRefreshListView) mRootView.findViewById(R.id.lv_rank_SharedRankingFragment);

        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh of the OnRefreshListener2 set in initListener.
        mLvRank.setMode(PullToRefreshBase.Mode.BOTH);
        View emptyView = View.inflate(getActivity(), R.layout.layout_no_data,null);
        // The list shows this view while the adapter has no rows, for example before the first
        // page arrives or when the server returns an empty array.
        mLvRank.setEmptyView(emptyView);


        // The arguments (true, false) pick the header-side labels only, so these texts apply to
        // pull-down.
        ILoadingLayout startLabels = mLvRank
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");
        startLabels.setRefreshingLabel("loading");
        startLabels.setReleaseLabel("refresh after release");

        // The arguments (false, true) pick the footer-side labels, used for pull-up load-more.
        ILoadingLayout endLabels = mLvRank.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("pull up to load more");
        endLabels.setRefreshingLabel("loading");
        endLabels.setReleaseLabel("loading after release");

        mRankAdapter = new RankAdapter();
        mLvRank.setAdapter(mRankAdapter);

        // The first page and the user's own rank are requested side by side, and either may finish
        // first.
        requestRank(true);
        requestMyRank();
    }

    /**
     * Fills the header row from the user's own entry for the current category; the list is not
     * touched.
     */
    private void requestMyRank() {

        HashMap<String,Object> params = new HashMap<>();
        params.put("token",userManager.getToken());
        params.put("type",rankCategory);

        OkHttpUtils.postAsyn("https://api.app.example/rank/mine", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {

                // The refresh animation is ended on failure too, or the spinner would keep
                // running.
                mLvRank.onRefreshComplete();
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String result) {

                mLvRank.onRefreshComplete();

                LogUtils.d(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Code 301 and every other non-200 code leave the header unchanged without a
                    // message; only requestRank shows the login screen.
                    if (301 == code) {
                        return;
                    }
                    if (200 != code) {
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");

                    // Appending "" turns the int into text, because setText(int) would read the
                    // number as a resource id.
                    mTvRankNo.setText(data.getInt("rownum")+"");
                    mTvRankName.setText(data.getString("user_name"));
                    mTvRankPoints.setText(data.getString("points"));
                    UILUtils.loadImg(data.getString("headimg"),mIvRankImg,R.mipmap.my_img_head_portrait_nor2x);
                    // Same medal rule as RankAdapter.getView: ranks 1 to 3 swap the number for a
                    // medal icon, and any other rank shows the number again.
                    if (data.getInt("rownum") == 1) {
                        mTvRankNo.setVisibility(View.INVISIBLE);
                        mIvMark.setVisibility(View.VISIBLE);
                        mIvMark.setImageResource(R.mipmap.icon_first2x);
                    }else if (data.getInt("rownum") == 2) {
                        mTvRankNo.setVisibility(View.INVISIBLE);
                        mIvMark.setVisibility(View.VISIBLE);
                        mIvMark.setImageResource(R.mipmap.icon_second2x);
                    }else if (data.getInt("rownum") == 3) {
                        mTvRankNo.setVisibility(View.INVISIBLE);
                        mIvMark.setVisibility(View.VISIBLE);
                        mIvMark.setImageResource(R.mipmap.icon_third2x);
                    }else {
                        mTvRankNo.setVisibility(View.VISIBLE);
                        mIvMark.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * With refresh true it loads page 1 and replaces the list; with false it appends the page in
     * startNum. For example, after page 2 has loaded, a pull-up sends page 3, and a failure sets
     * startNum back to 2.
     */
    private void requestRank(final boolean refresh) {

        if (refresh) {
            startNum = 1;
        }

        HashMap<String,Object> params = new HashMap<>();
        params.put("token",userManager.getToken());
        params.put("page",startNum);
        params.put("limit",limitNum);
        params.put("type",rankCategory);

        OkHttpUtils.postAsyn("https://api.app.example/rank/list", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The response can arrive after the fragment has left its activity; without this
                // check getActivity() and the views could be used while detached.
                if (!isAdded()) {
                    return;
                }

                mLvRank.onRefreshComplete();
                LogUtils.e(TAG, "网络请求失败");
                // Undoes the increment made in onPullUpToRefresh; a refresh fixed the page at 1,
                // so there is nothing to undo.
                if (!refresh) {
                    startNum--;
                }
            }

            @Override
            public void onResponse(String result) {
                if (!isAdded()) {
                    return;
                }

                mLvRank.onRefreshComplete();

                LogUtils.d(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // The rollback comes before the code checks, so it covers 301 as well as every
                    // other failure code.
                    if (200 != code && !refresh) {
                        startNum--;
                    }
                    // Code 301 shows the server message and opens LoginActivity, leaving the list
                    // as it was.
                    if (301 == code) {
                        ToastUtils.showShort(getActivity(),message);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    if (200 != code) {
                        ToastUtils.showShort(getActivity(),message);
                        return;
                    }
                    // Cleared when the first page arrives, so overlapping reloads do not append twice.
                    if (refresh) {
                        mRankList.clear();
                    }
                    JSONArray data = jsonObject.getJSONArray("data");

                    // Rows are appended in server order with no check for duplicates, so page 2
                    // lands after page 1.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsobj = data.getJSONObject(i);
                        Rank rank = new Rank();
                        rank.setRankNo(jsobj.getInt("rownum"));
                        rank.setRankName(jsobj.getString("user_name"));
                        rank.setRankPoints(jsobj.getString("points"));
                        rank.setRankImg(jsobj.getString("headimg"));
                        mRankList.add(rank);
                    }

                    // The list is notified once, after the whole batch is added.
                    mRankAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows parsed before the bad item stay in mRankList, and a refresh may already
                    // have cleared it, so the adapter is notified to match.
                    mRankAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    private void initListener() {

        // OnRefreshListener2 gives separate callbacks for the two pull directions allowed by
        // Mode.BOTH.
        mLvRank.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                requestRank(true);
                requestMyRank();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // startNum is raised before the call, so requestRank(false) sends the next page;
                // requestRank lowers it again if the request fails.
                startNum++;
                requestRank(false);
                requestMyRank();

            }
        });
    }

    /**
     * Reads mRankList on every call, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRankList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows have no distinct ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflation and view lookups happen only for new rows, and the holder is stored in the
            // tag so recycled rows skip them.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_rank_shareranking_frag, null);
                viewHolder = new ViewHolder();
                // The item layout uses the same view ids as the header row in the fragment layout.
                viewHolder.tvRankNo = (TextView) convertView.findViewById(R.id.tv_rankNo_SharedRankingFragment);
                viewHolder.tvRankName = (TextView) convertView.findViewById(R.id.tv_rankName_SharedRankingFragment);
                viewHolder.tvRankPoints = (TextView) convertView.findViewById(R.id.tv_rankPoints_SharedRankingFragment);
                viewHolder.ivRankImg = (ImageView) convertView.findViewById(R.id.iv_rankImg_SharedRankingFragment);
                viewHolder.ivMark = (ImageView) convertView.findViewById(R.id.iv_rankNo_SharedRankingFragment);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Rank rank = mRankList.get(position);

            viewHolder.tvRankNo.setText(rank.getRankNo()+"");
            viewHolder.tvRankName.setText(rank.getRankName());
            viewHolder.tvRankPoints.setText(rank.getRankPoints());
            UILUtils.loadImg(rank.getRankImg(),viewHolder.ivRankImg,R.mipmap.my_img_head_portrait_nor2x);
            // Each branch sets both visibilities because rows are recycled; without the else, a
            // row reused from rank 1 and showing rank 7 would keep the medal and hide the number.
            if (rank.getRankNo() == 1) {
                viewHolder.tvRankNo.setVisibility(View.INVISIBLE);
                viewHolder.ivMark.setVisibility(View.VISIBLE);
                viewHolder.ivMark.setImageResource(R.mipmap.icon_first2x);
            }else if (rank.getRankNo() == 2) {
                viewHolder.tvRankNo.setVisibility(View.INVISIBLE);
                viewHolder.ivMark.setVisibility(View.VISIBLE);
                viewHolder.ivMark.setImageResource(R.mipmap.icon_second2x);
            }else if (rank.getRankNo() == 3) {
                viewHolder.tvRankNo.setVisibility(View.INVISIBLE);
                viewHolder.ivMark.setVisibility(View.VISIBLE);
                viewHolder.ivMark.setImageResource(R.mipmap.icon_third2x);
            }else {
                viewHolder.tvRankNo.setVisibility(View.VISIBLE);
                viewHolder.ivMark.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches one row's child views so getView does not search for them on reuse.
         */
        class ViewHolder {
            TextView tvRankNo;
            TextView tvRankName;
            TextView tvRankPoints;
            ImageView ivRankImg;
            ImageView ivMark;
        }
    }
}
