/*
 * Covers the news tab in MainActivity, the article and video pages opened from its lists, row
 * layouts by show type, pull-to-refresh paging, and an offline reload. The selected tab's
 * NewsFragment is found through MainNewsFragment's child fragment manager. Its ListView is reached
 * inside a PullToRefreshListView, and rows are addressed by their title text. Screens opened from
 * a list are built from the Intent the list started, so each step checks that Intent and then what
 * the next screen loads. Helpers wait on list contents before reading them, because the lists fill
 * some time after setup.
 */
package com.bravevel.bravevel.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.Screen;
import com.bravevel.bravevel.view.MainActivity;
import com.bravevel.bravevel.view.MainNewsFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The news tab (MainNewsFragment, NewsFragment), NewsDetialActivity and VideoListActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @Before
    public void setUp() {
        // Every test starts logged out.
        Screen.signOut();
    }

    @After
    public void tearDown() {
        // Undoes cutNetwork, so later tests have the network back.
        Screen.restoreNetwork();
    }

    @Test
    public void newsTabsOpenArticlePagesAndPlayVideos() {
        MainActivity main = startOnNews();
        TabLayout tabs = main.findViewById(R.id.tabLayout_MainNewsFragment);
        assertEquals(Arrays.asList("Travel News", "Destinations", "Videos", "Travel Tips"), tabTitles(tabs));

        // a picture article opens its page: header, HTML content with its image, and the content page
        ListView list = shownList(main, "Paris in spring");
        // The read count shown in the list before the click; the detail page must show this plus
        // one.
        int reads = Integer.parseInt(rowText(row(list, "Paris in spring"), R.id.tv_readNum_item_text_article_news_frag));
        click(list, "Paris in spring");
        // The detail page is built from the Intent the row click started.
        NewsDetialActivity detail = Robolectric.buildActivity(NewsDetialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView content = detail.findViewById(R.id.tv_article_NewsDetialActivity);
        // An image in the article's HTML counts as loaded once its ImageSpan has non-zero bounds.
        Screen.waitFor("the article's image", () -> loadedImages(content) == 1);
        assertEquals(Arrays.asList("Paris in spring", "Editor", String.valueOf(reads + 1), "2026-Dec-01"), Arrays.asList(
                rowText(detail.getWindow().getDecorView(), R.id.tv_title_NewsDetialActivity),
                rowText(detail.getWindow().getDecorView(), R.id.tv_author_NewsDetialActivity),
                rowText(detail.getWindow().getDecorView(), R.id.tv_readNum_NewsDetialActivity),
                rowText(detail.getWindow().getDecorView(), R.id.tv_time_NewsDetialActivity)));
        assertTrue(content.getText().toString().startsWith("Spring is the best time to see Paris"));
        // Besides the HTML text, the page's WebView loads the article's content page by URL.
        assertEquals("http://api.newsfeed.example/page/article/31",
                shadowOf((WebView) detail.findViewById(R.id.wb_content_NewsDetialActivity)).getLastLoadedUrl());

        // a list video that plays counts a read, on screen at once and on the server (seen after a pull-down)
        tabs.getTabAt(2).select();
        ListView videos = shownList(main, "Video: Mount Fuji sunrise");
        // shownRow rather than row, so the player and counter come from the row laid out on
        // screen, the same view whose count is read after playing.
        View fuji = shownRow(videos, "Video: Mount Fuji sunrise");
        int fujiReads = Integer.parseInt(rowText(fuji, R.id.tv_readNum_item_text_article_news_frag));
        JCVideoPlayerStandard player = fuji.findViewById(R.id.vi_vidio_item_text_article_news_frag);
        assertEquals("http://api.newsfeed.example/video/fuji-sunrise.mp4", player.url);
        play(fuji.findViewById(R.id.view_placeholder_item_text_article_news_frag), player);
        // The same row's count goes up by one at once, before any reload.
        assertEquals(String.valueOf(fujiReads + 1), rowText(fuji, R.id.tv_readNum_item_text_article_news_frag));
        // Stops playback before the list reloads.
        JCVideoPlayer.releaseAllVideos();
        // The refreshable ListView sits two levels inside its PullToRefreshListView, and a drag of
        // 400 pulls down to reload.
        Screen.drag((PullToRefreshListView) videos.getParent().getParent(), 400);
        // The row is looked up again by title because the reload can replace the row views; the
        // server's count must match the one already shown.
        Screen.waitFor("the count from the server", () -> String.valueOf(fujiReads + 1).equals(
                rowText(row(videos, "Video: Mount Fuji sunrise"), R.id.tv_readNum_item_text_article_news_frag)));

        // a video row opens its video page with the related articles; a related row opens its own page
        click(videos, "Video: Mount Fuji sunrise");
        VideoListActivity video = Robolectric.buildActivity(VideoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView related = video.findViewById(R.id.lv_article_VideoListActivity);
        // Waits until all three related articles have loaded.
        Screen.waitFor("the related articles", () -> related.getAdapter().getCount() == 3);
        assertEquals("Video: Mount Fuji sunrise", rowText(video.getWindow().getDecorView(), R.id.tv_title_VideoListActivity));
        assertEquals("http://api.newsfeed.example/video/fuji-sunrise.mp4",
                ((JCVideoPlayer) video.findViewById(R.id.vi_vidio_VideoListActivity)).url);
        assertEquals(Arrays.asList("Video: Bali rice terraces", "Video: London in a minute", "Tokyo under the cherry blossoms"),
                titles(related));
        // Row 1 of the related list is London, so its click opens another VideoListActivity from
        // the video page.
        related.performItemClick(related.getAdapter().getView(1, null, related), 1, 0);
        VideoListActivity london = Robolectric.buildActivity(VideoListActivity.class, shadowOf(video).getNextStartedActivity()).setup().get();
        ListView londonRelated = london.findViewById(R.id.lv_article_VideoListActivity);
        Screen.waitFor("London's related articles", () -> londonRelated.getAdapter().getCount() == 2);
        assertEquals("Video: London in a minute", rowText(london.getWindow().getDecorView(), R.id.tv_title_VideoListActivity));
        assertEquals("http://api.newsfeed.example/video/london-minute.mp4",
                ((JCVideoPlayer) london.findViewById(R.id.vi_vidio_VideoListActivity)).url);
        // Neither related list includes its own page's video.
        assertEquals(Arrays.asList("Video: Mount Fuji sunrise", "Video: Bali rice terraces"), titles(londonRelated));
    }

    /** show_type 1 three pictures, 2 one picture, 3 text, 4 video; a missing picture keeps its placeholder. */
    @Test
    public void rowsTakeTheLayoutOfTheirShowType() {
        MainActivity main = startOnNews();
        TabLayout tabs = main.findViewById(R.id.tabLayout_MainNewsFragment);
        ListView travel = shownList(main, "Paris in spring");
        // kind tells the layouts apart by their views; the trailing comments give each row's show
        // type.
        assertEquals("one picture", kind(row(travel, "Paris in spring")));                 // show_type 2
        assertEquals("three pictures", kind(row(travel, "Five new routes for 2027")));     // show_type 1
        assertEquals("text", kind(row(travel, "Airline baggage rules change")));           // show_type 3
        tabs.getTabAt(3).select();
        ListView tips = shownList(main, "How to pack a carry-on");
        View noPicture = row(tips, "How to pack a carry-on");                               // show_type 3, no images
        assertEquals("text", kind(noPicture));
        // The tip without images keeps the placeholder mipmap, seen as the drawable's resource id.
        assertEquals(R.mipmap.tempnew_img_destination_nor, shadowOf(((ImageView) noPicture.findViewById(
                R.id.iv_pic_item_text_article_news_frag)).getDrawable()).getCreatedFromResId());
        assertEquals("one picture", kind(row(tips, "Getting a Schengen visa")));            // show_type 2
        tabs.getTabAt(2).select();
        ListView videos = shownList(main, "Video: London in a minute");
        assertEquals("video", kind(row(videos, "Video: London in a minute")));              // show_type 4
    }

    /** A pull-down (as soon as the tab shows), a pull-up past the end and the News button list each article once. */
    @Test
    public void reloadsAndPagingListEachArticleOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tab may start its own load when it shows, and the pull-down follows at once.
        Screen.waitFor("the first news tab", () -> shownNewsFragment(main) != null);
        ListView travel = shownList(main);
        PullToRefreshListView pullable = (PullToRefreshListView) travel.getParent().getParent();
        Screen.drag(pullable, 400);
        // The spinner must be running, or the drag did not start a reload.
        assertTrue("pull-down started a load", pullable.isRefreshing());
        Screen.waitFor("the pull-down reload", () -> !pullable.isRefreshing());
        // Lets both the tab's own load and the pull-down finish, so rows doubled by two
        // overlapping loads would show in the titles.
        Screen.settle(1000);
        List<String> firstPage = Arrays.asList("Paris in spring", "Five new routes for 2027", "Airline baggage rules change");
        assertEquals(firstPage, titles(travel));

        // Selects the last data row and skips footers. With three rows, one header and one footer,
        // the count is 5, and the selection is 5 - 1 - 1 = 3, the third row.
        travel.setSelection(travel.getCount() - 1 - travel.getFooterViewsCount());
        // Lets the selection take effect so the list is at its end before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A negative distance drags up, which at the end of the list loads page 2.
        Screen.drag(pullable, -400);
        assertTrue("pull-up started a load", pullable.isRefreshing());
        Screen.waitFor("page 2", () -> !pullable.isRefreshing());
        // The titles are still these three, so page 2 added no copy of any row.
        assertEquals(firstPage, titles(travel));

        ((RadioButton) main.findViewById(R.id.main_home)).performClick();
        ((RadioButton) main.findViewById(R.id.main_product)).performClick();
        // Switching to home and back to the news button gives a new list, whose first load must
        // not double rows either.
        Screen.waitFor("the rebuilt news tabs", () -> shownNewsFragment(main) != null
                && !shownList(main).equals(travel) && shownList(main).getAdapter().getCount() > 2);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabLayout_MainNewsFragment)).getTabCount());
        assertEquals(firstPage, titles(shownList(main)));
    }

    /** A pull-down while offline ends (the spinner stops) and keeps the rows shown. */
    @Test
    public void offlinePullDownEndsAndKeepsTheRows() {
        MainActivity main = startOnNews();
        ListView travel = shownList(main, "Paris in spring");
        PullToRefreshListView pullable = (PullToRefreshListView) travel.getParent().getParent();
        // Captured before the network is cut.
        List<String> shown = titles(travel);
        Screen.cutNetwork("https");
        Screen.drag(pullable, 400);
        assertTrue("pull-down started a load", pullable.isRefreshing());
        Screen.waitFor("the failed reload to end", () -> !pullable.isRefreshing());
        assertEquals(shown, titles(travel));
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity startOnNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first category name on screen means the tabs have loaded.
        Screen.waitFor("the news categories", () -> Screen.shownTexts(main).contains("Travel News"));
        return main;
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** The NewsFragment of the selected tab (the pager marks it visible to the user). */
    private static Fragment shownNewsFragment(MainActivity main) {
        // Returns the first child page of a MainNewsFragment that has the user-visible hint and a
        // view, or null while none does, so callers use it inside waitFor.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainNewsFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    private static ListView shownList(MainActivity main) {
        // Throws NullPointerException if no tab page is shown yet; callers make sure
        // shownNewsFragment is not null first.
        return ((PullToRefreshListView) shownNewsFragment(main).getView().findViewById(R.id.lv_article_NewsFragment))
                .getRefreshableView();
    }

    /** The selected tab's list, once it holds the given title. */
    private static ListView shownList(MainActivity main, String title) {
        // Reading the list before this title arrives would see a stale or empty list, so the wait
        // is on the title.
        Screen.waitFor("a list with " + title, () -> shownNewsFragment(main) != null && titles(shownList(main)).contains(title));
        return shownList(main);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : Screen.rows(list)) {
            // Title texts of the data rows, in list order.
            out.add(rowText(row, R.id.tv_title_item_text_article_news_frag));
        }
        return out;
    }

    private static View row(ListView list, String title) {
        for (View row : Screen.rows(list)) {
            if (title.equals(rowText(row, R.id.tv_title_item_text_article_news_frag))) {
                return row;
            }
        }
        // The failure lists the titles present, showing what the list held.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The row the list has laid out on the screen for a title. */
    private static View shownRow(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are checked, and a child without the title view, such as a
            // header or footer, gives null and is skipped.
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_title_item_text_article_news_frag);
            if (tv != null && title.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " laid out");
    }

    private static void click(ListView list, String title) {
        // List positions count header views ahead of the rows, so with one header the third title
        // is at position 1 + 2 = 3. A missing title fails in row before any click.
        int position = list.getHeaderViewsCount() + titles(list).indexOf(title);
        list.performItemClick(row(list, title), position, 0);
    }

    private static String rowText(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String kind(View row) {
        // Only the video layout holds a player.
        if (row.findViewById(R.id.vi_vidio_item_text_article_news_frag) != null) {
            return "video";
        }
        if (row.findViewById(R.id.iv_pic1_item_text_article_news_frag) != null) {
            View p1 = row.findViewById(R.id.iv_pic1_item_text_article_news_frag);
            View p3 = row.findViewById(R.id.iv_pic3_item_text_article_news_frag);
            // Only the three-picture layout has pic1 and pic3. Both visible means three pictures,
            // and any other case is reported as "fewer pictures".
            return p1.getVisibility() == View.VISIBLE && p3.getVisibility() == View.VISIBLE ? "three pictures" : "fewer pictures";
        }
        // the text row puts a small picture beside the text; the one-picture row stacks a wide picture under the title
        return ((LinearLayout) row).getOrientation() == LinearLayout.HORIZONTAL ? "text" : "one picture";
    }

    private static int loadedImages(TextView content) {
        int n = 0;
        // Text that is not Spanned holds no images, giving 0.
        if (content.getText() instanceof Spanned) {
            Spanned text = (Spanned) content.getText();
            for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
                // An image still loading has zero-width bounds, so only drawn images count.
                if (span.getDrawable().getBounds().width() > 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A tap on a list video: the touch reaches the row's watcher, then the player's start button (and Wi-Fi notice). */
    private static void play(View watcher, JCVideoPlayerStandard player) {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) on the placeholder is the touch the row's watcher
        // receives.
        watcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.startButton.performClick();
        // The Wi-Fi notice does not always show. When a showing AlertDialog is found, its positive
        // button confirms playback.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice instanceof AlertDialog && notice.isShowing()) {
            ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Screen.waitFor("the playing state", () -> player.getState() == JCVideoPlayer.CURRENT_STATE_PLAYING);
        // Runs two seconds of main looper time, so work posted while playback started completes
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
