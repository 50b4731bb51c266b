/*
 * Shows one redeemable item and either lets the user order it or shows an order already placed,
 * depending on which screen opened it. initData takes the Purchase and an origin tag from the
 * Intent. initView uses the tag to make the shipping fields editable, with the quantity buttons
 * and submit button shown, or to lock and hide them. It then starts one of two asynchronous POST
 * requests. Each successful response writes into the shared purchase object, and resetView copies
 * that object into the widgets. exchangeNum is the quantity shared by the plus and minus buttons
 * and the submit step, so initData must run before initView, which reads both from and purchase.
 */
package com.bravevel.bravevel.view.my;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Purchase;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDetialActivity extends BaseActivity {

    public static final String TAG = "PurchaseDetialActivity";

    private ImageView mIvBackground;
    private TextView mTvTitle;
    private TextView mTvPoint;
    private ImageView mIvAdd;
    private ImageView mIvReduce;
    private TextView mTvExchangeNum;
    private EditText mEdtAddressee;
    private EditText mEdtAddress;
    private EditText mEdtContact;
    private EditText mEdtMail;
    private TextView mTvIntroduce;
    private Button mBtSubmit;

    /**
     * Replaced in initData by the Purchase passed in the Intent, so this initial instance is only
     * a placeholder until onCreate runs.
     */
    private Purchase purchase = new Purchase();
    private UserManager userManager;

    /**
     * Origin tag from the Intent; only a match with PurchaseActivity.TAG selects the editable
     * ordering mode, and any other value, null included, selects the read-only order view.
     */
    private String from = "";

    /**
     * Quantity chosen with the plus and minus buttons; it starts at 0 and submitPurchase rejects
     * 0.
     */
    private int exchangeNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detial);
        // Must precede initView, which branches on from and sends purchase's ids in its request.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        userManager = UserManager.getInstance(this);
        purchase = (Purchase) getIntent().getSerializableExtra(Constant.TRANSPORT_DATA);
        from = getIntent().getStringExtra(Constant.TRANSPORT_FROM);
    }

    private void initView() {
        // The translucent status flag only exists from KitKat on, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        mIvBackground = (ImageView) findViewById(R.id.iv_purchaseImg_PurchaseDetialActivity);
        mTvTitle = (TextView) findViewById(R.id.tv_purchaseName_PurchaseDetialActivity);
        mTvPoint = (TextView) findViewById(R.id.tv_purchasePoints_PurchaseDetialActivity);
        mIvAdd = (ImageView) findViewById(R.id.iv_add_PurchaseDetialActivity);
        mIvReduce = (ImageView) findViewById(R.id.iv_reduce_PurchaseDetialActivity);
        mTvExchangeNum = (TextView) findViewById(R.id.tv_exchangeNum_PurchaseDetialActivity);
        mEdtAddressee = (EditText) findViewById(R.id.edt_addressee_PurchaseDetialActivity);
        mEdtAddress = (EditText) findViewById(R.id.edt_address_PurchaseDetialActivity);
        mEdtContact = (EditText) findViewById(R.id.edt_contact_PurchaseDetialActivity);
        mEdtMail = (EditText) findViewById(R.id.edt_mail_PurchaseDetialActivity);
        mTvIntroduce = (TextView) findViewById(R.id.tv_introduce_PurchaseDetialActivity);
        mBtSubmit = (Button) findViewById(R.id.btn_submit_PurchaseDetialActivity);
        if (PurchaseActivity.TAG.equals(from)) {
            // 商城跳转到购物详情
            mEdtAddressee.setEnabled(true);
            mEdtAddress.setEnabled(true);
            mEdtContact.setEnabled(true);
            mEdtMail.setEnabled(true);
            mIvAdd.setVisibility(View.VISIBLE);
            mIvReduce.setVisibility(View.VISIBLE);
            mBtSubmit.setVisibility(View.VISIBLE);
            requestPurchase();
        } else {
            // 我的购物订单跳到购物详情
            mEdtAddressee.setEnabled(false);
            mEdtAddress.setEnabled(false);
            mEdtContact.setEnabled(false);
            mEdtMail.setEnabled(false);
            mIvAdd.setVisibility(View.INVISIBLE);
            mIvReduce.setVisibility(View.INVISIBLE);
            mBtSubmit.setVisibility(View.INVISIBLE);
            requestPurchaseOrder();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Fetches item details by goods_id for the ordering mode. On code 200 it fills purchase from
     * the data object and redraws, and any other code shows the server message. Purchase num is
     * set from exchangeNum at the moment the reply arrives, so with no taps yet the label shows
     * "0". If add was tapped twice first, it shows "2".
     */
    private void requestPurchase() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("goods_id", purchase.getPurchaseId());
        OkHttpUtils.postAsyn("https://api.shop.example/exchange/info", param, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    String responseMessage = json.getString("message");
                    int responseCode = json.getInt("code");
                    if (200 != responseCode) {
                        ToastUtils.showShort(PurchaseDetialActivity.this, responseMessage);
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        purchase.setPurchaseId(data.getString("goods_id"));
                        purchase.setPurchaseImg(data.getString("goods_img"));
                        purchase.setPurchaseName(data.getString("goods_name"));
                        purchase.setPurchasePoints(data.getString("integral"));
                        purchase.setPurchaseIntroduce(data.getString("goods_desc"));
                        purchase.setPurchaseNum(exchangeNum + "");
                        resetView();
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete reply is only printed, so the screen keeps its
                    // previous contents with no message to the user.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Read-only mode: sends the user's token with the order_id carried by the passed Purchase.
     * Shipping fields come from the top level of data, and item fields come from the nested
     * goodsInfo object.
     */
    private void requestPurchaseOrder() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", userManager.getToken());
        param.put("order_id", purchase.getOrderId());
        OkHttpUtils.postAsyn("https://api.shop.example/exchange/order/info", param, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    String responseMessage = json.getString("message");
                    int responseCode = json.getInt("code");
                    if (200 != responseCode) {
                        ToastUtils.showShort(PurchaseDetialActivity.this, responseMessage);
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        purchase.setPurchaseNum(data.getString("goods_number"));
                        purchase.setAddressee(data.getString("consignee"));
                        purchase.setAddress(data.getString("address"));
                        purchase.setContact(data.getString("mobile"));
                        purchase.setMail(data.getString("email"));
                        JSONObject goodsInfo = data.getJSONObject("goodsInfo");
                        purchase.setPurchaseId(goodsInfo.getString("goods_id"));
                        purchase.setPurchaseImg(goodsInfo.getString("goods_img"));
                        purchase.setPurchaseName(goodsInfo.getString("goods_name"));
                        purchase.setPurchasePoints(goodsInfo.getString("integral"));
                        purchase.setPurchaseIntroduce(goodsInfo.getString("goods_desc"));
                        resetView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pushes every field of purchase into the views; both request callbacks call it after filling
     * purchase. In ordering mode the shipping fields are not filled by the reply, so they show
     * whatever the passed Purchase already held.
     */
    private void resetView() {
        // The mipmap resource is passed as the image shown when the URL can't be loaded or while
        // it loads.
        UILUtils.loadImg(purchase.getPurchaseImg(), mIvBackground, R.mipmap.tempnew_purcharse_img_nor);
        mTvTitle.setText(purchase.getPurchaseName());
        mTvPoint.setText(purchase.getPurchasePoints());
        mTvExchangeNum.setText(purchase.getPurchaseNum());
        mEdtAddressee.setText(purchase.getAddressee());
        mEdtAddress.setText(purchase.getAddress());
        mEdtContact.setText(purchase.getContact());
        mEdtMail.setText(purchase.getMail());
        mTvIntroduce.setText(purchase.getPurchaseIntroduce());
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count at 0 or above: from 1 a tap gives 0, and later taps do nothing.
                if (0 == exchangeNum) {
                    return;
                }
                exchangeNum--;
                mTvExchangeNum.setText(exchangeNum + "");
            }
        });
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label and exchangeNum change; purchase's stored count is not updated,
                // so submit reads exchangeNum directly.
                exchangeNum++;
                mTvExchangeNum.setText(exchangeNum + "");
            }
        });
        mBtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPurchase();
            }
        });
    }

    /**
     * Checks the inputs in a fixed order (quantity, addressee, contact, mail, address) and stops
     * at the first failure with a toast, so only one problem is reported per tap. Values are
     * trimmed first, so a field holding only spaces counts as empty.
     */
    private void submitPurchase() {
        String addressee = mEdtAddressee.getText().toString().trim();
        String contact = mEdtContact.getText().toString().trim();
        String mail = mEdtMail.getText().toString().trim();
        String address = mEdtAddress.getText().toString().trim();
        if (0 == exchangeNum) {
            ToastUtils.showShort(PurchaseDetialActivity.this, "Counts can not empty");
            return;
        } else if (TextUtils.isEmpty(addressee)) {
            ToastUtils.showShort(PurchaseDetialActivity.this, "Addressee can not empty");
            return;
        } else if (TextUtils.isEmpty(contact)) {
            ToastUtils.showShort(PurchaseDetialActivity.this, "Contact number can not empty");
            return;
        } else if (TextUtils.isEmpty(mail)) {
            ToastUtils.showShort(PurchaseDetialActivity.this, "Mailing address can not empty");
            return;
        } else if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort(PurchaseDetialActivity.this, "Shipping address password can not empty");
            return;
        } else {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("token", userManager.getToken());
            param.put("goods_id", purchase.getPurchaseId());
            // Sent as the int count, not as the label text.
            param.put("goods_number", exchangeNum);
            param.put("consignee", addressee);
            param.put("mobile", contact);
            param.put("email", mail);
            param.put("address", address);

            OkHttpUtils.postAsyn("https://api.shop.example/exchange/order/submit", param, new OkHttpUtils.Callback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.e(TAG, "网络请求失败");
                    ToastUtils.showShort(PurchaseDetialActivity.this, "Network request failed");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String responseMessage = json.getString("message");
                        int responseCode = json.getInt("code");
                        // Code 301 shows the message and opens the login screen; this screen stays
                        // open underneath, so the user returns to the filled form. Only code 200
                        // closes it.
                        if (301 == responseCode) {
                            ToastUtils.showShort(PurchaseDetialActivity.this, responseMessage);
                            Intent intent = new Intent(PurchaseDetialActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else if (200 != responseCode) {
                            ToastUtils.showShort(PurchaseDetialActivity.this, responseMessage);
                        } else {
                            ToastUtils.showShort(PurchaseDetialActivity.this, responseMessage);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
