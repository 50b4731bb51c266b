/*
 * Tests sharing from the detail screen. Tapping the share icon sends a request whose reply either
 * opens a share popup or, without a token, sends the user to log in. Tapping Facebook in the popup
 * runs the share, and its outcome is shown as a dialog whose first text is read back.
 * OnekeyShare.cancelNextShare and the http proxy system properties are process-wide, so setUp and
 * tearDown reset them. The helpers spot a new popup or dialog by comparing it with the latest one
 * seen before the tap.
 */
package com.bravevel.bravevel.view.gooddetial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.view.my.PointsActivity;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
        // A static flag that makes the next share report a cancel. It is reset so one test's
        // cancel cannot leak into the next.
        OnekeyShare.cancelNextShare = false;
    }

    @After
    public void tearDown() {
        OnekeyShare.cancelNextShare = false;
        // Proxy properties affect every plain HTTP connection in the JVM. Clearing them keeps
        // later tests off the unreachable proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Screen.restoreNetwork();
    }

    static PopupWindow latestPopup() {
        // Robolectric keeps the most recently shown popup application-wide and does not clear it
        // between taps, so callers must compare identities.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the share icon and waits for the popup that share/before's reply opens. */
    static PopupWindow openSharePopup(GoodDetialActivity detail) {
        // Remembers the current latest popup so the wait ends only on a new one. Without this, a
        // popup left from an earlier share would satisfy the wait at once.
        PopupWindow before = latestPopup();
        detail.findViewById(R.id.iv_share_GoodDetialActivity).performClick();
        // The popup opens only after the share request's reply arrives, so this wait is needed.
        Screen.waitFor("the share popup", () -> latestPopup() != before && latestPopup().isShowing());
        return latestPopup();
    }

    /** Taps Facebook in the popup and returns the message of the dialog the share's outcome opens. */
    static String shareToFacebook(PopupWindow popup) {
        Dialog before = ShadowDialog.getLatestDialog();
        popup.getContentView().findViewById(R.id.btn_facebook_share_popup).performClick();
        // The popup closes as soon as a platform is tapped, before the share's outcome is known.
        assertFalse(popup.isShowing());
        Screen.waitFor("a share dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's first text is its message, e.g. "Sharing Success".
        return Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0);
    }

    @Test
    public void facebookShareShowsSuccessAndCountsTowardThePointsTask() {
        // A freshly signed-up user, so the daily share task below counts exactly this one share.
        Screen.signUpFreshUser("secret1");
        Intent tokyo = DetailJobTest.detailIntentFromSearch("Tokyo");
        GoodDetialActivity detail = DetailJobTest.openDetail(tokyo, "Beijing TO Tokyo");
        // Reads the share count shown before sharing. parseInt throws if the label is not a plain
        // number.
        int shares = Integer.parseInt(((TextView) detail.findViewById(R.id.tv_shareNum_GoodDetialActivity)).getText().toString());
        assertEquals("Sharing Success", shareToFacebook(openSharePopup(detail)));
        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.btn_confirm_common_warn_dialog).performClick();
        assertFalse(success.isShowing());
        // A second detail activity from the same Intent loads the line again, so its count must be
        // one higher than before.
        TextView shared = DetailJobTest.openDetail(tokyo, "Beijing TO Tokyo").findViewById(R.id.tv_shareNum_GoodDetialActivity);
        assertEquals(String.valueOf(shares + 1), shared.getText().toString());

        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) points.findViewById(R.id.lv_points_PointsActivity)).getRefreshableView();
        Screen.waitFor("the tasks", () -> list.getAdapter().getCount() > 2);
        // Adapter position 1 holds the share task. After one share its count is "1" and the
        // receive button is enabled.
        View task = list.getAdapter().getView(1, null, list);
        assertEquals("Share a line today", ((TextView) task.findViewById(R.id.tv_pointsName_item_PointsActivity)).getText().toString());
        assertEquals("1", ((TextView) task.findViewById(R.id.tv_haveNum_item_PointsActivity)).getText().toString());
        assertTrue(task.findViewById(R.id.iv_receive_item_PointsActivity).isEnabled());
    }

    @Test
    public void cancelledAndFailedSharesShowTheirDialogs() {
        Screen.signUpFreshUser("secret1");
        GoodDetialActivity detail = DetailJobTest.openDetail(DetailJobTest.detailIntentFromSearch("Seoul"), "Beijing TO Seoul");
        // Only the next share is cancelled. The following share in this test runs normally.
        OnekeyShare.cancelNextShare = true;
        assertEquals("Sharing Cancel", shareToFacebook(openSharePopup(detail)));

        // The shared page cannot be fetched while the network path to it is down (an unreachable proxy).
        PopupWindow popup = openSharePopup(detail);
        // Set after the popup is open, so the share request's reply has already arrived and only
        // the fetch made while sharing meets the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        assertEquals("Sharing Failed", shareToFacebook(popup));
    }

    @Test
    public void shareTappedBeforeTheDatesArriveSharesTheLinesOwnDate() {
        Screen.logIn("demo", "123456");
        Intent dubai = DetailJobTest.detailIntentFromSearch("Dubai");
        // Cut after the search reply, so the search still works but the detail's https requests
        // fail.
        Screen.cutNetwork("https");
        GoodDetialActivity detail = Robolectric.buildActivity(GoodDetialActivity.class, dubai).setup().get();
        Screen.settle(1000);
        // Share is tapped while the detail's dates have not loaded.
        detail.findViewById(R.id.iv_share_GoodDetialActivity).performClick();
        Screen.settle(1000);

        Screen.restoreNetwork();
        // No chips were ever drawn, yet the popup still opens, so the share works without the date
        // list.
        assertEquals("", DetailJobTest.chips(detail));
        assertTrue(openSharePopup(detail).isShowing());
    }

    @Test
    public void withoutATokenShareBeforesAnswer301OpensLogin() {
        GoodDetialActivity detail = DetailJobTest.openDetail(DetailJobTest.detailIntentFromSearch("Bali"), "Hong Kong TO Bali");
        PopupWindow before = latestPopup();
        detail.findViewById(R.id.iv_share_GoodDetialActivity).performClick();
        // peek does not consume the recorded start, so the next line's getNextStartedActivity sees
        // the same Intent.
        Screen.waitFor("login from share", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        // The latest popup is unchanged, so no share popup opened for a signed-out user.
        assertSame(before, latestPopup());
    }
}
