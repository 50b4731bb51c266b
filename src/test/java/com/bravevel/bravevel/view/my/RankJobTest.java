/*
 * Checks the two-tab ranking screen. rank renders a row as name, points and place, with a medal
 * instead of a number for the top three. page finds each tab's fragment by the tag a
 * FragmentPagerAdapter gives it. One test reads both tabs and a second page, one cuts https and
 * checks that a failed reload keeps the rows, and one destroys the screen while a reply is still
 * pending. The pull helpers come from ShopJobTest and the drawable check from PointsJobTest.
 */
package com.bravevel.bravevel.view.my;

import static com.bravevel.bravevel.view.my.PointsJobTest.is;
import static com.bravevel.bravevel.Screen.column;
import static com.bravevel.bravevel.Screen.rows;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RankJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        // Undoes cutNetwork, so later tests get their network back.
        Screen.restoreNetwork();
    }

    /** "name points #n" for a rank row, or "name points medal-n" when a medal stands in for the number. */
    static String rank(View row) {
        TextView number = row.findViewById(R.id.tv_rankNo_SharedRankingFragment);
        ImageView medal = row.findViewById(R.id.iv_rankNo_SharedRankingFragment);
        // The number text is the default place. Only when the medal shows and the number is hidden
        // does the medal decide: medal-1 to medal-3 by which of the three drawables it shows, or
        // "?" if none matches. For example, a row showing icon_second2x gives "wanderlust 870
        // medal-2".
        String place = "#" + number.getText();
        int[] medals = {R.mipmap.icon_first2x, R.mipmap.icon_second2x, R.mipmap.icon_third2x};
        if (medal.getVisibility() == View.VISIBLE && number.getVisibility() != View.VISIBLE) {
            place = "?";
            for (int i = 0; i < medals.length; i++) {
                if (is(medal.getDrawable(), medals[i])) {
                    place = "medal-" + (i + 1);
                }
            }
        }
        // On a page root, findViewById returns the first matching views in the tree, which belong
        // to the user's own row above the list.
        return ((TextView) row.findViewById(R.id.tv_rankName_SharedRankingFragment)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_rankPoints_SharedRankingFragment)).getText() + " " + place;
    }

    static View page(SharedRankingActivity ranking, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 0 is the overall tab and 1 the week tab.
        return ranking.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_SharedRankingActivity + ":" + position).getView();
    }

    @Test
    public void twoTabsRankWithMedalsForTheTopThreeAndShowTheUsersOwnRow() {
        Screen.logIn("demo", "123456");
        SharedRankingActivity ranking = Robolectric.buildActivity(SharedRankingActivity.class).setup().get();
        TabLayout tabs = ranking.findViewById(R.id.tabLayout_SharedRankingActivity);
        assertEquals("BOOGO", tabs.getTabAt(0).getText().toString());
        assertEquals("WEEK", tabs.getTabAt(1).getText().toString());

        View overall = page(ranking, 0);  // type "1"
        ListView list = ((PullToRefreshListView) overall.findViewById(R.id.lv_rank_SharedRankingFragment)).getRefreshableView();
        // The condition covers both the ten rows and the user's own row, so neither is read before
        // it is filled.
        Screen.waitFor("the overall ranking", () -> rows(list).size() == 10 && rank(overall).startsWith("demo"));
        assertEquals("demo 760 medal-3", rank(overall));  // the user's own row, above the list
        assertEquals("traveler_kim 980 medal-1", rank(rows(list).get(0)));
        assertEquals("wanderlust 870 medal-2", rank(rows(list).get(1)));
        assertEquals("globetrotter 640 #4", rank(rows(list).get(3)));
        // Pulling up loads the next page, giving 12 rows; the last, at index 11, shows a plain
        // number because only places one to three get medals.
        ShopJobTest.pullUp(overall.findViewById(R.id.lv_rank_SharedRankingFragment));
        Screen.waitFor("the second page", () -> rows(list).size() == 12);
        assertEquals("roadrunner 90 #12", rank(rows(list).get(11)));

        // Selecting tab 1 lets the week fragment load into its own page view, separate from the
        // overall one.
        tabs.getTabAt(1).select();
        View week = page(ranking, 1);  // type "2"
        ListView weekList = ((PullToRefreshListView) week.findViewById(R.id.lv_rank_SharedRankingFragment)).getRefreshableView();
        Screen.waitFor("the week's ranking", () -> rows(weekList).size() == 5 && rank(week).startsWith("demo"));
        assertEquals("demo 95 medal-2", rank(week));
        assertEquals(List.of("wanderlust", "demo", "sunny_trips", "traveler_kim", "alice"),
                column(weekList, R.id.tv_rankName_SharedRankingFragment));
    }

    @Test
    public void aFailedReloadKeepsTheRankingShown() {
        Screen.logIn("demo", "123456");
        SharedRankingActivity ranking = Robolectric.buildActivity(SharedRankingActivity.class).setup().get();
        View overall = page(ranking, 0);
        ListView list = ((PullToRefreshListView) overall.findViewById(R.id.lv_rank_SharedRankingFragment)).getRefreshableView();
        Screen.waitFor("the overall ranking", () -> rows(list).size() == 10);

        // Only https is cut, so the reload fails while the ten rows loaded before remain.
        Screen.cutNetwork("https");
        PullToRefreshListView pull = overall.findViewById(R.id.lv_rank_SharedRankingFragment);
        ShopJobTest.pullDown(pull);
        // Once the spinner stops, the same ten rows must remain, with the same first row.
        Screen.waitFor("the failed reload", () -> !pull.isRefreshing());
        assertEquals(10, rows(list).size());
        assertEquals("traveler_kim 980 medal-1", rank(rows(list).get(0)));
    }

    @Test
    public void leavingBeforeTheLogInFirstReplyArrivesDoesNotCrash() {
        // Nobody is logged in, so rank/list answers 301 (log in first); the user pulls down and leaves before it comes.
        ActivityController<SharedRankingActivity> ranking = Robolectric.buildActivity(SharedRankingActivity.class).setup();
        // The pull-down's request is still unanswered when the activity is destroyed.
        ShopJobTest.pullDown(page(ranking.get(), 0).findViewById(R.id.lv_rank_SharedRankingFragment));
        ranking.pause().stop().destroy();
        // Gives the reply time to reach the destroyed screen; the test passes if nothing throws.
        Screen.settle(2000);
    }
}
