/*
 * Drives the clip editor screen under Robolectric against real MP4 files, and checks the results
 * with the ffmpeg and ffprobe command-line tools. Each test logs in as a teacher, copies a video
 * into the app's storage and adds its row through the app's model, then opens the editor on it.
 * Clicks and touch events are sent to the editor, the main looper is idled, and the test waits
 * until the edited clip list settles. Media the JVM cannot produce comes from Robolectric shadows:
 * the metadata retriever probes real files, and a fake microphone and AAC encoder serve the
 * dubbing tests.
 */
package com.quatenex.nuttywke.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.StringBuilderPrinter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.LocalVedioActivity;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.VedioEditActivity;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.edit.AudioDecoder;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;
import com.quatenex.nuttywke.android.util.VedioUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a recorded lesson: the clip strip, the four edits of real clips (ffmpeg), the two saves. */
@Config(shadows = VedioEditTest.ProbingRetriever.class)
public class VedioEditTest extends AppTestCase {
    /**
     * Under two seconds, so the editor refuses to delete from or split it, while a whole-clip dub
     * stays short.
     */
    private static final String LESSON = "stubs/courseserver/files/lesson.mp4"; // 2 s
    /**
     * Generated once, then copied under a new id by each test that needs it; its one-second
     * keyframes are what the split and delete tolerances below allow for.
     */
    private static String sample; // 6.5 s, a keyframe each second
    private MainActivity main;
    /**
     * Kept so tests can drive the editor's lifecycle (pause, stop, destroy) after open has
     * returned it.
     */
    private ActivityController<VedioEditActivity> editor;

    @Before
    public void teacher() throws Exception {
        // Because of the null check, the ffmpeg call runs only while the static field is still
        // unset, so later tests reuse the same temp file.
        if (sample == null) {
            sample = File.createTempFile("sample", ".mp4").getPath();
            // With 10 frames per second, -g 10 places a keyframe every 10 frames, which is once a
            // second; -shortest keeps the length at 6.5 s.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=6.5:size=320x240:rate=10", "-f", "lavfi",
                    "-i", "sine=duration=6.5", "-c:v", "libx264", "-g", "10", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", sample);
        }
        main = launch();
        loginAs(main, "teacher", "123456");
    }

    @Test
    public void stripAddsPlaysReordersAndRemovesClips() throws Exception {
        LocalVedioResource a = recording("a", sample);
        recording("b", sample);
        VedioEditActivity edit = open(a);
        edit.findViewById(R.id.bottom_vedio_edit_add).performClick();
        // The add button asks for a result, and the picker is built from that same intent.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(LocalVedioActivity.class, pick).setup().get();
        idle();
        row(picker.findViewById(R.id.local_vedio_recyclerview), 0).performClick(); // newest first: b
        // Hands the picker's result code and intent back to the editor, as the platform would when
        // the picker finishes.
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(Arrays.asList("a", "b"), ids(edit));
        assertEquals("总共2个镜头", text(edit, R.id.bottom_vedio_edit_add_num));

        RecyclerView strip = edit.findViewById(R.id.bottom_vedio_edit_recyclerview);
        View first = row(strip, 0);
        float x = first.getX() + 10, y = first.getY() + 10;
        // The down event gives the strip's touch handling a start point before the long press
        // starts the drag.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        first.performLongClick();
        for (int i = 1; i <= 6; i++) {
            // Six steps of a fifth of a row width carry the finger 1.2 row widths to the right,
            // past the second clip, so the two swap places.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x += first.getWidth() / 5f, y, 0));
            idle();
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(Arrays.asList("b", "a"), ids(edit));
        // The selection follows the clip that moved, not the position it left.
        assertEquals(0, edit.getEditRecyclerViewAdapter().getIndexClick()); // b, still the selected clip

        row(strip, 1).performClick();
        idle();
        // Clicking a row shows that clip's record time as the player title.
        assertEquals(a.getRecordTime(), text(edit, R.id.app_video_title));
        row(strip, 1).findViewById(R.id.vedio_edit_delete).performClick();
        idle();
        assertEquals(Arrays.asList("b"), ids(edit));
    }

    @Test
    public void atMostFiveClipsAndNoSplitAtFive() throws Exception {
        VedioEditActivity edit = open(recording("c1", sample));
        for (int i = 2; i <= 5; i++) {
            add(edit, recording("c" + i, sample));
        }
        // Once five clips are in the strip, the add button is gone from the layout.
        assertNull(edit.findViewById(R.id.bottom_vedio_edit_add));
        assertEquals("总共5个镜头", text(edit, R.id.bottom_vedio_edit_add_num));
        press(edit, R.id.video_edit_qief);
        assertEquals("总镜头数不能超过5个。", press(edit, R.id.edit_qief_qief_btn));
    }

    @Test
    public void clipUnderTwoSecondsRefusesDeleteAndSplitAndAShortDubIsRefused() throws Exception {
        microphone();
        VedioEditActivity edit = open(recording("short", LESSON));
        assertEquals("微课小于1秒，无法删减。", press(edit, R.id.edit_shanj_delete_btn));
        press(edit, R.id.video_edit_qief);
        assertEquals("微课小于1秒，无法切分。", press(edit, R.id.edit_qief_qief_btn));
        press(edit, R.id.video_edit_peiy);
        press(edit, R.id.edit_peiy_btn);
        assertEquals("配音时长不得小于1秒。", press(edit, R.id.edit_peiy_btn));
        assertEquals("结束配音", text(edit, R.id.edit_peiy_btn)); // still recording
        // Tearing the editor down here also exercises stopping a dub that is still recording.
        editor.pause().stop().destroy(); // cancels it
    }

    @Test
    public void deleteRangeFromTheStartThenBackUndoes() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        VedioEditActivity edit = open(recording("cut", sample));
        // the end marker stands at 5 s; the start marker is dragged to the left end
        edit.findViewById(R.id.edit_shanj_startimg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        press(edit, R.id.edit_shanj_delete_btn);
        // Deleting 0 to 5 s leaves 6.5 - 5 = 1.5 s; the 0.2 s tolerance absorbs cuts that land on
        // keyframes.
        assertEquals(6.5 - 5, seconds(edited(edit, 1).get(0)), 0.2);

        press(edit, R.id.edit_btn_back);
        assertEquals(Arrays.asList("cut"), ids(edit));
    }

    @Test
    public void splitInTwoThenSaveStoresBothParts() throws Exception {
        VedioEditActivity edit = open(recording("split", sample));
        press(edit, R.id.video_edit_qief);
        press(edit, R.id.edit_qief_qief_btn); // in the middle: 3 s
        List<String> parts = edited(edit, 2);
        // Half of 6.5 s is 3.25 s; with keyframes each second the parts come out near 3 s and 3.5
        // s.
        assertEquals(3, seconds(parts.get(0)), 0.6); // cuts snap to keyframes
        assertEquals(3.5, seconds(parts.get(1)), 0.6);

        press(edit, R.id.edit_btn_save_vedios);
        assertTrue(edit.isFinishing());
        // The saved clips must appear among the rows of user 1001, the owner given by recording().
        assertTrue(LocalVedioResourceModel.instance(main).getLocalVedioResourceByUserId("1001").stream()
                .map(LocalVedioResource::getId).toList().containsAll(ids(edit)));
        for (String id : ids(edit)) {
            assertTrue(new File(StorageDirectory.VEDIO_PATH + id + ".mp4").isFile());
            assertTrue(new File(StorageDirectory.VEDIO_IMAGE_PATH + id + ".jpeg").isFile());
        }
    }

    @Test
    public void volumeChangesTheSoundAndKeepsTheLength() throws Exception {
        VedioEditActivity edit = open(recording("vol", sample));
        press(edit, R.id.video_edit_yltj);
        ((SeekBar) edit.findViewById(R.id.edit_yltj_seekbar)).setProgress(128); // of 256: half
        press(edit, R.id.edit_yltj_save_btn);
        String out = edited(edit, 1).get(0);
        assertEquals(6.5, seconds(out), 0.1);
        // The clip's stored duration, in milliseconds, must stay at 6500 after the re-encode.
        assertEquals(6500, edit.getLocalVedioResources().get(0).getDuration(), 100);
        // Half the amplitude is 20·log10(0.5) ≈ -6.02 dB, so the mean volume drops by about 6 dB.
        assertEquals(meanVolume(sample) - 6, meanVolume(out), 1);
    }

    @Test
    public void dubOverTheWholeClipReplacesItsSound() throws Exception {
        microphone();
        VedioEditActivity edit = open(recording("dub", LESSON));
        press(edit, R.id.video_edit_peiy);
        press(edit, R.id.edit_peiy_btn); // recording starts with playback (info 702), stops at the end
        String out = edited(edit, 1).get(0);
        assertEquals(seconds(LESSON), seconds(out), 0.3);
        // The fake microphone returns zeroed buffers, so the new track sits far below the lesson's
        // sound.
        assertTrue(meanVolume(out) < meanVolume(LESSON) - 40); // the microphone heard silence
    }

    @Test
    public void saveAllMergesTheClipsIntoOneRecordingAndRefreshesTheLocalList() throws Exception {
        LocalVedioResource a = recording("m1", sample);
        recording("m2", sample);
        main.findViewById(R.id.rb_my).performClick();
        idle();
        RecyclerView local = main.findViewById(R.id.mycourse_teacher_RecyclerView);
        // Both rows must be bound before row 0 is clicked, or row() would find no view holder.
        waitUntil(() -> local.findViewHolderForAdapterPosition(1) != null);
        row(local, 0).performClick(); // m2, the newest
        main.findViewById(R.id.mycourse_play_local_vedio_edit).performClick();
        VedioEditActivity edit = Robolectric.buildActivity(VedioEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        add(edit, a);

        edit.findViewById(R.id.edit_btn_save_vedios_all).performClick();
        waitUntil(edit::isFinishing);
        List<LocalVedioResource> stored = LocalVedioResourceModel.instance(main).getLocalVedioResourceByUserId("1001");
        assertEquals(3, stored.size());
        // The merged recording is taken as the third stored row, after the two added by
        // recording().
        String merged = stored.get(2).getId();
        // Two 6.5 s clips joined together give 13 s.
        assertEquals(2 * 6.5, seconds(StorageDirectory.VEDIO_PATH + merged + ".mp4"), 0.3);
        assertTrue(new File(StorageDirectory.VEDIO_IMAGE_PATH + merged + ".jpeg").isFile());
        waitUntil(() -> local.getAdapter().getItemCount() == 3);
    }

    @Test
    public void anEditThatCannotStartOrFailsSaysSoAndKeepsTheClip() throws Exception {
        VedioEditActivity edit = open(recording("gone", sample));
        // With its source file gone, the editor's first ffmpeg command fails, and the clip list
        // must stay unchanged.
        new File(StorageDirectory.VEDIO_PATH + "gone.mp4").delete(); // the first step fails
        press(edit, R.id.edit_shanj_delete_btn);
        waitUntil(() -> "视频编辑失败。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("gone"), ids(edit));

        FFmpeg ffmpeg = FFmpeg.getInstance(edit); // busy with another command
        // -re reads the silent input at real-time speed, so this 2 s job keeps FFmpeg busy while
        // the next press tries to start an edit.
        ffmpeg.execute(new String[]{"-re", "-f", "lavfi", "-i", "anullsrc", "-t", "2", "-f", "null", "-"}, new ExecuteBinaryResponseHandler());
        assertEquals("视频编辑失败。", press(edit, R.id.edit_shanj_delete_btn));
        // Lets the blocking job finish, so later tests do not find a command still running.
        waitUntil(() -> !ffmpeg.isFFmpegCommandRunning());
    }

    @Test
    public void leavingTheEditorMidDubFreesTheSeekBarAndLeavesNothingScheduled() throws Exception {
        microphone();
        VedioEditActivity edit = open(recording("away", sample)); // onResume replaced the Shanj tool before its layout
        edit.findViewById(R.id.video_edit_qief).performClick();
        press(edit, R.id.video_edit_peiy); // and this the Qief tool
        press(edit, R.id.edit_peiy_btn);
        // A pause and resume in the middle of a dub must give the player's seek bar back.
        editor.pause().resume(); // cancels the dub
        assertTrue(edit.findViewById(R.id.app_video_seekBar).isEnabled());
        editor.pause().stop().destroy();
        // Advancing the looper by 10 s runs anything that was posted with a delay, so whatever is
        // still queued afterwards was never going to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StringBuilder queue = new StringBuilder();
        // The dump lists each queued message with its target and callback class, which is what the
        // string check below searches.
        Looper.getMainLooper().dump(new StringBuilderPrinter(queue), "");
        assertFalse(queue.toString(), queue.toString().contains("fragment.edit")); // no tool still waits for its view
    }

    @Test
    public void leavingADubBeforeItsRecordingStartsCancelsIt() throws Exception {
        microphone();
        VedioEditActivity edit = open(recording("early", LESSON));
        press(edit, R.id.video_edit_peiy);
        // A plain click does not idle the looper, so the editor is destroyed before the playback
        // info that would start the recording arrives.
        edit.findViewById(R.id.edit_peiy_btn).performClick(); // the player's 702 is still to come
        editor.pause().stop().destroy();
    }

    @Test
    public void aVideoWithoutThumbnailLeavesNoPicture() {
        // No video file exists for this id, so the retriever has no frame to save.
        VedioUtil.savePicture("missing");
        assertFalse(new File(StorageDirectory.VEDIO_IMAGE_PATH + "missing.jpeg").exists());
    }

    /** AudioDecoder (no screen uses it yet): a file's 16-bit sound at double volume, to its end; a file without sound ends it. */
    @Test
    public void audioDecoderDoublesTheSoundToItsLastSampleAndStopsWithoutSound() throws Exception {
        ByteBuffer pcm = ByteBuffer.allocate(700).order(ByteOrder.LITTLE_ENDIAN); // two decoder buffers: 512 + 188 bytes
        ByteBuffer doubled = ByteBuffer.allocate(700).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 350; i++) {
            // The values run from -30000 up to 30377 and fit a short; doubled, the low ones fall
            // below -32768 and are clamped, as the decoder is expected to do.
            pcm.putShort((short) (i * 173 - 30000));
            doubled.putShort((short) Math.max(-32768, Math.min(32767, (i * 173 - 30000) * 2)));
        }
        String src = StorageDirectory.TEMP_PATH + "sound.wav", out = StorageDirectory.TEMP_PATH + "sound.m4a";
        // Registers a mono 44.1 kHz raw PCM track for the source path, whose bytes are the samples
        // built above.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), MediaFormat.createAudioFormat("audio/raw", 44100, 1), pcm.array());
        ByteBuffer[] held = {ByteBuffer.allocate(0)}; // like a real encoder it gives a buffer out a call later, the last at end of stream
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, o) -> {
            o.put(held[0]);
            // Each call writes out the buffer held from the call before and keeps a copy of the
            // current input; flip makes the copy readable, and the first call writes an empty
            // buffer.
            held[0] = ByteBuffer.allocate(in.remaining()).put(in).flip();
        }));
        new AudioDecoder(out).decode(src);
        // Since the encoder only passes bytes through, the output file must equal the doubled,
        // clamped samples byte for byte.
        assertArrayEquals(doubled.array(), Files.readAllBytes(Paths.get(out)));

        String mute = StorageDirectory.TEMP_PATH + "mute.mp4";
        // A video-only source with no audio track must make decode return rather than wait.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mute), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[0]);
        Thread decoding = new Thread(() -> new AudioDecoder(out).decode(mute));
        // Running as a daemon with a 10 s join means a hung decode fails the assertion instead of
        // keeping the JVM alive.
        decoding.setDaemon(true);
        decoding.start();
        decoding.join(10000);
        assertFalse(decoding.isAlive());
    }

    /** A recording of the teacher: its file at VEDIO_PATH/<id>.mp4 and its row, through the app's model. */
    private LocalVedioResource recording(String id, String video) throws Exception {
        // Files.copy without REPLACE_EXISTING fails when the target already exists, so each id can
        // be used only once per test.
        Files.copy(Paths.get(video), Paths.get(StorageDirectory.VEDIO_PATH + id + ".mp4"));
        // Adding the id to the record time makes each title unique; user 1001 is the owner the
        // save tests query for.
        LocalVedioResource r = new LocalVedioResource(id, "1001", "2024-05-01    10:00:" + id, "mp4", id + ".jpeg", 0);
        LocalVedioResourceModel.instance(main).addLocalVedioResource(r);
        return r;
    }

    /** Opens the editor as MyCourseTeacherFragment's "视频编辑" does. */
    private VedioEditActivity open(LocalVedioResource r) {
        // The editor reads the recording from the LocalVedioResource extra.
        editor = Robolectric.buildActivity(VedioEditActivity.class,
                new Intent(main, VedioEditActivity.class).putExtra("LocalVedioResource", r)).setup();
        // 500 ms of looper time lets the screen finish its posted setup before the test starts
        // clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return editor.get();
    }

    /** "+", and the recording that the picker answers with. */
    private static void add(VedioEditActivity edit, LocalVedioResource r) {
        edit.findViewById(R.id.bottom_vedio_edit_add).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Skips the picker and answers RESULT_OK with the chosen recording under the extra key the
        // editor reads.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("LocalVedioResource_select", r));
        idle();
    }

    /** Clicks a (debounced) button or a tool tab and lets the screen settle; returns the toast shown. */
    private static String press(VedioEditActivity edit, int id) {
        // Resetting first means the returned text comes only from this click, and is null when the
        // click shows no toast.
        ShadowToast.reset();
        edit.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for an edit to end with this many clips, the last one new; returns their files. */
    private static List<String> edited(VedioEditActivity edit, int clips) {
        List<LocalVedioResource> list = edit.getLocalVedioResources();
        // The predicate reads the list fetched once above, so it sees the edit's changes only if
        // they are made on that same list.
        waitUntil(() -> list.size() == clips && list.get(clips - 1).isTemp());
        // Every clip is looked for under TEMP_PATH, so each clip in the list must be one the edit
        // wrote.
        return ids(edit).stream().map(id -> StorageDirectory.TEMP_PATH + id + ".mp4").toList();
    }

    private static List<String> ids(VedioEditActivity edit) {
        return edit.getLocalVedioResources().stream().map(LocalVedioResource::getId).toList();
    }

    private static View row(RecyclerView list, int position) {
        // The row must already be laid out; if it is not, the holder is null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The microphone hears silence at its pace (44.1 kHz mono); the encoder gives a real AAC frame per 1024 samples. */
    private static void microphone() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // One 16-bit mono sample lasts 1/44100 s ≈ 22676 ns, which is 11338 ns per byte,
                // so a 2048-byte read takes about 23 ms, like a real device.
                LockSupport.parkNanos(size * 11338L);
                return size;
            }
        });
        String adts = File.createTempFile("silence", ".aac").getPath();
        // A short stretch of encoded silence, just long enough to take one real ADTS frame from
        // it.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "0.1", "-c:a", "aac", "-f", "adts", adts);
        byte[] s = Files.readAllBytes(Paths.get(adts));
        // In an ADTS header, the 13-bit frame length (header included) sits in the low 2 bits of
        // byte 3, all of byte 4 and the top 3 bits of byte 5; this keeps exactly the first frame.
        byte[] frame = Arrays.copyOf(s, (s[3] & 3) << 11 | (s[4] & 0xff) << 3 | (s[5] & 0xff) >> 5);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(16384, 2048, (in, out) -> out.put(frame)));
    }

    static String run(String... command) throws Exception {
        // Merging stderr into stdout means one read drains both, so the child cannot block on a
        // full error pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // On a non-zero exit the tool's output becomes the assertion message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static String probe(String path, String entries) throws Exception {
        // csv=p=0 prints bare values, for example "320,240" for stream=width,height, and the trim
        // drops the trailing newline.
        return run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", entries, "-of", "csv=p=0", path).trim();
    }

    static double seconds(String path) throws Exception {
        return Double.parseDouble(probe(path, "format=duration"));
    }

    static double meanVolume(String path) throws Exception {
        String out = run("ffmpeg", "-i", path, "-af", "volumedetect", "-f", "null", "-");
        // 13 is the length of "mean_volume: ", so the number starts right after the label and ends
        // before " dB".
        out = out.substring(out.indexOf("mean_volume: ") + 13);
        return Double.parseDouble(out.substring(0, out.indexOf(" dB")));
    }

    /**
     * Robolectric's retriever knows only what a test registers: this one registers, for a real
     * file, what ffprobe finds in it (length, size) and a frame of that size for the thumbnail.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Paths with no file, such as "missing", are left to the parent, which knows only what
            // was registered for them.
            if (new File(path).isFile()) {
                try {
                    // For the 6.5 s sample this is 6500 ms.
                    long ms = Math.round(seconds(path) * 1000);
                    String[] size = probe(path, "stream=width,height").split(",");
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
                    // Frame times are in microseconds, so ms * 1000 / 2 is the middle of the
                    // video: 3250000 for the sample.
                    addFrame(path, ms * 1000 / 2, Bitmap.createBitmap(Integer.parseInt(size[0]),
                            Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
                } catch (Exception e) {
                    // setDataSource cannot declare the checked exceptions from running the tool,
                    // so they are rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
            super.setDataSource(path);
        }
    }
}
