package com.bravevel.bravevel;

import com.bravevel.bravevel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity under Robolectric (the host) against the stand-in server, then prints what the screen
 * shows. Not part of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start.wait system property overrides the 10 s wait, in milliseconds; replies that
        // come later are not shown.
        Screen.settle(Long.getLong("start.wait", 10000));
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows ===");
        for (String text : Screen.shownTexts(activity)) {
            System.out.println(text);
        }
    }
}
