/*
 * Drives the home page, the course centre and the search screen end to end through Robolectric,
 * against the course server that AppTestCase starts afresh for each test. The tests check seeded
 * answers as well as a stopped server, a slow server and a device without a network. Each test
 * launches the app as a launcher would, then taps views, pulls lists and idles the main looper
 * until adapters, carousel dots, toasts or refresh states reach the expected values. The shared
 * steps at the end find grids, radio buttons and titles by id or visible text, so the tests read
 * as a person's actions.
 */
package com.quatenex.nuttywke.android;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.SerachActivity;
import com.quatenex.nuttywke.android.activity.fragment.NetFragment;
import com.quatenex.nuttywke.android.customview.main.widget.AutoScrollViewPager;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshGridView;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import courseserver.CourseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home page, course centre and search (issue 5), against the course server stand-in.
 */
public class HomeCourseSearchTest extends AppTestCase {

    /**
     * With the server down at launch, both home lists stay empty and show their failure toasts.
     * Restarting the server and pulling down then fills each list with 8 lessons and the carousel
     * with 3 dots, and looper time alone moves the carousel.
     */
    @Test
    public void homeShowsCarouselNewestAndHottestAndPullDownReloadsThem() throws Exception {
        // Stopped before launch so that the first home loads fail.
        server.stop();
        MainActivity main = launch();
        waitUntil(() -> ShadowToast.showedToast("获取最新课程信息失败") && ShadowToast.showedToast("获取最热课程信息失败"));
        GridView newest = main.findViewById(R.id.gv_new);
        assertEquals(0, newest.getAdapter().getCount());

        // Restarted on the same port, which the app's settings already point to since setup.
        server = CourseServer.start(server.getPort());
        pull(main.findViewById(R.id.sl_main), true);
        GridView hottest = main.findViewById(R.id.gv_hot);
        ViewGroup dots = main.findViewById(R.id.mainlayout);
        waitUntil(() -> newest.getAdapter().getCount() == 8 && hottest.getAdapter().getCount() == 8
                && dots.getChildCount() == 3);
        // The newest and hottest lists start with different lessons, which shows the two requests
        // are ordered differently.
        assertEquals("乘法口诀", titles(newest).get(0));
        assertEquals("认识图形", titles(hottest).get(0));
        ViewPager carousel = main.findViewById(R.id.view_pager);
        int page = carousel.getCurrentItem();
        // Advances the main looper clock by 2.1 s without real waiting, so a timed auto-scroll
        // posted within that span runs and the page must change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNotEquals(page, carousel.getCurrentItem());
    }

    /**
     * After a swipe to the third picture, a pull-down rebuilds the dots with the first one lit. A
     * later swipe to the second picture lights only that one, so no stale lit dot remains.
     */
    @Test
    public void pullDownAfterASwipeKeepsOneDotLit() throws Exception {
        MainActivity main = launch();
        ViewGroup dots = main.findViewById(R.id.mainlayout);
        AutoScrollViewPager carousel = main.findViewById(R.id.view_pager);
        PullToRefreshScrollView pullView = main.findViewById(R.id.sl_main);
        // the first load has ended (a pull while it refreshes is ignored)
        waitUntil(() -> dots.getChildCount() == 3 && !pullView.isRefreshing());
        // the carousel holds still while the user swipes to the third picture
        carousel.stopAutoScroll();
        carousel.setCurrentItem(2);
        pull(pullView, true);
        // lit returns 0 only when the first dot alone is lit; several lit dots give -1 and the
        // wait times out.
        waitUntil(() -> lit(dots) == 0);

        carousel.setCurrentItem(1);
        assertEquals(1, lit(dots));
    }

    /**
     * A pull-down whose request hangs must still end its refreshing state, even when the activity
     * is paused and resumed meanwhile.
     */
    @Test
    public void pullDownEndsThoughTheUserLeftAndCameBackMeanwhile() throws Exception {
        MainActivity main = launch();
        PullToRefreshScrollView pullView = main.findViewById(R.id.sl_main);
        waitUntil(() -> !pullView.isRefreshing());
        int port = server.getPort();
        server.stop();
        // a server slow to answer: the connections wait in its listening queue until it closes
        try (ServerSocket slow = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            pull(pullView, true);
            // Paused and resumed while the request is still pending, before the socket closes at
            // the end of the try block.
            new Instrumentation().callActivityOnPause(main);
            new Instrumentation().callActivityOnResume(main);
        }
        // Closing the socket makes the queued requests fail, and the refresh indicator must clear
        // after that.
        waitUntil(() -> !pullView.isRefreshing());
    }

    /**
     * The course centre opens with 全部 selected for both grade and subject and newest first;
     * choosing 最热 reloads a first page of 20 with the hottest lesson on top.
     */
    @Test
    public void courseCentreListsAllGradesNewestFirstThenHottest() throws Exception {
        MainActivity main = launch();
        GridView grid = openCourseCentre(main);
        // Four grade buttons, the 全部 entry included.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.rg_grade)).getChildCount());
        assertTrue(radio(main, R.id.rg_grade, "全部").isChecked() && radio(main, R.id.rg_subject, "全部").isChecked());
        assertEquals("乘法口诀", titles(grid).get(0));

        radio(main, R.id.rg_paixu, "最热").performClick();
        waitUntil(() -> "认识图形".equals(titles(grid).get(0)));
        assertEquals(20, grid.getAdapter().getCount());
    }

    /**
     * A failed pull-up must not advance the page count: once the server is back, the next pull-up
     * still loads page 2, taking the grid from 20 to 22.
     */
    @Test
    public void aFailedPullUpLoadsThatPageOnTheNextPullUp() throws Exception {
        MainActivity main = launch();
        GridView grid = openCourseCentre(main);
        PullToRefreshGridView pullView = main.findViewById(R.id.gv_course);
        server.stop();
        // Scrolled to the last item before the pull-up, as a person would do to load more.
        toBottom(grid);
        pull(pullView, false);
        waitUntil(() -> ShadowToast.showedToast("获取课程信息失败") && !pullView.isRefreshing());

        // Same port again, so the app reaches the new server without any settings change.
        server = CourseServer.start(server.getPort());
        toBottom(grid);
        pull(pullView, false);
        waitUntil(() -> grid.getAdapter().getCount() == 22 && !pullView.isRefreshing());
    }

    /**
     * Choosing a grade reloads both the subject buttons (4 for 一年级) and the lessons (8), resetting
     * the subject to 全部; choosing 数学 then narrows the grid to 3 lessons.
     */
    @Test
    public void gradeReloadsSubjectsAndSubjectFiltersLessons() throws Exception {
        MainActivity main = launch();
        GridView grid = openCourseCentre(main);
        ViewGroup subjects = main.findViewById(R.id.rg_subject);

        radio(main, R.id.rg_grade, "一年级").performClick();
        waitUntil(() -> subjects.getChildCount() == 4 && grid.getAdapter().getCount() == 8);
        assertTrue(radio(main, R.id.rg_subject, "全部").isChecked());

        radio(main, R.id.rg_subject, "数学").performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertTrue(titles(grid).containsAll(Arrays.asList("10以内的加法", "认识图形", "认识钟表")));
    }

    /**
     * The seed has two pages of lessons, 20 and then 2 more. The first pull-up reaches 22, a
     * second pull-up on the last page starts nothing, and a pull-down from the top reloads page 1
     * only, back to 20.
     */
    @Test
    public void pullUpLoadsNextPageUntilMaxPageIndexAndPullDownReloadsPageOne() throws Exception {
        MainActivity main = launch();
        GridView grid = openCourseCentre(main);
        PullToRefreshGridView pullView = main.findViewById(R.id.gv_course);

        toBottom(grid);
        pull(pullView, false);
        waitUntil(() -> grid.getAdapter().getCount() == 22 && !pullView.isRefreshing());

        // page 2 of 2: pulling up no longer starts a load
        toBottom(grid);
        pull(pullView, false);
        // Checked right after the gesture without waiting: since no load began, nothing is
        // refreshing and the count is unchanged.
        assertFalse(pullView.isRefreshing());
        assertEquals(22, grid.getAdapter().getCount());

        // Back to the top before the pull-down, as a person would scroll.
        grid.setSelection(0);
        idle();
        pull(pullView, true);
        waitUntil(() -> grid.getAdapter().getCount() == 20 && !pullView.isRefreshing());
    }

    /**
     * An empty query only shows a toast. A real query switches to the course tab and shows the 3
     * matching lessons there, and the clear button empties the box and hides itself.
     */
    @Test
    public void searchBoxShowsMatchingLessonsInCourseCentreAndClears() throws Exception {
        MainActivity main = launch();
        // This is the MainActivity overload, which types into the title bar's box and presses
        // Enter.
        search(main, "");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        search(main, "古诗");
        assertTrue(((RadioButton) main.findViewById(R.id.rb_course)).isChecked());
        GridView grid = courseGrid(main);
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertTrue(titles(grid).containsAll(Arrays.asList("古诗《咏鹅》", "古诗《静夜思》", "古诗《望天门山》")));

        main.findViewById(R.id.btn_clear).performClick();
        assertEquals("", ((EditText) main.findViewById(R.id.et_search)).getText().toString());
        // The clear button becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_clear).getVisibility());
    }

    /**
     * The search screen lists the 3 matches for 古诗; for a keyword with no match it shows its empty
     * view, quoting the keyword in the text.
     */
    @Test
    public void searchScreenShowsMatchesOrItsEmptyView() throws Exception {
        SerachActivity found = search("古诗");
        GridView grid = ((PullToRefreshGridView) found.findViewById(R.id.gv_serach)).getRefreshableView();
        // The adapter is null until the first answer is handled, hence the null check before
        // counting.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        SerachActivity none = search("恐龙");
        // Both the view and its visibility are checked, because the empty text may appear only
        // after the answer arrives.
        waitUntil(() -> none.findViewById(R.id.tv_serach) != null && none.findViewById(R.id.tv_serach).isShown());
        TextView empty = none.findViewById(R.id.tv_serach);
        assertEquals("暂时找不到与“恐龙”相关的课程视频", empty.getText().toString());
    }

    /**
     * Closing the search screen before its first answer, or while its pull-down is pending, must
     * not crash in later callbacks. The test passes when nothing is thrown while the looper keeps
     * running.
     */
    @Test
    public void searchScreenClosedBeforeItsAnswerOrDuringPullDownEndsQuietly() throws Exception {
        Intent intent = search("古诗").getIntent();
        // Created but never resumed, and destroyed before its request is answered.
        Robolectric.buildActivity(SerachActivity.class, intent).create().destroy(); // before its answer
        ActivityController<SerachActivity> pulled = Robolectric.buildActivity(SerachActivity.class, intent).setup();
        PullToRefreshGridView pullView = pulled.get().findViewById(R.id.gv_serach);
        waitUntil(() -> pullView.getRefreshableView().getAdapter() != null);
        pull(pullView, true);
        // Refreshing right after the gesture, so the destroy below lands inside the pull-down's
        // delay.
        assertTrue(pullView.isRefreshing());
        pulled.pause().stop().destroy(); // during the pull-down's delay
        long end = System.currentTimeMillis() + 2500;
        // The condition only watches the clock: the looper is idled every 20 ms for 2.5 s so that
        // the delayed callbacks of both destroyed screens get to run.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void offlineHomeAndCourseShowNetPageAndTapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the real network can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = launch();
        // With no active network, launch shows the NetFragment and no home fragment at all.
        assertTrue(main.getFragmentManager().findFragmentByTag("NetFragment").isVisible());
        assertTrue(main.getFragmentManager().findFragmentByTag("MainFragment") == null);

        main.findViewById(R.id.rb_course).performClick();
        idle();
        NetFragment net = (NetFragment) main.getFragmentManager().findFragmentByTag("NetFragment");
        // A tap while still offline leaves the NetFragment in place.
        net.getView().performClick();
        assertTrue(net.isVisible());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, a tap retries, loads the first 20 lessons and removes the
        // NetFragment.
        net.getView().performClick();
        idle();
        GridView grid = courseGrid(main);
        waitUntil(() -> grid.getAdapter().getCount() == 20);
        assertTrue(main.getFragmentManager().findFragmentByTag("NetFragment") == null);
    }

    // ---- shared steps ----

    /** The course tab, as a person taps it; waits for the first page of lessons. */
    private static GridView openCourseCentre(MainActivity main) {
        main.findViewById(R.id.rb_course).performClick();
        idle();
        GridView grid = courseGrid(main);
        // Waits for the first page of 20, so callers start from a loaded grid.
        waitUntil(() -> grid.getAdapter().getCount() == 20);
        return grid;
    }

    /** The carousel dot lit (icon_sel) when only one is; -1 when none or several are. */
    private static int lit(ViewGroup dots) {
        int lit = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.icon_sel) {
                // The first match stores its index, and any later match sets -2, which never
                // changes back. For example, dots 0 and 2 lit give 0 then -2, and Math.max below
                // folds that into -1.
                lit = lit == -1 ? i : -2;
            }
        }
        return Math.max(lit, -1);
    }

    private static GridView courseGrid(MainActivity main) {
        // The adapter sits on the inner GridView, not on the pull-to-refresh wrapper.
        return ((PullToRefreshGridView) main.findViewById(R.id.gv_course)).getRefreshableView();
    }

    private static SerachActivity search(String keyword) {
        // Puts the keyword under keywordMessage inside a Bundle extra named data, then creates,
        // starts and resumes the search screen with that intent.
        Bundle data = new Bundle();
        data.putString("keywordMessage", keyword);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SerachActivity.class);
        intent.putExtra("data", data);
        return Robolectric.buildActivity(SerachActivity.class, intent).setup().get();
    }

    private static RadioButton radio(MainActivity main, int groupId, String text) {
        ViewGroup group = main.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(((RadioButton) group.getChildAt(i)).getText().toString())) {
                return (RadioButton) group.getChildAt(i);
            }
        }
        // An AssertionError naming the missing text fails the test directly.
        throw new AssertionError("no radio " + text);
    }

    /** The titles that the grid's adapter shows. */
    private static List<String> titles(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is called with no recycled view, so items scrolled off screen are counted
            // too.
            titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** Focuses the title bar's search box, types the text and presses Enter (keys go to the focused view). */
    private static void search(MainActivity main, String text) {
        EditText box = main.findViewById(R.id.et_search);
        box.requestFocus();
        // Robolectric's activity keeps its own current focus instead of asking its window
        shadowOf(main).setCurrentFocus(box);
        box.setText(text);
        idle();
        // Both down and up are sent, as a real key press would be.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static void toBottom(GridView grid) {
        // Selecting the last item scrolls the grid to its end; idling afterwards lets the layout
        // settle before a pull.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        idle();
    }
}
