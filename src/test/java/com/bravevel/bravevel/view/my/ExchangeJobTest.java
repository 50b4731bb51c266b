/*
 * Exercises the points mall: browsing gifts, exchanging one for points, the read-only view of a
 * placed order, order status labels and offline reloads. openGift builds the mall, waits for its
 * six gifts, taps a row's button, and builds the detail screen from the Intent that tap started.
 * The demo account's balance is shared with other tests, so the exchange test gives the spent
 * points back through a points task before it ends. offlinePullDownKeepsTheRows also serves the
 * notice and points tests for the same offline check.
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    static String text(Activity activity, int id) {
        // The id must name a TextView on that activity, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int points() {
        // Parses the balance string kept by the user store. That value is refreshed at login, so
        // callers log in again before reading a changed balance.
        return Integer.parseInt(UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserPoints());
    }

    /** The points mall's row button for the gift in `row`, and the editable detail it opens once exchange/info filled it. */
    static PurchaseDetialActivity openGift(int row, String name) {
        PurchaseActivity mall = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        ListView gifts = list(mall.getWindow().getDecorView(), R.id.lv_purchase_PurchaseActivity);
        // The mall is expected to list exactly six gifts. Any other count times out here before a
        // row index is used.
        Screen.waitFor("the gifts", () -> rows(gifts).size() == 6);
        // The gift at row must match name before it is tapped, so a change in gift order fails
        // here instead of opening the wrong gift.
        assertEquals(name, column(gifts, R.id.tv_purchaseName_item_PurchaseActivity).get(row));
        rows(gifts).get(row).findViewById(R.id.iv_purchase_item_PurchaseActivity).performClick();
        // The tap only queues an Intent. Building the detail from it gives the screen the extras a
        // real start would carry.
        PurchaseDetialActivity detail = Robolectric.buildActivity(PurchaseDetialActivity.class, shadowOf(mall).getNextStartedActivity()).setup().get();
        // The detail fills its fields from a later reply, so the wait ends only when the name is
        // shown.
        Screen.waitFor("the gift's details", () -> text(detail, R.id.tv_purchaseName_PurchaseDetialActivity).equals(name));
        return detail;
    }

    /**
     * The four form fields, in the order submit checks them. The missing-field test relies on this
     * order.
     */
    static final int[] FIELDS = {R.id.edt_addressee_PurchaseDetialActivity, R.id.edt_contact_PurchaseDetialActivity,
            R.id.edt_mail_PurchaseDetialActivity, R.id.edt_address_PurchaseDetialActivity};

    @Test
    public void aGiftIsExchangedForPointsAndTheOrderShowsInMyExchanges() {
        Screen.logIn("demo", "123456");
        int before = points();
        PurchaseDetialActivity detail = openGift(0, "Bravevel Mug");
        assertEquals("50", text(detail, R.id.tv_purchasePoints_PurchaseDetialActivity));
        assertEquals("Ceramic mug with the Bravevel logo, 350 ml.", text(detail, R.id.tv_introduce_PurchaseDetialActivity));
        detail.findViewById(R.id.iv_add_PurchaseDetialActivity).performClick();
        detail.findViewById(R.id.iv_add_PurchaseDetialActivity).performClick();
        // Two adds show 2, so the count opens at 0.
        assertEquals("2", text(detail, R.id.tv_exchangeNum_PurchaseDetialActivity));
        String[] values = {"Demo Traveller", "+85200001616", "demo@bravevel.example", "16 Harbour Road"};
        for (int i = 0; i < FIELDS.length; i++) {
            Screen.type(detail, FIELDS[i], values[i]);
        }
        // Two gifts at 50 points each cost 100, the amount the toast reports and takes from
        // before.
        detail.findViewById(R.id.btn_submit_PurchaseDetialActivity).performClick();
        // The form closes itself when the exchange succeeds, so isFinishing shows that the reply
        // has arrived.
        Screen.waitFor("the exchange to close the form", detail::isFinishing);
        assertEquals("Exchange submitted: 100 points spent, " + (before - 100) + " left", ShadowToast.getTextOfLatestToast());

        MyPurchaseActivity mine = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        ListView orders = list(mine.getWindow().getDecorView(), R.id.lv_purchase_MyPurchaseActivity);
        Screen.waitFor("my exchanges", () -> rows(orders).size() > 0);
        List<String> newest = Screen.texts(rows(orders).get(0));
        // The newest order is in row 0. Its texts must include the gift, the phone number, count
        // 2, total 100 and the label for a reserved order.
        assertTrue(newest.toString(), newest.containsAll(List.of("Bravevel Mug", "+85200001616", "2", "100", "reserved")));

        // Gives demo its 100 points back (its one complete, unreceived task is worth 100), so other tests still see
        // demo's balance; this is the only test that receives that task.
        PointsActivity tasks = Robolectric.buildActivity(PointsActivity.class).setup().get();
        // Refund path: logging in again reloads the balance, and it must equal before.
        ListView taskList = list(tasks.getWindow().getDecorView(), R.id.lv_points_PointsActivity);
        Screen.waitFor("the tasks", () -> rows(taskList).size() == 4);
        // Task row 2 is the one worth 100 points. Checking its name guards the index before the
        // task is received.
        assertEquals("Book your first tour", column(taskList, R.id.tv_pointsName_item_PointsActivity).get(2));
        rows(taskList).get(2).findViewById(R.id.iv_receive_item_PointsActivity).performClick();
        Screen.waitFor("the points back", () -> "Received 100 points".equals(ShadowToast.getTextOfLatestToast()));
        Screen.logIn("demo", "123456");
        assertEquals(before, points());
    }

    @Test
    public void submitWantsACountAndEachFieldInOrderAndAnswersWhenPointsAreShort() {
        Screen.signUpFreshUser("secret1");  // a new account has 0 points
        PurchaseDetialActivity detail = openGift(1, "Travel Pillow");
        View submit = detail.findViewById(R.id.btn_submit_PurchaseDetialActivity);
        // Reduce at the opening count of 0 leaves it at 0, and submit rejects that count before it
        // looks at any field.
        detail.findViewById(R.id.iv_reduce_PurchaseDetialActivity).performClick();
        assertEquals("0", text(detail, R.id.tv_exchangeNum_PurchaseDetialActivity));
        submit.performClick();
        assertEquals("Counts can not empty", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.iv_add_PurchaseDetialActivity).performClick();
        detail.findViewById(R.id.iv_add_PurchaseDetialActivity).performClick();
        detail.findViewById(R.id.iv_reduce_PurchaseDetialActivity).performClick();
        assertEquals("1", text(detail, R.id.tv_exchangeNum_PurchaseDetialActivity));

        // The messages follow the order submit checks the fields. Each pass presses submit with
        // one more field filled, so field i is the first empty one. On pass 0 all four fields are
        // empty and the addressee message shows, then "x0" fills that field.
        String[] missing = {"Addressee can not empty", "Contact number can not empty", "Mailing address can not empty",
                "Shipping address password can not empty"};
        for (int i = 0; i < FIELDS.length; i++) {
            submit.performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            Screen.type(detail, FIELDS[i], "x" + i);
        }
        // With every field filled, the check moves to the server. It refuses because one pillow
        // costs 80 and the new account has 0 points.
        submit.performClick();
        Screen.waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast().startsWith("Not enough"));
        assertEquals("Not enough points: this exchange needs 80 points, you have 0", ShadowToast.getTextOfLatestToast());
        // A refused exchange leaves the form open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anExchangeOrderOpensItsReadOnlyDetail() {
        Screen.logIn("demo", "123456");
        MyPurchaseActivity mine = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        ListView orders = list(mine.getWindow().getDecorView(), R.id.lv_purchase_MyPurchaseActivity);
        // Waits for one known order number rather than a row count, because the exchange test adds
        // orders to the same account's list.
        Screen.waitFor("my exchanges", () -> column(orders, R.id.tv_myPurchaseNo_item_MyPurchaseActivity).contains("EX20261015002"));
        int i = column(orders, R.id.tv_myPurchaseNo_item_MyPurchaseActivity).indexOf("EX20261015002");
        // The click position is i + 1, one past the data index, which matches a list with one
        // header view in front of its rows.
        orders.performItemClick(rows(orders).get(i), i + 1, 0);

        // The order opens in the same detail screen as a gift, here filled from the order.
        PurchaseDetialActivity detail = Robolectric.buildActivity(PurchaseDetialActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        Screen.waitFor("the order's details", () -> text(detail, R.id.tv_purchaseName_PurchaseDetialActivity).equals("Travel Pillow"));
        assertEquals("Memory-foam neck pillow for long flights.", text(detail, R.id.tv_introduce_PurchaseDetialActivity));
        assertEquals("80", text(detail, R.id.tv_purchasePoints_PurchaseDetialActivity));
        assertEquals("1", text(detail, R.id.tv_exchangeNum_PurchaseDetialActivity));
        String[] values = {"Demo Traveller", "+85212345678", "demo@bravevel.example", "1 Harbour Road, Hong Kong"};
        for (int f = 0; f < FIELDS.length; f++) {
            assertEquals(values[f], text(detail, FIELDS[f]));
            // Each field shows the saved value and is disabled, so the order cannot be edited.
            assertFalse(detail.findViewById(FIELDS[f]).isEnabled());
        }
        // Submit and both count buttons are made INVISIBLE, which keeps their space in the layout
        // while hiding them.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_submit_PurchaseDetialActivity).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_add_PurchaseDetialActivity).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_reduce_PurchaseDetialActivity).getVisibility());
    }

    @Test
    public void orderStatusOneToFourShowAsReservedSentOutCompleteCancel() {
        Screen.logIn("demo", "123456");  // demo's orders EX...001 to EX...004 have orderStatus 1 to 4
        MyPurchaseActivity mine = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        ListView orders = list(mine.getWindow().getDecorView(), R.id.lv_purchase_MyPurchaseActivity);
        // Waits for the last of the four numbers to appear before reading both columns together.
        Screen.waitFor("my exchanges", () -> column(orders, R.id.tv_myPurchaseNo_item_MyPurchaseActivity).contains("EX20260801004"));
        List<String> numbers = column(orders, R.id.tv_myPurchaseNo_item_MyPurchaseActivity);
        List<String> states = column(orders, R.id.tv_state_item_MyPurchaseActivity);
        String[] sn = {"EX20261120001", "EX20261015002", "EX20260901003", "EX20260801004"};
        String[] label = {"reserved", "Send out", "Complete", "Cancel"};
        for (int i = 0; i < sn.length; i++) {
            // Each order is looked up by its number rather than its position, so list order does
            // not matter. For example, number ...002 must carry the label "Send out".
            assertEquals(sn[i], label[i], states.get(numbers.indexOf(sn[i])));
        }
    }

    /** Once the screen's list shows its rows, pulls it down while offline: the reload fails and the rows stay. */
    static void offlinePullDownKeepsTheRows(Activity screen, int id) {
        PullToRefreshListView pull = screen.findViewById(id);
        ListView list = pull.getRefreshableView();
        Screen.waitFor("the rows", () -> rows(list).size() > 0);
        int shown = rows(list).size();
        Screen.cutNetwork("https");
        // The list is scrolled to its top first, where a pull-down starts.
        pull.getRefreshableView().setSelection(0);
        ShopJobTest.pullDown(pull);
        // When isRefreshing turns false, the failed reload has finished, and only then is the row
        // count compared.
        Screen.waitFor("the failed reload", () -> !pull.isRefreshing());
        assertEquals(shown, rows(list).size());
        // Restoring the network here lets a caller check a second screen, as the mall test does.
        Screen.restoreNetwork();
    }

    @Test
    public void aPullDownWhileOfflineKeepsTheGiftsAndMyExchanges() {
        Screen.logIn("demo", "123456");
        // Both screens run in one test. The helper restores the network after the first so the
        // second can load its rows.
        offlinePullDownKeepsTheRows(Robolectric.buildActivity(PurchaseActivity.class).setup().get(), R.id.lv_purchase_PurchaseActivity);
        offlinePullDownKeepsTheRows(Robolectric.buildActivity(MyPurchaseActivity.class).setup().get(), R.id.lv_purchase_MyPurchaseActivity);
    }
}
