/*
 * Exercises favourites end to end: the detail page's heart, and the collection list opened from
 * the my tab. It also covers the login redirect when a request carries no token, and paging the
 * list when pulls fail offline. Heart state is read from the resource its drawable was made from,
 * and each tap waits for the reply before the toast is read. Tests that need favourites sign up a
 * fresh user, so earlier favourites cannot leak in.
 */
package com.bravevel.bravevel.view.gooddetial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.utils.DateUtils;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.view.MainActivity;
import com.bravevel.bravevel.view.my.CollectionActivity;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectJobTest {
    @Before
    public void setUp() {
        Screen.signOut();
    }

    @After
    public void tearDown() {
        Screen.restoreNetwork();
    }

    static boolean hearted(GoodDetialActivity detail) {
        ImageView heart = detail.findViewById(R.id.iv_colloct_GoodDetialActivity);
        // The heart counts as on only when its drawable came from the collected icon; any other
        // drawable counts as off.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.my_icon_collection2x_collected;
    }

    /** Taps the heart and waits for the server's answer to turn the heart on or off. */
    static void tapHeart(GoodDetialActivity detail, boolean on, String toast) {
        detail.findViewById(R.id.iv_colloct_GoodDetialActivity).performClick();
        // Waiting on the drawable rather than the toast ensures the reply was fully handled before
        // the toast is read.
        Screen.waitFor(toast, () -> hearted(detail) == on);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static CollectionActivity openCollectionFromMy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();
        main.findViewById(R.id.rela_collection_mainmy_frag).performClick();
        // The intent that the row click started is used to build CollectionActivity, so the screen
        // runs as that click would have opened it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    @Test
    public void heartCollectsAndUncollectsAndTheCollectionListsOpensAndCancels() {
        Screen.signUpFreshUser("secret1");
        Intent newYork = DetailJobTest.detailIntentFromSearch("New York");
        GoodDetialActivity detail = DetailJobTest.openDetail(newYork, "Shanghai TO New York");
        assertFalse(hearted(detail));
        tapHeart(detail, true, "Added to favourites");
        // Reopening the detail shows that the collected state comes from the server, not only from
        // the tapped page.
        GoodDetialActivity reopened = DetailJobTest.openDetail(newYork, "Shanghai TO New York");
        assertTrue(hearted(reopened));
        tapHeart(reopened, false, "Removed from favourites");
        // A third page confirms the removal, while reopened is tapped again so the list below
        // holds the line.
        assertFalse(hearted(DetailJobTest.openDetail(newYork, "Shanghai TO New York")));
        tapHeart(reopened, true, "Added to favourites");

        CollectionActivity collection = openCollectionFromMy();
        ListView list = ((PullToRefreshListView) collection.findViewById(R.id.lv_good_CollectionActivity)).getRefreshableView();
        Screen.waitFor("the collected line", () -> list.getAdapter().getCount() == 3);   // header, row, footer
        // Position 1 is the only row after the header; it shows the route and the collected date
        // in the app's date format.
        assertTrue(Screen.texts(list.getAdapter().getView(1, null, list)).containsAll(List.of("Shanghai", "New York", "2027-Apr-10")));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        DetailJobTest.openDetail(shadowOf(collection).getNextStartedActivity(), "Shanghai TO New York");

        // The row's own heart removes the favourite without opening the detail; the list then
        // holds only header and footer.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_collect_item_CollectionActivity).performClick();
        Screen.waitFor("the emptied list", () -> list.getAdapter().getCount() == 2);
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(hearted(DetailJobTest.openDetail(newYork, "Shanghai TO New York")));
    }

    @Test
    public void withoutATokenTheServers301OpensLogin() {
        // setUp signed everyone out, so the collection request carries no token, and the server's
        // refusal sends the screen to LoginActivity with a toast.
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place so the next line can still take it.
        Screen.waitFor("login from the collection", () -> shadowOf(collection).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        GoodDetialActivity detail = DetailJobTest.openDetail(DetailJobTest.detailIntentFromSearch("Dubai"), "Guangzhou TO Dubai");
        detail.findViewById(R.id.iv_colloct_GoodDetialActivity).performClick();
        Screen.waitFor("login from the heart", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The heart stays off when the server refuses the request that has no token.
        assertFalse(hearted(detail));
    }

    @Test
    public void offlinePullsKeepTheRowsAndTheNextPullUpBringsPageTwo() {
        Screen.signUpFreshUser("secret1");
        for (int id = 101; id <= 111; id++) {   // all 11 lines: page 1 holds 10, page 2 one
            // Collecting through OkHttpUtils directly saves opening a detail page for each of the
            // 11 lines.
            collect(String.valueOf(id));
        }
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        PullToRefreshListView pullable = collection.findViewById(R.id.lv_good_CollectionActivity);
        ListView list = pullable.getRefreshableView();
        Screen.waitFor("page 1", () -> Screen.rows(list).size() == 10);

        Screen.cutNetwork("https");
        // Pulling down at the first row below the header starts a reload; pullAt asserts that the
        // drag started it.
        Screen.pullAt(list, list.getHeaderViewsCount(), 400);
        Screen.waitFor("the failed reload", () -> !pullable.isRefreshing());
        // A failed reload keeps the 10 rows, and they still open their details.
        assertEquals(10, Screen.rows(list).size());
        list.performItemClick(Screen.rows(list).get(0), 1, 0);
        assertEquals(GoodDetialActivity.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());

        // Pulling up at the last row before the footer asks for page 2, which fails too.
        Screen.pullAt(list, list.getCount() - 1 - list.getFooterViewsCount(), -400);
        Screen.waitFor("the failed pull-up", () -> !pullable.isRefreshing());
        Screen.restoreNetwork();
        Screen.pullAt(list, list.getCount() - 1 - list.getFooterViewsCount(), -400);
        Screen.waitFor("page 2", () -> !pullable.isRefreshing());
        // Eleven rows means the retried pull-up asked for page 2 again, so the failed one did not
        // move past it.
        assertEquals(11, Screen.rows(list).size());
    }

    /** Adds a line to the signed-in user's favourites, as the detail page's heart does. */
    private static void collect(String goodsId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken());
        params.put("goods_id", goodsId);
        // A one-element array lets the callback pass its result back out, since captured locals
        // must be effectively final; null means no reply yet.
        String[] reply = {null};
        OkHttpUtils.postAsyn("https://api.tripshop.example/collect/add", params, new OkHttpUtils.Callback<String>() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }

            @Override
            public void onError(Request request, Exception e) {
                // Errors are kept as text too, so waitFor ends and the assertion below prints the
                // error.
                reply[0] = e.toString();
            }
        });
        Screen.waitFor("the favourite " + goodsId, () -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("Added to favourites"));
    }

    @Test
    public void collectedDatesShowInGmt8WithEnglishMonthNames() {
        assertEquals("2027-Apr-10", DateUtils.long2String(1807358400000L, "yyyy-MM-dd"));   // 2027-04-10 12:00 UTC
        // 16:00 UTC is midnight in GMT+8, so the date rolls to July 1, while one second earlier it
        // stays June 30.
        assertEquals("2027-July-01", DateUtils.long2String(1814371200000L, "yyyy-MM-dd"));  // 2027-06-30 16:00 UTC
        assertEquals("2027-June-30", DateUtils.long2String(1814371199000L, "yyyy-MM-dd"));  // 2027-06-30 15:59:59 UTC
        // September prints as Sept, the app's own month name.
        assertEquals("2027-Sept-15", DateUtils.long2String(1821009600000L, "yyyy-MM-dd"));
    }
}
