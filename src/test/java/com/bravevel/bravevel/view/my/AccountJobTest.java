/*
 * Checks the account screen's password change and logout for a user signed up just for this test.
 * changePassword types the old, new and repeat fields through Screen.type and presses save.
 * Blank-field answers arrive at once as toasts, while server answers are awaited with awaitToast.
 * A successful change clears the stored token and starts the login screen. The test then logs in
 * with the new password, opens a second account screen, logs out, and checks that the token, the
 * user name and the push alias are all emptied.
 */
package com.bravevel.bravevel.view.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.view.personcenter.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** AccountActivity (uac/reset, uac/logout), on a fresh account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    /**
     * Pass an empty string for any field to reach the screen's blank-field checks. Save is pressed
     * only after all three fields are typed.
     */
    private static void changePassword(AccountActivity account, String oldPw, String newPw, String repeat) {
        Screen.type(account, R.id.edt_oldPassword_AccountActivity, oldPw);
        Screen.type(account, R.id.edt_newPassword_AccountActivity, newPw);
        Screen.type(account, R.id.edt_repeatPassword_AccountActivity, repeat);
        account.findViewById(R.id.btn_save_AccountActivity).performClick();
    }

    private static void awaitToast(String text) {
        // The wait ends only when the latest toast equals text exactly, so an earlier toast with
        // other text does not satisfy it.
        Screen.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndLogsOutThenLogoutClearsUserAndPushAlias() {
        String name = Screen.signUpFreshUser("secret1");
        Screen.cutNetwork("http");  // passwords and token go over https only
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        UserManager user = UserManager.getInstance(account);
        // Clearing the queue of started activities means the later getNextStartedActivity sees
        // only the login screen this test causes, not anything started while the screen was set
        // up.
        shadowOf(account).clearNextStartedActivities();
        assertEquals(name, ((TextView) account.findViewById(R.id.edt_userName_AccountActivity)).getText().toString());

        changePassword(account, "", "secret2", "secret2");
        // Blank fields are rejected without a server call, so the toast is read straight away with
        // no wait.
        assertEquals("old password can not empty", ShadowToast.getTextOfLatestToast());
        changePassword(account, "secret1", "secret2", "");
        assertEquals("repeat password can not empty", ShadowToast.getTextOfLatestToast());
        changePassword(account, "wrong1", "secret2", "secret2");
        awaitToast("The old password is wrong");
        // A wrong old password must leave the session as it was, which the still-set token shows.
        assertFalse(user.getToken().isEmpty());
        changePassword(account, "secret1", "secret2", "secret2");
        awaitToast("Password changed, please log in again");
        // After the change succeeds, the token is the empty string and the next started screen is
        // the login screen.
        assertEquals("", user.getToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        Screen.logIn(name, "secret2");
        // Logging in sets the push alias to the user name, and the logout below must clear it.
        assertEquals(name, JPushInterface.getAlias());
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // A second account screen is needed because the first one already started login. Its queue
        // is cleared for the same reason as before.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.btn_exitLogin_AccountActivity).performClick();
        awaitToast("You have logged out");
        assertEquals("", user.getToken());
        assertEquals("", user.getUserName());
        assertEquals("", JPushInterface.getAlias());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
