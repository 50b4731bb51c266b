/*
 * Creates an account: register() reads the four trimmed fields, stops with a toast at the first
 * empty one, then posts the name, MD5Utils hashes of both password entries and the referral code.
 * A reply with code 200 shows a success toast and finishes, any other code shows the server's
 * message, and a network failure logs and toasts.
 */
package com.bravevel.bravevel.view.personcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.MD5Utils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = "RegisterActivity";
    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private EditText mEdtConfirmPassword;
    private Button mBtnRegister;
    private EditText mEdtReferralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // initView() must precede initListener(), since the listener is attached to the button it
        // looks up.
        initListener();
    }

    private void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mEdtAccount = (EditText) findViewById(R.id.edt_userName_RegisterActivity);
        mEdtPassword = (EditText) findViewById(R.id.edt_password_RegisterActivity);
        mEdtConfirmPassword = (EditText) findViewById(R.id.edt_confirmPassWord_RegisterActivity);
        mEdtReferralCode = (EditText) findViewById(R.id.edt_referralCode_RegisterActivity);
        mBtnRegister = (Button) findViewById(R.id.btn_register_RegisterActivity);
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void register() {
        String account;
        String password;
        String confirmPassWord;
        String referralCode;
        account = mEdtAccount.getText().toString().trim();
        password = mEdtPassword.getText().toString().trim();
        confirmPassWord = mEdtConfirmPassword.getText().toString().trim();
        referralCode = mEdtReferralCode.getText().toString().trim();

        // Checks run in field order, so only the first empty field is reported; e.g. an empty name
        // and an empty password yield just the name toast.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this, "userName can not empty");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "password can not empty");
            return;
        }

        if (TextUtils.isEmpty(confirmPassWord)) {
            ToastUtils.showShort(this, "confirmPassword can not empty");
            return;
        }

        if (TextUtils.isEmpty(referralCode)) {
            ToastUtils.showShort(this, "referralCode can not empty");
            return;
        }

        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("userName", account);
        // The password and its confirmation are not compared here; each is hashed separately and
        // sent, so a mismatch can only come back through the server's message.
        paramMap.put("pw", MD5Utils.getMD5(password));
        paramMap.put("confirmPW", MD5Utils.getMD5(confirmPassWord));
        // The referral code is required by the check above and sent trimmed but not hashed.
        paramMap.put("referralCode", referralCode);

        OkHttpUtils.postAsyn("https://api.appserver.example/uac/register", paramMap, new OkHttpUtils.Callback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "网络请求失败");
                ToastUtils.showShort(RegisterActivity.this, "Network request failed");
            }

            @Override
            public void onResponse(String resultStr) {
                LogUtils.d(TAG, resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // message is read before code, so a reply lacking it throws and lands in the
                    // catch with no toast even on success.
                    String message = jsonObject.getString("message");
                    if (200 == jsonObject.getInt("code")) {
                        ToastUtils.showShort(RegisterActivity.this, "register success");
                        // Finishing returns to the screen below, which is LoginActivity when
                        // opened from its register button; the user still has to log in there.
                        finish();
                    } else {
                        ToastUtils.showShort(RegisterActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
