package com.bravevel.bravevel;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.utils.OkHttpUtils;
import com.bravevel.bravevel.view.personcenter.LoginActivity;
import com.bravevel.bravevel.view.personcenter.RegisterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;

/** Test helpers: wait for the stand-in server's replies on the main Looper and read what a screen shows. */
public final class Screen {
    /**
     * Static helpers only; never instantiated.
     */
    private Screen() {
    }

    /** Runs main-looper tasks until cond holds; OkHttp replies arrive on a worker thread and post to the main Looper. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // The deadline is on the wall clock, not the Looper clock, because replies come from real
        // worker threads that idling alone does not advance.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idle before checking, so a condition already met by queued tasks returns without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // fail throws, so the loop never runs past the 20 s deadline.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep lets worker threads post their next reply before the Looper is
                // drained again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Clears the signed-in user; UserManager is a process-wide singleton, so state would carry over between tests. */
    public static void signOut() {
        // Works on whatever preferences the singleton already holds, so it clears state left by an
        // earlier test.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    /** Logs in through LoginActivity as a user would, and waits until it closes. */
    public static void logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_userName_loginActivity, user);
        type(login, R.id.edt_password_loginActivity, password);
        login.findViewById(R.id.btn_login_loginActivity).performClick();
        // Login counts as done only when the screen finishes itself; a rejected login times out
        // here.
        waitFor("login of " + user, login::isFinishing);
    }

    /** Registers a fresh account through RegisterActivity, logs it in, and returns its name. */
    public static String signUpFreshUser(String password) {
        // nanoTime keeps each name unique within a run, so registration never meets an existing
        // account.
        String user = "u" + System.nanoTime();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_userName_RegisterActivity, user);
        type(register, R.id.edt_password_RegisterActivity, password);
        type(register, R.id.edt_confirmPassWord_RegisterActivity, password);
        type(register, R.id.edt_referralCode_RegisterActivity, "BRAVEVEL");
        register.findViewById(R.id.btn_register_RegisterActivity).performClick();
        waitFor("registration of " + user, register::isFinishing);
        // Registration alone does not sign the account in here, so later steps run as this user
        // only after this login.
        logIn(user, password);
        return user;
    }

    /**
     * Takes the network away for the given schemes ("http", "https"): new requests go to a proxy on a closed port and
     * fail as they do offline. Kept-alive connections are dropped first, or a request could still reuse one.
     */
    public static void cutNetwork(String... schemes) {
        for (String scheme : schemes) {
            // The JVM's default ProxySelector reads these per scheme, so only the named schemes
            // are cut.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            // Nothing listens on port 9, so each new connection fails at once, as it would
            // offline.
            System.setProperty(scheme + ".proxyPort", "9");
        }
        dropConnections();
    }

    /** Gives the network back after {@link #cutNetwork}. */
    public static void restoreNetwork() {
        // Clears both schemes whatever was cut, so an @After call without a cut changes nothing.
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        dropConnections();
    }

    private static void dropConnections() {
        // Closes idle pooled connections only; a call already running keeps its own.
        client().connectionPool().evictAll();
    }

    /** Waits until the app has no request in flight, then lets the replies reach the screen. */
    public static void waitForReplies() {
        // Queued calls count as well as running ones, so a call waiting for a dispatcher slot
        // keeps the wait going.
        waitFor("the replies", () -> client().dispatcher().queuedCallsCount() + client().dispatcher().runningCallsCount() == 0);
        // Callbacks are posted to the main Looper after a call ends, hence the extra 300 ms of
        // idling.
        settle(300);
    }

    private static OkHttpClient client() {
        try {
            // Reads the app's private client by reflection; renaming that field breaks every
            // helper that uses client().
            Field client = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
            client.setAccessible(true);
            return (OkHttpClient) client.get(OkHttpUtils.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls a pull-to-refresh list to a position and drags a finger on it: dy > 0 pulls down, dy < 0 pulls up. */
    public static void pullAt(ListView list, int position, int dy) {
        list.setSelection(position);
        // Lets the scroll take effect before the drag begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The refreshable ListView sits two levels below its PullToRefreshListView; the cast fails
        // if that nesting changes.
        PullToRefreshListView view = (PullToRefreshListView) list.getParent().getParent();
        drag(view, dy);
        assertTrue("the drag started a load", view.isRefreshing());
    }

    /** A finger drag from the middle of a pull-to-refresh list: dy > 0 pulls down, dy < 0 pulls up. */
    public static void drag(PullToRefreshListView view, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starting mid-view leaves room to move dy either way; x stays fixed, so the drag is
        // purely vertical.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart: with dy = 400 each step adds 40 px, reaching y + 400 at t + 100,
        // before the UP at t + 120.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets pending replies arrive for a while, for steps whose effect is that nothing changes. */
    public static void settle(long millis) {
        // Unlike waitFor, this always runs the full time, since there is no condition to end it
        // early.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The rows a list's adapter makes, header and footer (e.g. pull-to-refresh's) left out. */
    public static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        // Adapter positions include headers and footers: a count of 12 with one header and one
        // footer gives rows 1 to 10.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A fresh view per position, with no convertView, so rows off screen are included too.
            out.add(adapter.getView(i, null, list));
        }
        return out;
    }

    /** One text view's text in every row. */
    public static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // Every row must hold a TextView with this id.
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The texts of the visible TextViews under root, in layout order, on screen or not (e.g. a pager's other pages). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, false);
        return out;
    }

    /** The texts a person sees: only views that lie at least partly on the screen. */
    public static List<String> shownTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, true);
        return out;
    }

    private static void collect(View view, List<String> out, boolean onScreenOnly) {
        // An invisible or gone parent hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE || (onScreenOnly && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so blank labels never appear in the result.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, onScreenOnly);
            }
        }
    }
}
