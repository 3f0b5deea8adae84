package com.quatenex.nuttywke.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.GuideActivity;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.UploadActivity;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading a local recording (draft or published) and the upgrade check at launch. */
public class UploadUpgradeTest extends AppTestCase {
    /**
     * Serves as the row id and as the base name of the video and thumbnail files.
     */
    private static final String REC = "rec9001";
    private MainActivity main;
    private UploadActivity upload;

    /**
     * Teacher logged in with one local recording; the my-course tab, the recording tapped, its
     * upload button; waits for the server's subjects of the first grade.
     */
    private void openUpload() throws Exception {
        main = launch();
        loginAs(main, "teacher", "123456");
        // The final 0 is the isEdit flag; the tests expect 1 after a successful upload and 0 after
        // a failed one.
        LocalVedioResourceModel.instance(main).addLocalVedioResource(
                new LocalVedioResource(REC, "1001", "2024-03-01    09:00:00", "mp4", REC + ".jpeg", 0));
        // REPLACE_EXISTING lets repeated runs overwrite the copy already in VEDIO_PATH.
        Files.copy(new File("stubs/courseserver/files/lesson.mp4").toPath(),
                new File(StorageDirectory.VEDIO_PATH + REC + ".mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        main.findViewById(R.id.rb_my).performClick();
        idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.mycourse_teacher_RecyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        idle();
        main.findViewById(R.id.mycourse_play_local_informatioon_edit).performClick();
        upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RadioGroup subjects = (RadioGroup) upload.findViewById(R.id.upload_subject);
        // Waits for the server's three subjects of the first grade, then picks the second one.
        waitUntil(() -> subjects.getChildCount() == 3);
        subjects.getChildAt(1).performClick();
    }

    /**
     * Fills in the form and presses the button; waits for the toast of the finished upload and
     * returns what the progress popup showed last.
     */
    private CharSequence send(int button) {
        ((EditText) upload.findViewById(R.id.upload_edittext_title)).setText("分数的认识");
        ((EditText) upload.findViewById(R.id.upload_edittext_introduction)).setText("通分与约分");
        upload.findViewById(button).performClick();
        // The progress popup is added as a window, so the last view registered with the window
        // manager is read right after the click.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(upload.getWindowManager())).getViews();
        TextView progress = (TextView) windows.get(windows.size() - 1).findViewById(R.id.dialog_upload_progress_text);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && upload.isFinishing());
        // Read after the upload has finished, so this is the last text the popup showed.
        return progress.getText();
    }

    /** The titles that one of the teacher's tabs shows, after the server's answer. */
    private List<String> titlesOfTab(int tab) {
        main.findViewById(tab).performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.mycourse_teacher_RecyclerView);
        // Only children that have been laid out are counted, so the list holds the titles on
        // screen, in order.
        waitUntil(() -> list.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void uploadPublishesTheRecordingAndMarksItUploaded() throws Exception {
        openUpload();
        EditText title = (EditText) upload.findViewById(R.id.upload_edittext_title);
        // A title containing a surrogate pair (an emoji) is refused entirely: the field stays
        // empty and upload shows the empty-title toast.
        title.setText("分数\uD83D\uDE00");
        assertEquals("", title.getText().toString());
        upload.findViewById(R.id.upload_btn).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        assertEquals("100%", send(R.id.upload_btn).toString());
        // A successful upload sets the recording's isEdit flag to 1; the edit label then replaces
        // the edit button.
        assertEquals(1, LocalVedioResourceModel.instance(main).getLocalVedioResource(REC).getIsEdit());
        waitUntil(() -> main.findViewById(R.id.mycourse_play_local_informatioon_edit_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mycourse_play_local_informatioon_edit).getVisibility());

        List<String> published = titlesOfTab(R.id.mycourse_teacher_radiobtn_publish);
        assertEquals("分数的认识", published.get(0));
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.mycourse_teacher_RecyclerView);
        list.getChildAt(0).performClick();
        final TextView description = (TextView) main.findViewById(R.id.mycourse_play_informatioon_description);
        waitUntil(() -> "通分与约分".equals(description.getText().toString()));
        // The published item's details show the description that was sent and a class text that
        // contains the subject chosen in openUpload().
        assertTrue(((TextView) main.findViewById(R.id.mycourse_play_informatioon_class)).getText().toString().contains("数学"));
    }

    @Test
    public void keepingAsDraftListsItAmongDraftsNotPublished() throws Exception {
        openUpload();
        // The second button saves the upload as a draft: it appears in the drafts tab but not in
        // the published one.
        send(R.id.submit_btn);

        assertTrue(titlesOfTab(R.id.mycourse_teacher_radiobtn_yun).contains("分数的认识"));
        assertFalse(titlesOfTab(R.id.mycourse_teacher_radiobtn_publish).contains("分数的认识"));
    }

    @Test
    public void switchingGradeDropsTheSubjectPickedUnderTheOldOne() throws Exception {
        openUpload(); // 一年级, 数学 picked
        final RadioGroup subjects = (RadioGroup) upload.findViewById(R.id.upload_subject);
        ((RadioGroup) upload.findViewById(R.id.upload_grade)).getChildAt(1).performClick(); // 二年级, no subject
        // Waits until the subjects list has been reloaded for grade two; no subject is picked
        // after that.
        waitUntil(() -> "科学".equals(((TextView) subjects.getChildAt(2)).getText().toString()));
        send(R.id.upload_btn);

        titlesOfTab(R.id.mycourse_teacher_radiobtn_publish);
        ((RecyclerView) main.findViewById(R.id.mycourse_teacher_RecyclerView)).getChildAt(0).performClick();
        final TextView classText = (TextView) main.findViewById(R.id.mycourse_play_informatioon_class);
        waitUntil(() -> classText.getText().length() > 0);
        // Because the old subject was dropped, the class text holds only the grade.
        assertEquals("二年级", classText.getText().toString());
    }

    @Test
    public void uploadAnsweredWithAnHttpErrorFailsAndKeepsTheRecordingUnsent() throws Exception {
        openUpload();
        HttpServer busy = answerInServersPlace(exchange -> {
            // The request body is read in full before the reply, then 503 is sent with length -1,
            // meaning no response body.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            ((EditText) upload.findViewById(R.id.upload_edittext_title)).setText("分数的认识");
            ((EditText) upload.findViewById(R.id.upload_edittext_introduction)).setText("通分与约分");
            upload.findViewById(R.id.upload_btn).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("上传"));
            assertEquals("上传失败。", ShadowToast.getTextOfLatestToast());
            // After the failure the form stays open and the recording stays marked as not
            // uploaded.
            assertFalse(upload.isFinishing());
            assertEquals(0, LocalVedioResourceModel.instance(main).getLocalVedioResource(REC).getIsEdit());
        } finally {
            // Stops the substitute server immediately, with no grace period.
            busy.stop(0);
        }
    }

    /** Starts the splash; returns the upgrade dialog once the server's answer has come. */
    private AlertDialog startGuide(Activity[] guide) {
        // The previous dialog is remembered so that one left over from an earlier start is not
        // mistaken for the new one; the download progress dialog is skipped while waiting.
        final Dialog before = ShadowDialog.getLatestDialog();
        guide[0] = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for an activity started by from that matches; returns its intent. */
    private static Intent started(final Activity from, final String action, final Class<?> cls) {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll empties the shadow's queue of started intents and keeps the last match: by
            // class name when cls is given, otherwise by action; intents that do not match are
            // dropped.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (cls != null ? i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())
                        : action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void newerVersionDownloadsTheApkForTheInstaller() throws Exception {
        // A version code higher than the installed app's, so the splash offers an upgrade.
        server.setVersionCode(2);
        Activity[] guide = new Activity[1];
        AlertDialog dialog = startGuide(guide);
        assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 修复已知问题\n2. 优化播放体验", shadowOf(dialog).getMessage().toString());
        assertEquals("暂不升级", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = started(guide[0], Intent.ACTION_VIEW, null);
        File apk = new File(StorageDirectory.UPDATE_APK_PATH + "nuttywke-android.apk");
        // The installer intent points at the downloaded APK with the package-archive MIME type,
        // and its bytes are identical to the file the server served.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/courseserver/files/nuttywke-android.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        // declining the dialog, or cancelling the download, leads on to the main screen
        dialog = startGuide(guide);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        started(guide[0], null, MainActivity.class);
        // Accepting the upgrade and then cancelling its progress dialog also leads on to
        // MainActivity.
        startGuide(guide).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        progress.cancel();
        started(guide[0], null, MainActivity.class);
    }

    @Test
    public void noNewerVersionGoesStraightToTheMainScreen() throws Exception {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        started(guide, null, MainActivity.class);
        // With no newer version, the splash opens MainActivity without ever showing a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
