/*
 * Covers what MainActivity does at start-up. It checks the landing tab and the push alias and tags
 * bound from the logged-in user. It runs the version check against the installed versionName and
 * checks the exit on a second back press. cutNetwork sets JVM-wide proxy properties, so tearDown
 * restores them after every test. The version tests lower the shadow package info's versionName so
 * that the server's version counts as newer.
 */
package com.bravevel.bravevel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.widget.CommonViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app starts on the news tab, binds the push alias and tags, checks the version and exits on a double back. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    @Test
    public void loggedInStartOpensNewsBindsPushPromptsNoUpdateAndExitsOnDoubleBack() {
        Screen.logIn("demo", "123456");
        // a fresh process: the push service holds nothing until the app binds it
        JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), "", Collections.<String>emptySet(), null);
        // Alias and tags are read right after setup with no wait, so MainActivity binds them while
        // it is being created.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(R.id.main_product, ((RadioGroup) activity.findViewById(R.id.menugroup_mainactivity)).getCheckedRadioButtonId());
        assertEquals(1, ((CommonViewPager) activity.findViewById(R.id.vp_content_mainactivity)).getCurrentItem());
        String company = UserManager.getInstance(activity).getUserCompany();
        assertFalse(company.isEmpty());
        assertEquals("demo", JPushInterface.getAlias());
        // The tags are compared as a set: the platform name plus the user's company, in any order.
        assertEquals(new HashSet<>(Arrays.asList("Android", company)), JPushInterface.getTags());

        // the server names the manifest's versionName "1.0": no update prompt
        Screen.waitFor("the news categories", () -> Screen.shownTexts(activity).contains("Travel News"));
        // Extra time lets a late version reply open a prompt if one were coming; without it, no
        // dialog would prove nothing.
        Screen.settle(1500);
        Dialog latest = ShadowDialog.getLatestDialog();  // login's waiting dialog, closed, unless a prompt came after it
        assertFalse(latest != null && latest.isShowing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.warn_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the Looper's clock past 3 seconds lets the first press expire, so the next press
        // only warns again. The press after that, with no time passing, finishes the activity.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        activity.dispatchKeyEvent(back);
        assertFalse("3 s after the first back, one back only warns again", activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOlderInstalledVersionIsOfferedTheServersUpdate() {
        // the device holds an older build than the one the server names
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        // With plain http failing, a prompt can only come from the https version check.
        Screen.cutNetwork("http");  // the version check goes over https only
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Screen.waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // texts walks the dialog's own view tree, where the server's release notes are shown.
        assertTrue(Screen.texts(prompt.getWindow().getDecorView()).contains("First release."));
        prompt.findViewById(R.id.btn_update_version_update_dialog).performClick();
        // The update button hands the server's download link to an ACTION_VIEW intent.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://api.freight-app.example/download/bravevel-1.0.apk", opened.getDataString());
    }

    @Test
    public void leavingBeforeTheVersionReplyShowsNoPrompt() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        // Only create runs before finish and destroy, so the activity is gone before the main
        // Looper can deliver any reply.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        start.get().finish();  // the user leaves before the version reply arrives
        start.destroy();

        // waitForReplies waits until OkHttp has no queued or running call and then runs the
        // Looper, so the version reply has been handled before the dialog check.
        Screen.waitForReplies();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest != null && latest.isShowing());
    }
}
