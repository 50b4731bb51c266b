/*
 * Drives the search screen, started with no extras as from the home search box, through its
 * pull-to-refresh paging and its per-row date list under Robolectric. setUp signs out, builds the
 * screen and waits until the first page shows ten rows, and each test then works on the shared
 * list field. The rows, pullUp and pullDown helpers come from SearchJobTest in the same package.
 * Paging is therefore driven by calling the screen's own refresh listener directly, and the date
 * test reads what the screen hands to the detail screen through the started Intent.
 */
package com.bravevel.bravevel.view.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.view.gooddetial.GoodDetialActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search list's paging and its date copy, opened as from the home search box (no region). */
@RunWith(RobolectricTestRunner.class)
public class RulesSearchListTest {

    private GoodSearchActivity search;
    private PullToRefreshListView list;

    @Before
    public void setUp() {
        Screen.signOut();
        // setup() runs the activity through create, start and resume, so the screen has already
        // asked for its first page when the wait below begins polling.
        search = Robolectric.buildActivity(GoodSearchActivity.class).setup().get();
        list = search.findViewById(R.id.lv_good_GoodSearchActivity);
        // The page size of ten is what the later counts rest on: one extra line makes eleven after
        // a pull-up, and a reset brings the list back to ten.
        Screen.waitFor("page 1 of all lines", () -> SearchJobTest.rows(list).size() == 10);
    }

    @Test
    public void pagingStartsAtOnePullUpAddsOnePageAndPullDownStartsOver() {
        SearchJobTest.pullUp(list);   // page 2: the 11th line
        Screen.waitFor("page 2", () -> SearchJobTest.rows(list).size() == 11);
        SearchJobTest.pullUp(list);   // page 3: past the end, nothing added
        // A page past the end adds nothing, so there is no new count to wait for. The fixed settle
        // gives any late reply time to land before the count is checked.
        Screen.settle(1500);
        assertEquals(11, SearchJobTest.rows(list).size());
        SearchJobTest.pullDown(list); // page 1 again, the list replaced
        Screen.waitFor("page 1 again", () -> SearchJobTest.rows(list).size() == 10);
        // The wait alone passes as soon as the count reaches ten. The settle then lets further
        // replies arrive, so the assert checks that the count stays at ten.
        Screen.settle(500);
        assertEquals(10, SearchJobTest.rows(list).size());
        SearchJobTest.pullUp(list);   // page 2 again, so the pull-down reset the page to 1
        Screen.waitFor("page 2 again", () -> SearchJobTest.rows(list).size() == 11);
        assertEquals("Beijing to Paris", SearchJobTest.rows(list).get(10));
    }

    @Test
    public void tappingADateCopiesItsPriceProfitTimeAndSeatsOntoTheGoodAndTheRow() {
        ListView lv = list.getRefreshableView();
        // Adapter positions include header views, while getChildAt indexes only the children on
        // screen. The first data row's child index is therefore its adapter position minus the
        // first visible position.
        int first = lv.getHeaderViewsCount();                           // Paris, 3 dates
        // Tapping the row's pickup area opens its inner date list, which the next lines find
        // visible.
        lv.getChildAt(first - lv.getFirstVisiblePosition()).findViewById(R.id.rela_pickup_item_GoodFragment).performClick();
        Screen.settle(200);
        View row = lv.getChildAt(first - lv.getFirstVisiblePosition());
        ListView dates = row.findViewById(R.id.lv_date_item_GoodFragment);
        assertEquals(View.VISIBLE, dates.getVisibility());
        // Position 2 on the inner list is its third entry. The screen answers the click by
        // starting the detail screen with the row's Good updated from that entry.
        dates.performItemClick(dates.getChildAt(2), 2, 0);              // 2027-Mar-19
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodDetialActivity.class.getName(), intent.getComponent().getClassName());
        Good good = (Good) intent.getSerializableExtra("transport_data");
        // getGoodTime holds epoch milliseconds as a string, so it is parsed and formatted before
        // comparing. The expected values run id, formatted time, price, profit, purchase count,
        // total seats.
        assertEquals(Arrays.asList("101", "2027-Mar-19", "1199.00", "90.00", "0", "25"), Arrays.asList(good.getGoodId(),
                DateUtils.long2String(Long.parseLong(good.getGoodTime()), "yyyy-MM-dd"), good.getGoodPrice(),
                good.getGoodProfit(), good.getPurchaseNum(), good.getTotalNum()));
        // the row shows the chosen date once it is drawn again
        View redrawn = lv.getAdapter().getView(first, null, lv);
        // A null convertView makes the adapter build a new row from its current data, so these
        // texts come from the changed Good rather than from a view drawn before the click.
        assertEquals("2027-Mar-19", ((TextView) redrawn.findViewById(R.id.tv_goodTime_item_GoodFragment)).getText().toString());
        assertEquals("1199.00", ((TextView) redrawn.findViewById(R.id.tv_goodPrice_item_GoodFragment)).getText().toString());
    }
}
