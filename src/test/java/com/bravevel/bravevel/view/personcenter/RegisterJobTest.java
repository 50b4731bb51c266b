/*
 * Robolectric tests of RegisterActivity. Registering opened from the login button closes the
 * screen, and the new account can then log in. Empty fields are rejected locally one at a time, in
 * field order. A taken name, mismatched passwords and an unknown referral code are answered with
 * the server's messages while the screen stays open.
 */
package com.bravevel.bravevel.view.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** RegisterActivity, opened from LoginActivity's register button (uac/register). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Before
    public void setUp() {
        Screen.signOut();
    }

    /**
     * The fields are listed in the same order that fill takes its values.
     */
    private static final int[] FIELDS = {R.id.edt_userName_RegisterActivity, R.id.edt_password_RegisterActivity,
            R.id.edt_confirmPassWord_RegisterActivity, R.id.edt_referralCode_RegisterActivity};

    /**
     * fill needs at least four values, one for each field; with fewer, values[i] throws
     * ArrayIndexOutOfBoundsException. It always clicks register after typing.
     */
    private static void fill(RegisterActivity register, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            Screen.type(register, FIELDS[i], values[i]);
        }
        register.findViewById(R.id.btn_register_RegisterActivity).performClick();
    }

    @Test
    public void registerFromLoginClosesAndTheNewAccountLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register_loginActivity).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // Robolectric does not open the register screen itself, so it is built from the intent the
        // login screen queued.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        // A nanoTime suffix gives a fresh name on each run, so the registration does not hit the
        // already-taken answer.
        String name = "r" + System.nanoTime();
        fill(register, name, "pass01", "pass01", "ALICE888");
        Screen.waitFor("registration", register::isFinishing);
        assertEquals("register success", ShadowToast.getTextOfLatestToast());

        // Logging in as the new name shows that the account was really created.
        Screen.logIn(name, "pass01");
        assertEquals(name, UserManager.getInstance(login).getUserName());
    }

    @Test
    public void fieldsAreRequiredInOrderAndTheServerRulesAnswerWithItsMessage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "", "", "", "");
        assertEquals("userName can not empty", ShadowToast.getTextOfLatestToast());
        fill(register, "x", "", "", "");
        assertEquals("password can not empty", ShadowToast.getTextOfLatestToast());
        // A confirm field holding a single space is treated as empty.
        fill(register, "x", "p", " ", "");
        assertEquals("confirmPassword can not empty", ShadowToast.getTextOfLatestToast());
        fill(register, "x", "p", "p", "");
        assertEquals("referralCode can not empty", ShadowToast.getTextOfLatestToast());

        // Each case below passes local validation, so only the reply can produce its toast, and
        // awaitToast polls until that reply arrives.
        fill(register, "demo", "pass01", "pass01", "BRAVEVEL");
        awaitToast("The user name \"demo\" is already taken");
        String name = "r" + System.nanoTime();
        fill(register, name, "pass01", "pass02", "BRAVEVEL");
        awaitToast("The two passwords do not match");
        fill(register, name, "pass01", "pass01", "NOSUCHCODE");
        awaitToast("Unknown referral code \"NOSUCHCODE\"");
        // None of these failures closes the screen.
        assertFalse(register.isFinishing());
    }

    private static void awaitToast(String text) {
        Screen.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
