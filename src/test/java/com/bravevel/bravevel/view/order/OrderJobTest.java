/*
 * Robolectric tests that drive MainActivity's order screens: the order row under My, the four
 * status tabs of the Orders tab, pull-to-refresh paging, the order detail WebView, and the move to
 * LoginActivity when no one is logged in. Every test starts logged out via setUp, and tests that
 * need an account call Screen.logIn first. Activities started by a screen are read from its
 * Robolectric shadow: collect drains that queue into class names, and startedAfterAWhile drains it
 * again after a pause so that a second, late start would also be counted. shownList finds the list
 * of whichever tab page is visible and returns it once it holds the expected number of orders.
 */
package com.bravevel.bravevel.view.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.view.MainActivity;
import com.bravevel.bravevel.view.MainOrderFragment;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The orders tab (MainOrderFragment, OrderFragment) and OrderDetialActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

    @Before
    public void setUp() {
        // Each test begins logged out, so a login left by an earlier test cannot change what the
        // order calls return.
        Screen.signOut();
    }

    @After
    public void tearDown() {
        // Undoes Screen.cutNetwork from the first test, so that later tests in the class get the
        // network back.
        Screen.restoreNetwork();
    }

    @Test
    public void myOrderRowListsTheUsersOrdersAndOpensTheOrderPage() {
        Screen.logIn("demo", "123456");
        // The detail URL asserted at the end still starts with http: the shadow records the URL
        // the WebView was told to load, and the check does not rely on fetching that page.
        Screen.cutNetwork("http");  // order/list and order/info go over https only
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_my)).performClick();
        // Clicking the order row in My also moves the bottom menu to the Orders button, which the
        // next line checks.
        main.findViewById(R.id.rela_order_mainmy_frag).performClick();
        assertEquals(R.id.main_order, ((RadioGroup) main.findViewById(R.id.menugroup_mainactivity)).getCheckedRadioButtonId());
        // Ten rows is one full first page; shownList keeps polling until exactly that count is
        // shown.
        ListView all = shownList(main, 10);
        TabLayout tabs = main.findViewById(R.id.tabLayout_MainOrderFragment);
        assertEquals(Arrays.asList("All", "Booked", "Completed", "Cancelled"), Arrays.asList(String.valueOf(tabs.getTabAt(0).getText()),
                String.valueOf(tabs.getTabAt(1).getText()), String.valueOf(tabs.getTabAt(2).getText()), String.valueOf(tabs.getTabAt(3).getText())));
        // getChildAt indexes only the children on screen, so the first visible position is
        // subtracted, and the header count skips to the first order row (one header and first
        // visible 0 gives child 1).
        View first = all.getChildAt(all.getHeaderViewsCount() - all.getFirstVisiblePosition());
        assertEquals(Arrays.asList("Order No. ", "BV20261101001", "Booked", "Shanghai to Paris", "Tel: ", "+85212345678",
                "Price: ", "2598.00", "Persons: ", "2", "Date: ", "2026-Nov-01"), Screen.texts(first));

        // The position is the adapter position of that first order, which is after the headers.
        all.performItemClick(first, all.getHeaderViewsCount(), 0);
        // Robolectric does not launch the started screen itself, so the detail activity is built
        // from the intent that main queued.
        OrderDetialActivity detail = Robolectric.buildActivity(OrderDetialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = detail.findViewById(R.id.wb_content_OrderDetialActivity);
        // The URL may only be loaded after a reply arrives, so the test polls until one has been
        // loaded.
        Screen.waitFor("the order page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://api.tourapp.example/page/order/8001", shadowOf(page).getLastLoadedUrl());
    }

    /** Without a token order/list answers 301: the Orders button, and My's order row, each open the login screen once. */
    @Test
    public void loggedOutOrdersOpenTheLoginScreenOnce() {
        // There is no logIn here, so the order/list call made by the Orders tab has no token to
        // send.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_order)).performClick();
        // A list of exactly one entry fails if the 301 reply opened the login screen twice.
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), startedAfterAWhile(main));

        ((RadioButton) main.findViewById(R.id.main_my)).performClick();   // My itself sends a logged-out user to log in
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), startedAfterAWhile(main));
        main.findViewById(R.id.rela_order_mainmy_frag).performClick();
        // The order row on My must also open exactly one login screen.
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), startedAfterAWhile(main));
    }

    /** order_status 0 Booked, 1 Completed, 2 Cancel; quick tab changes (overlapping loads) still list each order once. */
    @Test
    public void tabsListTheirStatusOnceWithItsLabel() {
        Screen.logIn("demo", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_order)).performClick();
        TabLayout tabs = main.findViewById(R.id.tabLayout_MainOrderFragment);
        // The four tabs are switched in quick succession, ending on All (tab 0), so that loads for
        // several tabs overlap.
        for (int tab : new int[] {1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
        }
        ListView all = shownList(main, 10);
        // The pause lets late replies for the earlier tabs arrive; if any were added to All, it
        // would then hold more than 10 rows.
        Screen.settle(2000);
        assertEquals(Arrays.asList("BV20261101001", "BV20261028002", "BV20260915003", "BV20260820004", "BV20260802005",
                "BV20260715006", "BV20260701007", "BV20260610008", "BV20260520009", "BV20260405010"), orderNos(all));
        // The row labels read Booked, Completed and Cancel, which differs from the Cancelled tab
        // title. This page holds 3 Booked, 5 Completed and 2 Cancel; the 11th order on page 2
        // raises Completed to the 6 expected below (3 + 6 + 2 = 11).
        assertEquals(Arrays.asList("Booked", "Booked", "Completed", "Cancel", "Completed", "Completed", "Cancel", "Completed",
                "Booked", "Completed"), labels(all));

        tabs.getTabAt(1).select();
        assertEquals(Collections.nCopies(3, "Booked"), labels(shownList(main, 3)));
        tabs.getTabAt(2).select();
        assertEquals(Collections.nCopies(6, "Completed"), labels(shownList(main, 6)));
        tabs.getTabAt(3).select();
        assertEquals(Collections.nCopies(2, "Cancel"), labels(shownList(main, 2)));
    }

    /** Pages of 10 from page 1: pull-up adds the next page (none past the end), pull-down starts again at page 1. */
    @Test
    public void pullUpPagesOnAndPullDownStartsAgain() {
        Screen.logIn("demo", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_order)).performClick();
        ListView all = shownList(main, 10);
        // The PullToRefreshListView is the grandparent of the refreshable ListView, not its direct
        // parent.
        PullToRefreshListView pullable = (PullToRefreshListView) all.getParent().getParent();

        // The last order row is count − 1 − footers, and the negative distance drags upward to
        // load the next page.
        Screen.pullAt(all, all.getCount() - 1 - all.getFooterViewsCount(), -400);
        // Page 2 adds a single order, so the list grows from 10 to 11.
        Screen.waitFor("page 2", () -> orderNos(all).size() == 11);
        assertEquals("BV20260301011", orderNos(all).get(10));
        Screen.pullAt(all, all.getCount() - 1 - all.getFooterViewsCount(), -400);
        // Page 3 is empty and the row count does not change, so the test waits for the refresh to
        // end instead.
        Screen.waitFor("page 3", () -> !pullable.isRefreshing());
        assertEquals(11, orderNos(all).size());

        // Dragging down from the first order row reloads from page 1.
        Screen.pullAt(all, all.getHeaderViewsCount(), 400);
        Screen.waitFor("page 1 again", () -> !pullable.isRefreshing());
        // The reload replaces the 11 rows with page 1's 10 rather than appending to them.
        assertEquals(10, orderNos(all).size());
        assertEquals("BV20261101001", orderNos(all).get(0));
    }

    /** Leaving the app before order/list answers (301 when logged out): no crash, and no login screen opens. */
    @Test
    public void leavingBeforeTheOrdersReplyIsHarmless() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Startup requests are allowed to finish first, and collect then drains what they started,
        // so only later starts are counted.
        Screen.settle(2000);
        collect(main, new ArrayList<>());
        ((RadioButton) main.findViewById(R.id.main_order)).performClick();
        // The activity is destroyed before order/list can answer.
        controller.pause().stop().destroy();
        Screen.settle(2000);
        // collect returns the size of the fresh list, so 0 means nothing was started after the
        // screen was gone.
        assertEquals(0, collect(main, new ArrayList<>()));
    }

    // ------------------------------------------------------------------ helpers

    /** The screens started from now on, once the first has started and replies have had a while to arrive. */
    private static List<String> startedAfterAWhile(MainActivity main) {
        List<String> started = new ArrayList<>();
        // The test waits for the first start, pauses, then drains again, so a duplicate start that
        // arrives late still shows up in the list.
        Screen.waitFor("a started screen", () -> collect(main, started) > 0);
        Screen.settle(2000);
        collect(main, started);
        return started;
    }

    private static int collect(MainActivity main, List<String> started) {
        Intent next;
        // Each getNextStartedActivity call removes the intent it returns, so a repeated call never
        // counts the same start twice.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            started.add(next.getComponent().getClassName());
        }
        // The size returned includes any entries that were already in the list before the call.
        return started.size();
    }

    /** The list of the selected order tab, once it holds the given number of orders. */
    private static ListView shownList(MainActivity main, int orders) {
        // A one-element array lets the polling lambda store its result, because a lambda cannot
        // assign to a local variable.
        ListView[] list = new ListView[1];
        Screen.waitFor(orders + " orders", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MainOrderFragment) {
                    for (Fragment page : f.getChildFragmentManager().getFragments()) {
                        // Only the page of the selected tab has its user-visible hint set, so the
                        // list of that page is the one picked.
                        if (page.getUserVisibleHint()) {
                            list[0] = ((PullToRefreshListView) page.getView().findViewById(R.id.lv_order_AllOrderFragment)).getRefreshableView();
                        }
                    }
                }
            }
            // The count must match exactly, so a list that overshoots keeps the wait going until
            // it times out.
            return list[0] != null && orderNos(list[0]).size() == orders;
        });
        return list[0];
    }

    private static List<String> orderNos(ListView list) {
        // Reads the text of the order-number view in each row of the list, in order.
        return Screen.column(list, R.id.tv_orderNo_OrderFragment);
    }

    private static List<String> labels(ListView list) {
        return Screen.column(list, R.id.tv_state_item_OrderFragment);
    }

}
