/*
 * Drives the profile form on a freshly signed-up account through its whole save path. The test
 * fills the seven required fields one at a time, checking that each save is refused with that
 * field's toast until all are set. It then supplies a head image through the gallery path and a
 * business card through the camera path, and saves. galleryPhoto and takePhoto write the JPEG
 * files the activity reads back, and pickFromGallery and takePhoto answer the picker Intents that
 * the popup starts. The saved values are checked in UserManager, on the My tab of a new
 * MainActivity, and again after logging out and back in.
 */
package com.bravevel.bravevel.view.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.view.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** EssentialInfoActivity (uac/infoUpdate, multipart), on a fresh account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /**
     * The order must match the order in which the save check reports empty fields, because the
     * loop below fills field i only after it has seen toast i.
     */
    private static final int[] FIELDS = {R.id.edt_userName_EssentialInfoActivity, R.id.edt_fullName_EssentialInfoActivity,
            R.id.edt_phone_EssentialInfoActivity, R.id.edt_email_EssentialInfoActivity, R.id.edt_address_EssentialInfoActivity,
            R.id.edt_company_EssentialInfoActivity, R.id.edt_fbAccount_EssentialInfoActivity};

    @Before
    public void setUp() {
        // Each test starts logged out, so no earlier test's login carries over.
        Screen.signOut();
    }

    /** A photo in the device's gallery: a row in the media provider Robolectric installs, and its JPEG file. */
    private static Uri galleryPhoto(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The insert gives a content Uri whose DATA column holds the file path the provider
        // assigned, so the test makes that path's folders and writes a real 16x16 JPEG there for
        // the activity to decode.
        try (Cursor row = resolver.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        return photo;
    }

    /** Taps an image, picks "Gallery" in the popup, and answers as the gallery does: the photo's content Uri. */
    private static void pickFromGallery(EssentialInfoActivity info, int imageId, Uri photo) {
        info.findViewById(imageId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // popup_item_one is the gallery entry, as the ACTION_PICK check confirms; takePhoto uses
        // popup_item_two for the camera.
        popup.getContentView().findViewById(R.id.popup_item_one).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the popup's closing animation
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the chosen Uri to the activity as RESULT_OK data, the way a real
        // gallery replies.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Taps an image, picks "Camera" in the popup, and answers as the camera does: the photo written to EXTRA_OUTPUT. */
    private static void takePhoto(EssentialInfoActivity info, int imageId) throws Exception {
        info.findViewById(imageId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_item_two).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the popup's closing animation
        Intent capture = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The activity names its own output file through EXTRA_OUTPUT, so the JPEG is written at
        // that path and the result carries null data: a camera given EXTRA_OUTPUT reports through
        // the file, not through the result Intent.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void fieldsAreRequiredPickedImagesUploadAndMyShowsTheSavedProfile() throws Exception {
        String name = Screen.signUpFreshUser("secret1");
        EssentialInfoActivity info = Robolectric.buildActivity(EssentialInfoActivity.class).setup().get();
        // Drops activities started during setup, so the helpers' getNextStartedActivity sees the
        // picker or camera Intent.
        shadowOf(info).clearNextStartedActivities();
        // A fresh account's user name is prefilled in both the edit box and the header.
        assertEquals(name, ((EditText) info.findViewById(R.id.edt_userName_EssentialInfoActivity)).getText().toString());
        assertEquals(name, ((TextView) info.findViewById(R.id.tv_userName_head_MainMyFragment)).getText().toString());

        String[] values = {name + "b", "Ann Lee", "+85211112222", "ann@example.com", "2 Peak Road", "Ann Tours", "ann.lee"};
        String[] toasts = {"User Name can not empty", "Full Name can not empty", "Mobile Phone can not empty",
                "Email can not empty", "Address can not empty", "Company can not empty", "FB Account password can not empty"};
        // A lone space in User Name makes the first save fail on that field, so whitespace alone
        // must count as empty.
        Screen.type(info, FIELDS[0], " ");
        // On pass i the fields before i hold values and field i is still empty, so save answers
        // with toasts[i]. The last field is filled after its check with no further click, so all
        // seven are set before the final save.
        for (int i = 0; i < FIELDS.length; i++) {
            info.findViewById(R.id.btn_save_EssentialInfoActivity).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            Screen.type(info, FIELDS[i], values[i]);
        }
        // The female button is what the later check on user sex "2" rests on.
        info.findViewById(R.id.rb_female_EssentialInfoActivity).performClick();

        pickFromGallery(info, R.id.iv_userImg_head_MainMyFragment, galleryPhoto("head.jpg"));
        takePhoto(info, R.id.iv_businessCard_EssentialInfoActivity);
        ImageView head = info.findViewById(R.id.iv_userImg_head_MainMyFragment);
        ImageView card = info.findViewById(R.id.iv_businessCard_EssentialInfoActivity);
        // Robolectric reports -1 as the resource id of a drawable not built from a resource, so
        // this waits until both placeholders are replaced by the decoded pictures.
        Screen.waitFor("the picked images to show", () -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1
                && shadowOf(card.getDrawable()).getCreatedFromResId() == -1);

        info.findViewById(R.id.btn_save_EssentialInfoActivity).performClick();
        // A successful save finishes the activity, so isFinishing marks the end of the upload.
        Screen.waitFor("the profile to be saved", info::isFinishing);
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
        UserManager user = UserManager.getInstance(info);
        assertEquals("2", user.getUserSex());
        // The head image must come back as a full URL in the upload folder, named u, digits,
        // -headimg-, digits; the business card pattern accepts any host.
        assertTrue(user.getUserImg(), user.getUserImg().matches("http://api.shop.example/upload/u\\d+-headimg-\\d+\\.jpg"));
        assertTrue(user.getUserBusinessCard(), user.getUserBusinessCard().matches(".*/upload/u\\d+-business-card-\\d+\\.jpg"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new MainActivity reads the saved profile, and main_my switches to the My tab, whose
        // header shows it.
        main.findViewById(R.id.main_my).performClick();
        assertEquals(name + "b", ((TextView) main.findViewById(R.id.tv_userName_head_MainMyFragment)).getText().toString());
        assertEquals("+85211112222", ((TextView) main.findViewById(R.id.tv_phone_head_MainMyFragment)).getText().toString());
        assertEquals("Ann Tours", ((TextView) main.findViewById(R.id.tv_company_head_MainMyFragment)).getText().toString());
        ImageView myHead = main.findViewById(R.id.iv_userImg_head_MainMyFragment);
        Screen.waitFor("My's head image from the upload", () -> shadowOf(myHead.getDrawable()).getCreatedFromResId() == -1);

        // what the server now holds comes back with the next login's uac/info
        String img = user.getUserImg();
        // img was read before logging out, so the value after the next login can be compared with
        // the URL this save stored.
        Screen.signOut();
        Screen.logIn(name + "b", "secret1");
        assertEquals("Ann Lee", user.getUserRealName());
        assertEquals("2", user.getUserSex());
        assertEquals("ann.lee", user.getUserFbAccount());
        assertEquals(img, user.getUserImg());
        // A reopened form must turn the stored "2" back into a checked female button.
        EssentialInfoActivity reopened = Robolectric.buildActivity(EssentialInfoActivity.class).setup().get();
        assertEquals(R.id.rb_female_EssentialInfoActivity,
                ((RadioGroup) reopened.findViewById(R.id.rg_gender_EssentialInfoActivity)).getCheckedRadioButtonId());
    }

    @Test
    public void aGalleryPickWithNoMediaRowAsksToTryAgain() {
        EssentialInfoActivity info = Robolectric.buildActivity(EssentialInfoActivity.class).setup().get();
        // No user is logged in here, and the test inserts no media row for id 999999, so the
        // activity finds no file path and asks for another try.
        pickFromGallery(info, R.id.iv_userImg_head_MainMyFragment,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999));
        assertEquals("File path does not exist, please try again", ShadowToast.getTextOfLatestToast());
    }
}
