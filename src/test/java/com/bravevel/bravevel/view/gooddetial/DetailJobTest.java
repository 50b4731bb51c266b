/*
 * Drives the goods detail screen end to end under Robolectric. A detail Intent is captured from a
 * tapped search row, and the detail activity is built from it. Its texts, tab pages, date chips
 * and price header are then read back. The static helpers (detailIntentFromSearch, openDetail,
 * chips, header) are also used by DetailRulesTest and ShareJobTest. Each test starts signed out,
 * and tearDown restores the network so a cut made by one test does not reach the next.
 */
package com.bravevel.bravevel.view.gooddetial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.view.home.GoodSearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        // Undoes any Screen.cutNetwork made by the test, including when the test failed partway.
        Screen.restoreNetwork();
    }

    /** The Intent the search list builds when its row for the line to `destination` is tapped. */
    public static Intent detailIntentFromSearch(String destination) {
        // setup() takes the activity through create, start and resume, so the search request is
        // issued here and its rows arrive later.
        GoodSearchActivity search = Robolectric.buildActivity(GoodSearchActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_good_GoodSearchActivity)).getRefreshableView();
        // Rows arrive asynchronously, so the loop waits first. It skips adapter items that are not
        // Good, which tolerates non-row entries in the adapter.
        Screen.waitFor("the search list", () -> list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The match is an exact equals on the destination, so case or spacing differences
            // count as no match and end in the AssertionError below.
            if (item instanceof Good && destination.equals(((Good) item).getDestination())) {
                // Builds a fresh row view for position i and clicks its whole-item layout. The
                // click handler starts the detail activity, and Robolectric records that start
                // instead of launching it.
                list.getAdapter().getView(i, null, list).findViewById(R.id.lila_whole_item_GoodFragment).performClick();
                // getNextStartedActivity consumes the recorded Intent, so a later call returns the
                // next start, not this one.
                return shadowOf(search).getNextStartedActivity();
            }
        }
        throw new AssertionError("no line to " + destination + " in the search list");
    }

    public static GoodDetialActivity openDetail(Intent intent, String title) {
        // The activity is built with the caller's Intent, so it reads the line (and any chosen
        // date) carried in it.
        GoodDetialActivity detail = Robolectric.buildActivity(GoodDetialActivity.class, intent).setup().get();
        // Returns only once the title text is on screen, so callers work on a screen whose detail
        // reply has been rendered.
        Screen.waitFor("the detail of " + title, () -> Screen.shownTexts(detail).contains(title));
        return detail;
    }

    /** Day text and whether it is drawn as the selected chip, e.g. "Jan-15*". */
    static String chips(Activity detail) {
        // Only the chips the RecyclerView has bound and laid out are its children, so dates that
        // are off screen would not be listed.
        RecyclerView dates = detail.findViewById(R.id.rv_goodDate_GoodDetialActivity);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dates.getChildCount(); i++) {
            TextView day = dates.getChildAt(i).findViewById(R.id.tv_day_item_GoodDetialActivity);
            // White text marks the selected chip. Three chips with the first selected give
            // "Jan-15* Feb-12* "-style pieces, joined as "Jan-15* Feb-12 Mar-19".
            sb.append(day.getText()).append(day.getCurrentTextColor() == Color.WHITE ? "* " : " ");
        }
        // trim drops the trailing separator, and an empty chip list yields "".
        return sb.toString().trim();
    }

    /** The header's price and profit. */
    static String header(Activity detail) {
        // Price and profit joined by one space, e.g. "1299.00 100.00".
        return ((TextView) detail.findViewById(R.id.tv_goodPrice_GoodDetialActivity)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_goodProfit_GoodDetialActivity)).getText();
    }

    @Test
    public void detailShowsTheLineItsTabsAndReloadsDatesPickedInDaySelect() {
        Screen.cutNetwork("http");  // line/info and line/price go over https only
        GoodDetialActivity detail = openDetail(detailIntentFromSearch("Paris"), "Shanghai TO Paris");
        // The recommended trips come after the title appears, so this separate wait is needed
        // before all texts are read.
        Screen.waitFor("the recommended trips", () -> Screen.texts(detail.getWindow().getDecorView()).contains("London Classic 7 Days"));
        List<String> all = Screen.texts(detail.getWindow().getDecorView());
        // The full text list is the failure message, so a missing entry shows everything that was
        // found.
        assertTrue(all.toString(), all.containsAll(List.of("1/3", "1299.00", "100.00", "7", "Highlights", "Itinerary",
                "Terms & Conditions", "Visa", "D01", "Shanghai - Paris", "D04", "Cost Inclusion", "Rome and Florence 5 Days")));
        // Opened from the row itself, the line's first date is the selected chip.
        assertEquals("Jan-15* Feb-12 Mar-19", chips(detail));
        assertEquals("1299.00 100.00", header(detail));
        // The shadow WebView only records the URL it was told to load, so these http page URLs can
        // be checked even with http cut. Both end in the line's id.
        assertEquals("http://api.tripshop.example/page/highlights/101",
                shadowOf((WebView) detail.findViewById(R.id.wb_content_HighlightsFragment)).getLastLoadedUrl());
        assertEquals("http://api.tripshop.example/page/visa/101",
                shadowOf((WebView) detail.findViewById(R.id.wb_content_VisaFragment)).getLastLoadedUrl());

        // The calendar opens DaySelectActivity; the picked date comes back and line/price reloads the chips.
        detail.findViewById(R.id.iv_selectDay_GoodDetialActivity).performClick();
        // The calendar starts DaySelectActivity for a result. The recorded IntentForResult keeps
        // the request data needed to route the answer back.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        // Building the day list from the same intent hands it the line being viewed.
        DaySelectActivity days = Robolectric.buildActivity(DaySelectActivity.class, pick.intent).setup().get();
        ListView dayList = days.findViewById(R.id.lv_date_DaySelectActivity);
        Screen.waitFor("the departure dates", () -> dayList.getAdapter().getCount() == 3);
        assertTrue(Screen.texts(dayList.getAdapter().getView(1, null, dayList)).containsAll(List.of("2027-Feb-12", "1399.00")));
        // Choosing position 1, the second date, sets the activity's result and finishes it, as the
        // next assertion checks.
        dayList.performItemClick(dayList.getAdapter().getView(1, null, dayList), 1, 0);
        assertTrue(days.isFinishing());
        // Robolectric does not deliver results on its own. receiveResult passes the picked date's
        // result code and Intent into the detail's onActivityResult.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        // The result triggers a price reload, so the chips change asynchronously. The wait ends
        // when the second chip is the selected one.
        Screen.waitFor("the reloaded dates", () -> chips(detail).equals("Jan-15 Feb-12* Mar-19"));
        // The header now shows the picked date's own price and profit, not the first date's.
        assertEquals("1399.00 110.00", header(detail));

        // A recommended trip opens its own detail on its own date.
        RecyclerView recTrips = detail.findViewById(R.id.rv_recTrip_GoodDetialActivity);
        // Child 0 is the first laid-out recommended trip, and its click starts a new detail
        // activity.
        recTrips.getChildAt(0).performClick();
        GoodDetialActivity rome = openDetail(shadowOf(detail).getNextStartedActivity(), "Shanghai TO Rome");
        // The Rome detail has its own chips with its own first date selected, independent of the
        // Paris screen.
        Screen.waitFor("Rome's dates", () -> chips(rome).equals("Jan-22* Feb-26"));
    }
}
