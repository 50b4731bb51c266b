/*
 * Checks that MainActivity starts as the manifest wires it. The Robolectric application is the
 * app's BaseApplication, and the bottom group has four tabs with the product button checked. The
 * pager shows page 1, and the news categories appear once the server's reply reaches the main
 * Looper.
 */
package com.bravevel.bravevel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.utils.BaseApplication;
import com.bravevel.bravevel.widget.CommonViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsThroughTheManifestOnTheNewsTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.menugroup_mainactivity);
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.id.main_product, tabs.getCheckedRadioButtonId());
        CommonViewPager pager = activity.findViewById(R.id.vp_content_mainactivity);
        assertEquals(1, pager.getCurrentItem());
        // waitFor keeps running the Looper until the reply is drawn; shownTexts counts only views
        // that lie on screen.
        Screen.waitFor("the news categories", () -> Screen.shownTexts(activity).contains("Travel News"));
    }
}
