/*
 * Checks UserManager against the SharedPreferences file it writes, and pins MD5Utils' hash and
 * request-token rules. The first test reaches the private preferences field by reflection. It
 * compares each save with the raw key it lands under and checks that clear empties the whole file.
 * After clear the getters fall back to empty strings, except three that have fixed defaults. The
 * second test pins MD5 outputs and shows how getToken builds the string it hashes.
 */
package com.bravevel.bravevel.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.bravevel.bravevel.utils.MD5Utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UserManager's stored keys and defaults, MD5Utils. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    @Test
    public void userManagerKeysDefaultsAndClear() throws Exception {
        UserManager user = UserManager.getInstance(RuntimeEnvironment.getApplication());
        // the singleton keeps the preferences of the first context it saw (an earlier test's, in a shared JVM)
        Field prefs = UserManager.class.getDeclaredField("mSharePreference");
        prefs.setAccessible(true);
        SharedPreferences file = (SharedPreferences) prefs.get(user);
        // Clearing first gives a known start, since earlier tests may have saved a user into the
        // same file.
        user.clear();
        for (String empty : new String[]{user.getToken(), user.getUserId(), user.getUserName(), user.getUserRealName(),
                user.getUserImg(), user.getUserCompany(), user.getUserLocation(), user.getUserPhone(), user.getUserEmail(),
                user.getUserFbAccount(), user.getLoginTime(), user.getUserBusinessCard(), user.getUserPoints(),
                user.getUserWeekRank(), user.getUserBravevelRank()}) {
            assertEquals("", empty);
        }
        assertEquals("1", user.getUserSex());
        assertEquals("班组长", user.getUserPosition());
        assertEquals("11000019900101xxxx", user.getUserIdCard());

        user.saveToken("t0k");
        user.saveUserPoints("320");
        user.saveUserWeekRank("4");
        user.saveUserBravevelRank("2");
        user.saveUserBusinessCard("card.png");
        user.saveUserLocation("Hong Kong");
        assertEquals("t0k", file.getString("user_token", null));
        // Points are stored under pay_points rather than a key named after the getter, so this
        // pins the stored key name itself.
        assertEquals("320", file.getString("pay_points", null));
        assertEquals("4", file.getString("week_rank", null));
        assertEquals("2", file.getString("bravevel_rank", null));
        assertEquals("card.png", file.getString("user_business_card", null));
        assertEquals("Hong Kong", file.getString("user_location", null));
        assertEquals("320", user.getUserPoints());

        user.clear();
        // clear removes every key in the file, not only the ones saved above.
        assertTrue(file.getAll().isEmpty());
        assertEquals("", user.getToken());
        assertEquals("", user.getUserPoints());
    }

    @Test
    public void md5IsLowercaseHexOfUtf8AndTokenJoinsValuesByKeyOrder() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.getMD5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.getMD5(""));
        assertEquals("87483408cfa62006f530473e57323a26", MD5Utils.getMD5("旅行"));

        Map<String, String> params = new HashMap<>();
        params.put("b", "1");
        params.put("a", "2");
        // Keys b and a sort to a, b, so their values join as 2 then 1, and bravevel is appended:
        // the hashed string is 21bravevel.
        assertEquals(MD5Utils.getMD5("21bravevel"), MD5Utils.getToken(params));
        // A null map is accepted and gives a fixed hash instead of failing.
        assertEquals("b9b837b99d980df6c39b818d058c03e1", MD5Utils.getToken(null));
    }
}
