/*
 * Covers the search screen opened from a home destination tile and opened with no extras, and
 * holds the static helpers the other home tests reuse. rows renders every data row through the
 * list's adapter as "origin to destination". pullUp and pullDown read the pull-to-refresh
 * library's private listener field by reflection and call its callbacks directly. Each test signs
 * out first, and tearDown restores any network cut by Screen.cutNetwork, so a cut network does not
 * carry into the next test.
 */
package com.bravevel.bravevel.view.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.view.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Line search from a home destination: its filter, a typed keyword with Enter, and pull-up paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    @Test
    public void destinationSearchKeepsItsFilterUntilTypingThenEnterSearchesAndPullUpAddsPageTwo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab is clicked first so the home fragment, with its destination list, is shown.
        main.findViewById(R.id.main_home).performClick();
        RecyclerView dests = main.findViewById(R.id.rv_destination_MainHomeFragment);
        Screen.waitFor("the destinations", () -> dests.getChildCount() > 0);
        dests.getChildAt(0).findViewById(R.id.lila_whole_item_MainHomeFragment).performClick();  // Paris
        // Under Robolectric the tile's tap only records the Intent. The search screen is built
        // from that same Intent so it receives the destination the tile sent.
        Intent opened = shadowOf(main).getNextStartedActivity();

        GoodSearchActivity search = Robolectric.buildActivity(GoodSearchActivity.class, opened).setup().get();
        EditText box = search.findViewById(R.id.edt_search_GoodSearchActivity);
        PullToRefreshListView list = search.findViewById(R.id.lv_good_GoodSearchActivity);
        // The box starts filled with the destination, and the first load is filtered by it, which
        // gives the two lines checked next.
        assertEquals("Paris", box.getText().toString());
        Screen.waitFor("Paris lines", () -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Shanghai to Paris", "Beijing to Paris"), rows(list));

        box.setText("days");  // typing drops the Paris filter; every line's name has "Days"
        shadowOf(search).setCurrentFocus(box);  // the user's finger is in the box (Robolectric keeps the focus here)
        // Only an ACTION_DOWN event is sent, and the wait for a full page below shows that the
        // search runs on it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Once the typed keyword replaces the destination filter, the result is the first ten-line
        // page of all lines.
        Screen.waitFor("page 1 of all lines", () -> rows(list).size() == 10);
        assertEquals("Shanghai to Paris", rows(list).get(0));

        pullUp(list);
        Screen.waitFor("page 2 appended", () -> rows(list).size() == 11);
        assertEquals("Beijing to Paris", rows(list).get(10));
    }

    @Test
    public void aPullDownThatFailsOrOverlapsAnotherKeepsOneCopyOfTheRows() {
        GoodSearchActivity search = Robolectric.buildActivity(GoodSearchActivity.class).setup().get();
        PullToRefreshListView list = search.findViewById(R.id.lv_good_GoodSearchActivity);
        Screen.waitFor("page 1", () -> rows(list).size() == 10);
        // The snapshot is compared by value later, so both the failed reload and the overlapping
        // reloads must leave exactly these rows in this order.
        List<String> page1 = rows(list);

        // With https cut, the pull-down's reload fails. The test then checks that the old rows are
        // kept rather than cleared.
        Screen.cutNetwork("https");
        pullDown(list);
        Screen.settle(1000);
        assertEquals(page1, rows(list));

        Screen.restoreNetwork();
        // Two pull-downs back to back start two page-1 loads at once. If a reply were appended
        // instead of replacing the list, the rows would appear twice and the equality below would
        // fail.
        pullDown(list);
        pullDown(list);
        Screen.settle(2000);
        assertEquals(page1, rows(list));
    }

    /** What the list's rows show, "origin to destination", rendered by the screen's own adapter. */
    static List<String> rows(PullToRefreshListView list) {
        // Header views come before the data rows and footer views after them, so the loop runs
        // from the header count to the count minus the footers. For example, one header, ten rows
        // and one footer give a count of 12 and indices 1 to 10.
        ListView lv = list.getRefreshableView();
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            // A null convertView asks the adapter for a newly built row, so the rows already on
            // screen are not reused for reading.
            android.view.View row = adapter.getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tv_origin_item_GoodFragment)).getText() + " to "
                    + ((TextView) row.findViewById(R.id.tv_destination_item_GoodFragment)).getText());
        }
        return out;
    }

    /** What the library does when a pull from the list's end is released: it calls the OnRefreshListener2 the screen set. */
    static void pullUp(PullToRefreshListView list) {
        listener(list).onPullUpToRefresh(list);
    }

    /**
     * Calls the pull-down callback, the path by which the screen reloads from page 1.
     */
    static void pullDown(PullToRefreshListView list) {
        listener(list).onPullDownToRefresh(list);
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener2<ListView> listener(PullToRefreshListView list) {
        try {
            // The listener field is private in PullToRefreshBase, so it is read by name. If the
            // library has no such field, getDeclaredField throws and the catch turns that into a
            // test failure.
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            // The field's generic type is erased at runtime, so this cast cannot be checked, which
            // is why the warning is suppressed above.
            return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        } catch (ReflectiveOperationException e) {
            // Wrapping the reflective exception in AssertionError keeps it unchecked, so callers
            // need not declare it and a missing field fails the test.
            throw new AssertionError(e);
        }
    }
}
