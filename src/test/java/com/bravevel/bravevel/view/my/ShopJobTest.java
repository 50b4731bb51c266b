/*
 * Tests the shop's category tabs and its search, plus pullUp and pullDown, which fake finger drags
 * on a PullToRefreshListView and are also used by RankJobTest. list unwraps the refreshable
 * ListView from its pull-to-refresh wrapper, and tab pages are found by the tag a
 * FragmentPagerAdapter gives them. One test checks the tabs, a line's detail Intent, search paging
 * and keyword search. The other cuts https and checks that a failed pull-down keeps the rows in
 * both screens.
 */
package com.bravevel.bravevel.view.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.view.gooddetial.GoodDetialActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Scrolls to the end of the list and drags it up past its footer, as a finger pulling up to load more. */
    static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Scrolls half a screen at a time until the last item shows, at most 20 times, so a list
        // that never reaches its end cannot loop forever.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // The drag starts 5 pixels above the bottom edge and moves up 40 pixels every 20 ms. With
        // a height of 800 it runs from y 795 to 395, a 400-pixel pull, and lifts at t + 240.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** Drags the list down from its top, as a finger pulling down to reload; the load starts as the finger lifts. */
    static void pullDown(PullToRefreshListView pull) {
        // Mirrors pullUp from 5 pixels below the top: ten moves of 40 pixels end 400 pixels lower.
        float x = pull.getWidth() / 2f, y = 5;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 40, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y + 400, 0));
        // Fails here if the list was not at its top or the drag did not reach the refresh
        // threshold.
        assertTrue("the drag started a load", pull.isRefreshing());
    }

    @Test
    public void aFailedReloadKeepsTheLinesShownInATabAndInTheSearch() {
        // No one is logged in for this test, yet the shop and the search must still list lines.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        TabLayout tabs = shop.findViewById(R.id.tabLayout_ShopActivity);
        Screen.waitFor("the category tabs", () -> tabs.getTabCount() == 5);
        View page = shop.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_ShopActivity + ":0").getView();
        ListView europe = list(page, R.id.lv_good_ShopGoodFragment);
        Screen.waitFor("Europe's lines", () -> Screen.rows(europe).size() > 0);
        // Europe's destinations are saved so they can be compared after the failed reload.
        List<String> lines = Screen.column(europe, R.id.tv_destination_item_CollectionActivity);
        // Built without an Intent; it still loads its first page of ten.
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        ListView results = list(search.getWindow().getDecorView(), R.id.lv_good_ShopSearchActivity);
        Screen.waitFor("the first page", () -> Screen.rows(results).size() == 10);

        // Only https is cut, so both reloads below fail.
        Screen.cutNetwork("https");
        PullToRefreshListView tab = page.findViewById(R.id.lv_good_ShopGoodFragment);
        pullDown(tab);
        Screen.waitFor("the failed reload", () -> !tab.isRefreshing());
        // The failed reload must leave the destinations unchanged and in the same order.
        assertEquals(lines, Screen.column(europe, R.id.tv_destination_item_CollectionActivity));
        PullToRefreshListView found = search.findViewById(R.id.lv_good_ShopSearchActivity);
        pullDown(found);
        Screen.waitFor("the failed search", () -> !found.isRefreshing());
        assertEquals(10, Screen.rows(results).size());
    }

    @Test
    public void categoryTabsListTheirLinesAndSearchFindsByKeywordAndPages() {
        Screen.logIn("demo", "123456");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        TabLayout tabs = shop.findViewById(R.id.tabLayout_ShopActivity);
        Screen.waitFor("the category tabs", () -> tabs.getTabCount() == 5);
        assertEquals("Europe", tabs.getTabAt(0).getText().toString());
        assertEquals("Middle East", tabs.getTabAt(4).getText().toString());

        // The Asia tab lists the lines of its category only, and a line opens its detail.
        tabs.getTabAt(1).select();
        ListView asia = list(shop.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_ShopActivity + ":1").getView(), R.id.lv_good_ShopGoodFragment);
        // Asia must list only its own four lines, in this order.
        Screen.waitFor("Asia's lines", () -> Screen.rows(asia).size() == 4);
        assertEquals(List.of("Tokyo", "Bangkok", "Bali", "Seoul"), Screen.column(asia, R.id.tv_destination_item_CollectionActivity));
        // Row index 2 is Bali, and position 3 is the list position that selects it, as the Good in
        // the detail Intent confirms.
        asia.performItemClick(Screen.rows(asia).get(2), 3, 0);
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(GoodDetialActivity.class.getName(), detail.getComponent().getClassName());
        // The chosen line reaches the detail screen as a serialized Good under "transport_data".
        assertEquals("Bali", ((Good) detail.getSerializableExtra("transport_data")).getDestination());

        // The search box opens the search, which starts with every line ten to a page; pulling up adds page 2.
        shop.findViewById(R.id.tv_search_ShopActivity).performClick();
        // The search screen is built from the Intent that the search box started.
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView results = list(search.getWindow().getDecorView(), R.id.lv_good_ShopSearchActivity);
        Screen.waitFor("the first page", () -> Screen.rows(results).size() == 10);
        pullUp(search.findViewById(R.id.lv_good_ShopSearchActivity));
        // Page 2 adds one line, so index 10 is the line page 2 brought.
        Screen.waitFor("the second page", () -> Screen.rows(results).size() == 11);
        assertEquals("Paris", Screen.column(results, R.id.tv_destination_item_CollectionActivity).get(10));

        // Enter in the box searches by its (trimmed) keyword from page 1.
        EditText box = search.findViewById(R.id.edt_search_ShopSearchActivity);
        // The spaces around rome check the trimming. The results must equal exactly ["Rome"], so
        // the keyword search replaces the earlier pages instead of adding to them.
        box.setText(" rome ");
        shadowOf(search).setCurrentFocus(box);  // the user's finger is in the box
        // Enter reaches the box as a key-down event.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screen.waitFor("the Rome results", () -> Screen.column(results, R.id.tv_destination_item_CollectionActivity).equals(List.of("Rome")));
    }
}
