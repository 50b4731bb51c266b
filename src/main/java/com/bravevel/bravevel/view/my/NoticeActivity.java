/*
 * Lists the user's notices in a pull-to-refresh list that loads pages of ten, under a header that
 * shows the stored user name, phone, company and avatar. requestNotice fills the shared
 * mNoticeList (cleared on refresh, added to on pull-up) and notifies NoticeAdapter. Each row can
 * delete its notice or open it. Delete sends the request, removes the row at once, and reloads
 * page one if the request fails or the server rejects it. Opening shows the content in a
 * NoticeDialog, sends a read request and marks the row read without waiting for the reply.
 * startNum is shared by the listeners and callbacks; pull-up raises it before the request, and the
 * failure paths lower it again.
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
import com.bravevel.bravevel.model.Notice;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.bravevel.bravevel.widget.NoticeDialog;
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

public class NoticeActivity extends BaseActivity {
    private static final String TAG = NoticeActivity.class.getSimpleName();

    /**
     * The header views are filled once in initView from UserManager and are not updated after
     * that.
     */
    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;

    // 下拉刷新上拉加载
    private PullToRefreshListView mLvNotice;

    /**
     * Shared by requestNotice, NoticeAdapter and the row click handlers, which remove items and
     * change their read state in place.
     */
    private List<Notice> mNoticeList;

    private NoticeAdapter mNoticeAdapter;

    private UserManager userManager;

    /**
     * One-based page number sent as "page"; pull-up raises it before requesting.
     */
    private int startNum = 1;
    /**
     * Page size sent as "limit"; it never changes.
     */
    private int limitNum = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // initView calls requestNotice and fills the header from userManager, so initData must run
        // first. initListener uses mLvNotice, so it must run after initView.
        initData();
        initView();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mNoticeList = new ArrayList<>();

        userManager = UserManager.getInstance(NoticeActivity.this);
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        StatusBarUtil.StatusBarLightMode(NoticeActivity.this);

        mTvUserNameHead = (TextView) findViewById(R.id.tv_userName_head_MainMyFragment);
        mTvUserPhoneHead = (TextView) findViewById(R.id.tv_phone_head_MainMyFragment);
        mTvUserCompanyHead = (TextView) findViewById(R.id.tv_company_head_MainMyFragment);
        mIvUserImgHead = (ImageView) findViewById(R.id.iv_userImg_head_MainMyFragment);

        // The header shows the user values stored in UserManager; UILUtils loads the avatar and
        // falls back to the default portrait resource.
        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        UILUtils.loadImg(userManager.getUserImg(), mIvUserImgHead, R.mipmap.my_img_head_portrait_nor2x);

        mLvNotice = (PullToRefreshListView) findViewById(R.id
                .lv_notice_NoticeActivity);
        // BOTH turns on pull-down and pull-up, which reach the two callbacks in initListener.
        mLvNotice.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置展示无数据时的视图
        View view = View.inflate(NoticeActivity.this, R.layout.layout_no_data, null);
        mLvNotice.setEmptyView(view);
        ILoadingLayout startLabels = mLvNotice
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("pull down to refresh");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("loading");// 刷新时
        startLabels.setReleaseLabel("refresh after release");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = mLvNotice
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("loading");// 加载时
        endLabels.setReleaseLabel("loading after release");// 上拉达到一定距离时，显示的提示

        // 设置适配器
        mNoticeAdapter = new NoticeAdapter();
        mLvNotice.setAdapter(mNoticeAdapter);

        // The first load is a refresh, so it asks for page 1.
        requestNotice(true);
    }

    /**
     * 请求公告列表
     *
     * @param isRefresh 是否从第一页重新加载
     */
    private void requestNotice(final boolean isRefresh) {

        // A refresh restarts at page 1; the old notices stay until the first page arrives.
        if (isRefresh) {
            startNum = 1;
        }

        HashMap<String, Object> params = new HashMap<>();
        // Example: the first pull-up sends page=2 and limit=10 along with the stored token.
        params.put("token", userManager.getToken());
        params.put("page", startNum);
        params.put("limit", limitNum);
        OkHttpUtils.postAsyn("https://api.shop.example/notice/list", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                mLvNotice.onRefreshComplete();
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (!isRefresh) {
                    startNum--;
                }
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                // Runs first on every outcome, so the pull indicator stops before parsing can
                // throw.
                mLvNotice.onRefreshComplete();
                LogUtils.d(TAG, response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Any code besides 200 gives a pull-up's page back.
                    if (200 != code && !isRefresh) {
                        startNum--;
                    }
                    // 301 shows the server message and opens LoginActivity on top of this screen.
                    if (301 == code) {
                        // 登录失效
                        ToastUtils.showShort(NoticeActivity.this, message);
                        Intent intent = new Intent(NoticeActivity.this, LoginActivity.class);
                        startActivity(intent);

                    } else if (200 == code) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared when the first page arrives, so overlapping reloads do not append twice.
                        if (isRefresh) {
                            mNoticeList.clear();
                        }
                        // An empty data array adds nothing here, and startNum stays at the page
                        // that was asked for.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject noticeObj = jsonArray.getJSONObject(i);
                            Notice notice = new Notice();
                            notice.setNoticeId(noticeObj.getString("id"));
                            notice.setTitle(noticeObj.getString("title"));
                            notice.setContent(noticeObj.getString("content"));

                            Calendar calendar = Calendar.getInstance();
                            // add_time is in seconds; ×1000 turns 1,500,000,000 into
                            // 1,500,000,000,000 ms. getView parses the stored string back into a
                            // long.
                            calendar.setTimeInMillis(noticeObj.getLong("add_time") * 1000);
                            notice.setTime("" + calendar.getTimeInMillis());
                            // 1 means read; 0 and any other value count as unread, which shows the
                            // new badge.
                            switch (noticeObj.getInt("is_read")) {
                                case 0:
                                    notice.setReadState(0);
                                    break;
                                case 1:
                                    notice.setReadState(1);
                                    break;
                                default:
                                    notice.setReadState(0);
                                    break;
                            }
                            mNoticeList.add(notice);
                        }

                        // 刷新数据
                        mNoticeAdapter.notifyDataSetChanged();

                    } else {
                        // Any other code only shows the server message; the list is not changed.
                        ToastUtils.showShort(NoticeActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable pull-up page is given back too; rows added before a malformed
                    // notice stay, so the list must hear of them.
                    if (!isRefresh) {
                        startNum--;
                    }
                    mNoticeAdapter.notifyDataSetChanged();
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
        mLvNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新数据
                requestNotice(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载数据
                startNum++;
                // Raised before the request. A failed pull-up lowers it back, so the same page is
                // asked for again next time.
                requestNotice(false);
            }
        });
    }

    /**
     * 请求删除公告
     */
    private void deleteNotice(Notice notice) {

        // Sends only the token and the notice id. The row is removed by the caller, so this
        // request runs after the list has already changed.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("id", notice.getNoticeId());

        OkHttpUtils.postAsyn("https://api.shop.example/notice/remove", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
                // The row is already gone; reloading shows the notice again if it still exists.
                requestNotice(true);
            }

            @Override
            public void onResponse(String response) {
                // Stops any pull indicator that is still showing; a failed delete reloads the list
                // so the notice shows again.
                mLvNotice.onRefreshComplete();
                LogUtils.d(TAG, response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The message itself is not used, but reading it makes a response without it
                    // throw JSONException.
                    jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Only 200 keeps the local removal. 301 and every other code reload page one,
                    // which resets startNum and rebuilds the list from the server.
                    if (301 == code) {
                        // 登录失效
                        requestNotice(true);
                        return;

                    } else if (200 == code) {
                    } else {
                        requestNotice(true);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求阅读公告
     */
    private void readNotice(Notice notice) {

        // Fire-and-forget: the row is already marked read locally, and no reply changes the list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("id", notice.getNoticeId());

        OkHttpUtils.postAsyn("https://api.shop.example/notice/read", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                mLvNotice.onRefreshComplete();
                LogUtils.d(TAG, response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // Every branch just ends the callback; the result code has no effect.
                    if (301 == code) {
                        // 登录失效
                        return;

                    } else if (200 == code) {
                    } else {
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One row per Notice, with a title, date, unread badge, delete button and a clickable content
     * area.
     */
    class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNoticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNoticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handlers use the bound position, not ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is none to reuse; its views are looked up once and
            // kept in the tag.
            if (convertView == null) {
                convertView = View.inflate(NoticeActivity.this, R.layout.item_notice_notice_acti, null);
                holder = new ViewHolder();
                holder.tvNoticeTitle = (TextView) convertView.findViewById(R.id.tv_title_item_NoticeActivity);
                holder.tvNoticeTime = (TextView) convertView.findViewById(R.id.tv_time_item_NoticeActivity);
                holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_new_item_NoticeActivity);
                // The delete button and content area are held as plain Views because they are only
                // given click listeners.
                holder.btnDelete = convertView.findViewById(R.id.btn_delete_item_NoticeActivity);
                holder.lilaContent = convertView.findViewById(R.id.lila_content_item_NoticeActivity);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Notice notice = mNoticeList.get(position);

            holder.tvNoticeTitle.setText(notice.getTitle());
            // Needs the numeric millisecond string set in onResponse.
            holder.tvNoticeTime.setText(DateUtils.long2String(Long.parseLong(notice.getTime()), DateUtils.DATE_SMALL_STR));

            // 0 表示未读
            if (notice.getReadState() == 0) {
                holder.ivNew.setVisibility(View.VISIBLE);
            } else {
                holder.ivNew.setVisibility(View.GONE);
            }

            // The listeners are set again on every bind, so a reused row acts on its current
            // position and not on an old one.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteNotice(mNoticeList.get(position));
                    // deleteNotice already holds the Notice, so removing it here is safe; later
                    // rows move up one place and are rebound by notifyDataSetChanged.
                    mNoticeList.remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.lilaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows the notice content stored from the list response; no extra
                    // request is made to fetch it.
                    new NoticeDialog(NoticeActivity.this, mNoticeList.get(position).getContent()).show();
                    readNotice(mNoticeList.get(position));
                    // Marked read locally before any reply, so the notify below hides the new
                    // badge straight away.
                    mNoticeList.get(position).setReadState(1);
                    mNoticeAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the title, time and badge views plus the two clickable areas of one row.
         */
        class ViewHolder {
            TextView tvNoticeTitle;
            TextView tvNoticeTime;
            ImageView ivNew;
            View btnDelete;
            View lilaContent;
        }
    }
}
