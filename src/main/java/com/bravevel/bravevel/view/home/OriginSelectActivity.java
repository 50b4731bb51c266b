/*
 * Lets the user pick a departure region from a four-column grid, loaded once from the server when
 * the screen is created. requestOrigin fills mOriginList, and OriginAdapter binds each region's
 * English name and image. Tapping a cell broadcasts the chosen Region under
 * Constant.TRANSPORT_DATA with the action Constant.ACTION.ORIGINSELECT_ACTI_FINISH_MAIN_ACTI, then
 * closes the screen, so the choice reaches other components only through that broadcast.
 */
package com.bravevel.bravevel.view.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.Region;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginSelectActivity extends BaseActivity {

    public static final String TAG = "OriginSelectActivity";
    private RecyclerView mRvOrigin;

    private OriginAdapter mOriginAdapter;

    /**
     * Created with the field so the adapter can report zero items before the response arrives.
     */
    private List<Region> mOriginList = new ArrayList<Region>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_select);
        initView();
        initListener();
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mRvOrigin = findViewById(R.id.rv_origin_OriginSelectActivity);
        // Four cells per row. Regions fill the grid left to right, in the order the server returns
        // them.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRvOrigin.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets are in pixels: each cell gets 20 above and 20 below, so two rows are 40
                // apart.
                outRect.bottom = 20;
                outRect.top = 20;
            }
        });
        mRvOrigin.setLayoutManager(layoutManager);
        mOriginAdapter = new OriginAdapter();
        mRvOrigin.setAdapter(mOriginAdapter);
        requestOrigin();
    }

    /**
     * Requests a single page sized by Constant.OriginlimitNum. There is no paging or retry, and a
     * failed request only logs, which leaves the grid empty.
     */
    private void requestOrigin() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", Constant.OriginlimitNum);
        OkHttpUtils.postAsyn("https://api.travel-shop.example/region/departure", params, new OkHttpUtils.Callback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG,"网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG,response);
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    String message = responseJsonObject.getString("message");
                    int code = responseJsonObject.getInt("code");
                    if (200 != code) {
                        ToastUtils.showShort(OriginSelectActivity.this, message);
                        return;
                    }
                    // The list is cleared only after a 200 code, so an error reply or a parse
                    // failure keeps any regions already shown.
                    mOriginList.clear();
                    JSONArray jsonArray = responseJsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i ++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Region region = new Region();
                        // Only id, image and English name are read, which is all that the grid and
                        // the broadcast Region carry from here.
                        region.setRegionId(jsonObject.getString("region_id"));
                        region.setRegionImg(jsonObject.getString("image"));
                        region.setRegionEnName(jsonObject.getString("name_en"));
                        mOriginList.add(region);
                    }
                    mOriginAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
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
    }

    class OriginAdapter extends RecyclerView.Adapter<OriginAdapter.OriginViewHolder> {

        @NonNull
        @Override
        public OriginViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_origin_originselect_acti, viewGroup, false);
            return new OriginViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OriginViewHolder holder, int i) {
            final Region region = mOriginList.get(i);
            holder.tvEnName.setText(region.getRegionEnName());
            // The placeholder image is shown while the image loads or if it cannot be loaded.
            UILUtils.loadImg(region.getRegionImg(), holder.ivImg,R.mipmap.tempnew_img_destination_nor);
            holder.lilaWhole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The region travels in the broadcast, not as an activity result, so a
                    // receiver registered for this action picks it up.
                    Intent intent = new Intent(Constant.ACTION.ORIGINSELECT_ACTI_FINISH_MAIN_ACTI);
                    intent.putExtra(Constant.TRANSPORT_DATA,region);
                    sendBroadcast(intent);
                    OriginSelectActivity.this.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mOriginList.size();
        }

        /**
         * Looks up the cell's views once, when RecyclerView creates the holder. onBindViewHolder
         * only sets content and the click listener.
         */
        class OriginViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lilaWhole;
            ImageView ivImg;
            TextView tvEnName;

            public OriginViewHolder(@NonNull View itemView) {
                super(itemView);
                lilaWhole = itemView.findViewById(R.id.lila_whole_item_MainHomeFragment);
                ivImg = itemView.findViewById(R.id.iv_img_item_MainHomeFragment);
                tvEnName = itemView.findViewById(R.id.tv_enName_item_MainHomeFragment);
            }
        }
    }
}
