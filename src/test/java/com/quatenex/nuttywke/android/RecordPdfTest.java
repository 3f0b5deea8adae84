/*
 * Robolectric tests, run with native graphics so that drawn pixels can be read back, for the
 * teacher's documents: ticking and deleting saved files, downloading cloud files, recording over a
 * PDF, password-locked PDFs, the device file browser and the PDF reader. Every test PDF is built
 * with PDFBox and each page is filled with its own entry of PAGE_COLOURS, so the page on screen is
 * identified by sampling the middle pixel of a view. keep() writes a file and a database row the
 * way a download would, and openDocuments() logs in, walks to the document grid and sets main,
 * which recordFirstDocument() and the test bodies then use. While HeldDatabase.lock is held,
 * downloads stall before writing their rows, so the tests can look at states in between.
 */
package com.quatenex.nuttywke.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.activity.FileManageActivity;
import com.artifex.mupdfdemo.activity.PDFReadActivity;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.RecordPDFActivity;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.record.DrawingView;
import com.quatenex.nuttywke.android.entity.FileResource;
import com.quatenex.nuttywke.android.model.FileResourceModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: documents to record over (local, cloud), recording over a PDF, reading a device PDF. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPdfTest extends AppTestCase {

    /** The colour of the area in the middle of each page of our PDFs. */
    private static final int[] PAGE_COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Gives each test its own folder, removed after it; the reader tests keep their files here
     * because the reader needs no database row.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null until openDocuments() runs; every helper or test that clicks through main must call
     * that first.
     */
    private MainActivity main;

    /**
     * A PDF made with PDFBox, each page with an area of its own colour in the middle, locked by a
     * user password when one is given.
     */
    private static File pdf(File file, int pages, String password) throws Exception {
        // The page index i also indexes PAGE_COLOURS, so pages must lie between 1 and 3.
        PDDocument document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            PDPage page = new PDPage();
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            // PDFBox takes 0–255 components while Android colours are packed ARGB ints, so each is
            // split apart: Color.GREEN gives (0, 255, 0).
            content.setNonStrokingColor(Color.red(PAGE_COLOURS[i]), Color.green(PAGE_COLOURS[i]), Color.blue(PAGE_COLOURS[i]));
            // A new PDPage is US Letter, 612 by 792 points, so this rectangle leaves a 100-point
            // margin on every side and the page centre (306, 396) lies inside the coloured area.
            content.addRect(100, 100, 412, 592);
            content.fill();
            // Each page's stream must be closed before the next page is added or the document is
            // saved.
            content.close();
        }
        if (password != null) {
            // The first argument is the owner password and the second the user password, so
            // opening the file requires the password passed in, which is what the app has to
            // prompt for.
            document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
        }
        document.save(file);
        // Releases PDFBox's resources once the bytes are on disk.
        document.close();
        return file;
    }

    /** A document kept as the app keeps a download: FILE_PATH/<id>.<type> and its row. */
    private static void keep(String id, String type, int pages, String password) throws Exception {
        // The content is always a PDF, even when type is "doc"; only the row's type field and the
        // file extension differ.
        pdf(new File(StorageDirectory.FILE_PATH + id + "." + type), pages, password);
        FileResource resource = new FileResource();
        resource.setId(id);
        resource.setName("文档" + id);
        resource.setType(type);
        // The row goes through the app's own model singleton, so the document grid lists it just
        // as it would list a real download.
        FileResourceModel.instance(RuntimeEnvironment.getApplication()).addFileResource(resource);
    }

    /**
     * Rows in the order the model returns them; tests use this to check what a delete or download
     * left in the database.
     */
    private static List<FileResource> rows() {
        return FileResourceModel.instance(RuntimeEnvironment.getApplication()).getAllFileResource();
    }

    private static String text(View root, int id) {
        // The id must name a TextView, otherwise the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** As the teacher: the record tab, then "documents"; returns the grid of saved documents. */
    private RecyclerView openDocuments() throws Exception {
        main = launch();
        loginAs(main, "teacher", "123456");
        // the user centre's avatar arrives before the tab is left
        waitUntil(() -> ((ImageView) main.findViewById(R.id.iv_photoIcon)).getDrawable() instanceof RoundedBitmapDrawable);
        // Switches to the record tab; idle() lets the fragment change run before the next view is
        // looked up.
        main.findViewById(R.id.rb_record).performClick();
        idle();
        // Opens the saved-documents grid on the record tab.
        main.findViewById(R.id.record_fragment_file).performClick();
        idle();
        return (RecyclerView) main.findViewById(R.id.recyclerview_record);
    }

    private static View tile(RecyclerView grid, int i) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so i
        // must be a tile that is laid out; the result is the clickable area inside the tile.
        return grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.recyclerview_recordselectfile);
    }

    /** Ticks the only saved PDF, presses record and opens the screen that this starts. */
    private View recordFirstDocument() throws Exception {
        // openDocuments() sets main before it is used on the following lines.
        tile(openDocuments(), 0).performClick();
        main.findViewById(R.id.record).performClick();
        // Under Robolectric the click only records the intent, so it is taken off the queue here
        // and used to build the record screen by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordPDFActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume and makes it visible.
        RecordPDFActivity activity = Robolectric.buildActivity(RecordPDFActivity.class, intent).setup().get();
        idle();
        return activity.getWindow().getDecorView();
    }

    /** A touch at time t (ms), one finger per x. */
    private static void touch(View view, int t, int action, float... xs) {
        // Pointer ids are set to the array indices, so finger i keeps id i across every event of
        // one gesture.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // Every finger sits at the same height; only x varies between events.
            coords[i].y = 300;
        }
        // Arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0; dispatchTouchEvent sends the event
        // through the view's normal touch path.
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, action, xs.length, fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void stroke(View view) {
        // One horizontal line at y = 300 from x = 100 to x = 300, lasting 100 ms.
        touch(view, 0, MotionEvent.ACTION_DOWN, 100);
        touch(view, 50, MotionEvent.ACTION_MOVE, 200);
        touch(view, 100, MotionEvent.ACTION_UP, 300);
    }

    /** Two fingers moving apart. */
    private static void pinch(View view) {
        // Pointer index 1 shifted into the action's index bits; ORed with POINTER_DOWN or
        // POINTER_UP it names the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, 0, MotionEvent.ACTION_DOWN, 400);
        touch(view, 10, MotionEvent.ACTION_POINTER_DOWN | second, 400, 600);
        for (int i = 1; i <= 4; i++) {
            // For i = 1..4 the fingers move to (350, 650), (300, 700), (250, 750) and (200, 800),
            // so the gap widens from 200 to 600.
            touch(view, 10 + 20 * i, MotionEvent.ACTION_MOVE, 400 - 50 * i, 600 + 50 * i);
        }
        // The second finger lifts first, then ACTION_UP lifts the last finger still down.
        touch(view, 200, MotionEvent.ACTION_POINTER_UP | second, 200, 800);
        touch(view, 210, MotionEvent.ACTION_UP, 200);
    }

    /** Opens the reader with this intent; returns its reader view (one child: the page shown). */
    private static ViewGroup read(Intent intent) {
        PDFReadActivity reader = Robolectric.buildActivity(PDFReadActivity.class, intent).setup().get();
        ViewGroup pdfLayout = (ViewGroup) reader.findViewById(R.id.ll_PDF);
        // The last child added to ll_PDF is taken to be the reader view.
        return (ViewGroup) pdfLayout.getChildAt(pdfLayout.getChildCount() - 1);
    }

    /** Types a page number, presses jump; returns the colour in the middle of the page then shown. */
    private static int jump(ViewGroup readerView, String page) {
        // The page field and the jump button belong to the activity's window, so they are looked
        // up from the root view rather than from the reader view.
        View reader = readerView.getRootView();
        ((EditText) reader.findViewById(R.id.et_index)).setText(page);
        reader.findViewById(R.id.btn_jump).performClick();
        return colourInTheMiddle(readerView.getChildAt(0));
    }

    /** The view drawn as the screen shows it: the colour of its middle pixel. */
    private static int colourInTheMiddle(View view) {
        // Runs pending layout and page rendering first; a view with zero width or height would
        // make createBitmap throw.
        idle();
        Bitmap pixels = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(pixels));
        // Because of the page margins, the centre pixel falls in the page's coloured rectangle.
        return pixels.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void localDocumentsAreTickedAndDeleted() throws Exception {
        keep("d1", "pdf", 1, null);
        // Holds PDF bytes but is stored with type "doc", so the app handles it as a non-PDF.
        keep("d2", "doc", 1, null);
        RecyclerView grid = openDocuments();
        // One tile per saved row.
        assertEquals(2, grid.getChildCount());

        // a document that is not a pdf only shows its type
        tile(grid, 1).performClick();
        main.findViewById(R.id.record).performClick();
        idle();
        // For a non-PDF, the toast text is just the stored type, and no record screen is started.
        assertEquals("doc", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // long press, then the cross: the tile, the row and the file go
        tile(grid, 0).performLongClick();
        tile(grid, 0).findViewById(R.id.file_delete).performClick();
        idle();
        // Deleting removes all three: the tile, the d1 row (d2 is left as the only row) and the d1
        // file on disk.
        assertEquals(1, grid.getChildCount());
        assertEquals("d2", rows().get(0).getId());
        assertEquals(1, rows().size());
        assertFalse(new File(StorageDirectory.FILE_PATH + "d1.pdf").exists());
    }

    @Test
    public void cloudDocumentIsDownloadedWithProgress() throws Exception {
        openDocuments();
        main.findViewById(R.id.record_more).performClick();
        idle();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.record_add_RecyclerView);
        waitUntil(() -> grid.getChildCount() == 2);

        tile(grid, 0).performClick();
        // the database is held, so the download waits before its row while its tile is read
        HeldDatabase.lock.lock();
        try {
            main.findViewById(R.id.record_download).performClick();
            // The progress view must reach 100% while the row write is still blocked, which shows
            // the progress is driven by the transfer itself.
            waitUntil(() -> tile(grid, 0).findViewById(R.id.file_download).isShown()
                    && "100%".equals(text(tile(grid, 0), R.id.file_download_progresstext)));
        } finally {
            // Releasing the lock lets the row be written, after which the tile shows its finished
            // marker.
            HeldDatabase.lock.unlock();
        }
        waitUntil(() -> tile(grid, 0).findViewById(R.id.file_download_finished).isShown());
        FileResource row = rows().get(0);
        assertEquals("课堂讲义", row.getName());
        assertTrue(row.getUrl().endsWith("/files/handout.pdf"));
        // The download is saved under FILE_PATH and named by the new row's id with a .pdf
        // extension; its length is compared with a fixed byte count.
        assertEquals(1125, new File(StorageDirectory.FILE_PATH + row.getId() + ".pdf").length());
    }

    @Test
    public void cloudDocumentsTickedAreDownloadedWhileTheListIsPulledAnew() throws Exception {
        server.addCloudFile("documents", "1001", "已删除的文档", "gone.pdf");
        openDocuments();
        main.findViewById(R.id.record_more).performClick();
        idle();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.record_add_RecyclerView);
        // The two default cloud documents plus the one just added.
        waitUntil(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            tile(grid, i).performClick();
        }
        // the database is held, so a download waits before its row while a document comes first
        HeldDatabase.lock.lock();
        try {
            main.findViewById(R.id.record_download).performClick();
            // Blocks until some download thread is waiting on the lock, which means at least one
            // download is stuck before its row.
            waitUntil(HeldDatabase.lock::hasQueuedThreads);
            server.addCloudFile("documents", "1001", "新文档", "exercise.pdf");
            // Adding a document and pulling the list again rebuilds the grid (now four tiles)
            // while the downloads started from the old grid are still pending.
            pull(main.findViewById(R.id.record_add_PullToRefreshScrollView), true);
            waitUntil(() -> grid.getChildCount() == 4);
        } finally {
            HeldDatabase.lock.unlock();
        }
        // the server's "no such file" answer is no document
        waitUntil(() -> rows().size() == 2);
        // Sorted, because the order of finished downloads is not fixed.
        assertEquals(List.of("课后练习", "课堂讲义"), rows().stream().map(FileResource::getName).sorted().toList());
    }

    @Test
    public void recordingOverPdfKeepsStrokesPerPage() throws Exception {
        keep("d1", "pdf", 3, null);
        View screen = recordFirstDocument();
        DrawingView drawing = (DrawingView) screen.findViewById(R.id.record_screen_drawingView);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.bottom_record_seekBar);
        // the board that the recorder captures shows the page under the strokes
        View board = screen.findViewById(R.id.record_screen);
        assertEquals("1 / 3", text(screen, R.id.bottom_record_seekBar_text));
        // Page 1 shows the first colour: red.
        assertEquals(PAGE_COLOURS[0], colourInTheMiddle(board));

        screen.findViewById(R.id.record_title_paint).performClick();
        stroke(drawing);
        // the page bar, dragged to its end before any page move and let go
        seekBar.setProgress(seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("3 / 3", text(screen, R.id.bottom_record_seekBar_text));
        assertEquals(PAGE_COLOURS[2], colourInTheMiddle(board));
        // The stroke drawn on page 1 does not carry over to page 3; two strokes are then drawn on
        // page 3.
        assertEquals(0, drawing.getGraphRecordList().size());
        stroke(drawing);
        stroke(drawing);

        screen.findViewById(R.id.bottom_record_btn_previous).performClick();
        assertEquals("2 / 3", text(screen, R.id.bottom_record_seekBar_text));
        // Page 2 never had a stroke.
        assertEquals(0, drawing.getGraphRecordList().size());
        screen.findViewById(R.id.bottom_record_btn_previous).performClick();
        assertEquals("1 / 3", text(screen, R.id.bottom_record_seekBar_text));
        // Back on page 1 its single stroke is restored, and two steps forward bring back page 3's
        // two strokes: strokes are stored per page.
        assertEquals(1, drawing.getGraphRecordList().size());
        screen.findViewById(R.id.bottom_record_btn_next).performClick();
        screen.findViewById(R.id.bottom_record_btn_next).performClick();
        assertEquals(2, drawing.getGraphRecordList().size());
    }

    @Test
    public void lockedPdfAsksForItsPassword() throws Exception {
        // A two-page PDF locked with a user password.
        keep("d1", "pdf", 2, "geheim");
        View screen = recordFirstDocument();

        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        enterPassword(first, "falsch");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password causes a new dialog instance to be shown instead of keeping the old one
        // open.
        assertNotSame(first, again);
        enterPassword(again, "geheim");
        // With the correct password the document opens and the page bar shows both pages.
        assertEquals("1 / 2", text(screen, R.id.bottom_record_seekBar_text));
    }

    private static void enterPassword(AlertDialog dialog, String password) {
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void devicePdfIsFoundAndRead() throws Exception {
        // Without this state the app treats external storage as unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        // Three pages, so jumping to page 3 should show the third colour, blue.
        pdf(new File(docs, "Report.pdf"), 3, null);

        FileManageActivity files = Robolectric.buildActivity(FileManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileManageActivity.class)).setup().get();
        ListView list = (ListView) files.findViewById(R.id.local_File_drawer);
        openItem(list, "docs");
        // Opening the PDF row starts the reader; its intent is taken from the browser just below.
        openItem(list, "Report.pdf");

        ViewGroup readerView = read(shadowOf(files).getNextStartedActivity());
        View reader = readerView.getRootView();
        // The title is the file name followed by the page count.
        assertEquals("Report.pdf  3页", text(reader, R.id.tv_PDFNAME));
        assertEquals(PAGE_COLOURS[2], jump(readerView, "3"));

        // reading: no zoom; editing: a pinch zooms the page
        reader.findViewById(R.id.btn_read).performClick();
        pinch(readerView);
        // A delta of 0 requires exactly 1: in read mode the pinch leaves the page unscaled.
        assertEquals(1f, readerView.getChildAt(0).getScaleX(), 0f);
        reader.findViewById(R.id.btn_write).performClick();
        pinch(readerView);
        assertTrue(readerView.getChildAt(0).getScaleX() > 1f);
    }

    @Test
    public void readerRefusesWrongPageNumber() throws Exception {
        ViewGroup readerView = read(new Intent(RuntimeEnvironment.getApplication(), PDFReadActivity.class)
                .putExtra("PDF_FILE", pdf(tmp.newFile("a.pdf"), 2, null)));
        // "3" is past the last of 2 pages, "0" is before the first, and "" is no number at all;
        // each one must leave page 1 showing and raise the error toast.
        for (String page : new String[]{"3", "0", ""}) {
            assertEquals(PAGE_COLOURS[0], jump(readerView, page));
            assertEquals("您输入的页码有误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void readerClosesOnDamagedFile() throws Exception {
        File bad = tmp.newFile("bad.pdf");
        // Bytes that are not a PDF, so the reader cannot open the file.
        java.nio.file.Files.write(bad.toPath(), "not a pdf".getBytes());
        PDFReadActivity reader = Robolectric.buildActivity(PDFReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PDFReadActivity.class).putExtra("PDF_FILE", bad)).setup().get();
        // The reader finishes itself during setup and explains why in a toast.
        assertTrue(reader.isFinishing());
        assertEquals("无法打开文档", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserStepsBackUpFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "docs").mkdirs();
        // the second time the browser opens, its folder stack still holds the first visit
        for (int visit = 0; visit < 2; visit++) {
            FileManageActivity files = Robolectric.buildActivity(FileManageActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FileManageActivity.class)).setup().get();
            ListView list = (ListView) files.findViewById(R.id.local_File_drawer);
            openItem(list, "docs");
            // The return button goes up one folder, so the title shows the root path again.
            files.findViewById(R.id.local_File_return_btn).performClick();
            assertEquals(root.getAbsolutePath(), text(files.getWindow().getDecorView(), R.id.local_File_title));
            openItem(list, "docs");
            if (visit == 1) {
                // back goes up a folder, and closes the browser only at the root
                files.onBackPressed();
                assertFalse(files.isFinishing());
                assertEquals(root.getAbsolutePath(), text(files.getWindow().getDecorView(), R.id.local_File_title));
                files.onBackPressed();
                assertTrue(files.isFinishing());
            }
        }
    }

    /** Waits for the listing, then taps the row of that name. */
    private static void openItem(ListView list, String name) {
        // A one-element array lets the lambda store the index it finds; -1 means no match yet, and
        // if several rows share the name the last one wins.
        final int[] position = {-1};
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // The view is null and the id passed is the position.
        list.performItemClick(null, position[0], position[0]);
    }
}
