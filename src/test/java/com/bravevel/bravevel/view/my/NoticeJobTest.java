/*
 * Tests the notice list: unread markers, opening a notice in a dialog, deleting a notice, and what
 * the account lists do without a login. openNotices builds the notice screen and waits until a
 * known welcome notice is listed. isNew returns the visibility of a row's new marker, found by
 * title. Read and delete have no visible reply, so the test waits and reopens the screen to see
 * that both were stored. The offline case reuses ExchangeJobTest's helper.
 */
package com.bravevel.bravevel.view.my;

import static com.bravevel.bravevel.Screen.column;
import static com.bravevel.bravevel.view.my.ShopJobTest.list;
import static com.bravevel.bravevel.Screen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.view.personcenter.LoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    static ListView openNotices() {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = list(notices.getWindow().getDecorView(), R.id.lv_notice_NoticeActivity);
        // Waits on a known title rather than a count, because deletes change how many notices
        // there are.
        Screen.waitFor("the notices", () -> column(list, R.id.tv_title_item_NoticeActivity).contains("Welcome to Bravevel"));
        return list;
    }

    static int isNew(ListView list, String title) {
        // A title that is not listed gives index -1, and the get below then throws, failing the
        // test.
        int i = column(list, R.id.tv_title_item_NoticeActivity).indexOf(title);
        return rows(list).get(i).findViewById(R.id.iv_new_item_NoticeActivity).getVisibility();
    }

    /**
     * Only demo has notices (a new account gets none), so this reads and deletes two of demo's that no other test uses:
     * "Exchange shipped" (unread in the server's data) and "Visa reminder".
     */
    @Test
    public void aTapShowsTheNoticeAndMarksItReadAndDeleteRemovesIt() {
        // Logs in first, because without a login these screens send the user to the login screen,
        // as the second test shows.
        Screen.logIn("demo", "123456");
        ListView list = openNotices();
        assertEquals(View.VISIBLE, isNew(list, "Exchange shipped"));
        assertEquals(View.GONE, isNew(list, "Points received"));  // is_read 1

        int i = column(list, R.id.tv_title_item_NoticeActivity).indexOf("Exchange shipped");
        rows(list).get(i).findViewById(R.id.lila_content_item_NoticeActivity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's texts are read from its decor view, so the full notice body must appear
        // there.
        assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains("Your Travel Pillow has been sent out."));
        // The new marker goes away as soon as the notice is opened, before the dialog is closed.
        assertEquals(View.GONE, isNew(list, "Exchange shipped"));
        dialog.findViewById(R.id.btn_ok_notice_dialog).performClick();
        assertFalse(dialog.isShowing());

        int v = column(list, R.id.tv_title_item_NoticeActivity).indexOf("Visa reminder");
        rows(list).get(v).findViewById(R.id.btn_delete_item_NoticeActivity).performClick();
        // The row leaves the local list at once, without waiting for the server.
        assertFalse(column(list, R.id.tv_title_item_NoticeActivity).contains("Visa reminder"));

        Screen.settle(1500);  // notice/read and notice/remove have no visible reply
        // A new screen loads from the server again, so these checks see what was stored rather
        // than the list changed locally.
        ListView again = openNotices();
        assertEquals(View.GONE, isNew(again, "Exchange shipped"));
        List<String> titles = column(again, R.id.tv_title_item_NoticeActivity);
        assertFalse(titles.toString(), titles.contains("Visa reminder"));
    }

    @Test
    public void withoutALoginTheAccountsListsSayWhyAndOpenLogin() {
        Class<?>[] screens = {NoticeActivity.class, MyPurchaseActivity.class, PointsActivity.class, SharedRankingActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // peekNextStartedActivity leaves the Intent in the queue, so the next line can still
            // take it.
            Screen.waitFor(screen.getSimpleName() + " to open Login", () -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The toast is checked after each screen opens, so every one of the four must show the
            // same message.
            assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPullDownWhileOfflineKeepsTheNotices() {
        Screen.logIn("demo", "123456");
        ExchangeJobTest.offlinePullDownKeepsTheRows(Robolectric.buildActivity(NoticeActivity.class).setup().get(), R.id.lv_notice_NoticeActivity);
    }
}
