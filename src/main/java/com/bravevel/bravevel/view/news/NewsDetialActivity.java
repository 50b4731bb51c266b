/*
 * Shows one news article that arrives through the launching Intent, fetches its full details from
 * a server, and fills the screen with them. onCreate reads the Article extra, binds the views,
 * sets up the WebView and starts an asynchronous POST. The shared mArticle object is updated field
 * by field in the response callback. resetView then copies it into the text views and loads its
 * content URL into the WebView.
 */
package com.bravevel.bravevel.view.news;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.Article;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.HtmlHttpImageGetter;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetialActivity extends BaseActivity {

    private static final String TAG = NewsDetialActivity.class.getSimpleName();
    private TextView mTvTitle;
    private TextView mTvAuthor;
    private TextView mTvReadNum;
    private TextView mTvTime;
    private TextView mTvContent;
    private HtmlHttpImageGetter imgGetter;
    private Article mArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detial);

        // initData must run first because initView ends by calling requestArticle, which reads the
        // article id from mArticle.
        initData();
        initView();
    }

    private WebView mWvContent;
    private void initData() {
        // The extra is required: if it is absent, mArticle stays null and the getArticleId call in
        // requestArticle throws.
        mArticle = (Article) getIntent().getSerializableExtra(Constant.TRANSPORT_DATA);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title_NewsDetialActivity);
        mTvAuthor = (TextView) findViewById(R.id.tv_author_NewsDetialActivity);
        mTvReadNum = (TextView) findViewById(R.id.tv_readNum_NewsDetialActivity);
        mTvTime = (TextView) findViewById(R.id.tv_time_NewsDetialActivity);
        mTvContent = (TextView) findViewById(R.id.tv_article_NewsDetialActivity);
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Each setMovementMethod call replaces the previous one. LinkMovementMethod extends
        // ScrollingMovementMethod, so this final call keeps scrolling and also makes links
        // clickable.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The getter is tied to the content view and is passed to Html.fromHtml in resetView to
        // supply drawables for img tags.
        imgGetter = new HtmlHttpImageGetter(mTvContent);

        mWvContent = (WebView) findViewById(R.id.wb_content_NewsDetialActivity);

        WebSettings webSettings = mWvContent.getSettings();
        // 支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //开启DOM storage
        webSettings.setDomStorageEnabled(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 设置Web视图
        mWvContent.setWebViewClient(new WebViewClient());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestArticle();
    }

    private void requestArticle() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("article_id", mArticle.getArticleId());
        OkHttpUtils.postAsyn("https://api.newsfeed.example/news/article/info", map, new OkHttpUtils.Callback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // On network failure only a log line is written; resetView never runs, so the
                // views keep their layout defaults.
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int responseCode = jsonObject.getInt("code");
                    // Both message and code must be present. Any code other than 200 shows the
                    // server's message as a short toast and leaves the views unfilled.
                    if (200 != responseCode) {
                        ToastUtils.showShort(NewsDetialActivity.this, message);
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    mArticle.setArticleId(data.getString("article_id"));
                    mArticle.setTitle(data.getString("title"));
                    mArticle.setContent(data.getString("content"));
                    mArticle.setReadNum(data.getString("click_count"));
                    // add_time is in seconds and is stored as milliseconds text, e.g. 1500000000
                    // becomes "1500000000000", which resetView parses back with Long.parseLong.
                    mArticle.setTime(data.getLong("add_time") * 1000 + "");
                    mArticle.setContentUrl(data.getString("contentUrl"));
                    // server show_type mapped to the local article type
                    int showType = data.getInt("show_type");
                    // Server show_type 1, 2, 3 and 4 become local types 2, 1, 0 and 3; only type 4
                    // also stores file_url as the video path. Any other value keeps the type from
                    // the Intent.
                    switch (showType) {
                        case 1:
                            mArticle.setArticleType(2);
                            break;
                        case 2:
                            mArticle.setArticleType(1);
                            break;
                        case 3:
                            mArticle.setArticleType(0);
                            break;
                        case 4:
                            mArticle.setArticleType(3);
                            mArticle.setVideoPath(data.getString("file_url"));
                            break;
                    }
                    JSONArray imgs = data.getJSONArray("images");
                    // set replaces existing entries, so the image list from the Intent must
                    // already hold at least as many entries as the images array, or an
                    // IndexOutOfBoundsException escapes the JSONException catch.
                    for (int j = 0; j < imgs.length(); j++) {
                        mArticle.getImgPathList().set(j, imgs.getString(j));
                    }
                    resetView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void resetView() {
        mTvTitle.setText(mArticle.getTitle());
        // The response carries no author, so this value comes from the article passed in the
        // Intent.
        mTvAuthor.setText(mArticle.getAuthor());
        mTvReadNum.setText(mArticle.getReadNum());
        // getTime holds the millisecond text set in onResponse; it is parsed and formatted with
        // the DATE_SMALL_STR pattern.
        mTvTime.setText(DateUtils.long2String(Long.parseLong(mArticle.getTime()), DateUtils.DATE_SMALL_STR));
        mTvContent.setText(Html.fromHtml(mArticle.getContent(), imgGetter, null));

        mWvContent.loadUrl(mArticle.getContentUrl());
    }
}
