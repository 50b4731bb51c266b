/*
 * Robolectric tests of LoginActivity. A successful login stores the token and profile, sets the
 * push alias and tags, starts MainActivity, and updates the My tab of a MainActivity that is
 * already running. Empty fields are rejected with a toast before anything is sent, and a wrong
 * password shows the server's message and keeps the screen open.
 */
package com.bravevel.bravevel.view.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.view.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity (uac/login, uac/info). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() {
        Screen.signOut();
    }

    @Test
    public void loginSavesProfileBindsPushOpensMainAndRefreshesMy() {
        // Main is built first so that it is already running when the login completes, which is
        // when the refresh broadcast reaches its My tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screen.type(login, R.id.edt_userName_loginActivity, "demo");
        Screen.type(login, R.id.edt_password_loginActivity, "123456");
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        // Login closes itself only after the replies are handled, so the test waits for it to
        // finish before checking state.
        Screen.waitFor("login to close", login::isFinishing);

        UserManager user = UserManager.getInstance(login);
        // Only the token's length is checked; its value is not fixed.
        assertEquals(32, user.getToken().length());
        assertEquals("demo", user.getUserName());
        assertEquals("Bravevel Travel", user.getUserCompany());
        assertEquals("demo", JPushInterface.getAlias());
        // containsAll still passes if more tags were bound than these two.
        assertTrue(JPushInterface.getTags().containsAll(Arrays.asList("Android", "Bravevel Travel")));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // the running main screen's My tab was refreshed by the LOGIN_ACTI_REFRESH_MY_MAIN_ACTI broadcast
        assertEquals("demo", ((TextView) main.findViewById(R.id.tv_userName_head_MainMyFragment)).getText().toString());
        assertEquals("320 points", ((TextView) main.findViewById(R.id.tv_points_mainmy_frag)).getText().toString());
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields left blank, the user name is checked first, so its toast is the one
        // shown.
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        assertEquals("userName can not empty", ShadowToast.getTextOfLatestToast());
        Screen.type(login, R.id.edt_userName_loginActivity, "demo");
        // A password of only spaces counts as empty, the same as blank.
        Screen.type(login, R.id.edt_password_loginActivity, "   ");
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        assertEquals("password can not empty", ShadowToast.getTextOfLatestToast());
        // Local validation fails before any request, so no waiting dialog has been shown.
        assertNull("no waiting dialog, nothing sent", ShadowDialog.getLatestDialog());

        Screen.type(login, R.id.edt_password_loginActivity, "654321");
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        Screen.waitFor("the server's answer", () -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // setUp signed out, so an empty token shows that the failed login stored nothing.
        assertEquals("", UserManager.getInstance(login).getToken());
    }
}
