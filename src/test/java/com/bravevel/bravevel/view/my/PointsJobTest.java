/*
 * Tests the points task list: receiving a complete task, the button state and icon each task
 * shows, and an offline reload. shareALine completes the daily share task for the signed-in user.
 * It opens the shop's Bali line, taps share, chooses the Facebook button and waits for a new
 * dialog reporting success. is compares a drawable to a resource through their constant state, and
 * button finds a task row's receive button. A new account's balance is read back after logging in
 * again.
 */
package com.bravevel.bravevel.view.my;

import static com.bravevel.bravevel.Screen.column;
import static com.bravevel.bravevel.view.my.ShopJobTest.list;
import static com.bravevel.bravevel.Screen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.view.gooddetial.GoodDetialActivity;

import java.util.List;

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
public class PointsJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    /** Whether the drawable is the resource's (drawables of one resource share its constant state). */
    static boolean is(Drawable drawable, int res) {
        // Each load of a drawable returns its own object, so comparing the drawables would not
        // match. Comparing their ConstantState tells whether both came from the same resource.
        return drawable.getConstantState() == RuntimeEnvironment.getApplication().getResources().getDrawable(res, null).getConstantState();
    }

    static ImageView button(View task) {
        return task.findViewById(R.id.iv_receive_item_PointsActivity);
    }

    /** Shares the shop's Bali line on Facebook from its detail, which completes the "Share a line today" task. */
    static void shareALine() {
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        ListView lines = list(search.getWindow().getDecorView(), R.id.lv_good_ShopSearchActivity);
        // Waits for the Bali line, then clicks it by index. The + 1 in the click position skips
        // the list's header view.
        Screen.waitFor("the shop's lines", () -> column(lines, R.id.tv_destination_item_CollectionActivity).contains("Bali"));
        int i = column(lines, R.id.tv_destination_item_CollectionActivity).indexOf("Bali");
        lines.performItemClick(rows(lines).get(i), i + 1, 0);
        GoodDetialActivity detail = Robolectric.buildActivity(GoodDetialActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // The detail's title joins origin and destination with " TO ".
        Screen.waitFor("the line's detail", () -> Screen.shownTexts(detail).contains("Hong Kong TO Bali"));
        detail.findViewById(R.id.iv_share_GoodDetialActivity).performClick();
        // The share button opens a popup window, which Robolectric tracks on the application
        // shadow rather than on the activity.
        Screen.waitFor("the share popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest dialog is noted before the tap, so the wait below ends only when a newer
        // dialog appears.
        Dialog before = ShadowDialog.getLatestDialog();
        popup.getContentView().findViewById(R.id.btn_facebook_share_popup).performClick();
        Screen.waitFor("the share's outcome", () -> ShadowDialog.getLatestDialog() != before);
        // The new dialog must show the success message, which confirms the share was recorded.
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sharing Success"));
    }

    @Test
    public void aCompleteTaskIsReceivedOnceAndAddsItsPoints() {
        String user = Screen.signUpFreshUser("secret1");  // a new account: no points, no task done
        shareALine();

        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        ListView tasks = list(points.getWindow().getDecorView(), R.id.lv_points_PointsActivity);
        // Four tasks are listed: two share tasks and two booking tasks, as the icon test below
        // shows.
        Screen.waitFor("the tasks", () -> rows(tasks).size() == 4);
        List<String> shareToday = Screen.texts(rows(tasks).get(0));
        // The row's texts in view order are name, plus sign, points, progress label, done, slash
        // and needed. Here 1/1 means the task is complete.
        assertEquals(List.of("Share a line today", "+", "10", "Progress: ", "1", "/", "1"), shareToday);
        assertTrue(button(rows(tasks).get(0)).isEnabled());
        assertFalse(button(rows(tasks).get(1)).isEnabled());  // "Share 3 lines" is at 1/3

        // Receiving adds the task's 10 points.
        button(rows(tasks).get(0)).performClick();
        Screen.waitFor("the reward", () -> "Received 10 points".equals(ShadowToast.getTextOfLatestToast()));
        // The list reloads after receiving. The wait needs both four rows and a disabled first
        // button, because a count check alone could still see the old list.
        Screen.waitFor("the reloaded tasks", () -> rows(tasks).size() == 4 && !button(rows(tasks).get(0)).isEnabled());
        // A received task shows the disabled receive image.
        assertTrue(is(button(rows(tasks).get(0)).getDrawable(), R.mipmap.but_receive_dis2x));

        Screen.logIn(user, "secret1");  // the balance comes with the profile at login
        assertEquals("10", UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserPoints());
    }

    @Test
    public void theButtonFollowsIsReceiveAndIsCompleteAndTheIconFollowsTheType() {
        Screen.logIn("demo", "123456");
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        ListView tasks = list(points.getWindow().getDecorView(), R.id.lv_points_PointsActivity);
        Screen.waitFor("the tasks", () -> rows(tasks).size() == 4);
        List<View> rows = rows(tasks);
        // demo: "Share a line today" received (is_receive 1, is_complete 1), "Book 5 tours" at 2/5 (0, 0)
        assertFalse(button(rows.get(0)).isEnabled());
        // A received task keeps its button disabled even though the task is complete.
        assertTrue(is(button(rows.get(0)).getDrawable(), R.mipmap.but_receive_dis2x));
        // The task in row 3 is not complete, so its button is disabled too. In the first test only
        // a complete, unreceived task's button is enabled.
        assertFalse(button(rows.get(3)).isEnabled());
        // type 1 (the share tasks) and type 2 (the booking tasks)
        int[] icons = {R.mipmap.icon_daily_share2x, R.mipmap.icon_daily_share2x, R.mipmap.icon_booking2x, R.mipmap.icon_booking2x};
        // The icons are indexed by row: rows 0 and 1 are share tasks, rows 2 and 3 booking tasks.
        for (int i = 0; i < icons.length; i++) {
            assertTrue("row " + i, is(((ImageView) rows.get(i).findViewById(R.id.iv_pointsImg_item_PointsActivity)).getDrawable(), icons[i]));
        }
    }

    @Test
    public void aPullDownWhileOfflineKeepsTheTasks() {
        Screen.logIn("demo", "123456");
        ExchangeJobTest.offlinePullDownKeepsTheRows(Robolectric.buildActivity(PointsActivity.class).setup().get(), R.id.lv_points_PointsActivity);
    }
}
