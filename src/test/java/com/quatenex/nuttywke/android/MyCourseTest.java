/*
 * Robolectric tests for the My courses tab: the student's favourites grid and the teacher's local,
 * draft, published and favourites lists. Each test logs in through openMyCourse, drives the tabs
 * with clicks and polls with waitUntil, because lists are filled by background loads and server
 * answers. All teacher tabs share one RecyclerView, so waitForItems waits for the expected count
 * and for the last row to be bound before tap or itemTitle look up view holders. Local recordings
 * are seeded through the app's own LocalVedioResourceModel plus a file under
 * StorageDirectory.VEDIO_PATH. Activities the page starts are caught with nextStarted.
 */
package com.quatenex.nuttywke.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.PlayerActivity;
import com.quatenex.nuttywke.android.activity.UploadActivity;
import com.quatenex.nuttywke.android.activity.VedioEditActivity;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshGridView;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.entity.VideoResource;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My courses: the student's favourites and the teacher's four tabs. */
public class MyCourseTest extends AppTestCase {

    @Test
    public void studentFavouritesDropAnUncollectedLesson() throws Exception {
        MainActivity main = openMyCourse("student");
        TextView number = (TextView) main.findViewById(R.id.mycourse_student_text);
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.mycourse_student_PullToRefreshGridView))
                .getRefreshableView();
        // Waits for the label text and for three laid-out grid children, because getChildAt below
        // needs a real item view.
        waitUntil(() -> "已收藏3个微课视频".equals(number.getText().toString()) && grid.getChildCount() == 3);

        // open the first favourite (101) in the player and un-collect it there
        grid.getChildAt(0).performClick();
        // The click only records an intent, so the test builds the player from it in order to act
        // inside it. Un-collecting there must shrink the favourites page that is still open behind
        // it.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, nextStarted(main)).setup().get();
        player.findViewById(R.id.ib_collect).performClick();

        // No manual refresh is done: both the label and the adapter count must drop to two on
        // their own.
        waitUntil(() -> "已收藏2个微课视频".equals(number.getText().toString()) && grid.getAdapter().getCount() == 2);
    }

    @Test
    public void localRecordingsNewestFirstPlayEditAndUpload() throws Exception {
        // The last argument is the isEdit flag, with 1 for a recording already uploaded and 0 for
        // one not yet uploaded. This recording has the earlier record time, so it sorts second.
        LocalVedioResource uploaded = addRecording("2024-03-01    09:00:00", 1);
        LocalVedioResource newest = addRecording("2024-03-02    09:00:00", 0);
        MainActivity main = openMyCourse("teacher");
        // The two rows are awaited without any tab click, so the local list is the one shown when
        // the teacher page opens.
        RecyclerView list = waitForItems(main, 2);

        // Row 0 is the newest by record time. Tapping it fills the inline player title and the
        // info panel's time with that recording.
        tap(list, 0);
        assertEquals(newest.getRecordTime(), text(main, R.id.mycourse_play_local_informatioon_time));
        assertEquals(newest.getRecordTime(), text(main, R.id.app_video_title));
        assertTrue(main.findViewById(R.id.app_video_box).isShown());

        // Edit and upload each start an activity that carries the recording: edit passes it as a
        // LocalVedioResource, upload as a Course with the same id.
        main.findViewById(R.id.mycourse_play_local_vedio_edit).performClick();
        Intent edit = nextStarted(main);
        assertEquals(VedioEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest.getId(), ((LocalVedioResource) edit.getSerializableExtra("LocalVedioResource")).getId());

        main.findViewById(R.id.mycourse_play_local_informatioon_edit).performClick();
        Intent upload = nextStarted(main);
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(newest.getId(), ((Course) upload.getSerializableExtra("Course")).getId());

        // an uploaded recording offers no upload
        tap(list, 1);
        assertEquals(uploaded.getRecordTime(), text(main, R.id.mycourse_play_local_informatioon_time));
        // For an uploaded recording the upload button is hidden and a text label is shown in its
        // place.
        assertFalse(main.findViewById(R.id.mycourse_play_local_informatioon_edit).isShown());
        assertTrue(main.findViewById(R.id.mycourse_play_local_informatioon_edit_text).isShown());
    }

    @Test
    public void deletingALocalRecordingRemovesRowAndFile() throws Exception {
        LocalVedioResource recording = addRecording("2024-03-03    09:00:00", 0);
        // The file addRecording wrote; deleting the recording must remove it too.
        File file = new File(StorageDirectory.VEDIO_PATH + recording.getId() + ".mp4");
        MainActivity main = openMyCourse("teacher");
        RecyclerView list = waitForItems(main, 1);

        tap(list, 0);
        main.findViewById(R.id.mycourse_play_local_informatioon_deletebtn).performClick();
        idle();

        // After the delete, the list, teacher 1001's database rows and the file must all be gone,
        // and the empty-state view takes the list's place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(LocalVedioResourceModel.instance(main).getLocalVedioResourceByUserId("1001").isEmpty());
        assertFalse(file.exists());
        assertTrue(main.findViewById(R.id.no_mycourse).isShown());
    }

    @Test
    public void draftsPlayPublishAndDelete() throws Exception {
        MainActivity main = openMyCourse("teacher");
        // Switches the shared RecyclerView to the drafts list, which the server seeds with three
        // lessons.
        main.findViewById(R.id.mycourse_teacher_radiobtn_yun).performClick();
        RecyclerView list = waitForItems(main, 3);

        // newest first: 125 声音的传播, 124 字母歌 ABC, 123 My Family
        tap(list, 0);
        // The details fill in asynchronously, so the class and subject label is polled before the
        // title is read.
        waitUntil(() -> "二年级/科学".equals(text(main, R.id.mycourse_play_informatioon_class)));
        assertEquals("声音的传播", text(main, R.id.app_video_title));
        // Publishing removes the draft from this list: three rows become two, and the former row 1
        // moves up to row 0.
        main.findViewById(R.id.mycourse_play_informatioon_upload).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        tap(list, 0);
        waitUntil(() -> "字母歌 ABC".equals(text(main, R.id.app_video_title)));
        // Deleting the new first draft leaves one row.
        main.findViewById(R.id.mycourse_play_informatioon_deletebtn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // the server agrees: the drafts now hold only 123, the published list starts with 125
        main.findViewById(R.id.mycourse_teacher_radiobtn_publish).performClick();
        // Ten rows must appear on the published tab, and the lesson just published must be first.
        waitForItems(main, 10);
        assertEquals("声音的传播", itemTitle(list, 0));
        main.findViewById(R.id.mycourse_teacher_radiobtn_yun).performClick();
        waitForItems(main, 1);
        assertEquals("My Family", itemTitle(list, 0));
    }

    @Test
    public void publishedPlayWithDetails() throws Exception {
        MainActivity main = openMyCourse("teacher");
        main.findViewById(R.id.mycourse_teacher_radiobtn_publish).performClick();
        // The published tab must show ten rows before any of them is tapped.
        RecyclerView list = waitForItems(main, 10);

        tap(list, 0);
        waitUntil(() -> "三年级/数学".equals(text(main, R.id.mycourse_play_informatioon_class)));
        assertEquals("面积计算", text(main, R.id.app_video_title));
        assertEquals("2016-05-22 17:07:00", text(main, R.id.mycourse_play_informatioon_time));
        assertEquals("本节微课讲解“面积计算”，约五分钟。", text(main, R.id.mycourse_play_informatioon_description));
        // Published lessons offer neither publish nor delete in the info panel.
        assertFalse(main.findViewById(R.id.mycourse_play_informatioon_upload).isShown());
        assertFalse(main.findViewById(R.id.mycourse_play_informatioon_deletebtn).isShown());
    }

    @Test
    public void teacherFavouriteOpensInThePlayer() throws Exception {
        MainActivity main = openMyCourse("teacher");
        main.findViewById(R.id.mycourse_teacher_radiobtn_collect).performClick();
        // Unlike the other teacher tabs, tapping a favourite starts PlayerActivity. It passes the
        // VideoResource in a bundle extra named "resoure" under the key "video".
        RecyclerView list = waitForItems(main, 2);

        tap(list, 0);
        Intent intent = nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("103", ((VideoResource) intent.getBundleExtra("resoure").get("video")).getId());
    }

    @Test
    public void offlineNetworkTabShowsNoNetAndRetriesOnTap() throws Exception {
        MainActivity main = openMyCourse("teacher");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored; setting null makes the app see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // With no network the tab shows the no-network view instead of loading. Tapping that view
        // after the connection is restored retries the load and hides it.
        main.findViewById(R.id.mycourse_teacher_radiobtn_publish).performClick();
        View noNet = main.findViewById(R.id.no_net);
        assertTrue(noNet.isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        noNet.performClick();
        waitForItems(main, 10);
        assertFalse(noNet.isShown());
    }

    @Test
    public void studentFavouritesThatFailToLoadEndTheirRefresh() throws Exception {
        MainActivity main = launch();
        loginAs(main, "student", "123456");
        // Stopping the server makes the load fail. The failure must raise a toast and also end the
        // pull-to-refresh state.
        server.stop();
        main.findViewById(R.id.rb_my).performClick();
        waitUntil(() -> ShadowToast.showedToast("获取课程信息失败"));
        assertFalse(((PullToRefreshGridView) main.findViewById(R.id.mycourse_student_PullToRefreshGridView)).isRefreshing());
    }

    @Test
    public void teacherTabsThatFailToLoadEndTheirRefresh() throws Exception {
        MainActivity main = openMyCourse("teacher");
        PullToRefreshScrollView pullView = main.findViewById(R.id.mycourse_teacher_PullToRefreshScrollView);
        server.stop();
        main.findViewById(R.id.mycourse_teacher_radiobtn_yun).performClick();
        waitUntil(() -> ShadowToast.showedToast("获取课程信息失败"));
        assertFalse(pullView.isRefreshing());

        // The reset means the second wait cannot pass on the toast from the first tab.
        ShadowToast.reset();
        main.findViewById(R.id.mycourse_teacher_radiobtn_collect).performClick();
        waitUntil(() -> ShadowToast.showedToast("获取课程信息失败"));
        assertFalse(pullView.isRefreshing());
    }

    @Test
    public void leavingWhileLocalRecordingsLoadIsNoCrash() throws Exception {
        // One local recording gives the local tab something to load. The drafts tab is opened
        // first so that switching back to the local tab starts a new load.
        addRecording("2024-03-04    09:00:00", 0);
        MainActivity main = openMyCourse("teacher");
        waitForItems(main, 1);
        main.findViewById(R.id.mycourse_teacher_radiobtn_yun).performClick();
        waitForItems(main, 3);

        // the local tab starts its loading thread; the home tab removes the page before it answers
        main.findViewById(R.id.mycourse_teacher_radiobtn_local).performClick();
        main.findViewById(R.id.rb_shouye).performClick();
        main.getFragmentManager().executePendingTransactions();
        // Waits until no thread of a class named GetCourse is left, meaning the local loading
        // thread has finished. idle then runs whatever it posted against the removed page.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("GetCourse")));
        idle();
    }

    /** Logs in as the user (password 123456) and opens the "my courses" tab. */
    private static MainActivity openMyCourse(String user) throws Exception {
        MainActivity main = launch();
        loginAs(main, user, "123456");
        main.findViewById(R.id.rb_my).performClick();
        idle();
        return main;
    }

    /** A recording of teacher 1001 stored through the app's model, with a small file. */
    private static LocalVedioResource addRecording(String recordTime, int isEdit) throws Exception {
        // A random dash-free id names both the row and its files, so recordings from different
        // tests do not collide.
        String id = UUID.randomUUID().toString().replace("-", "");
        // The owner is teacher 1001, the account openMyCourse("teacher") logs in as, and the
        // thumbnail is named after the id with a .jpeg suffix.
        LocalVedioResource recording = new LocalVedioResource(id, "1001", recordTime, "mp4", id + ".jpeg", isEdit);
        LocalVedioResourceModel.instance(RuntimeEnvironment.getApplication()).addLocalVedioResource(recording);
        // A small fixed byte array is written so that the file exists for the deletion test to
        // check.
        Files.write(new File(StorageDirectory.VEDIO_PATH + id + ".mp4").toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        return recording;
    }

    private static RecyclerView waitForItems(MainActivity main, int count) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.mycourse_teacher_RecyclerView);
        // The count must match exactly, and a holder bound at the last position shows that the
        // rows have been laid out, not only counted.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // Needs a bound view holder at that position. idle then runs the work the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String itemTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title))
                .getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the lambda hand out the intent it polled. getNextStartedActivity
     * consumes the intent it returns, so a second call would not see it again.
     */
    private static Intent nextStarted(MainActivity main) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }
}
