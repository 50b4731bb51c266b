/*
 * Drives MainActivity's fourth tab as a user would: it logs in, opens the tab and checks the
 * profile header. It then checks which activity each row opens, that the order row switches to the
 * first tab, and that a signed-out user is sent to login. Rows and expected activities sit in two
 * parallel arrays, so the row at each index must open the class at the same index. A new row has
 * to be added to both at the same place.
 */
package com.bravevel.bravevel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.view.my.AccountActivity;
import com.bravevel.bravevel.view.my.CollectionActivity;
import com.bravevel.bravevel.view.my.EssentialInfoActivity;
import com.bravevel.bravevel.view.my.MyPurchaseActivity;
import com.bravevel.bravevel.view.my.NoticeActivity;
import com.bravevel.bravevel.view.my.PointsActivity;
import com.bravevel.bravevel.view.my.PurchaseActivity;
import com.bravevel.bravevel.view.my.SharedRankingActivity;
import com.bravevel.bravevel.view.my.ShopActivity;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.bravevel.bravevel.widget.CommonViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's tab 3, MainMyFragment. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobTest {

    @Before
    public void setUp() {
        // Clears UserManager so only the login inside the test decides what the tab shows.
        Screen.signOut();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void myTabShowsTheCachedUserOpensEachRowAndSendsALoggedOutUserToLogin() {
        // Logging in before MainActivity is built lets the tab fill its header from the user that
        // login cached.
        Screen.logIn("demo", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();
        CommonViewPager pager = main.findViewById(R.id.vp_content_mainactivity);
        // The my button selects pager page 3, pages counted from 0.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("demo", text(main, R.id.tv_userName_head_MainMyFragment));
        assertEquals("+85212345678", text(main, R.id.tv_phone_head_MainMyFragment));
        assertEquals("Bravevel Travel", text(main, R.id.tv_company_head_MainMyFragment));
        assertEquals("320 points", text(main, R.id.tv_points_mainmy_frag));
        // Rank numbers depend on server state, so only their shape is pinned; the actual text
        // becomes the failure message.
        assertTrue(text(main, R.id.tv_rank_mainmy_frag), text(main, R.id.tv_rank_mainmy_frag).matches("\\d+ week \\d+ bravevel"));
        // Clearing here makes each getNextStartedActivity in the loop return the intent that
        // exactly that row's click started.
        shadowOf(main).clearNextStartedActivities();

        int[] rows = {R.id.rela_collection_mainmy_frag, R.id.rela_essentialInfo_mainmy_frag, R.id.rela_account_mainmy_frag,
                R.id.rela_shop_mainmy_frag, R.id.rela_purchase_mainmy_frag, R.id.rela_myPurchase_mainmy_frag,
                R.id.rela_points_mainmy_frag, R.id.rela_sharedRanking_mainmy_frag, R.id.rela_notice_mainmy_frag};
        Class<?>[] screens = {CollectionActivity.class, EssentialInfoActivity.class, AccountActivity.class,
                ShopActivity.class, PurchaseActivity.class, MyPurchaseActivity.class,
                PointsActivity.class, SharedRankingActivity.class, NoticeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each click is checked
            // on its own.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.rela_order_mainmy_frag).performClick();
        assertEquals(R.id.main_order, ((RadioGroup) main.findViewById(R.id.menugroup_mainactivity)).getCheckedRadioButtonId());
        // The order row starts no activity: it checks the order button and moves the pager to page
        // 0.
        assertEquals(0, pager.getCurrentItem());

        Screen.signOut();
        shadowOf(main).clearNextStartedActivities();
        // With no user cached, tapping the tab opens LoginActivity instead of the profile.
        main.findViewById(R.id.main_my).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
