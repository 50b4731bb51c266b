/*
 * Shows the articles of one category in a pull-to-refresh list, loading them page by page from a
 * JSON HTTP endpoint and drawing each row with one of four layouts: text, single picture, multiple
 * pictures or an inline video player. Data flows from the fragment arguments (the category),
 * through requestArticle, which parses each response into Article objects held in mArticleList, to
 * ArticleAdapter, which binds that list to the rows. The page counter startNum is shared by the
 * pull-down and pull-up callbacks and is rolled back when a load-more page fails. Inline videos
 * are released on pause, on visibility changes, and when scrolling stops without a fully visible
 * player.
 */
package com.bravevel.bravevel.view.news;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Article;
import com.bravevel.bravevel.model.ArticleCategory;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.widget.CommonTextView;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表
 */
public class NewsFragment extends Fragment {

    /**
     * Log tag for every request and response logged below.
     */
    private static final String TAG = NewsFragment.class.getSimpleName();

    private UserManager userManager;// 用户管理类、保存用户数据

    /**
     * Configured in initView for both pull directions; it is also the target of every
     * onRefreshComplete call that stops the loading indicator.
     */
    private PullToRefreshListView mLvArticle;// 文章下拉刷新列表
    /**
     * Shared by the response parser, which fills it, and the adapter, which reads it by position;
     * it is cleared only when a first-page reload succeeds.
     */
    private List<Article> mArticleList;//文章集合
    /**
     * Read from the fragment arguments in initData; its id is sent as cat_id with every page
     * request.
     */
    private ArticleCategory mArticleCategory;//文章类型
    private ArticleAdapter mArticleAdapter;// 文章适配器

    /**
     * startNum is the 1-based page sent as "page"; it is reset to 1 on refresh, raised before each
     * load-more request and lowered again if that request fails.
     */
    private int startNum = 1, limitNum = 10;// 请求页码与每页数量

    /**
     * Inflated without a parent so the returned view is used as is; later view lookups search
     * inside it.
     */
    private View mRootView;

    /**
     * Updated on every onScroll call; it bounds how many list children autoPlayVideo inspects.
     */
    private int visibleCount;//可见的item数量
    /**
     * Set to each player autoPlayVideo examines; after it returns early this holds the fully
     * visible player it found.
     */
    private JCVideoPlayerStandard currPlayer;//在当前屏幕中完整可见的视频
    private int firstVisible; //可见的第一个item
    private boolean scrollFlag = false; //listview滚动标志

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before initView, because initView starts the first request, which
        // reads mArticleCategory and appends to mArticleList.
        mRootView = inflater.inflate(R.layout.fragment_news, null);

        initData();
        initView();
        initListener();

        return mRootView;
    }

    /**
     * 可见性变化时释放所有视频
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Runs whenever the visibility hint changes, in either direction, so a video never keeps
        // playing in a page the user has swiped away from.
        JCVideoPlayer.releaseAllVideos();
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {

        // Stops and releases any inline player before the fragment leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        mArticleList = new ArrayList<>();
        userManager = UserManager.getInstance(getActivity());
        // The arguments must be present and must hold an ArticleCategory under
        // Constant.TRANSPORT_DATA; otherwise the first request fails with a null category.
        Bundle data = getArguments();
        mArticleCategory = (ArticleCategory) data.getSerializable(Constant.TRANSPORT_DATA);
    }

    /**
     * 初始化界面
     */
    private void initView() {

        mLvArticle = (PullToRefreshListView) mRootView.findViewById(R.id.lv_article_NewsFragment);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page); the two gestures
        // reach the two methods of the OnRefreshListener2 set in initListener.
        mLvArticle.setMode(PullToRefreshBase.Mode.BOTH);// 设置listview的下拉刷新模式
        View view = View.inflate(getActivity(), R.layout.layout_no_data, null);
        // Shown by the list in place of the rows whenever the adapter reports no items, e.g.
        // before the first page arrives or after an empty result.
        mLvArticle.setEmptyView(view);

        /**
         * 设置刷新文本属性（下拉刷新时）
         */
        ILoadingLayout startLabels = mLvArticle.getLoadingLayoutProxy(true, false);
        // The proxy obtained with (true, false) changes only the header labels shown when pulling
        // down; the one below with (false, true) changes only the footer labels.
        startLabels.setPullLabel("pull down to refresh"); // 刚下拉时显示的文本
        startLabels.setRefreshingLabel("loading");// 刷新时显示的文本
        startLabels.setReleaseLabel("refresh after release");// 释放刷新时显示的文本

        /**
         * 设置刷新文本属性（上拉加载更多时）
         */
        ILoadingLayout endLabels = mLvArticle.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("pull up to load more");
        endLabels.setRefreshingLabel("loading");
        endLabels.setReleaseLabel("loading after release");

        // 设置适配器
        mArticleAdapter = new ArticleAdapter();
        mLvArticle.setAdapter(mArticleAdapter);

        // Loads the first page as soon as the view exists, so the list starts filling without any
        // gesture.
        requestArticle(true);
    }

    /**
     * 文章加载请求
     *
     * @param isRefresh 是否从第一页重新加载
     */
    private void requestArticle(final boolean isRefresh) {

        // A refresh always restarts from page 1; a load-more uses whatever page the pull-up
        // handler has already advanced startNum to.
        if (isRefresh) {
            startNum = 1;
        }

        String url = "https://api.newsfeed.example/news/articles";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cat_id", mArticleCategory.getCategoryId());
        params.put("page", startNum);
        params.put("limit", limitNum);

        // The callbacks may run after the fragment has left its activity, so each one first checks
        // isAdded and drops the result if so, since getActivity and the list would no longer be
        // usable.
        OkHttpUtils.postAsyn(url, params, new OkHttpUtils.Callback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                if (!isAdded()) {
                    return;
                }
                mLvArticle.onRefreshComplete();
                // Undoes the increment made in onPullUpToRefresh, so the same page is requested
                // again next time; e.g. after page 3, pull-up asks for 4, and a failure sets
                // startNum back to 3.
                if (!isRefresh) {
                    startNum--;
                }
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                LogUtils.d(TAG, response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // message is read before code is checked, so a response without a "message"
                    // key throws JSONException and goes to the catch block even when code is 200.
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    // Any code other than 200 stops the spinner, rolls back the page for a
                    // load-more, and shows the server message as a toast without touching the
                    // list.
                    if (200 != code) {
                        mLvArticle.onRefreshComplete();
                        if (!isRefresh) {
                            startNum--;
                        }
                        ToastUtils.showShort(getActivity(), message);
                        return;
                    }

                    // 下拉刷新的时候: cleared when the first page arrives, so overlapping reloads do not append twice
                    if (isRefresh) {
                        mArticleList.clear();
                    }
                    JSONArray arr = jsonObj.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Article article = new Article();

                        article.setArticleId(obj.getString("article_id"));
                        article.setTitle(obj.getString("title"));
                        article.setAuthor(obj.getString("author"));
                        article.setContent(obj.getString("content"));
                        article.setReadNum(obj.getString("click_count"));
                        // add_time is in seconds and is stored as a millisecond string, which
                        // getView parses back with Long.parseLong; e.g. 1500000000 becomes
                        // "1500000000000".
                        article.setTime(obj.getLong("add_time") * 1000 + "");

                        // 服务端展示类型转换为列表布局类型
                        int showType = obj.getInt("show_type");
                        // Maps the server's show_type onto the adapter's view types (0 text, 1
                        // single picture, 2 multiple pictures, 3 video): 1 becomes 2, 2 becomes 1,
                        // 3 becomes 0, and 4 becomes 3 together with the video URL.
                        switch (showType) {
                            case 1:
                                article.setArticleType(2);
                                break;
                            case 2:
                                article.setArticleType(1);
                                break;
                            case 3:
                                article.setArticleType(0);
                                break;
                            case 4:
                                article.setArticleType(3);
                                article.setVideoPath(obj.getString("file_url"));
                                break;
                        }

                        JSONArray picArr = obj.getJSONArray("images");
                        for (int j = 0; j < picArr.length(); j++) {
                            // List.set only replaces slots that already exist, so the list
                            // returned by getImgPathList must hold at least as many entries as the
                            // images array; getView also reads slots 0 to 2 by index.
                            article.getImgPathList().set(j, picArr.getString(j));
                        }

                        // Each article is appended as soon as it is parsed, so if a later item
                        // throws, the items before it remain in the list.
                        mArticleList.add(article);
                    }

                    mLvArticle.onRefreshComplete();
                    mArticleAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On malformed JSON the spinner is still stopped and the adapter refreshed, so
                    // whatever was parsed before the failure is displayed.
                    mLvArticle.onRefreshComplete();
                    mArticleAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {

        // 下拉刷新接口回调
        mLvArticle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pull-down reload; requestArticle(true) resets startNum to 1 itself.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新时触发
                requestArticle(true);
            }

            // The page is advanced before the request is sent; the response callbacks lower it
            // again if the request fails.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多时触发
                startNum++;
                requestArticle(false);
            }

        });

        //滚动监听
        mLvArticle.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Only the idle state triggers the video check, so players are not released while the
            // user is still dragging or flinging.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //滑动中
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //停止滑动
                        //最后更新滚动标志
                        autoPlayVideo(view);
                        scrollFlag = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                if (firstVisible == firstVisibleItem) return;

                firstVisible = firstVisibleItem;
            }
        });

        mLvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position counts the pull-to-refresh header row, so position - 1 is the index into
            // mArticleList; video articles open VideoListActivity and all others open
            // NewsDetialActivity, each with the Article passed under Constant.TRANSPORT_DATA.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头部占一个位置
                if (mArticleList.get(position - 1).getArticleType() == 3) {

                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    intent.putExtra(Constant.TRANSPORT_DATA, mArticleList.get(position - 1));
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getActivity(), NewsDetialActivity.class);
                    intent.putExtra(Constant.TRANSPORT_DATA, mArticleList.get(position - 1));
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 有完整可见的视频时保持不动，否则释放所有视频
     */
    private void autoPlayVideo(AbsListView view) {

        // Checks the on-screen children in order and skips any row without a video player, which
        // leaves only video rows to test.
        for (int i = 0; i < visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null || view.getChildAt(i).findViewById(R.id.vi_vidio_item_text_article_news_frag) == null)
                continue;


            currPlayer = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.vi_vidio_item_text_article_news_frag);
            Rect rect = new Rect();

            // getLocalVisibleRect fills rect with the visible part of the player in its own
            // coordinates; the player is fully visible only when top is 0 and bottom equals its
            // height, e.g. a 200-pixel player scrolled 50 pixels off the top gives top 50 and is
            // skipped.
            currPlayer.getLocalVisibleRect(rect);
            int height = currPlayer.getHeight();
            if (rect.top != 0 || rect.bottom != height) continue;

            if (currPlayer.currentState != JCVideoPlayer.CURRENT_STATE_NORMAL) {
                // 不自动开始播放
            }
            // The first fully visible player ends the scan without changing any playback, whatever
            // its state.
            return;
        }
        // Reached only when no on-screen video row is fully visible, so every inline player is
        // stopped.
        JCVideoPlayer.releaseAllVideos();
    }

    /*************************************************
     * 适配器
     **************************************************
     */
    class ArticleAdapter extends BaseAdapter {

        /**
         * Backed directly by mArticleList; the parser calls notifyDataSetChanged after every
         * change to it.
         */
        @Override
        public int getCount() {
            return mArticleList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArticleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Must match the range of articleType values set by the parser, 0 to 3, because ListView
         * requires getItemViewType to return a value from 0 to this count minus one.
         */
        @Override
        public int getViewTypeCount() {
            //有几种布局
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return mArticleList.get(position).getArticleType();
        }

        /**
         * Creates or recycles a row through one of four ViewHolder classes chosen by the article's
         * type, then binds its fields; a recycled convertView always carries the holder of the
         * same type because getItemViewType keeps recycling within one layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Article article = mArticleList.get(position);
            int viewType = getItemViewType(position);
            ViewHolderText holderText = null;
            ViewHolderSinglePic holderSinglePic = null;
            ViewHolderMultiplePic holderMultiplePic = null;
            ViewHolderVideo holderVideo = null;

            // 0:文字 1:单图 2:多图 3:视频
            if (convertView == null) {
                switch (viewType) {
                    case 0:
                        holderText = new ViewHolderText();

                        convertView = View.inflate(getActivity(), R.layout.item_article_text_news_frag, null);
                        holderText.tvTitle = (CommonTextView) convertView.findViewById(R.id.tv_title_item_text_article_news_frag);
                        holderText.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author_item_text_article_news_frag);
                        holderText.tvReadNum = (TextView) convertView.findViewById(R.id.tv_readNum_item_text_article_news_frag);
                        holderText.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_text_article_news_frag);
                        holderText.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic_item_text_article_news_frag);
                        convertView.setTag(holderText);
                        break;
                    case 1:
                        holderSinglePic = new ViewHolderSinglePic();

                        convertView = View.inflate(getActivity(), R.layout.item_article_singlepic_news_frag, null);
                        holderSinglePic.tvTitle = (CommonTextView) convertView.findViewById(R.id.tv_title_item_text_article_news_frag);
                        holderSinglePic.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author_item_text_article_news_frag);
                        holderSinglePic.tvReadNum = (TextView) convertView.findViewById(R.id.tv_readNum_item_text_article_news_frag);
                        holderSinglePic.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_text_article_news_frag);
                        holderSinglePic.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic_item_text_article_news_frag);
                        convertView.setTag(holderSinglePic);
                        break;
                    case 2:
                        holderMultiplePic = new ViewHolderMultiplePic();

                        convertView = View.inflate(getActivity(), R.layout.item_article_multipic_news_frag, null);
                        holderMultiplePic.tvTitle = (CommonTextView) convertView.findViewById(R.id.tv_title_item_text_article_news_frag);
                        holderMultiplePic.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author_item_text_article_news_frag);
                        holderMultiplePic.tvReadNum = (TextView) convertView.findViewById(R.id.tv_readNum_item_text_article_news_frag);
                        holderMultiplePic.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_text_article_news_frag);
                        holderMultiplePic.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_pic1_item_text_article_news_frag);
                        holderMultiplePic.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_pic2_item_text_article_news_frag);
                        holderMultiplePic.ivPic3 = (ImageView) convertView.findViewById(R.id.iv_pic3_item_text_article_news_frag);
                        convertView.setTag(holderMultiplePic);
                        break;
                    case 3:
                        holderVideo = new ViewHolderVideo();

                        convertView = View.inflate(getActivity(), R.layout.item_article_video_news_frag, null);
                        holderVideo.tvTitle = (CommonTextView) convertView.findViewById(R.id.tv_title_item_text_article_news_frag);
                        holderVideo.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author_item_text_article_news_frag);
                        holderVideo.tvReadNum = (TextView) convertView.findViewById(R.id.tv_readNum_item_text_article_news_frag);
                        holderVideo.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_text_article_news_frag);
                        holderVideo.ivVideo = (JCVideoPlayerStandard) convertView.findViewById(R.id.vi_vidio_item_text_article_news_frag);
                        holderVideo.vPlaceHolder = convertView.findViewById(R.id.view_placeholder_item_text_article_news_frag);

                        convertView.setTag(holderVideo);
                        break;
                }
            } else {
                // A recycled row reuses the holder stored in its tag; the cast matches because
                // ListView only passes back views of the same view type.
                switch (viewType) {
                    case 0:
                        holderText = (ViewHolderText) convertView.getTag();
                        break;
                    case 1:
                        holderSinglePic = (ViewHolderSinglePic) convertView.getTag();
                        break;
                    case 2:
                        holderMultiplePic = (ViewHolderMultiplePic) convertView.getTag();
                        break;
                    case 3:
                        holderVideo = (ViewHolderVideo) convertView.getTag();
                        break;
                }
            }

            switch (viewType) {
                case 0:
                    holderText.tvTitle.setText(article.getTitle());
                    holderText.tvAuthor.setText(article.getAuthor());
                    holderText.tvReadNum.setText(article.getReadNum());
                    // The stored millisecond string is parsed back to a long and formatted with
                    // DateUtils.DATE_SMALL_STR; a non-numeric time throws NumberFormatException.
                    holderText.tvTime.setText(DateUtils.long2String(Long.parseLong(article.getTime()), DateUtils.DATE_SMALL_STR));
                    UILUtils.loadImg(article.getImgPathList().get(0), holderText.ivPic, R.mipmap.tempnew_img_destination_nor);
                    break;
                case 1:
                    holderSinglePic.tvTitle.setText(article.getTitle());
                    holderSinglePic.tvAuthor.setText(article.getAuthor());
                    holderSinglePic.tvReadNum.setText(article.getReadNum());
                    holderSinglePic.tvTime.setText(DateUtils.long2String(Long.parseLong(article.getTime()), DateUtils.DATE_SMALL_STR));
                    UILUtils.loadImg(article.getImgPathList().get(0), holderSinglePic.ivPic, R.mipmap.tempnew_news_img_nor);
                    break;
                case 2:
                    holderMultiplePic.tvTitle.setText(article.getTitle());
                    holderMultiplePic.tvAuthor.setText(article.getAuthor());
                    holderMultiplePic.tvReadNum.setText(article.getReadNum());
                    holderMultiplePic.tvTime.setText(DateUtils.long2String(Long.parseLong(article.getTime()), DateUtils.DATE_SMALL_STR));
                    // Counts non-empty paths among the first three image slots and shows that many
                    // picture views, e.g. two paths show ivPic1 and ivPic2 and make ivPic3
                    // INVISIBLE, which keeps its space so the pictures do not stretch; zero paths
                    // hide all three with GONE.
                    int count = 0;
                    for (int i = 0; i < 3; i++) {
                        if (!TextUtils.isEmpty(article.getImgPathList().get(i))) {
                            count++;
                        }
                    }
                    switch (count) {
                        case 0:
                            holderMultiplePic.ivPic1.setVisibility(View.GONE);
                            holderMultiplePic.ivPic2.setVisibility(View.GONE);
                            holderMultiplePic.ivPic3.setVisibility(View.GONE);
                            break;
                        case 1:
                            holderMultiplePic.ivPic1.setVisibility(View.VISIBLE);
                            holderMultiplePic.ivPic2.setVisibility(View.INVISIBLE);
                            holderMultiplePic.ivPic3.setVisibility(View.INVISIBLE);

                            UILUtils.loadImg(article.getImgPathList().get(0), holderMultiplePic.ivPic1, R.mipmap.tempnew_img_dali_nor);
                            break;
                        case 2:
                            holderMultiplePic.ivPic1.setVisibility(View.VISIBLE);
                            holderMultiplePic.ivPic2.setVisibility(View.VISIBLE);
                            holderMultiplePic.ivPic3.setVisibility(View.INVISIBLE);

                            UILUtils.loadImg(article.getImgPathList().get(0), holderMultiplePic.ivPic1, R.mipmap.tempnew_img_dali_nor);
                            UILUtils.loadImg(article.getImgPathList().get(1), holderMultiplePic.ivPic2, R.mipmap.tempnew_img_dali_nor);
                            break;
                        case 3:
                            holderMultiplePic.ivPic1.setVisibility(View.VISIBLE);
                            holderMultiplePic.ivPic2.setVisibility(View.VISIBLE);
                            holderMultiplePic.ivPic3.setVisibility(View.VISIBLE);

                            UILUtils.loadImg(article.getImgPathList().get(0), holderMultiplePic.ivPic1, R.mipmap.tempnew_img_dali_nor);
                            UILUtils.loadImg(article.getImgPathList().get(1), holderMultiplePic.ivPic2, R.mipmap.tempnew_img_dali_nor);
                            UILUtils.loadImg(article.getImgPathList().get(2), holderMultiplePic.ivPic3, R.mipmap.tempnew_img_dali_nor);
                            break;
                        default:
                            holderMultiplePic.ivPic1.setVisibility(View.VISIBLE);
                            holderMultiplePic.ivPic2.setVisibility(View.VISIBLE);
                            holderMultiplePic.ivPic3.setVisibility(View.VISIBLE);

                            UILUtils.loadImg(article.getImgPathList().get(0), holderMultiplePic.ivPic1, R.mipmap.tempnew_img_dali_nor);
                            UILUtils.loadImg(article.getImgPathList().get(1), holderMultiplePic.ivPic2, R.mipmap.tempnew_img_dali_nor);
                            UILUtils.loadImg(article.getImgPathList().get(2), holderMultiplePic.ivPic3, R.mipmap.tempnew_img_dali_nor);
                            break;
                    }
                    break;
                case 3:
                    final ViewHolderVideo finalViewHolderVideo = holderVideo;
                    holderVideo.tvTitle.setText(article.getTitle());
                    holderVideo.tvAuthor.setText(article.getAuthor());
                    holderVideo.tvReadNum.setText(article.getReadNum());
                    holderVideo.tvTime.setText(DateUtils.long2String(Long.parseLong(article.getTime()), DateUtils.DATE_SMALL_STR));

                    // 1 为列表布局
                    if (holderVideo.ivVideo.setUp(article.getVideoPath(), JCVideoPlayer.SCREEN_LAYOUT_LIST, "")) {
                        Glide.with(getActivity()).load(article.getImgPathList().get(0)).into(holderVideo.ivVideo.thumbImageView);
                    }

                    //避免双击播放
                    final boolean[] isPressed = {false};
                    holderVideo.vPlaceHolder.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Touches are not consumed (false is returned) so they still reach the
                            // player below; after the first touch, further touches are ignored for
                            // 2000 ms.
                            if (isPressed[0]) return false;
                            isPressed[0] = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isPressed[0] = false;
                                }
                            }, 2000);
                            // 0 为未播放状态
                            if (finalViewHolderVideo.ivVideo.getState() != JCVideoPlayer.CURRENT_STATE_NORMAL) return false;

                            // Checks again 2000 ms after the touch, and only if playback has
                            // actually started by then is the read count raised by one on screen
                            // and reported to the server.
                            finalViewHolderVideo.vPlaceHolder.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 2 为播放中状态
                                    if (finalViewHolderVideo.ivVideo.getState() == JCVideoPlayer.CURRENT_STATE_PLAYING) {

                                        //人气+1
                                        article.setReadNum("" + (Integer.parseInt(article.getReadNum()) + 1));
                                        finalViewHolderVideo.tvReadNum.setText(article.getReadNum());

                                        //网络请求阅读量加1
                                        requestArticle(article.getArticleId());
                                    }
                                }
                            }, 2000);
                            return false;
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * Holds the child views of a text row; tvContent is never assigned in getView, so it stays
         * null.
         */
        class ViewHolderText {
            CommonTextView tvTitle;
            TextView tvAuthor;
            TextView tvReadNum;
            TextView tvTime;
            ImageView ivPic;
            TextView tvContent;
        }

        class ViewHolderSinglePic {
            CommonTextView tvTitle;
            TextView tvAuthor;
            TextView tvReadNum;
            TextView tvTime;
            ImageView ivPic;
            TextView tvContent;
        }

        /**
         * The three picture views are shown or hidden together by the count logic in getView.
         */
        class ViewHolderMultiplePic {
            CommonTextView tvTitle;
            TextView tvAuthor;
            TextView tvReadNum;
            TextView tvTime;
            ImageView ivPic1, ivPic2, ivPic3;
            TextView tvContent;
        }

        /**
         * vPlaceHolder receives the touch listener that counts a view; ivVideo is the inline
         * player that autoPlayVideo also finds by the same id.
         */
        class ViewHolderVideo {
            CommonTextView tvTitle;
            TextView tvAuthor;
            TextView tvReadNum;
            TextView tvTime;
            JCVideoPlayerStandard ivVideo;
            View vPlaceHolder;
            TextView tvContent;
        }
    }

    /**
     * Overload of the list loader that sends one article_id to the info endpoint after a video
     * starts playing; the response is only logged and its code checked, and nothing in the list is
     * updated from it.
     */
    private void requestArticle(String articleId) {

        String url = "https://api.newsfeed.example/news/article/info";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("article_id", articleId);

        OkHttpUtils.postAsyn(url, params, new OkHttpUtils.Callback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    int code = jsonObj.getInt("code");
                    // A non-200 code simply ends the callback; the read count already shown in the
                    // row stays as it is.
                    if (200 != code) {
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
