/*
 * Sends broadcasts shaped like the push service's through the application, so the manifest routes
 * them to the app's push receiver, and checks what a running MainActivity does next. Each test
 * signs out, builds MainActivity, clears its record of started activities, then sends one or more
 * broadcasts. push runs the main Looper for 200 ms after each send, so the receiver's work has
 * landed before the assertions run.
 */
package com.bravevel.bravevel.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.view.MainActivity;
import com.bravevel.bravevel.view.my.NoticeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The push service's broadcasts reach JPushReceiver through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Before
    public void setUp() {
        // UserManager is shared by every test in the JVM, so a user left signed in elsewhere would
        // change what MainActivity and the receiver do.
        Screen.signOut();
    }

    /** A broadcast as the push service sends it: its action, the app's package as category, and its extras. */
    private static void push(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "New notice");
        intent.putExtra(JPushInterface.EXTRA_ALERT, "Your tour is confirmed");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; settle runs the main Looper so the receiver has
        // handled the intent before the caller asserts.
        Screen.settle(200);
    }

    @Test
    public void anOpenedNotificationMakesTheRunningMainScreenOpenNotices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity may start activities itself; clearing them leaves only what the
        // opened notification starts.
        shadowOf(main).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        assertEquals(NoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOtherPushActionsOnlyLog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        push(JPushInterface.ACTION_REGISTRATION_ID);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // None of the three other actions starts an activity, not even on a running MainActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        List<String> logged = new ArrayList<>();
        // ShadowLog keeps every message under the tag in order, so the list shows one line per
        // action, and only the received notification also logs its title, alert and extras.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushReceiver")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("JPush用户注册成功", "接受到推送下来的自定义消息", "接受到推送下来的通知",
                " title : New notice", "message : Your tour is confirmed", "extras : {}"), logged);
    }
}
