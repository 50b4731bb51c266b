/*
 * Checks two rules of the detail flow. First, converting a recommended trip into a Good copies id,
 * price and image and turns a time given in seconds into milliseconds, while a non-numeric time
 * throws. FormatUtils zero padding is checked alongside. Second, a detail opened from a specific
 * date row selects that date's chip, and tapping another chip moves both the selection and the
 * price header. It relies on DetailJobTest's helpers for opening the screen and reading chips and
 * header.
 */
package com.bravevel.bravevel.view.gooddetial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.model.GoodRecTrip;
import com.bravevel.bravevel.utils.FormatUtils;
import com.bravevel.bravevel.view.home.GoodSearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @Test
    public void recommendedTripSecondsBecomeMillisecondsAndScheduleDaysArePadded() {
        GoodRecTrip trip = new GoodRecTrip();
        trip.setGoodId("102");
        trip.setGoodImg("http://api.shop.example/img/goods-102.png");
        trip.setGoodPrice("899.00");
        trip.setGoodTime("1800619200");
        Good good = trip.transToGood();
        assertEquals("102", good.getGoodId());
        assertEquals("899.00", good.getGoodPrice());
        assertEquals("http://api.shop.example/img/goods-102.png", good.getGoodImg());
        // The numeric string is multiplied by 1000, so "1800619200" becomes "1800619200000".
        assertEquals("1800619200000", good.getGoodTime());
        trip.setGoodTime("2027-01-22");
        // A date-formatted string cannot be parsed as a number, so transToGood throws instead of
        // returning a Good.
        assertThrows(NumberFormatException.class, trip::transToGood);

        // Pads on the left with zeros up to the width: 1 with width 2 becomes "01".
        assertEquals("01", FormatUtils.frontCompWithZore(1, 2));
        assertEquals("10", FormatUtils.frontCompWithZore(10, 2));
        // A number already wider than the width is kept whole: 100 stays "100", not cut to two
        // digits.
        assertEquals("100", FormatUtils.frontCompWithZore(100, 2));
    }

    @Test
    public void theChipOfTheChosenDateIsSelectedAndATappedChipTakesOver() {
        // Opened from the search list's second date row of the Paris line.
        GoodSearchActivity search = Robolectric.buildActivity(GoodSearchActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_good_GoodSearchActivity)).getRefreshableView();
        Screen.waitFor("the search list", () -> list.getAdapter().getCount() > 2);
        // Builds a row view at adapter position 1 and reaches into its nested date list instead of
        // clicking the row as a whole.
        View row = list.getAdapter().getView(1, null, list);
        ListView dates = row.findViewById(R.id.lv_date_item_GoodFragment);
        // Tapping item 1 of the nested list opens the detail carrying that date rather than the
        // line's first one.
        dates.performItemClick(dates.getAdapter().getView(1, null, dates), 1, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        GoodDetialActivity detail = DetailJobTest.openDetail(intent, "Shanghai TO Paris");
        // The chip for the carried date is selected on arrival, not the first chip.
        Screen.waitFor("the chips", () -> DetailJobTest.chips(detail).equals("Jan-15 Feb-12* Mar-19"));
        assertEquals("1399.00 110.00", DetailJobTest.header(detail));

        RecyclerView chips = detail.findViewById(R.id.rv_goodDate_GoodDetialActivity);
        // Child 2 is the third laid-out chip. Tapping it moves the selection there.
        chips.getChildAt(2).performClick();
        Screen.waitFor("the tapped chip", () -> DetailJobTest.chips(detail).equals("Jan-15 Feb-12 Mar-19*"));
        // The header follows the tapped chip's date: "1199.00 90.00".
        assertEquals("1199.00 90.00", DetailJobTest.header(detail));
    }
}
