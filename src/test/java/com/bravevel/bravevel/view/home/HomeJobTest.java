/*
 * Tests the home tab of MainActivity: the banner pager, the destinations row, the four
 * GoodFragment lists under a TabLayout, the departure-city picker and the location-derived city
 * label. setUp builds the activity, waits for the banners, taps Home, then waits until the four
 * lists hold 6, 6, 7 and 7 laid-out rows. The helpers find the MainHomeFragment among the
 * activity's fragments, then the child GoodFragment whose "transport_data" argument is the tab
 * index plus one, and read row texts from it. Activities the home starts are recorded by
 * Robolectric and checked through their Intents rather than followed. tearDown restores the
 * network after tests that cut it.
 */
package com.bravevel.bravevel.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.model.Article;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.model.Region;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.LocationUtils;
import com.bravevel.bravevel.view.MainActivity;
import com.bravevel.bravevel.view.MainHomeFragment;
import com.bravevel.bravevel.view.gooddetial.GoodDetialActivity;
import com.bravevel.bravevel.view.news.NewsDetialActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The home tab's banners, destinations and four lists, and picking a departure city. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * Rebuilt for each test. The location test replaces it with a second instance.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Screen.signOut();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home page is built off screen at start; its banners arrive before the user taps the Home tab
        ViewPager banners = activity.findViewById(R.id.vp_banner_MainHomeFragment);
        // The wait ends once the pager's current item is no longer 2000, so the Home tap below
        // does not race the banner reply.
        Screen.waitFor("the banners", () -> banners.getCurrentItem() != 2000);
        activity.findViewById(R.id.main_home).performClick();
        // Row counts are taken from laid-out children, so this waits for all four tabs' replies to
        // be rendered.
        Screen.waitFor("the four lists", () -> destinations(0).size() == 6 && destinations(1).size() == 6
                && destinations(2).size() == 7 && destinations(3).size() == 7);
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    @Test
    public void homeFillsItsListsExpandsDatesAndOpensDetailSearchAndNews() {
        assertEquals(Arrays.asList("Paris", "Rome", "Tokyo", "Bangkok", "Bali", "Seoul"), destinations(0));
        assertEquals(Arrays.asList("Paris", "Tokyo", "Sydney", "Dubai", "London", "Seoul"), destinations(1));
        assertEquals(Arrays.asList("Rome", "Tokyo", "Bangkok", "New York", "Dubai", "London", "Paris"), destinations(2));
        assertEquals(Arrays.asList("Paris", "Tokyo", "Sydney", "Bali", "London", "Seoul", "Paris"), destinations(3));
        TabLayout tabs = home().getView().findViewById(R.id.tabLayout_MainHomeFragment);
        assertEquals(Arrays.asList("Best Offer", "Most Shared", "Most Booked", "Hot Inquiry"), Screen.texts(tabs));
        // No departure picked and no location known yet, so the city label is empty.
        assertEquals("", ((TextView) home().getView().findViewById(R.id.tv_city_MainHomeFragment)).getText().toString());

        // the first Best Offer row (Paris, 3 dates): expand, collapse, tap the row, tap its second date
        View row = rows(0).getChildAt(0);
        // Collapsed, a row shows only its first date.
        assertEquals("2027-Jan-15", text(row, R.id.tv_goodTime_item_GoodFragment));
        row.findViewById(R.id.rela_pickup_item_GoodFragment).performClick();
        Screen.waitFor("the dates to open", () -> dateList().getVisibility() == View.VISIBLE);
        // Each date contributes six texts: date, price, "Booked ", booked count, "/", total. So
        // three dates give eighteen entries.
        assertEquals(Arrays.asList("2027-Jan-15", "1299.00", "Booked ", "4", "/", "20", "2027-Feb-12", "1399.00", "Booked ", "9",
                "/", "20", "2027-Mar-19", "1199.00", "Booked ", "0", "/", "25"), Screen.texts(dateList()));
        // The row is fetched again because expanding redraws the list and the earlier view may no
        // longer be the one shown.
        rows(0).getChildAt(0).findViewById(R.id.rela_pickup_item_GoodFragment).performClick();
        Screen.waitFor("the dates to close", () -> dateList().getVisibility() == View.GONE);

        // Fetched again after collapsing for the same reason.
        row = rows(0).getChildAt(0);
        row.findViewById(R.id.lila_whole_item_GoodFragment).performClick();
        Good good = openedGood();
        assertEquals("101", good.getGoodId());
        assertEquals("1299.00", good.getGoodPrice());
        ListView dates = row.findViewById(R.id.lv_date_item_GoodFragment);
        // Tapping a date opens the detail with that date's time, price, profit and counts instead
        // of the row's first date.
        dates.performItemClick(dates.getChildAt(1), 1, 0);
        good = openedGood();
        // goodTime is a millisecond string, so it is parsed and formatted back to a date to
        // compare.
        assertEquals(Arrays.asList("2027-Feb-12", "1399.00", "110.00", "9", "20"), Arrays.asList(
                DateUtils.long2String(Long.parseLong(good.getGoodTime()), "yyyy-MM-dd"),
                good.getGoodPrice(), good.getGoodProfit(), good.getPurchaseNum(), good.getTotalNum()));

        // a destination opens the search for its region
        RecyclerView dests = home().getView().findViewById(R.id.rv_destination_MainHomeFragment);
        Screen.waitFor("the destinations", () -> dests.getChildCount() > 0);
        assertEquals("Paris", text(dests.getChildAt(0), R.id.tv_enName_item_MainHomeFragment));
        dests.getChildAt(0).findViewById(R.id.lila_whole_item_MainHomeFragment).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodSearchActivity.class.getName(), search.getComponent().getClassName());
        // The tapped destination's Region travels as the Serializable "transport_data" extra.
        assertEquals("11", ((Region) search.getSerializableExtra("transport_data")).getRegionId());

        // the banner on screen opens its article (banners 1..3 carry articles 31, 34, 32)
        ViewPager banners = home().getView().findViewById(R.id.vp_banner_MainHomeFragment);
        Screen.waitFor("the banner on screen", () -> shownPage(banners) != null);
        // The pager repeats the three banners, so position modulo 3 picks the banner. For example,
        // item 7 gives 7 % 3 = 1, which is article "34".
        int shown = banners.getCurrentItem() % 3;
        shownPage(banners).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetialActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(new String[] {"31", "34", "32"}[shown], ((Article) news.getSerializableExtra("transport_data")).getArticleId());
    }

    @Test
    public void pickingADepartureShowsItsCityAndReloadsAllFourLists() {
        home().getView().findViewById(R.id.lila_city_MainHomeFragment).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(OriginSelectActivity.class.getName(), pick.getComponent().getClassName());

        OriginSelectActivity origin = Robolectric.buildActivity(OriginSelectActivity.class, pick).setup().get();
        RecyclerView grid = origin.findViewById(R.id.rv_origin_OriginSelectActivity);
        // Five departure cities must be laid out before their texts are read.
        Screen.waitFor("the departure cities", () -> grid.getChildCount() == 5);
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cities.add(text(grid.getChildAt(i), R.id.tv_enName_item_MainHomeFragment));
        }
        assertEquals(Arrays.asList("Shanghai", "Beijing", "Guangzhou", "Hong Kong", "Shenzhen"), cities);
        grid.getChildAt(1).findViewById(R.id.lila_whole_item_MainHomeFragment).performClick();
        // Picking a city finishes the picker.
        assertTrue(origin.isFinishing());

        TextView city = home().getView().findViewById(R.id.tv_city_MainHomeFragment);
        // All four lists reload for the new departure. The wait covers two of them, and the others
        // are asserted after.
        Screen.waitFor("Beijing's lines", () -> destinations(0).equals(Arrays.asList("Tokyo", "Seoul"))
                && destinations(3).size() == 4);
        assertEquals("Beijing", city.getText().toString());
        assertEquals(Arrays.asList("Tokyo", "Sydney", "Seoul"), destinations(1));
        assertEquals(Arrays.asList("Tokyo", "Paris"), destinations(2));
        assertEquals(Arrays.asList("Tokyo", "Sydney", "Seoul", "Paris"), destinations(3));
    }

    /** The city label shows where the phone is: a look-up that found no city (no location permission yet) is tried again. */
    @Test
    @Config(shadows = HongKongGeocoder.class)
    public void homeShowsThePhonesCityOnceLocationIsAllowed() throws Exception {
        assertEquals("", ((TextView) home().getView().findViewById(R.id.tv_city_MainHomeFragment)).getText().toString());
        // The coordinates below matter only through the shadow geocoder, which answers Hong Kong
        // for any place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.28);
        here.setLongitude(114.16);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // LocationUtils keeps a static mInstance. Reflection reaches it so the finally block can
        // reset it.
        Field instance = LocationUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        try {
            // A second MainActivity repeats the city lookup, now permitted. The assertion reads
            // straight away, so the label is expected to be set during setup.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("Hong Kong", ((TextView) home().getView().findViewById(R.id.tv_city_MainHomeFragment)).getText().toString());
        } finally {
            instance.set(null, null);  // the process-wide city must not carry over into other tests
        }
    }

    /** The device's geocoder: every place lies in Hong Kong. */
    @Implements(Geocoder.class)
    public static class HongKongGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Hong Kong");
            return Arrays.asList(address);
        }
    }

    @Test
    public void reloadingTheListsShowsEachRowOnceAndKeepsThemWhenOffline() {
        TabLayout tabs = home().getView().findViewById(R.id.tabLayout_MainHomeFragment);
        for (int i = 0; i < 2; i++) {  // each tab switch reloads the list it shows, so two reloads of tabs 0 and 1 overlap
            tabs.getTabAt(1).select();
            tabs.getTabAt(0).select();
        }
        // Waits for all replies, so the overlapping reloads have landed before the rows are
        // checked for duplicates.
        Screen.waitForReplies();
        assertEquals(Arrays.asList("Paris", "Rome", "Tokyo", "Bangkok", "Bali", "Seoul"), destinations(0));
        assertEquals(6, destinations(1).size());

        // With https cut, the following reload fails. The rows already shown must stay.
        Screen.cutNetwork("https");
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        Screen.waitForReplies();
        // expanding a row redraws the list: the rows are still there
        rows(0).getChildAt(0).findViewById(R.id.rela_pickup_item_GoodFragment).performClick();
        Screen.waitFor("the rows with their dates open", () -> destinations(0).size() == 6
                && dateList().getVisibility() == View.VISIBLE);
    }

    @Test
    public void rebuildingTheHomeViewKeepsFourTabsAndNoBlankBanner() {
        Screen.cutNetwork("https");  // the rebuilt view's banner request fails: it shows the banners it has
        MainHomeFragment home = home();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().detach(home).commitNow();  // as a pager does with a page it drops and builds again
        fm.beginTransaction().attach(home).commitNow();
        // The rebuilt view's failing banner request must have answered before the tabs and pages
        // are counted.
        Screen.waitForReplies();

        TabLayout tabs = home().getView().findViewById(R.id.tabLayout_MainHomeFragment);
        // Rebuilding must not add a second set of tabs.
        assertEquals(4, tabs.getTabCount());
        ViewPager banners = home().getView().findViewById(R.id.vp_banner_MainHomeFragment);
        // Every one of the five pager children is clicked. Each must open one of the three known
        // articles, so no page is blank.
        Screen.waitFor("the banner pages", () -> banners.getChildCount() == 5);
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            Article article = (Article) shadowOf(activity).getNextStartedActivity().getSerializableExtra("transport_data");
            assertTrue(Arrays.asList("31", "34", "32").contains(article.getArticleId()));
        }
    }

    @Test
    public void destinationsArrivingBeforeTheViewIsBuiltCauseNoCrash() {
        // This fragment is never attached, so its replies arrive with no view built. The test
        // passes if nothing throws.
        new MainHomeFragment().setUserVisibleHint(false);  // a pager tells a page it is off screen before building it
        Screen.waitForReplies();
    }

    private MainHomeFragment home() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainHomeFragment) {
                return (MainHomeFragment) f;
            }
        }
        throw new AssertionError("no home fragment");
    }

    /** The list of home tab `tab` (0..3, the tab order). */
    private RecyclerView rows(int tab) {
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            // Each GoodFragment's "transport_data" argument holds its tab number from 1 to 4 as a
            // string, so tab 0 matches "1".
            if (f instanceof GoodFragment && String.valueOf(tab + 1).equals(f.getArguments().getString("transport_data"))) {
                return f.getView().findViewById(R.id.rv_good_GoodFragment);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private List<String> destinations(int tab) {
        RecyclerView list = rows(tab);
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so rows not yet bound are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.tv_destination_item_GoodFragment));
        }
        return out;
    }

    /** The dates under the first Best Offer row. */
    private ListView dateList() {
        // Looked up afresh each call, since redraws replace the first row's view.
        return rows(0).getChildAt(0).findViewById(R.id.lv_date_item_GoodFragment);
    }

    private Good openedGood() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodDetialActivity.class.getName(), intent.getComponent().getClassName());
        // Asserts that the detail screen was started, then returns the Good it was given. The
        // recorded Intent is consumed.
        return (Good) intent.getSerializableExtra("transport_data");
    }

    /** The banner page lying where the pager is scrolled to, i.e. the one on screen. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is on screen when it has been laid out (width > 0) and its left edge equals
            // the pager's scroll offset. For example, pages at 0, 480 and 960 with scrollX 480
            // give the second page. Before layout, the method returns null.
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
