/*
 * Signs a user in with two chained requests: login() checks the trimmed name and password, posts
 * the name with an MD5Utils hash of the password, and on code 200 stores the token and expiry
 * through UserManager before requestUserInfo() posts that token for the profile. The profile
 * callback saves each profile field, registers the user name as the push alias with "Android" and
 * the company as tags, opens MainActivity, broadcasts a refresh and finishes. The waiting dialog
 * covers only the first request, and any other code shows the server's message as a toast.
 */
package com.bravevel.bravevel.view.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.MD5Utils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.view.MainActivity;
import com.bravevel.bravevel.widget.CommonWaitingDailog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    public static final String TAG = "LoginActivity";
    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private Button mBtnLogin;
    private Button mBtnRegister;
    private String account;
    private String password;
    //等待对话框
    private CommonWaitingDailog commonWaitingDailog;
    /**
     * Set once in initData(); login() writes the token through it and requestUserInfo() reads it
     * back, so both callbacks depend on it.
     */
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView() must run before initListener(), which attaches handlers to the buttons it
        // looks up, and initData() must run before any login tap because both callbacks use
        // userManager.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mEdtAccount = (EditText) findViewById(R.id.edt_userName_loginActivity);
        mEdtPassword = (EditText) findViewById(R.id.edt_password_loginActivity);
        mBtnLogin = (Button) findViewById(R.id.btn_login_loginActivity);
        mBtnRegister = (Button) findViewById(R.id.btn_register_loginActivity);

        commonWaitingDailog = new CommonWaitingDailog(this);
    }

    private void initData() {
        userManager = UserManager.getInstance(this);
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration opens on top of this screen, so finishing RegisterActivity returns
                // here.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void login() {
        account = mEdtAccount.getText().toString().trim();
        password = mEdtPassword.getText().toString().trim();

        // Because of the trim above, a field of only spaces counts as empty, e.g. "   " becomes ""
        // and stops here with a toast.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this, "userName can not empty");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "password can not empty");
            return;
        }

        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("userName", account);
        // Only the MD5Utils.getMD5 result of the trimmed password is sent, so leading or trailing
        // spaces in a password never reach the server.
        paramMap.put("pw", MD5Utils.getMD5(password));

        // Shown before the async post; both callbacks dismiss it, so it closes on success and on
        // network failure alike.
        commonWaitingDailog.show();

        OkHttpUtils.postAsyn("https://api.appserver.example/uac/login", paramMap, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                commonWaitingDailog.dismiss();
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String resultStr) {
                commonWaitingDailog.dismiss();
                // 响应中含有token，不记录原文
                LogUtils.d(TAG, "login response received");
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // message is read before code, so a reply without a message field throws
                    // JSONException and ends in the catch with no toast, even when code is 200.
                    String message = jsonObject.getString("message");
                    if (200 == jsonObject.getInt("code")) {
                        // Expected shape is
                        // {"code":200,"message":...,"data":{"token":...,"expire":...}}; the token
                        // is saved first, so a reply missing expire leaves the token stored but
                        // never calls requestUserInfo().
                        JSONObject data = jsonObject.getJSONObject("data");
                        //保存token
                        userManager.saveToken(data.getString("token"));
                        //保存登录过期时间
                        userManager.saveLoginTime(data.getString("expire"));
                        //2.获取用户信息
                        requestUserInfo();
                    } else {
                        ToastUtils.showShort(LoginActivity.this, message);
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the user sees no toast and stays on this
                    // screen.
                    e.printStackTrace();
                }
            }
        });

    }

    /*
    * 获取用户信息
    * */
    private void requestUserInfo() {
        // Runs only after the login callback has saved the token, which is read back here as the
        // sole parameter.
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("token", userManager.getToken());

        OkHttpUtils.postAsyn("https://api.appserver.example/uac/info", paramMap, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String resultStr) {
                LogUtils.d(TAG, resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String message = jsonObject.getString("message");
                    if (200 == jsonObject.getInt("code")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Each getString throws when its key is absent, so a missing field stops
                        // the chain there: fields before it stay saved, and the push registration
                        // and navigation below are skipped.
                        userManager.saveUserId(data.getString("user_id"));
                        userManager.saveUserName(data.getString("user_name"));
                        userManager.saveUserRealName(data.getString("real_name"));
                        userManager.saveUserSex(data.getString("sex"));
                        userManager.saveUserLocation(data.getString("address"));
                        userManager.saveUserCompany(data.getString("company"));
                        userManager.saveUserPhone(data.getString("mobile_phone"));
                        userManager.saveUserEmail(data.getString("email"));
                        userManager.saveUserFbAccount(data.getString("fb_account"));
                        userManager.saveUserImg(data.getString("headimg"));
                        userManager.saveUserBusinessCard(data.getString("business_card"));
                        userManager.saveUserPoints(data.getString("pay_points"));
                        userManager.saveUserWeekRank(data.getString("weekRank"));
                        userManager.saveUserBravevelRank(data.getString("braveVelRank"));

                        // 设置标签
                        Set<String> tags = new HashSet<>();
                        tags.add("Android");
                        // Read back after saveUserCompany above, so the tag is this reply's
                        // company; as a set, the two tags collapse to one if the company is also
                        // "Android".
                        tags.add(userManager.getUserCompany());  //设置标签为自己的公司

                        // 极光推送 调用设置别名
                        JPushInterface.setAliasAndTags(getApplicationContext(), userManager.getUserName(), tags, null);  // 以userName为推送别名；

                        // MainActivity starts, then the refresh broadcast goes out to any receiver
                        // for that action, and finish() removes this screen from the back stack.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        sendBroadcast(new Intent(Constant.ACTION.LOGIN_ACTI_REFRESH_MY_MAIN_ACTI));
                        finish();
                    } else {
                        ToastUtils.showShort(LoginActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
