/*
 * Shows one order's page. It takes the Order from the launching Intent, posts the user's token and
 * the order id to the order-info service, stores the returned orderUrl on the Order and loads that
 * URL into a WebView. initData must run before initView because initView ends by starting the
 * request, which reads both userManager and mOrder. A 301 reply sends the user to the login
 * screen; any other non-200 code only shows the message.
 */
package com.bravevel.bravevel.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Order;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetialActivity extends BaseActivity {
    private final static String TAG = OrderDetialActivity.class.getSimpleName();

    private WebView mWvContent;

    private Order mOrder;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial);
        initData();
        initView();
    }

    private void initData() {
        userManager = UserManager.getInstance(this);
        mOrder = (Order) getIntent().getSerializableExtra(Constant.TRANSPORT_DATA);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mWvContent = (WebView) findViewById(R.id.wb_content_OrderDetialActivity);
        // 支持javascript
        WebSettings settings = mWvContent.getSettings();
        // JavaScript and DOM storage are turned on so the loaded order page can run its scripts
        // and use local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
//扩大比例的缩放
        settings.setUseWideViewPort(true);
//自适应屏幕
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        mWvContent.setWebViewClient(new WebViewClient());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestOrder();
    }

    private void requestOrder() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        params.put("order_id", mOrder.getOrderId());
        OkHttpUtils.postAsyn("https://api.tourapp.example/order/info", params, new OkHttpUtils.Callback<String>() {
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
                    // 301 is taken as login required: the message is shown and LoginActivity is
                    // opened, while this screen stays in the back stack behind it.
                    if (301 == code) {
                        ToastUtils.showShort(OrderDetialActivity.this, message);
                        Intent intent = new Intent(OrderDetialActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    } else if (200 != code) {
                        ToastUtils.showShort(OrderDetialActivity.this, message);
                        return;
                    } else {
                        JSONObject dataObj = wholeObj.getJSONObject("data");
                        // The URL is stored on the Order before resetView, which reads it back
                        // from there.
                        mOrder.setOrderUrl(dataObj.getString("orderUrl"));
                        resetView();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the WebView stays blank.
                    e.printStackTrace();
                }
            }
        });
    }

    private void resetView() {
        mWvContent.loadUrl(mOrder.getOrderUrl());
    }

}
