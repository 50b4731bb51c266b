/*
 * Shows the signed-in user's profile header and lets them change their password or log out. The
 * header and name fields are filled from the UserManager instance fetched in initData. Both save
 * and exitLogin post the stored token to the server asynchronously and branch on the JSON "code".
 * A code of 301 opens LoginActivity, 200 clears the stored user and then opens LoginActivity, and
 * any other code only shows the server's message.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;

import java.util.HashMap;
import java.util.HashSet;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {

    public static final String TAG = "AccountActivity";

    /**
     * View references bound in initView; mBtnSave and mBtnExitLogin are then used by initListener.
     */
    TextView mTvUserName;
    EditText mEdtOldPassword;
    EditText mEdtNewPassword;
    EditText mEdtRepeatPassword;
    Button mBtnSave;
    Button mBtnExitLogin;
    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;

    /**
     * Source of the token and profile values shown and sent by this screen; set in initData.
     */
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Order matters: initView reads userManager, which initData sets, and initListener
        // attaches to buttons that initView looks up, so swapping any two calls leads to a
        // NullPointerException.
        initData();
        initView();
        initListener();
    }

    private void initData() {
        userManager = UserManager.getInstance(this);
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);

        mTvUserNameHead = (TextView) findViewById(R.id.tv_userName_head_MainMyFragment);
        mTvUserPhoneHead = (TextView) findViewById(R.id.tv_phone_head_MainMyFragment);
        mTvUserCompanyHead = (TextView) findViewById(R.id.tv_company_head_MainMyFragment);
        mIvUserImgHead = (ImageView) findViewById(R.id.iv_userImg_head_MainMyFragment);
        mTvUserName = (TextView) findViewById(R.id.edt_userName_AccountActivity);
        mEdtOldPassword = (EditText) findViewById(R.id.edt_oldPassword_AccountActivity);
        mEdtNewPassword = (EditText) findViewById(R.id.edt_newPassword_AccountActivity);
        mEdtRepeatPassword = (EditText) findViewById(R.id.edt_repeatPassword_AccountActivity);
        mBtnSave = (Button) findViewById(R.id.btn_save_AccountActivity);
        mBtnExitLogin = (Button) findViewById(R.id.btn_exitLogin_AccountActivity);

        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        // The image address comes from the stored user and is loaded through UILUtils; the mipmap
        // resource is passed with it as the third argument.
        UILUtils.loadImg(userManager.getUserImg(), mIvUserImgHead, R.mipmap.my_img_head_portrait_nor2x);
        mTvUserName.setText(userManager.getUserName());
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //保存修改密码信息
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        //退出登录
        mBtnExitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLogin();
            }
        });
    }

    /**
     * Inputs are trimmed first, so a field of only spaces counts as empty. The three fields are
     * checked in order and the method stops at the first empty one, showing one toast. The new and
     * repeated passwords are not compared here; all three are sent as MD5 digests.
     */
    private void save() {
        String oldPassword = mEdtOldPassword.getText().toString().trim();
        String newPassowrd = mEdtNewPassword.getText().toString().trim();
        String repeatPassword = mEdtRepeatPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showShort(AccountActivity.this, "old password can not empty");
            return;
        } else if (TextUtils.isEmpty(newPassowrd)) {
            ToastUtils.showShort(AccountActivity.this, "new password can not empty");
            return;
        } else if (TextUtils.isEmpty(repeatPassword)) {
            ToastUtils.showShort(AccountActivity.this, "repeat password can not empty");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The token identifies the session; each password goes out as the MD5 digest of the
        // trimmed text.
        params.put("token", userManager.getToken());
        params.put("oldPW", MD5Utils.getMD5(oldPassword));
        params.put("newPW", MD5Utils.getMD5(newPassowrd));
        params.put("confirmPW", MD5Utils.getMD5(repeatPassword));
        // The callback reads "message" and "code" from the body. A body missing either key, or one
        // that is not JSON, throws JSONException, which is only printed, so the user sees no
        // toast.
        OkHttpUtils.postAsyn("https://api.tripshop.example/uac/reset", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    // On 301 the login screen opens but the stored user is kept. On 200
                    // userManager.clear() runs first, so the user must sign in again after the
                    // password changes.
                    if (301 == code) {
                        ToastUtils.showShort(AccountActivity.this, message);
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (200 == code) {
                        ToastUtils.showShort(AccountActivity.this, message);
                        userManager.clear();
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showShort(AccountActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts only the token. The local session is cleared only when the server answers 200, so a
     * network error or other code leaves the user logged in here.
     */
    private void exitLogin() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userManager.getToken());
        OkHttpUtils.postAsyn("https://api.tripshop.example/uac/logout", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    if (301 == code) {
                        ToastUtils.showShort(AccountActivity.this, message);
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (200 == code) {
                        ToastUtils.showShort(AccountActivity.this, message);
                        userManager.clear();
                        // Passes an empty alias and an empty tag set to JPush for this device; the
                        // null callback means the outcome is not reported back.
                        HashSet<String> tags = new HashSet<String>();
                        JPushInterface.setAliasAndTags(getApplicationContext(), "", tags, null);
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Broadcast after the login screen is started, so receivers registered for
                        // this action can refresh their own views of the logged-out state.
                        sendBroadcast(new Intent(Constant.ACTION.LOGIN_ACTI_REFRESH_MY_MAIN_ACTI));

                    } else {
                        ToastUtils.showShort(AccountActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
