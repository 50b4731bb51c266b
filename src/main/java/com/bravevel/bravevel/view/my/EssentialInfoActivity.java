/*
 * Lets a signed-in user view and edit their profile and send the changes along with any newly
 * picked head image or business card image. initView fills the header and form from UserManager.
 * Tapping either image opens a popup, and the gallery or camera result comes back through
 * onActivityResult to showPic. showPic resolves a file path with getRealPathFromURI, copies the
 * image into a bravevel folder on external storage, records the copy's path and previews it.
 * submit validates the form, attaches the recorded copies as a multipart upload and, on a 200
 * reply, writes the sent values and the returned image addresses back into UserManager.
 */
package com.bravevel.bravevel.view.my;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.utils.BaseActivity;
import com.bravevel.bravevel.utils.LogUtils;
import com.bravevel.bravevel.utils.OkHttpClientManager;
import com.bravevel.bravevel.utils.OkHttpClientManager.Param;
import com.bravevel.bravevel.utils.StatusBarUtil;
import com.bravevel.bravevel.utils.ToastUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.bravevel.bravevel.widget.CommonPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EssentialInfoActivity extends BaseActivity{
    public static final String TAG = EssentialInfoActivity.class.getSimpleName();
    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;
    EditText mEdtUserName;
    EditText mEdtFullName;
    EditText mEdtPhone;
    EditText mEdtEmail;
    EditText mEdtAddress;
    EditText mEdtCompany;
    EditText mEdtFbAccount;
    ImageView mIvBusinessCard;
    RadioGroup mRgSex;
    Button mBtnSave;

    private UserManager userManager;
    /**
     * Stays empty until showPic finishes a copy for the head image; submit attaches a headimg file
     * only when this is non-empty.
     */
    private String userImgPathNative = "";
    /**
     * Same as userImgPathNative but for the business card; a non-empty value makes submit attach a
     * business_card file.
     */
    private String businessCardImgPathNative = "";
    private String userImgPathOnline = "";
    /**
     * showPic reads this to choose which path field and preview to update; any value other than 1
     * is handled as the business card.
     */
    private int imgPickFlag = 1;//1 : user imgHead pick; 2 : visiting card pick
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, which reads userManager to fill every field;
        // initListener comes last so the views it wires are already found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essential_info);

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
        mEdtUserName = (EditText) findViewById(R.id.edt_userName_EssentialInfoActivity);
        mEdtFullName = (EditText) findViewById(R.id.edt_fullName_EssentialInfoActivity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_EssentialInfoActivity);
        mEdtEmail = (EditText) findViewById(R.id.edt_email_EssentialInfoActivity);
        mEdtAddress = (EditText) findViewById(R.id.edt_address_EssentialInfoActivity);
        mEdtCompany = (EditText) findViewById(R.id.edt_company_EssentialInfoActivity);
        mEdtFbAccount = (EditText) findViewById(R.id.edt_fbAccount_EssentialInfoActivity);
        mIvBusinessCard = (ImageView) findViewById(R.id.iv_businessCard_EssentialInfoActivity);
        mRgSex = (RadioGroup) findViewById(R.id.rg_gender_EssentialInfoActivity);
        mBtnSave = (Button) findViewById(R.id.btn_save_EssentialInfoActivity);
        // The header and the form start from the same stored values, so saving without edits
        // resends the current profile.
        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        UILUtils.loadImg(userManager.getUserImg(),mIvUserImgHead,R.mipmap.my_img_head_portrait_nor2x);

        mEdtUserName.setText(userManager.getUserName());
        mEdtFullName.setText(userManager.getUserRealName());
        mEdtPhone.setText(userManager.getUserPhone());
        mEdtEmail.setText(userManager.getUserEmail());
        mEdtAddress.setText(userManager.getUserLocation());
        mEdtCompany.setText(userManager.getUserCompany());
        mEdtFbAccount.setText(userManager.getUserFbAccount());
        UILUtils.loadImg(userManager.getUserBusinessCard(),mIvBusinessCard,R.mipmap.tempnew_purcharse_img_nor);

        // Stored sex "2" checks female and any other value checks male, the same coding submit
        // sends back.
        if (userManager.getUserSex().equals("2")){
            mRgSex.check(R.id.rb_female_EssentialInfoActivity);
        }else{
            mRgSex.check(R.id.rb_male_EssentialInfoActivity);
        }
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        mIvUserImgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectPic only shows the popup, so the flag set right after it is already in
                // place before any gallery or camera result reaches showPic.
                selectPic();
                imgPickFlag = 1;
            }
        });
        mIvBusinessCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();
                imgPickFlag = 2;
            }
        });
    }

    private void submit() {
        final String user_name = mEdtUserName.getText().toString().trim();
        final String real_name = mEdtFullName.getText().toString().trim();
        final String mobile_phone = mEdtPhone.getText().toString().trim();
        final String email = mEdtEmail.getText().toString().trim();
        final String address = mEdtAddress.getText().toString().trim();
        final String company = mEdtCompany.getText().toString().trim();
        final String fb_account = mEdtFbAccount.getText().toString().trim();
        // Female is sent as "2" and any other checked state as "1".
        final String sex = mRgSex.getCheckedRadioButtonId() == R.id.rb_female_EssentialInfoActivity ? "2":"1";
        // Fields are checked in form order; the first empty one shows its own toast and stops the
        // save, and because of trim, whitespace-only input counts as empty.
        if (TextUtils.isEmpty(user_name)){
            ToastUtils.showShort(this,"User Name can not empty");
            return;
        }
        if (TextUtils.isEmpty(real_name)){
            ToastUtils.showShort(this,"Full Name can not empty");
            return;
        }
        if (TextUtils.isEmpty(mobile_phone)){
            ToastUtils.showShort(this,"Mobile Phone can not empty");
            return;
        }
        if (TextUtils.isEmpty(email)){
            ToastUtils.showShort(this,"Email can not empty");
            return;
        }
        if (TextUtils.isEmpty(address)){
            ToastUtils.showShort(this,"Address can not empty");
            return;
        }
        if (TextUtils.isEmpty(company)){
            ToastUtils.showShort(this,"Company can not empty");
            return;
        }
        if (TextUtils.isEmpty(fb_account)){
            ToastUtils.showShort(this,"FB Account password can not empty");
            return;
        }
        // The stored token is sent with the form values; a 301 reply below is handled by opening
        // the login screen.
        Param[] params = new Param[]{
                new Param("token", userManager.getToken()),
                new Param("user_name", user_name),
                new Param("real_name", real_name),
                new Param("mobile_phone", mobile_phone),
                new Param("email", email),
                new Param("address", address),
                new Param("company", company),
                new Param("sex", sex),
                new Param("fb_account", fb_account)};
        String[] fileKeys;
        File[] files;
        // The four branches attach only images picked during this visit, keeping fileKeys and
        // files the same length and in matching order; with neither picked, both arrays are empty
        // and only params are posted.
        if (!TextUtils.isEmpty(userImgPathNative) && !TextUtils.isEmpty(businessCardImgPathNative)){
            fileKeys = new String[]{"headimg","business_card"};
            files = new File[]{new File(userImgPathNative),new File(businessCardImgPathNative)};
        }else if (!TextUtils.isEmpty(userImgPathNative) && TextUtils.isEmpty(businessCardImgPathNative)){
            fileKeys = new String[]{"headimg"};
            files = new File[]{new File(userImgPathNative)};
        }else if(TextUtils.isEmpty(userImgPathNative) && !TextUtils.isEmpty(businessCardImgPathNative)){
            fileKeys = new String[]{"business_card"};
            files = new File[]{new File(businessCardImgPathNative)};
        }else{
            fileKeys = new String[]{};
            files =  new File[]{};
        }
        OkHttpClientManager.getUploadDelegate().postAsyn("https://api.shop.example/uac/infoUpdate", fileKeys, files, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only logged: no toast is shown and the screen stays open
                // with the typed values.
                Log.e(TAG, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    String message = json.getString("message");
                    int code = json.getInt("code");
                    // Code 301 shows the server message and opens LoginActivity without finishing
                    // this screen or saving anything.
                    if (301 == code) {
                        ToastUtils.showShort(EssentialInfoActivity.this, message);
                        Intent intent = new Intent(EssentialInfoActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (200 != code) {
                        ToastUtils.showShort(EssentialInfoActivity.this, message);
                        return;
                    } else {
                        ToastUtils.showShort(EssentialInfoActivity.this, message);
                        // On 200 the trimmed values that were sent are written to UserManager, so
                        // screens that read it later see the update.
                        userManager.saveUserName(user_name);
                        userManager.saveUserRealName(real_name);
                        userManager.saveUserPhone(mobile_phone);
                        userManager.saveUserEmail(email);
                        userManager.saveUserCompany(company);
                        userManager.saveUserLocation(address);
                        userManager.saveUserFbAccount(fb_account);
                        userManager.saveUserSex(sex);
                        // The image addresses come from the reply's data object, not from the
                        // local copies; since the text fields are saved first, a reply without
                        // data or either key still keeps them but throws JSONException before
                        // finish runs.
                        JSONObject data = json.getJSONObject("data");
                        userManager.saveUserImg(data.getString("headimg"));
                        userManager.saveUserBusinessCard(data.getString("businessCard"));
                        EssentialInfoActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set each time the camera option runs; onActivityResult reads the capture from this file
     * rather than from the returned intent.
     */
    private File camaraImageFile;
    /**
     * The two request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private final static int REQUEST_CODE_ALBUM = 101;
    private final static int REQUEST_CODE_CAMERA = 102;
    private void selectPic() {
        final CommonPopupWindow commonPopupWindow = new CommonPopupWindow(this, new String[]{"Gallery", "Camara", "Cancel"});
        commonPopupWindow.show();
        commonPopupWindow.setClicklistener(new CommonPopupWindow.ClickListenerInterface() {
            @Override
            public void doAction(int position) {
                // Position 1 opens the gallery, 2 opens the camera, and any other position, such
                // as the cancel entry, does nothing.
                switch (position) {
                    case 1:
                        Intent fromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(fromGalleryIntent, REQUEST_CODE_ALBUM);
                        break;
                    case 2:
                        // The folder is created if missing; showPic writes its copies into the
                        // same folder.
                        File file = new File(Environment.getExternalStorageDirectory().toString()+"/bravevel");
                        if (!file.exists()){
                            file.mkdirs();
                        }
                        // The millisecond timestamp gives each capture its own file name, for
                        // example "1700000000000bravevel.jpg". The camera writes to this file
                        // through EXTRA_OUTPUT.
                        camaraImageFile = new File(file,System.currentTimeMillis()+"bravevel.jpg");
                        // A file Uri passed as EXTRA_OUTPUT makes the camera app write the full
                        // image to camaraImageFile.
                        Uri uri = Uri.fromFile(camaraImageFile);
                        Intent fromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        fromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(fromCameraIntent, REQUEST_CODE_CAMERA);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning on RESULT_CANCELED keeps showPic from running when
        // the user backs out of the gallery or camera.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                // getData carries the picked item's Uri, which getRealPathFromURI looks up through
                // the content resolver.
                showPic(data.getData(), "fromgallery");
                break;
            case REQUEST_CODE_CAMERA:
                // This stays null unless the camera option ran in this activity instance, since
                // the field is not saved with instance state.
                if (camaraImageFile == null) {
                    Toast.makeText(this, "File path does not exist, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    showPic(Uri.fromFile(camaraImageFile), "fromCamara");
                }
                break;
            default:
                break;
        }
    }

    // copies the picked image into the app folder and shows the copy
    private void showPic(Uri uri,String fromResource) {
        // A null path from either source ends here with a toast, before any file is opened or
        // created.
        String path = getRealPathFromURI(uri, fromResource);
        if (path == null) {
            Toast.makeText(this, "File path does not exist, please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        File oldImg = new File(path);
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/bravevel");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The timestamp gives each pick its own copy, for example bravevelImg_1700000000000.jpg,
        // so an earlier copy is never overwritten.
        File newImg = new File(file, "bravevelImg_" + System.currentTimeMillis() + ".jpg");

        try (FileInputStream fis = new FileInputStream(oldImg);
             FileOutputStream fos = new FileOutputStream(newImg)) {
            // The copy goes through an 8 KB buffer and writes only the len bytes each read returns,
            // so the last partial block is not padded.
            byte[] buffer = new byte[8 * 1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fis.close();
            fos.close();
            // The path is recorded only after the whole copy, so submit never uploads a missing or
            // partial newImg; a failed copy keeps the earlier pick and its image.
            if (imgPickFlag==1){
                userImgPathNative = newImg.getAbsolutePath();
            }else{
                businessCardImgPathNative = newImg.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (imgPickFlag==1){
            UILUtils.loadImg("file://" + newImg, mIvUserImgHead, R.mipmap.my_img_head_portrait_nor2x);
        }else{
            UILUtils.loadImg("file://" + newImg, mIvBusinessCard, R.mipmap.tempnew_purcharse_img_nor);
        }

    }

    /**
     * Turns the Uri handed over by onActivityResult into a file path for showPic, returning null
     * when none can be found. "fromgallery" goes through the media store; any other value is
     * treated as a file Uri.
     */
    public String getRealPathFromURI(Uri contentUri, String fromResource) {
        String path = null;
        if (fromResource.equals("fromgallery")) {
            // Only the DATA column, the image's file path, is requested; the first row's value is
            // used, and an empty cursor leaves path null.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        } else {
            File f;
            try {
                f = new File(new URI(contentUri.toString()));
                path = f.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
