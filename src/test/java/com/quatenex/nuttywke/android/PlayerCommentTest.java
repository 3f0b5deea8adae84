/*
 * Robolectric tests for PlayerActivity reached from the home grid, the courses grid and the My
 * courses lists, covering playback details, favourites, sharing and the comments panel. tap finds
 * a grid item by title and returns the intent it started, or null when the app only raised a
 * toast; play builds the player from that intent. Two players opened on the same lesson let a test
 * act on a stale screen after the live one has changed the server's data. The comments panel lives
 * in a popup window, reached through popup(), and pull and touch feed it raw touch events to
 * trigger paging and refresh.
 */
package com.quatenex.nuttywke.android;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ijkplayer.giraffeplayer.GiraffePlayer;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.PlayerActivity;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import courseserver.CourseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the player, favourites, sharing, comments. Seed: the home page's newest grid holds
 * 乘法口诀 (112, type "0", a favourite of the teacher) and 两位数乘法 (118, type "1"); 拼音 a o e
 * (101) has 17 comments, the newest the student's, and is a favourite of the student.
 */
public class PlayerCommentTest extends AppTestCase {

    @Test
    public void guestPlaysAFreeLessonButIsAskedToLogInForALoginOnlyOne() throws Exception {
        MainActivity main = launch();
        View newest = main.findViewById(R.id.gv_new);
        // For a guest, a login-only lesson starts nothing: tap returns null and the toast explains
        // why.
        assertNull(tap(main, newest, "两位数乘法"));
        assertEquals("该微课需要登录账号后才能学习。", ShadowToast.getTextOfLatestToast());

        PlayerActivity player = play(tap(main, newest, "乘法口诀"));
        View screen = player.getWindow().getDecorView();
        assertEquals("乘法口诀", text(screen, R.id.app_video_title));
        assertEquals("上传者：李老师", text(screen, R.id.tv_updater));
        assertEquals("播放次数：211", text(screen, R.id.tv_times));
        assertEquals("时间：2016-06-22 09:23:00", text(screen, R.id.tv_date));
        assertEquals("本节微课讲解“乘法口诀”，约五分钟。", text(screen, R.id.tv_description));
        // The GiraffePlayer is read from the activity's private "player" field; it must be playing
        // the lesson file from the local server.
        GiraffePlayer giraffe = ReflectionHelpers.getField(player, "player");
        assertTrue(giraffe.isPlaying());
        assertEquals(lessonUrl(), ReflectionHelpers.getField(giraffe, "url"));
        // The favourite button is hidden for a guest.
        assertFalse(screen.findViewById(R.id.ib_collect).isShown());
    }

    @Test
    public void studentFavouritesAndUnfavouritesALesson() throws Exception {
        MainActivity main = launch();
        loginAs(main, "student", "123456");
        main.findViewById(R.id.rb_shouye).performClick();
        // Both players start unmarked. The first one becomes stale once the second one changes the
        // favourite.
        PlayerActivity stale = play(tap(main, main.findViewById(R.id.gv_new), "乘法口诀"));
        PlayerActivity player = play(tap(main, main.findViewById(R.id.gv_new), "乘法口诀"));
        View collect = player.findViewById(R.id.ib_collect);

        collect.performClick();
        waitForToast("收藏成功");
        // The button background switches to the collected drawable, and the last broadcast is a
        // ChangeCollect that names lesson 112.
        assertEquals(R.drawable.icon_wkxq_collect_ysc, shadowOf(collect.getBackground()).getCreatedFromResId());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ChangeCollect", sent.get(sent.size() - 1).getAction());
        assertEquals("112", sent.get(sent.size() - 1).getStringExtra("resourceId"));
        // a screen opened before: the server refuses the second add, the screen keeps its mark
        int count = sent.size();
        stale.findViewById(R.id.ib_collect).performClick();
        waitForToast("已经收藏过了");
        assertEquals(R.drawable.icon_wkxq_collect,
                shadowOf(stale.findViewById(R.id.ib_collect).getBackground()).getCreatedFromResId());
        assertEquals(count, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        collect.performClick();
        waitForToast("取消收藏成功");
        assertEquals(R.drawable.icon_wkxq_collect, shadowOf(collect.getBackground()).getCreatedFromResId());

        // left before the answer: the answer no longer reaches the closed screen
        ActivityController<PlayerActivity> left = Robolectric.buildActivity(PlayerActivity.class,
                tap(main, main.findViewById(R.id.gv_new), "乘法口诀")).setup();
        left.get().findViewById(R.id.ib_collect).performClick();
        left.destroy();
        // No assertion follows: the test waits 1.5 seconds for the answer and passes if that
        // answer causes no crash on the destroyed activity.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void teacherSharesALessonOfHisFavourites() throws Exception {
        MainActivity main = launch();
        loginAs(main, "teacher", "123456");
        main.findViewById(R.id.rb_my).performClick();
        idle();
        main.findViewById(R.id.mycourse_teacher_radiobtn_collect).performClick();
        // item() scans the direct children of a plain ViewGroup, so tap works on the teacher's
        // favourites RecyclerView as well as on grids.
        PlayerActivity player = play(tap(main, main.findViewById(R.id.mycourse_teacher_RecyclerView), "乘法口诀"));

        player.findViewById(R.id.ib_share).performClick();
        // Sharing starts a chooser that carries a title and wraps an ACTION_SEND intent, with the
        // lesson URL as its text.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals("分享到", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(lessonUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void guestPagesThroughCommentsButCannotDeleteOne() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.rb_course).performClick();
        idle();
        View grid = main.findViewById(R.id.gv_course);
        waitUntil(() -> item(grid, "乘法口诀") != null);
        ((RadioGroup) main.findViewById(R.id.rg_paixu)).getChildAt(0).performClick(); // 最热
        PlayerActivity player = play(tap(main, grid, "拼音 a o e"));
        // The panel's first load shows 15 of the lesson's 17 comments.
        ListView comments = openComments(player, 15);

        // Selecting row 14 scrolls to the end, so the upward drag below asks for the next page.
        comments.setSelection(14); // scrolled to the end
        idle();
        // With the server stopped, the page request fails and raises a toast. A new server on the
        // same port then answers the retry, which brings the total to 17.
        server.stop();
        pull(comments, -400);
        waitForToast("获取评论失败");
        server = CourseServer.start(server.getPort());
        pull(comments, -400);
        waitUntil(() -> comments.getCount() == 17);

        // The newest comment is the student's, so a guest's long press is refused with a toast,
        // and no confirmation fragment is added.
        comments.getChildAt(0).performLongClick();
        assertEquals("该评论无法删除", ShadowToast.getTextOfLatestToast());
        assertNull(player.getFragmentManager().findFragmentByTag("CommentAdapter"));
        // a tap released on the panel leaves it open
        View panel = popup().getContentView();
        // A down and an up inside the panel at (10, 10) must not count as an outside tap that
        // dismisses the popup.
        touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
        touch(panel, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(popup().isShowing());
    }

    @Test
    public void guestLogsInFromTheCommentPanelAndPostsAComment() throws Exception {
        MainActivity main = launch();
        PlayerActivity player = play(tap(main, main.findViewById(R.id.gv_new), "乘法口诀"));
        ListView comments = openComments(player, 0);
        View panel = popup().getContentView();

        // Logging in from the panel opens a dialog. Once the dialog closes, the panel hides its
        // login button and the player shows favourite and share.
        panel.findViewById(R.id.btn_comment_login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_account)).setText("student");
        ((EditText) dialog.findViewById(R.id.et_psw)).setText("123456");
        dialog.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertFalse(panel.findViewById(R.id.btn_comment_login).isShown());
        assertTrue(player.findViewById(R.id.ib_collect).isShown());
        assertTrue(player.findViewById(R.id.ib_share).isShown());

        EditText content = panel.findViewById(R.id.et_content);
        // The empty submit is refused with a toast that can be read right away, without waiting
        // for a server answer.
        content.requestFocus();
        panel.findViewById(R.id.btn_sumbit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        content.setText("讲得真好");
        content.clearFocus();
        content.requestFocus();
        panel.findViewById(R.id.btn_sumbit).performClick();
        waitForToast("评论成功");
        // The posted comment shows up as the panel's only row, with the posted text.
        waitUntil(() -> comments.getChildCount() == 1);
        assertEquals("张小明", text(comments.getChildAt(0), R.id.tv_username));
        assertEquals("讲得真好", text(comments.getChildAt(0), R.id.tv_connect));
    }

    @Test
    public void studentDeletesOwnCommentByALongPress() throws Exception {
        MainActivity main = launch();
        loginAs(main, "student", "123456");
        main.findViewById(R.id.rb_my).performClick();
        idle();
        // Two players on the same lesson: the stale one keeps its own copy of the list after the
        // live one deletes the student's newest comment.
        PlayerActivity stale = play(tap(main, main.findViewById(R.id.mycourse_student_PullToRefreshGridView), "拼音 a o e"));
        ListView staleComments = openComments(stale, 15);
        PlayerActivity player = play(tap(main, main.findViewById(R.id.mycourse_student_PullToRefreshGridView), "拼音 a o e"));
        ListView comments = openComments(player, 15);

        comments.getChildAt(0).performLongClick(); // 张小明: 动画很有趣。
        idle();
        // A long press on one's own comment adds a DialogFragment tagged "CommentAdapter" that
        // asks for confirmation; its button sends the delete.
        DialogFragment confirm = (DialogFragment) player.getFragmentManager().findFragmentByTag("CommentAdapter");
        assertEquals("是否要删除该评论？", text(confirm.getDialog().getWindow().getDecorView(), R.id.dialog_record_text));
        confirm.getDialog().findViewById(R.id.dialog_record_btn).performClick();
        waitForToast("删除成功");
        // The deleted row is removed locally, so 15 rows become 14.
        assertEquals(14, comments.getCount());
        staleComments.getChildAt(0).performLongClick();
        idle();
        ((DialogFragment) stale.getFragmentManager().findFragmentByTag("CommentAdapter")).getDialog()
                .findViewById(R.id.dialog_record_btn).performClick();
        // The server refuses the stale screen's delete because the comment is gone, and that list
        // keeps all 15 rows.
        waitForToast("评论不存在");
        assertEquals(15, staleComments.getCount());

        // the server no longer has it: pulled down, page 1 starts with the next one
        pull(comments, 400);
        waitUntil(() -> comments.getCount() == 15);
        idle();
        assertEquals("张爸爸", text(comments.getChildAt(0), R.id.tv_username));
    }

    /** Taps the grid's item of that title: the intent that opens the player, or null (a toast). */
    private static Intent tap(MainActivity main, View grid, String title) {
        // Waits for the item to exist, then clears the toast record so the loop below can tell a
        // new toast from an old one.
        waitUntil(() -> item(grid, title) != null);
        ShadowToast.reset();
        item(grid, title).performClick();
        Intent[] next = new Intent[1];
        // Stops on whichever comes first, a started activity or a toast; in the toast case next[0]
        // stays null.
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return next[0];
    }

    private static View item(View grid, String title) {
        // Pull-to-refresh wrappers are unwrapped to their inner view, and any other view is
        // searched as it is. Only direct children that have a tv_title view are matched, so an
        // item that is not laid out is not found.
        ViewGroup items = (ViewGroup) (grid instanceof PullToRefreshBase
                ? ((PullToRefreshBase<?>) grid).getRefreshableView() : grid);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView titleView = items.getChildAt(i).findViewById(R.id.tv_title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    private static PlayerActivity play(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /** ib_content, then the panel's list once loaded. */
    private static ListView openComments(PlayerActivity player, int count) {
        player.findViewById(R.id.ib_content).performClick();
        PullToRefreshBase<?> list = popup().getContentView().findViewById(R.id.lv_comment);
        // The list reports refreshing while its first page loads; waiting until it stops makes the
        // count below final.
        waitUntil(() -> !list.isRefreshing());
        ListView comments = (ListView) list.getRefreshableView();
        assertEquals(count, comments.getCount());
        return comments;
    }

    /** Drags the panel's list by dy (up when negative) from its middle and lets go. */
    private static void pull(ListView comments, int dy) {
        // The drag is sent to the view two parents above the ListView, not to the ListView itself.
        View list = (View) comments.getParent().getParent();
        int y = list.getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        // The drag moves a tenth of the way first and then the full distance. For dy -400 and a
        // height of 800: down at 400, moves to 360 and then 0, up at 0.
        touch(list, MotionEvent.ACTION_MOVE, 100, y + dy / 10);
        touch(list, MotionEvent.ACTION_MOVE, 100, y + dy);
        touch(list, MotionEvent.ACTION_UP, 100, y + dy);
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are the same instant. Each event is dispatched directly and the
        // looper is idled so its effects apply before the next event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private static PopupWindow popup() {
        // The latest popup recorded by the application shadow, which after openComments is the
        // comments panel.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String lessonUrl() {
        // The lesson file's URL on the local server's port; both the playing player and the share
        // text must use it.
        return "http://127.0.0.1:" + server.getPort() + "/files/lesson.mp4";
    }
}
