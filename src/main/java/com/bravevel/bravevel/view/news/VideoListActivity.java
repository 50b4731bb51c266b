/*
 * Shows one video article handed in through the launching Intent. Its title, author, read count
 * and date fill the header, the video player is set up with its video path and first image as
 * thumbnail, and a related-article list is filled from a network request. initData must run before
 * initView because every view setup reads mArticle, and initListener runs last because it needs
 * the ListView that initView finds. The server reply fills mRelationArticleList, which the inner
 * adapter reads on every redraw. Tapping a related article opens either this screen again or the
 * detail screen.
 */
package com.bravevel.bravevel.view.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.Article;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.widget.CommonTextView;
import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity {

    private final static String TAG = VideoListActivity.class.getSimpleName();

    private TextView mTvTitle;
    private TextView mTvAuthor;
    private TextView mTvReadNum;
    private TextView mTvTime;
    private JCVideoPlayerStandard mIvVideo;
    private ListView mLvRelationArticle;

    /**
     * Filled only by the related-article reply; the adapter's count, view types and rows all read
     * from it, so each change to it needs notifyDataSetChanged before the ListView sees the new
     * size.
     */
    private List<Article> mRelationArticleList;
    /**
     * The article this screen shows, read from the Intent extra; initView reads it directly and
     * expects a numeric millisecond time string and at least one image path.
     */
    private Article mArticle;

    private ArticleAdapter mArticleAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initData();
        initView();
        initListener();
    }

    @Override
    public void onPause() {
        // Stops and frees every JCVideoPlayer so playback does not go on once the screen leaves
        // the front; it runs before super.onPause.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    private void initData() {
        mRelationArticleList = new ArrayList<>();
        // The caller must put an Article under Constant.TRANSPORT_DATA; without it mArticle is
        // null and initView fails on its first getTitle call.
        mArticle = (Article) getIntent().getSerializableExtra(Constant.TRANSPORT_DATA);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title_VideoListActivity);
        mTvAuthor = (TextView) findViewById(R.id.tv_author_VideoListActivity);
        mTvReadNum = (TextView) findViewById(R.id.tv_readNum_VideoListActivity);
        mTvTime = (TextView) findViewById(R.id.tv_time_VideoListActivity);
        mTvTitle.setText(mArticle.getTitle());
        mTvAuthor.setText(mArticle.getAuthor());
        mTvReadNum.setText(mArticle.getReadNum());
        // getTime holds milliseconds as text, as the related-article parser writes it (add_time
        // seconds times 1000), so "1600000000000" parses to a long and is formatted with
        // DATE_SMALL_STR; a non-numeric string throws NumberFormatException.
        mTvTime.setText(DateUtils.long2String(Long.parseLong(mArticle.getTime()), DateUtils.DATE_SMALL_STR));


        mIvVideo = (JCVideoPlayerStandard) findViewById(R.id.vi_vidio_VideoListActivity);
        // setUp returns whether the player took the source; the thumbnail is loaded only then,
        // from the first entry of the image list.
        boolean hasSet = mIvVideo.setUp(mArticle.getVideoPath()
                , JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
        if (hasSet)
            Glide.with(this).load(mArticle.getImgPathList().get(0)).into(mIvVideo.thumbImageView);

        mLvRelationArticle = (ListView) findViewById(R.id.lv_article_VideoListActivity);
        mArticleAdapter = new ArticleAdapter();
        mLvRelationArticle.setAdapter(mArticleAdapter);
        // The request starts only after the adapter is attached, so the reply's
        // notifyDataSetChanged always has a list to refresh.
        requestArticle();
    }

    private void requestArticle() {
        HashMap<String, Object> infos = new HashMap<>();
        // The related articles are chosen from this id alone; the reply carries code, message and
        // a data.relation array.
        infos.put("article_id", mArticle.getArticleId());
        OkHttpUtils.postAsyn("https://api.tourapp.example/news/article/info",
                infos, new OkHttpUtils.Callback<String>() {
                    @Override
                    public void onError(Request req, Exception e) {
                        LogUtils.e(TAG, "网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, response);
                        try {
                            JSONObject wholeObj = new JSONObject(response);
                            String message = wholeObj.getString("message");
                            int code = wholeObj.getInt("code");
                            // Any code other than 200 shows the server's message as a toast and
                            // leaves the list unchanged.
                            if (200 != code) {
                                ToastUtils.showShort(VideoListActivity.this, message);
                                return;
                            } else {
                                JSONObject data = wholeObj.getJSONObject("data");
                                JSONArray jArray = data.getJSONArray("relation");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject obj = jArray.getJSONObject(i);
                                    Article article = new Article();
                                    article.setArticleId(obj.getString("article_id"));
                                    article.setTitle(obj.getString("title"));
                                    article.setAuthor(obj.getString("author"));
                                    article.setContent(obj.getString("content"));
                                    article.setReadNum(obj.getString("click_count"));
                                    // add_time arrives in seconds; multiplying by 1000 gives
                                    // milliseconds stored as text, so 1600000000 becomes
                                    // "1600000000000", which getView later parses back with
                                    // Long.parseLong.
                                    article.setTime("" + obj.getLong("add_time")*1000);
                                    // map the server's show_type to the local article type
                                    int showType = obj.getInt("show_type");
                                    // Worked mapping: show_type 1 gives type 2, 2 gives 1, 3 gives
                                    // 0, 4 gives 3, and only type 3 also stores file_url as the
                                    // video path; any other show_type leaves setArticleType
                                    // uncalled.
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

                                    JSONArray imgArr = obj.getJSONArray("images");
                                    for (int j = 0; j < imgArr.length(); j++) {
                                        // Paths are written by index into the article's own image
                                        // list from index 0, so entry 0 is the one the row and
                                        // thumbnail loaders read.
                                        article.getImgPathList().set(j, imgArr.getString(j));
                                    }
                                    mRelationArticleList.add(article);
                                }
                                // Rows are appended, not replaced; requestArticle runs once, from
                                // initView.
                                mArticleAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If parsing stops partway, articles added before the bad field stay
                            // in the list and are still shown.
                            mArticleAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvRelationArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A video opens its video page, any other article its detail page, as in the news list
                Intent intent = new Intent(VideoListActivity.this, mRelationArticleList.get(position).getArticleType() == 3
                        ? VideoListActivity.class : NewsDetialActivity.class);
                // The whole tapped Article goes in as a Serializable extra under the key initData
                // reads, so a reopened video screen has its full header data.
                intent.putExtra(Constant.TRANSPORT_DATA, mRelationArticleList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Serves mRelationArticleList to the ListView; every article type uses the same text row
     * layout.
     */
    class ArticleAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            // Four view types means getItemViewType must return 0 to 3, and the parser's mapping
            // sets only these values.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return mRelationArticleList.get(position).getArticleType();
        }

        @Override
        public int getCount() {
            return mRelationArticleList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRelationArticleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderText holderText;
            Article article = mRelationArticleList.get(position);
            // A row is inflated once and its child views cached in a holder stored as the tag; a
            // recycled convertView reuses that holder instead of calling findViewById again.
            if (null == convertView) {
                holderText = new ViewHolderText();
                convertView = View.inflate(VideoListActivity.this, R.layout.item_article_text_news_frag, null);
                holderText.tvTitle = (CommonTextView) convertView.findViewById(R.id.tv_title_item_text_article_news_frag);
                holderText.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author_item_text_article_news_frag);
                holderText.tvReadNum = (TextView) convertView.findViewById(R.id.tv_readNum_item_text_article_news_frag);
                holderText.tvTime = (TextView) convertView.findViewById(R.id.tv_time_item_text_article_news_frag);
                holderText.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic_item_text_article_news_frag);
                convertView.setTag(holderText);
            } else {
                holderText = (ViewHolderText) convertView.getTag();
            }
            holderText.tvTitle.setText(article.getTitle());
            holderText.tvAuthor.setText(article.getAuthor());
            holderText.tvReadNum.setText(article.getReadNum());
            holderText.tvTime.setText(DateUtils.long2String(Long.parseLong(article.getTime()), DateUtils.DATE_SMALL_STR));
            // Each row shows only the article's first image.
            UILUtils.loadImg(article.getImgPathList().get(0), holderText.ivPic, R.mipmap.tempnew_img_destination_nor);
            return convertView;
        }

        class ViewHolderText {
            CommonTextView tvTitle;
            TextView tvAuthor;
            TextView tvReadNum;
            TextView tvTime;
            ImageView ivPic;
            TextView tvContent;
        }

    }
}
