/*
 * Robolectric tests, with native graphics, drive the teacher's recording flow through MainActivity
 * and RecordBitmapActivity: choosing saved, gallery and cloud pictures, arranging them on the
 * board, drawing, and recording a lesson video. The field main is launched by the first
 * openPictures or launch call, and recorder builds on it: it registers shadow encoders and a paced
 * microphone, saves two pictures, ticks them and starts RecordBitmapActivity from the intent
 * MainActivity sent. The helpers pass, start and record advance the main looper's clock, so the
 * thirty-second minimum and the ten-minute limit are reached without real waiting. Results are
 * checked in the app's database models and storage directories.
 */
package com.quatenex.nuttywke.android;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatenex.littleapple.utils.timer.CountDownTimer;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.RecordBitmapActivity;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.record.DrawingView;
import com.quatenex.nuttywke.android.customview.record.FreeImageView;
import com.quatenex.nuttywke.android.encoder.Recorder;
import com.quatenex.nuttywke.android.entity.BitmapResource;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.model.BitmapResourceModel;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a lesson over pictures: the record tab, the local, gallery and cloud pictures, the
 * board and the recording. The recorder draws the board into bitmaps, so the graphics are real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordBitmapTest extends AppTestCase {

    /**
     * Source bytes for every saved and gallery picture, and the length that downloaded and copied
     * files are compared against.
     */
    private static final File CLOUD1 = new File("stubs/courseserver/files/cloud1.png");
    /**
     * Null at the start of each test, since JUnit makes a new instance per test method;
     * openPictures sets it, and pick, grid and tile read it.
     */
    private MainActivity main;

    @Test
    public void recordTabIsTheTeachersChooserOfPicturesAndDocuments() throws Exception {
        main = launch();
        // Before openPictures logs in as the teacher, the record tab button is not shown.
        assertEquals(View.GONE, main.findViewById(R.id.rb_record).getVisibility());
        openPictures();
        click(main, R.id.record_back);
        assertTrue(main.getFragmentManager().findFragmentByTag("RecordFragment").isVisible());
        click(main, R.id.record_fragment_file);
        assertTrue(main.getFragmentManager().findFragmentByTag("SelectFileFragment").isVisible());
    }

    @Test
    public void localPictureIsTickedThenDeletedAfterALongPress() throws Exception {
        // p1 is added first and is expected at position 0; the later check that p2 remains depends
        // on that order.
        File first = savedPicture("p1");
        savedPicture("p2");
        openPictures();
        View tile = tile(R.id.recyclerview_record, 0);
        // A plain click only ticks the tile; the delete badge is pressed after the long click.
        tile.performClick();
        assertTrue(((CheckBox) tile.findViewById(R.id.bitmap_select_checkbox)).isChecked());
        tile.performLongClick();
        tile.findViewById(R.id.bitmap_delete).performClick();
        // Both the grid and the database lose the row, and the PNG under IMAGE_PATH is removed.
        idle();
        assertEquals(1, grid(R.id.recyclerview_record).getChildCount());
        assertFalse(first.exists());
        assertEquals("p2", pictures().get(0).getId());
    }

    @Test
    public void galleryPictureIsCopiedAndListedOnce() throws Exception {
        // a picture in the phone's gallery
        ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
        // Only a display name is given; the DATA column read back below supplies the file path the
        // app will copy from, and the test creates that file from CLOUD1.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.b.png");
        Uri uri = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = gallery.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File source = new File(cursor.getString(0));
        cursor.close();
        source.getParentFile().mkdirs();
        Files.copy(CLOUD1.toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING);

        openPictures();
        pick(uri);
        waitUntil(() -> grid(R.id.recyclerview_record).getChildCount() == 1);
        // The same Uri a second time is refused with a toast, and the grid stays at one tile.
        pick(uri);
        waitUntil(() -> "该图片资源已经存在，请重新选择。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grid(R.id.recyclerview_record).getChildCount());
        // a picture that the gallery no longer holds: its answer has no row
        pick(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9999));
        // This toast is checked at once, without waiting.
        assertEquals("所选图片路径错误", ShadowToast.getTextOfLatestToast());
        BitmapResource picture = pictures().get(0);
        // The row keeps the gallery path as its url, and the copy is named by the row id; equal
        // lengths show the whole file was copied.
        assertEquals(source.getPath(), picture.getUrl());
        assertEquals(source.length(), new File(StorageDirectory.IMAGE_PATH + picture.getId() + ".png").length());
    }

    @Test
    public void cloudPictureIsDownloadedAndShownAsDownloaded() throws Exception {
        openPictures();
        click(main, R.id.record_more);
        // The cloud list is filled from the test server, which holds three files here.
        popup(R.id.record_intnet_resource).performClick();
        waitUntil(() -> grid(R.id.record_add_RecyclerView).getChildCount() == 3);
        tile(R.id.record_add_RecyclerView, 0).performClick();
        click(main, R.id.record_download);
        // Waits for the tile's finished badge, which appears once the download has been stored.
        waitUntil(() -> tile(R.id.record_add_RecyclerView, 0).findViewById(R.id.bitmap_download_finished).isShown());
        BitmapResource picture = pictures().get(0);
        // The row keeps the URL the picture was fetched from, and the saved file matches CLOUD1 in
        // length.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/cloud1.png", picture.getUrl());
        assertEquals(CLOUD1.length(), new File(StorageDirectory.IMAGE_PATH + picture.getId() + ".png").length());
    }

    @Test
    public void cloudPicturesTickedAreDownloadedWhileTheListIsPulledAnew() throws Exception {
        // A fourth cloud entry is added, so the list below holds four tiles.
        server.addCloudFile("pictures", "1001", "已删除的图片", "gone.png");
        openPictures();
        click(main, R.id.record_more);
        popup(R.id.record_intnet_resource).performClick();
        waitUntil(() -> grid(R.id.record_add_RecyclerView).getChildCount() == 4);
        // Three of the four tiles are ticked; only two of them end up as pictures.
        for (int i : new int[]{0, 1, 3}) {
            tile(R.id.record_add_RecyclerView, i).performClick();
        }
        // the database is held, so a download waits before its row while a picture comes first
        HeldDatabase.lock.lock();
        try {
            click(main, R.id.record_download);
            // Confirms a download thread is blocked on the lock, so the refresh below truly
            // overlaps a pending download.
            waitUntil(HeldDatabase.lock::hasQueuedThreads);
            server.addCloudFile("pictures", "1001", "新图片", "slide1.png");
            // Pulling refreshes the list; the newly added file brings it to five tiles.
            pull(main.findViewById(R.id.record_add_PullToRefreshScrollView), true);
            waitUntil(() -> grid(R.id.record_add_RecyclerView).getChildCount() == 5);
        } finally {
            // Unlocking in finally lets the held downloads finish even when a wait fails.
            HeldDatabase.lock.unlock();
        }
        // the server's "no such file" answer is no picture
        waitUntil(() -> pictures().size() == 2);
        // Sorted because the downloads may be stored in any order.
        assertEquals(List.of("板书图片1", "板书图片3"), pictures().stream().map(BitmapResource::getName).sorted().toList());
    }

    @Test
    public void lessonIsRecordedOverThePictureThenSavedOrDeleted() throws Exception {
        // Two saved pictures are already ticked and shown on the board.
        RecordBitmapActivity rec = recorder();
        ViewGroup board = (ViewGroup) rec.findViewById(R.id.record_screen_imglayout);
        // both ticked pictures are laid out, each with its delete badge above it
        assertEquals(4, board.getChildCount());
        // Steps by two: pictures sit at even indexes, their badges right after.
        for (int i = 0; i < 4; i += 2) {
            assertTrue(board.getChildAt(i).isShown() && board.getChildAt(i).getWidth() > 0);
            assertTrue(board.getChildAt(i + 1) instanceof FreeImageView.DeleteView);
        }
        View picture = board.getChildAt(0);
        int left = picture.getLeft();
        int width = picture.getWidth();
        touch(picture, MotionEvent.ACTION_DOWN, 5, 5);
        touch(picture, MotionEvent.ACTION_MOVE, 55, 5);
        // A one-finger move of 50 px in x shifts the picture's left edge by 50.
        assertEquals(left + 50, picture.getLeft());
        // The second finger goes down as pointer index 1; the fingers start 55.9 px apart, (5,5)
        // to (55,30), and move to 111.8 px, (5,5) to (105,55), exactly twice the spread, so the
        // width doubles.
        touch(picture, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 5, 5, 55, 30);
        touch(picture, MotionEvent.ACTION_MOVE, 5, 5, 105, 55);
        assertEquals(2 * width, picture.getWidth());
        // a symbol: one more picture and delete badge
        click(rec, R.id.record_title_addvevtor);
        ((RecyclerView) popup(R.id.vector_recyclerview)).getChildAt(3).performClick();
        idle();
        // Two pictures and the symbol, each followed by its badge, make six children.
        assertEquals(6, board.getChildCount());
        // Four presses leave an empty board and hide the add button; choosing the first canvas tab
        // then brings its six children back.
        for (int i = 0; i < 4; i++) {
            click(rec, R.id.bottom_record_canvas_add);
        }
        assertEquals(0, board.getChildCount());
        assertFalse(rec.findViewById(R.id.bottom_record_canvas_add).isShown());
        ((ViewGroup) rec.findViewById(R.id.bottom_record_radiogroup_canvas)).getChildAt(0).performClick();
        idle();
        assertEquals(6, board.getChildCount());
        click(rec, R.id.record_title_watermark);
        // The watermark button shows the logo over the board.
        assertTrue(rec.findViewById(R.id.logo_watermark).isShown());

        // This first recording pauses and resumes once before stopping.
        File video = record(rec, true);
        dialogButton(rec, R.id.dialog_record_btn_save);
        // The saved row's id names the video file, and its thumbnail is written under
        // VEDIO_IMAGE_PATH.
        LocalVedioResource saved = LocalVedioResourceModel.instance(rec).getAllLocalVedioResource().get(0);
        assertEquals(video.getName(), saved.getId() + ".mp4");
        assertTrue(new File(StorageDirectory.VEDIO_IMAGE_PATH + saved.getPicturePath()).exists());
        // MainActivity is singleTask: the running one gets the intent
        new Instrumentation().callActivityOnNewIntent(main, shadowOf(rec).getNextStartedActivity());
        idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("MyCourseTeacherFragment").isVisible());
        // The video file is filled after the dialog is dismissed, so its length is waited for.
        waitUntil(() -> video.length() > 0);

        // The second recording runs without a pause; deleting it removes the file and finishes the
        // activity.
        File second = record(rec, false);
        dialogButton(rec, R.id.dialog_record_btn_delete);
        assertFalse(second.exists());
        assertTrue(rec.isFinishing());
    }

    @Test
    public void stopIsRefusedUnderThirtySecondsAndComesByItselfAtTenMinutes() throws Exception {
        RecordBitmapActivity rec = recorder();
        File video = start(rec);
        // 29 seconds is below the minimum, so the stop press is refused with a toast.
        pass(29);
        click(rec, R.id.bottom_record_btn_start);
        assertEquals("录制视频时间不得少于30秒。", ShadowToast.getTextOfLatestToast());
        pass(600);
        // 629 seconds have passed on the clock, yet the label stops at 10:00 because the recording
        // ended by itself.
        assertEquals("10:00", ((TextView) rec.findViewById(R.id.bottom_record_time_text)).getText().toString());
        dialogButton(rec, R.id.dialog_record_btn_edit);
        Intent upload = shadowOf(rec).getNextStartedActivity();
        // The edit button starts an activity whose Course carries the recorded file's path.
        assertEquals(video.getPath(), ((Course) upload.getSerializableExtra("Course")).getPath());
    }

    @Test
    public void backKeyDuringRecordingAsksThenDiscardsTheLesson() throws Exception {
        RecordBitmapActivity rec = recorder();
        File video = start(rec);
        pass(5);
        // Both halves of the key press are sent; the prompt, not the finish, follows the release.
        rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(rec.isFinishing());
        DialogFragment prompt = (DialogFragment) rec.getFragmentManager().findFragmentByTag("DialogFragment");
        assertEquals("是否放弃录制微课？", ((TextView) prompt.getDialog().findViewById(R.id.dialog_record_text)).getText().toString());
        // Confirming ends the activity and deletes the half-written video.
        prompt.getDialog().findViewById(R.id.dialog_record_btn).performClick();
        idle();
        assertTrue(rec.isFinishing());
        assertFalse(video.exists());
    }

    @Test
    public void recorderStartedAgainAfterItsCancelRecordsAnew() throws Exception {
        RecordBitmapActivity rec = recorder();
        // The name given here becomes the file name again.mp4 in VEDIO_PATH.
        Recorder recorder = Recorder.getRecorderInstence(rec.findViewById(R.id.record_screen), "again");
        File video = new File(StorageDirectory.VEDIO_PATH + "again.mp4");
        // The file is deleted after each cancel, so the second length check can pass only if the
        // restarted recorder writes again.
        for (int i = 0; i < 2; i++) {
            // Ten minutes in total with one-second ticks; the callbacks are empty because only the
            // file is checked.
            recorder.startRecorder(new CountDownTimer(600000, 1000) {
                @Override
                public void onTick(long elapsedMillis) {
                }

                @Override
                public void onFinish(long elapsedMillis) {
                }
            });
            waitUntil(() -> video.length() > 0);
            recorder.cancelRecorder();
            video.delete();
        }
    }

    @Test
    public void drawingToolsThenUndoRedoAndClear() throws Exception {
        RecordBitmapActivity rec = recorder();
        DrawingView drawing = (DrawingView) rec.findViewById(R.id.record_screen_drawingView);
        click(rec, R.id.record_title_paint);
        click(rec, R.id.record_title_size);
        popup(R.id.record_title_paint_3).performClick();
        click(rec, R.id.record_title_color_img);
        popup(R.id.record_title_color_red).performClick();
        ((SeekBar) rec.findViewById(R.id.record_title_dut_seekBar)).setProgress(50);
        stroke(drawing, 100, 100, 300, 100);
        click(rec, R.id.record_title_shape);
        popup(R.id.record_poupwindow_shape_solid_circle).performClick();
        stroke(drawing, 600, 400, 650, 400);
        Bitmap pixels = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(pixels));
        // a 32 px wide pen line and a filled circle, red at 50%
        assertEquals(Color.argb(127, 255, 42, 0), pixels.getPixel(200, 112));
        // The circle is dragged from (600,400) outward, so its first point is inside the fill.
        assertEquals(Color.argb(127, 255, 42, 0), pixels.getPixel(600, 400));

        // After two shapes, undo leaves one in the record list while the temp list still holds
        // two.
        click(rec, R.id.record_title_back);
        assertEquals("1 2", drawn(drawing));
        click(rec, R.id.record_title_going);
        assertEquals("2 2", drawn(drawing));
        click(rec, R.id.record_title_clear);
        // Redo after clear brings back a single shape.
        click(rec, R.id.record_title_going);
        assertEquals("1 2", drawn(drawing));
        // A new stroke raises the record list to two again.
        stroke(drawing, 100, 500, 300, 500);
        assertEquals("2 2", drawn(drawing));
    }

    /** The teacher ticks two saved pictures and presses "录制", on a phone with encoders and a mic. */
    private RecordBitmapActivity recorder() throws Exception {
        // Video encoder at 1024 by 720 with 2 << 20 = 2,097,152-byte buffers, advertising the
        // semi-planar color format.
        encoder(MediaFormat.createVideoFormat("video/avc", 1024, 720), 2 << 20,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // The audio encoder gets no color formats, so only the video builder sets them.
        encoder(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), 16384);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // 44.1 kHz mono 16 bit: 88200 bytes a second
                try {
                    // Sleeping in proportion to the bytes asked for keeps audio at real time; for
                    // example 8820 bytes take 100 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                // Reports every requested byte as read; the array contents are left as they are.
                return size;
            }
        });
        savedPicture("p1");
        savedPicture("p2");
        openPictures();
        tile(R.id.recyclerview_record, 0).performClick();
        tile(R.id.recyclerview_record, 1).performClick();
        click(main, R.id.record);
        // setup runs the activity through create, start and resume with the intent MainActivity
        // started.
        RecordBitmapActivity rec = Robolectric.buildActivity(RecordBitmapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return rec;
    }

    /** An encoder (not OMX.google.*) that gives out about a hundredth of what it takes in. */
    private static void encoder(MediaFormat format, int bufferSize, int... colorFormats) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setIsEncoder(true);
        // Only the video call passes color formats.
        if (colorFormats.length > 0) {
            capabilities.setColorFormats(colorFormats);
        }
        String mime = format.getString(MediaFormat.KEY_MIME);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.qcom." + mime)
                .setIsEncoder(true).setCapabilities(capabilities.build()).build());
        // The output buffer is a hundredth of the input size; each input yields remaining / 100 +
        // 1 bytes, so 1000 bytes in give 11 out, and an empty input still gives one byte.
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize / 100, (in, out) -> {
            out.put(new byte[in.remaining() / 100 + 1]);
            // Moving the position to the limit marks the whole input as consumed.
            in.position(in.limit());
        }));
    }

    /** Presses "开始录制"; returns the video being written. */
    private static File start(RecordBitmapActivity rec) {
        // Snapshot of existing files, so the file the recorder creates can be told apart.
        List<String> before = List.of(new File(StorageDirectory.VEDIO_PATH).list());
        click(rec, R.id.bottom_record_btn_start);
        assertEquals("开始录制微课", ShadowToast.getTextOfLatestToast());
        String video = null;
        for (String name : new File(StorageDirectory.VEDIO_PATH).list()) {
            // Keeps the last name not present before; it stays null if no new file appeared.
            video = before.contains(name) ? video : StorageDirectory.VEDIO_PATH + name;
        }
        // what the phone's media retriever will read from the lesson
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "200");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "31000");
        // The frame sits at 15,500,000 microseconds, which is 15.5 s, the middle of the 31000 ms
        // duration above.
        ShadowMediaMetadataRetriever.addFrame(video, 15500000L, Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        return new File(video);
    }

    /** Start, pause and resume when asked, 31 s, stop; returns the video. */
    private static File record(RecordBitmapActivity rec, boolean pause) throws Exception {
        // Snapshot of running threads, so shotThread finds only the one this recording starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        File video = start(rec);
        // A one-slot array lets the lambda below store the thread it finds.
        Thread[] shots = new Thread[1];
        if (pause) {
            waitUntil(() -> (shots[0] = shotThread(before)) != null);
            // the shot thread sees the pause, but gets to its monitor only after the resume
            synchronized (shots[0]) {
                click(rec, R.id.bottom_record_btn_pause);
                // Waits until the thread is blocked on this monitor inside its own code, proving
                // it reached the pause point.
                waitUntil(() -> shots[0].getState() == Thread.State.BLOCKED
                        && shots[0].getStackTrace()[0].getClassName().endsWith("ShotThread"));
                // Time passed while paused; after the 31 s below the label reads 00:31, so these 5
                // s are not counted.
                pass(5);
                Thread.sleep(1100); // the button takes one press a second
                click(rec, R.id.bottom_record_btn_pause);
            }
            assertEquals("继续录制微课", ShadowToast.getTextOfLatestToast());
        }
        pass(31);
        assertEquals("00:31", ((TextView) rec.findViewById(R.id.bottom_record_time_text)).getText().toString());
        click(rec, R.id.bottom_record_btn_start);
        assertEquals("结束录制微课", ShadowToast.getTextOfLatestToast());
        if (shots[0] != null) {
            // Stopping should end the shot thread; five seconds is the wait allowed.
            shots[0].join(5000);
            assertFalse(shots[0].isAlive());
        }
        return video;
    }

    /** The recorder's shot thread that was not running before. */
    private static Thread shotThread(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by simple class name.
            if (!before.contains(thread) && thread.getClass().getSimpleName().equals("ShotThread")) {
                return thread;
            }
        }
        return null;
    }

    /** Lets the main looper's clock, which the recording timer runs on, move on. */
    private static void pass(int seconds) {
        // idleFor also runs every post scheduled within that span, such as the timer's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void dialogButton(Activity rec, int id) {
        ((DialogFragment) rec.getFragmentManager().findFragmentByTag("RecordBaseActivity"))
                .getDialog().findViewById(id).performClick();
        idle();
    }

    private static String drawn(DrawingView drawing) {
        // Gives the sizes of the record list and the temp list as "list temp", e.g. "1 2".
        return drawing.getGraphRecordList().size() + " " + drawing.getGraphRecordListTemp().size();
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // One move at the midpoint between the down and up points.
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /** One finger per x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // Any trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            // Pointer ids run from 0 to n - 1 in argument order.
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta and button state, device, edge flags, source
        // and flags are zero, with precision 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** "更多图片", "本地相册", and the gallery's answer: the picture at the given Uri. */
    private void pick(Uri picture) {
        click(main, R.id.record_more);
        popup(R.id.record_local_resource).performClick();
        // The press must open a pick intent; the result sent back as RESULT_OK carries the chosen
        // Uri.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Logs the teacher in, opens the record tab and its pictures. */
    private void openPictures() throws Exception {
        // Reuses the running activity when one exists.
        main = main == null ? launch() : main;
        // Logs in on every call, even when main was already set.
        loginAs(main, "teacher", "123456");
        // the user centre's avatar arrives before the tab is left
        waitUntil(() -> ((ImageView) main.findViewById(R.id.iv_photoIcon)).getDrawable() instanceof RoundedBitmapDrawable);
        click(main, R.id.rb_record);
        click(main, R.id.record_fragment_bitmap);
        // The picture chooser is the fragment shown after the two clicks.
        assertTrue(main.getFragmentManager().findFragmentByTag("SelectBitmapFragment").isVisible());
    }

    /** A picture saved earlier: its file in IMAGE_PATH and its bitmap_resource row. */
    private static File savedPicture(String id) throws Exception {
        File file = new File(StorageDirectory.IMAGE_PATH + id + ".png");
        // Without REPLACE_EXISTING the copy throws if the file exists, so each id is saved once
        // per test.
        Files.copy(CLOUD1.toPath(), file.toPath());
        BitmapResourceModel.instance(RuntimeEnvironment.getApplication())
                .addBitmapResource(new BitmapResource(id, id, "png", "/sdcard/DCIM/" + id + ".png"));
        return file;
    }

    private static List<BitmapResource> pictures() {
        return BitmapResourceModel.instance(RuntimeEnvironment.getApplication()).getAllBitmapResource();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted before the caller checks.
        idle();
    }

    private RecyclerView grid(int id) {
        return (RecyclerView) main.findViewById(id);
    }

    private View tile(int gridId, int position) {
        // position indexes the grid's current child views, and the tile is the view inside each
        // child.
        return grid(gridId).getChildAt(position).findViewById(R.id.recyclerview_recordselectbitmap);
    }

    private static View popup(int id) {
        // Reads the most recently shown popup window, so it must be called after the click that
        // opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
