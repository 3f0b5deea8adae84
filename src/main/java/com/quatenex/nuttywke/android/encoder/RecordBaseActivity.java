/*
 * Base screen for recording a lesson video over a drawing surface. A title bar holds tools: move
 * mode, pen, shapes, stroke size, colour, opacity, subject symbols, gallery images,
 * undo/redo/clear and a watermark. A bottom bar starts, pauses and ends a Recorder over the
 * recordScreen layout. Each tool exists only if its init method ran, and the matching is-flag
 * guards every later use of its views. The drawing can be split across numbered canvases
 * (initBitmapRecorder) or PDF pages (initPDF). Both keep per-canvas strokes in
 * mRecordCanvasSparseArray, keyed by selectCanvas. The layout must already be set before initView
 * runs, because every view is found by id.
 */
package com.quatenex.nuttywke.android.encoder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.timer.CountDownTimer;
import com.quatenex.littleapple.utils.uuid.UUIDUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.UploadActivity;
import com.quatenex.nuttywke.android.activity.fragment.dialog.RecordFinishedDialogFragment;
import com.quatenex.nuttywke.android.activity.fragment.dialog.SimpleDialogFragment;
import com.quatenex.nuttywke.android.adapter.RecycleVectorAdapter;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;
import com.quatenex.nuttywke.android.customview.SymbolGridItemDecoration;
import com.quatenex.nuttywke.android.customview.dialog.DialogFragment;
import com.quatenex.nuttywke.android.customview.record.DrawingView;
import com.quatenex.nuttywke.android.customview.record.FreeImageView;
import com.quatenex.nuttywke.android.customview.record.RecordCanvasRadioButton;
import com.quatenex.nuttywke.android.entity.BitmapResource;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.FileResource;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.model.BitmapResourceModel;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;
import com.quatenex.nuttywke.android.util.FileUtil;
import com.quatenex.nuttywke.android.util.LogUtils;
import com.quatenex.nuttywke.android.util.TimeUtil;
import com.quatenex.nuttywke.android.util.VedioUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base activity holding all recording, drawing and canvas-switching logic. The
 * initTitleView(params) and initBottom hooks choose which tools and canvas modes are active.
 */
public class RecordBaseActivity extends BaseActivity {
    public static final String TAG = "RecordBaseActivity";

    /**
     * Tool modes stored in status. DRAG turns drawing off and greys out the size, colour and
     * opacity controls; PAINT and SHAPE draw on recordDrawingView.
     */
    public static final int DRAG = 1;
    public static final int PAINT = 2;
    public static final int SHAPE = 3;

    /**
     * Shape kinds stored in paintShape. updatePaintShape maps each one to a DrawingView type plus
     * a STROKE or FILL paint style.
     */
    private static final int HOLLOWSQUARE = 1;
    private static final int SOLIDSQUARE = 2;
    private static final int HOLLOWCIRCLE = 3;
    private static final int SOLIDCIRCLE = 4;

    /**
     * Stroke widths passed unchanged to DrawingView.setPaintSize. Each value also selects one of
     * three size icons.
     */
    private static final int SIZE1 = 4;
    private static final int SIZE2 = 16;
    private static final int SIZE3 = 32;
    /**
     * ARGB paint colours. The switch in updatePaintColorView matches on these exact values, so a
     * new colour needs its own case there.
     */
    private static final int BLACK = 0xff000000;
    private static final int RED = 0xffff2a00;
    private static final int YELLOW = 0xffffc600;
    private static final int BLUE = 0xff00c6ff;


    private PercentLinearLayout titleLayout;
    private ImageButton finishBtn;
    private ImageButton dragBtn;
    private ImageButton paintBtn;
    private ImageButton shapeBtn;
    private ImageButton sizeBtn;
    private ImageButton colorBtn;
    private RelativeLayout colorViewLayout;
    private ImageView colorView;
    private TextView dutTitle;
    private SeekBar dutSeekBar;
    private TextView dutSeekBarProgress;
    private ImageButton addVectorBtn;
    private ImageButton addBitmapBtn;
    private ImageButton backBtn;
    private ImageButton goingBtn;
    private ImageButton clearBtn;
    private ImageButton watermarkBtn;

    private DrawingView recordDrawingView;

    /**
     * Set by the matching init method. Methods that touch a tool's views check its flag first,
     * because the view fields stay null for tools that were never set up.
     */
    private boolean isDrag = false;
    private boolean isPaint = false;
    private boolean isShape = false;
    private boolean isSize = false;
    private boolean isColor = false;
    private boolean isDut = false;
    private boolean isVevtor = false;
    private boolean isBitmap = false;
    private boolean isClear = false;
    private boolean isWatermark = false;

    /**
     * Current tool mode. The title bar starts in DRAG, so drawing stays off until the pen or shape
     * button is pressed.
     */
    private int status = DRAG;
    private int paintShape = HOLLOWSQUARE;
    private int paintSize = SIZE1;
    private int paintColor = BLACK;

    /**
     * One shared popup field. Each show method replaces it, and the item listeners dismiss
     * whichever popup was created last.
     */
    private PopupWindow popupWindow;

    private FrameLayout mDocView;
    private MuPDFReaderView mPDFView;
    private TextView mPageNumberView;
    private Button previousBtn;
    private Button nextBtn;
    private SeekBar mPageNumberSeekBar;
    private MuPDFCore core;
    private AlertDialog.Builder mAlertBuilder;
    private EditText mPasswordView;

    private FileResource mFileResource;

    private FrameLayout recordImgLayout;
    private RadioGroup canvasRadioGroup;
    private ImageButton canvasAdd;
    /**
     * Source of canvas radio-button ids. It is only ever incremented, so a deleted canvas's id is
     * never reused as a key.
     */
    private int canvasNum = 0;

    /**
     * Key of the canvas or page now on screen. -1 means nothing has been selected yet. In canvas
     * mode, 0 means the previous canvas was deleted and must not be saved back. In PDF mode it
     * holds the zero-based page index.
     */
    private int selectCanvas = -1;
    /**
     * Saved strokes (and, in canvas mode, images) for each canvas id or PDF page index. They are
     * restored when that canvas or page is shown again.
     */
    private SparseArray<RecordCanvas> mRecordCanvasSparseArray = new SparseArray<>();

    private ImageView watermark;

    private FrameLayout recordScreen;

    private Button startBtn;
    private ImageButton pauseBtn;
    private TextView recordTimeText;

    private Recorder mRecorder;
    private LocalVedioResource mLocalVedioResource;

    /**
     * Written on the main thread and then read by the background copy thread started in
     * onActivityResult.
     */
    private String picturePath = null;

    static {
        // Lets AppCompat inflate vector drawables from resources on platform versions without
        // native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only gallery picks started by the image button are handled. The request code and the
        // app's own result code must both match, and a null Intent is ignored.
        if (isBitmap && requestCode == Constants.REQUEST_CODE && resultCode == Constants.RESULT_CODE && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};


            // Resolves the content Uri to a file path through the MediaStore DATA column. If the
            // query returns no cursor, the Uri's own path is used instead.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                picturePath = selectedImage.getPath();
            }
            LogUtils.debug(picturePath);
            // Work only starts when the resolved path names an existing file. A null or stale path
            // shows an error toast.
            if (picturePath != null && new File(picturePath).exists()) {
                // Copying the file and touching the database run off the main thread. Only the
                // view creation is posted back through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = null;
                        // If this source path was already imported, its earlier copy under
                        // IMAGE_PATH is reused, so picking the same picture twice does not copy it
                        // again.
                        List<BitmapResource> bitmapResources = BitmapResourceModel.instance(RecordBaseActivity.this).existBitmapResourceByUrl(picturePath);
                        if (bitmapResources.size() > 0) {
                            BitmapResource bitmapResource = bitmapResources.get(0);
                            filePath = StorageDirectory.IMAGE_PATH + bitmapResource.getId() + "." + bitmapResource.getType();
                        } else {
                            // Splits the last path segment at dots. For "/sdcard/a.b.png" this
                            // gives name ["a","b","png"], so fileName becomes "ab" (joined without
                            // dots) and type becomes "png".
                            String[] strings = picturePath.split("/");
                            String[] name = null;

                            if (strings.length > 1) {
                                name = strings[strings.length - 1].split("\\.");
                            }

                            // A path without a slash, or a file name without an extension, cannot
                            // be stored with a type, so the pick is dropped.
                            if (name == null || name.length < 2) {
                                ToastUtils.displayTextShort(RecordBaseActivity.this, "图片资源路径出错，请重新选择。");
                                return;
                            }

                            String fileName = "";
                            for (int i = 0; i < name.length - 1; i++) {
                                fileName += name[i];
                            }
                            String type = name[name.length - 1];

                            // The copy is named with a new id and the original extension. The
                            // source path is kept in the record so the reuse lookup above can find
                            // it later.
                            BitmapResource bitmapResource = new BitmapResource(UUIDUtils.createId(), fileName, type, picturePath);
                            filePath = StorageDirectory.IMAGE_PATH + bitmapResource.getId() + "." + bitmapResource.getType();
                            FileUtil.copyFile(picturePath, filePath);
                            BitmapResourceModel.instance(RecordBaseActivity.this).addBitmapResource(bitmapResource);
                        }
                        final List<String> filePathList = new ArrayList<>();
                        filePathList.add(filePath);
                        // FreeImageView must be created on the main thread, so the single-item
                        // list is posted through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addFreeImageView(filePathList);
                            }
                        });
                    }
                }).start();
                // Switches to move mode right away, before the background copy finishes, so the
                // image can be dragged as soon as it appears.
                dragBtn.performClick();
            } else {
                ToastUtils.displayTextShort(this, "所选图片路径错误");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the title bar, then the bottom bar, then applies the starting DRAG mode. The mode
     * step needs every tool view already found. When the image tool is enabled, images passed in
     * the "SelectBitmapResources" extra are placed straight away; a missing extra gives null,
     * which addFreeImageView ignores.
     */
    protected void initView(Bundle savedInstanceState) {
        recordScreen = (FrameLayout) findViewById(R.id.record_screen);
        recordDrawingView = (DrawingView) findViewById(R.id.record_screen_drawingView);
        initTitleView();
        initBottomView(savedInstanceState);
        // Under DRAG this uses the colour, size and opacity views without checking their flags, so
        // those tools must be set up whenever the drag tool is.
        updateStatusView();

        if (isBitmap) {
            ArrayList<String> selectBitmapPaths = getIntent().getStringArrayListExtra("SelectBitmapResources");
            addFreeImageView(selectBitmapPaths);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A recording left paused (for example by onPause) offers to resume. Resuming goes through
        // the pause button so its icon and debounce time stay in step.
        if (mRecorder != null && mRecorder.getStatus() == Recorder.PAUSE) {
            DialogFragment.showDialogFragment(getFragmentManager(), "提示", "是否需要继续录制微课？", "继续录制", new SimpleDialogFragment.SimpleDialogListener() {
                @Override
                public void dialogListener() {
                    // The status is checked again because the recorder may have been ended or
                    // cancelled while the dialog was open.
                    if (mRecorder != null && mRecorder.getStatus() == Recorder.PAUSE) {
                        pauseBtn.performClick();
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses through the button's own listener rather than calling the recorder directly, so
        // the button icon shows the paused state.
        if (mRecorder != null && mRecorder.getStatus() == Recorder.RECORDING) {
            pauseBtn.performClick();
        }
    }

    /**
     * Cancels any recorder still alive, so leaving the screen does not keep capturing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecorder != null) {
            mRecorder.cancelRecorder();
            mRecorder = null;
        }
    }

    @Override
    public void onBackPress() {
        // Leaving while a recording is active or paused needs confirmation. The recording is
        // paused first, so nothing more is captured while the dialog is shown.
        if (mRecorder != null && mRecorder.getStatus() != Recorder.NONE) {
            if (mRecorder.getStatus() == Recorder.RECORDING) {
                pauseBtn.performClick();
            }

            DialogFragment.showDialogFragment(getFragmentManager(), "警告", "是否放弃录制微课？", "放弃录制", new SimpleDialogFragment.SimpleDialogListener() {
                @Override
                public void dialogListener() {
                    // Giving up cancels the recorder, deletes the partial video file, then
                    // performs the normal back action.
                    mRecorder.cancelRecorder();
                    mRecorder = null;
                    deleteVideo();
                    RecordBaseActivity.super.onBackPress();
                }

                @Override
                public void onDismiss() {

                }
            });
        } else {
            // With no active recording, back behaves as it does in BaseActivity.
            super.onBackPress();
        }

    }

    /**
     * Sizes the title bar from screen width, using a 1920-pixel-wide design as the reference. It
     * then hands the shared square button params to the subclass hook, which enables individual
     * tools.
     */
    private void initTitleView() {
        titleLayout = (PercentLinearLayout) findViewById(R.id.record_title);
        finishBtn = (ImageButton) findViewById(R.id.record_title_finish);

        // Item size is 75/1920 of the screen width. At 1280 px this is 1280*75/1920 = 50, and the
        // bar height is 50*100/80 = 62 after integer division.
        int layoutItemHeight = (NuttywkeApplication.screenWidth * 75 / 1920);
        PercentRelativeLayout.LayoutParams paramsLayout = (PercentRelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        paramsLayout.height = layoutItemHeight * 100 / 80;
        titleLayout.setLayoutParams(paramsLayout);

        // This same LayoutParams instance is later set on every tool button passed through the
        // hook, so all of them share one size.
        PercentLinearLayout.LayoutParams params = (PercentLinearLayout.LayoutParams) finishBtn.getLayoutParams();
        params.height = layoutItemHeight;
        params.width = layoutItemHeight;
        finishBtn.setLayoutParams(params);

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // Hook where subclasses call the init*View methods for the tools they want. By default no
        // tool is added.
        initTitleView(params);
    }

    /**
     * Empty by default. Overrides receive the finish button's LayoutParams so every tool button
     * matches its size.
     */
    protected void initTitleView(PercentLinearLayout.LayoutParams params) {

    }

    /**
     * Enables move mode. In this mode images can be dragged, their delete buttons are shown, and
     * the drawing tools are greyed out.
     */
    protected void initDragView(PercentLinearLayout.LayoutParams params) {
        isDrag = true;
        dragBtn = (ImageButton) findViewById(R.id.record_title_drag);
        dragBtn.setLayoutParams(params);
        dragBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = DRAG;
                updateStatusView();
                // Pairs with the Drawing() call made by the pen and shape buttons; this one
                // switches the DrawingView out of drawing.
                recordDrawingView.noDrawing();
            }
        });
    }

    /**
     * Enables the pen. Pressing it selects PAINT mode, and updateStatusView then configures a
     * stroked pen with the current size and colour.
     */
    protected void initPaintView(PercentLinearLayout.LayoutParams params) {
        isPaint = true;
        paintBtn = (ImageButton) findViewById(R.id.record_title_paint);
        paintBtn.setLayoutParams(params);
        paintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = PAINT;
                updateStatusView();
                recordDrawingView.Drawing();
            }
        });
    }

    /**
     * Enables shapes. Each press selects SHAPE mode and also opens the shape picker, so the active
     * shape can be changed from the same button.
     */
    protected void initShapeView(PercentLinearLayout.LayoutParams params) {
        isShape = true;
        shapeBtn = (ImageButton) findViewById(R.id.record_title_shape);
        shapeBtn.setLayoutParams(params);
        shapeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = SHAPE;
                updateStatusView();
                recordDrawingView.Drawing();
                // The picker leaves this button highlighted when it closes, because in SHAPE mode
                // it is the selected tool.
                showPopupWindow(shapeBtn);
            }
        });
    }

    /**
     * Enables the stroke-size picker. In move mode the press is ignored, since there is no stroke
     * to size.
     */
    protected void initSizeView(PercentLinearLayout.LayoutParams params) {
        isSize = true;
        sizeBtn = (ImageButton) findViewById(R.id.record_title_size);
        sizeBtn.setLayoutParams(params);
        sizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != DRAG) {
                    showPopupWindow(sizeBtn);
                }
            }
        });
    }

    /**
     * Enables the colour picker. The popup anchors on the surrounding layout rather than on the
     * image button, so the highlight covers the swatch as well.
     */
    protected void initColorView(PercentLinearLayout.LayoutParams params) {
        isColor = true;
        colorViewLayout = (RelativeLayout) findViewById(R.id.record_title_color_layout);
        colorBtn = (ImageButton) findViewById(R.id.record_title_color_img);
        colorView = (ImageView) findViewById(R.id.record_title_color);
        colorViewLayout.setLayoutParams(params);
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != DRAG) {
                    showPopupWindow(colorViewLayout);
                }
            }
        });
    }

    /**
     * Enables the opacity slider. Its progress of 0 to 100 maps to paint alpha in move mode is
     * blocked by snapping the slider back.
     */
    protected void initDutView() {
        isDut = true;
        dutTitle = (TextView) findViewById(R.id.record_title_dut);
        dutSeekBar = (SeekBar) findViewById(R.id.record_title_dut_seekBar);
        dutSeekBarProgress = (TextView) findViewById(R.id.record_title_dut_seekBar_progress);

        PercentLinearLayout.LayoutParams paramsSeekBar = (PercentLinearLayout.LayoutParams) dutSeekBar.getLayoutParams();
        // Slider width is 195/1920 of the screen width, for example 130 px on a 1280 px screen.
        paramsSeekBar.width = NuttywkeApplication.screenWidth * 195 / 1920;
        dutSeekBar.setLayoutParams(paramsSeekBar);

        // oldprogress lives in this listener and holds the value to restore while the slider is
        // locked in DRAG mode.
        dutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int oldprogress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // In move mode every change is undone by resetting to the value captured when the
                // touch began.
                if (status == DRAG) {
                    seekBar.setProgress(oldprogress);
                } else {
                    dutSeekBarProgress.setText(progress + "%");
                    // Converts percent to an alpha of 0 to 255 with integer division. For example,
                    // 50% gives 255*50/100 = 127.
                    int dutNum = 255 * progress / 100;
                    recordDrawingView.setPaintAlpha(dutNum);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers the position only in DRAG, because only then is the change reverted.
                if (status == DRAG) {
                    oldprogress = seekBar.getProgress();
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Enables the subject-symbol picker. It shares a cap with gallery images of 20 items on the
     * image layer.
     */
    protected void initVectorView(PercentLinearLayout.LayoutParams params) {
        isVevtor = true;
        addVectorBtn = (ImageButton) findViewById(R.id.record_title_addvevtor);
        addVectorBtn.setLayoutParams(params);
        addVectorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child count is halved before comparing with 20, so the cap is reached at 40
                // children. The image layer also holds DeleteView children next to the image
                // views, as updateFreeImgDeleteBtn shows.
                if (recordImgLayout.getChildCount() / 2 >= 20) {
                    ToastUtils.displayTextShort(RecordBaseActivity.this, "视频录制最多只能添加20张学科符号和图片");
                } else {
                    showVectorWindow(addVectorBtn);
                }
            }
        });
    }

    /**
     * Enables gallery images. The pick result comes back through onActivityResult, which checks
     * isBitmap before acting.
     */
    protected void initBitmapView(PercentLinearLayout.LayoutParams params) {
        isBitmap = true;
        addBitmapBtn = (ImageButton) findViewById(R.id.record_title_addbitmap);
        addBitmapBtn.setLayoutParams(params);
        addBitmapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordImgLayout.getChildCount() / 2 >= 20) {
                    ToastUtils.displayTextShort(RecordBaseActivity.this, "视频录制最多只能添加20张学科符号和图片");
                } else {
                    // Opens the system image picker on external media. The result path is resolved
                    // in onActivityResult.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, Constants.REQUEST_CODE);
                }

            }
        });

    }

    /**
     * Enables undo, redo and clear. One shared listener tells the three buttons apart by view id.
     */
    protected void initClearView(PercentLinearLayout.LayoutParams params) {
        isClear = true;
        backBtn = (ImageButton) findViewById(R.id.record_title_back);
        goingBtn = (ImageButton) findViewById(R.id.record_title_going);
        clearBtn = (ImageButton) findViewById(R.id.record_title_clear);

        View.OnClickListener paintOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.record_title_back:
                        // Undo needs at least one recorded graph. Each action then refreshes the
                        // enabled and disabled icons.
                        if (recordDrawingView.getGraphRecordList().size() != 0) {
                            recordDrawingView.back();
                            updateBackAndGoingView();
                        }
                        break;
                    case R.id.record_title_going:
                        // Redo is possible while the temp list holds more entries than the live
                        // list; the difference is the number of steps that can be redone.
                        if (recordDrawingView.getGraphRecordListTemp().size() - recordDrawingView.getGraphRecordList().size() != 0) {
                            recordDrawingView.forward();
                            updateBackAndGoingView();
                        }
                        break;
                    case R.id.record_title_clear:
                        if (recordDrawingView.getGraphRecordList().size() != 0) {
                            recordDrawingView.clear();
                            updateBackAndGoingView();
                        }
                        break;
                }
            }
        };

        backBtn.setLayoutParams(params);
        backBtn.setOnClickListener(paintOnClickListener);

        goingBtn.setLayoutParams(params);
        goingBtn.setOnClickListener(paintOnClickListener);

        clearBtn.setLayoutParams(params);
        clearBtn.setOnClickListener(paintOnClickListener);

        // Keeps the undo and redo icons current after each new stroke. The refresh is posted to
        // mHandler, whose looper is the one the activity was built on.
        recordDrawingView.setDrawingListener(new DrawingView.DrawingListener() {
            @Override
            public void onDrawingListener(List<DrawingView.GraphRecord> recordList, List<DrawingView.GraphRecord> recordListTemp) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateBackAndGoingView();
                    }
                });
            }
        });
    }

    /**
     * Enables the logo watermark. Each button press toggles its visibility and the button
     * highlight together.
     */
    protected void initWatermarkView(PercentLinearLayout.LayoutParams params) {
        isWatermark = true;
        watermarkBtn = (ImageButton) findViewById(R.id.record_title_watermark);
        watermark = (ImageView) findViewById(R.id.logo_watermark);

        FrameLayout.LayoutParams paramsShuiYin = (FrameLayout.LayoutParams) watermark.getLayoutParams();
        // Integer steps: screenWidth*2/1920 is 2 at 1920 px but 1 at 1280 px, so the logo is
        // 440x112 or 220x56.
        paramsShuiYin.width = NuttywkeApplication.screenWidth * 2 / 1920 * 220;
        paramsShuiYin.height = NuttywkeApplication.screenWidth * 2 / 1920 * 56;
        watermark.setLayoutParams(paramsShuiYin);

        watermarkBtn.setLayoutParams(params);
        watermarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE is treated as off. Any other visibility counts as on and is hidden by the
                // next press.
                if (watermark.getVisibility() == View.GONE) {
                    watermark.setVisibility(View.VISIBLE);
                    watermarkBtn.setBackground(getResources().getDrawable(R.drawable.btn_selbg));
                } else {
                    watermark.setVisibility(View.GONE);
                    watermarkBtn.setBackground(getResources().getDrawable(android.R.color.transparent));
                }
            }
        });
    }

    /**
     * Applies status to the title bar. It first clears the highlight from all three mode buttons
     * and updates the image delete buttons, then highlights the active mode and enables or greys
     * its related controls.
     */
    private void updateStatusView() {
        if (isDrag) {
            dragBtn.setBackground(getResources().getDrawable(android.R.color.transparent));
        }
        if (isPaint) {
            paintBtn.setBackground(getResources().getDrawable(android.R.color.transparent));
        }
        if (isShape) {
            shapeBtn.setBackground(getResources().getDrawable(android.R.color.transparent));
        }

        // Delete buttons on placed images are shown only in move mode.
        updateFreeImgDeleteBtn();

        // Each case only acts when its mode's tool exists, so an unknown status or a disabled tool
        // leaves every mode button unhighlighted.
        switch (status) {
            case DRAG:
                // Move mode greys the colour icon, swatch, opacity slider and size icon, because
                // none of them apply.
                if (isDrag) {
                    dragBtn.setBackground(getResources().getDrawable(R.drawable.btn_selbg));
                    colorBtn.setImageResource(R.drawable.icon_wklz_19_no);
                    colorView.setBackgroundColor(Color.LTGRAY);
                    updateSeekBar();
                    updateDisabledPaintSizeView();
                }
                break;
            case PAINT:
                if (isPaint) {
                    paintBtn.setBackground(getResources().getDrawable(R.drawable.btn_selbg));
                    colorBtn.setImageResource(R.drawable.icon_wklz_19);
                    recordDrawingView.setType(DrawingView.TYPE_PEN);
                    recordDrawingView.setPaintStyle(Paint.Style.STROKE);
                    updateSeekBar();
                    updatePaintSizeView();
                    updatePaintColorView();
                }
                break;
            case SHAPE:
                if (isShape) {
                    shapeBtn.setBackground(getResources().getDrawable(R.drawable.btn_selbg));
                    colorBtn.setImageResource(R.drawable.icon_wklz_19);
                    updateSeekBar();
                    updatePaintSizeView();
                    updatePaintColorView();
                    updatePaintShape();
                }
                break;
        }
    }

    /**
     * Walks the image layer and shows each DeleteView only when status is DRAG, hiding it in
     * drawing modes so it cannot be tapped while drawing.
     */
    private void updateFreeImgDeleteBtn() {
        if (isBitmap) {
            for (int i = 0; i < recordImgLayout.getChildCount(); i++) {
                View view = recordImgLayout.getChildAt(i);
                if (view instanceof FreeImageView.DeleteView) {
                    if (status == DRAG) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Switches the opacity slider between a grey, inactive look in DRAG mode and the normal look
     * in PAINT and SHAPE. The slider value itself is not changed here.
     */
    private void updateSeekBar() {
        switch (status) {
            case DRAG:
                dutTitle.setTextColor(Color.LTGRAY);
                dutSeekBarProgress.setTextColor(Color.LTGRAY);

                // The old drawable's bounds are copied onto the replacement, so the new drawable
                // draws at the same size without waiting for a layout pass.
                Rect bounds = dutSeekBar.getProgressDrawable().getBounds();
                dutSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_record_gary));
                dutSeekBar.getProgressDrawable().setBounds(bounds);
                break;
            case PAINT:
                dutTitle.setTextColor(getResources().getColor(R.color.font_1));
                dutSeekBarProgress.setTextColor(getResources().getColor(R.color.font_1));

                bounds = dutSeekBar.getProgressDrawable().getBounds();
                dutSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.record_seek_bar));
                dutSeekBar.getProgressDrawable().setBounds(bounds);
                break;
            case SHAPE:
                dutTitle.setTextColor(getResources().getColor(R.color.font_1));
                dutSeekBarProgress.setTextColor(getResources().getColor(R.color.font_1));

                bounds = dutSeekBar.getProgressDrawable().getBounds();
                dutSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.record_seek_bar));
                dutSeekBar.getProgressDrawable().setBounds(bounds);
                break;
        }
    }

    /**
     * Maps paintShape to the shape icon, a DrawingView type (rectangle or circle) and a paint
     * style (STROKE for hollow, FILL for solid).
     */
    private void updatePaintShape() {
        if (isShape) {
            switch (paintShape) {
                case HOLLOWSQUARE:
                    shapeBtn.setImageResource(R.drawable.icon_wklz_11);
                    recordDrawingView.setType(DrawingView.TYPE_RECT);
                    recordDrawingView.setPaintStyle(Paint.Style.STROKE);
                    break;
                case SOLIDSQUARE:
                    shapeBtn.setImageResource(R.drawable.icon_wklz_11_4);
                    recordDrawingView.setType(DrawingView.TYPE_RECT);
                    recordDrawingView.setPaintStyle(Paint.Style.FILL);
                    break;
                case HOLLOWCIRCLE:
                    shapeBtn.setImageResource(R.drawable.icon_wklz_11_2);
                    recordDrawingView.setType(DrawingView.TYPE_CIRCLE);
                    recordDrawingView.setPaintStyle(Paint.Style.STROKE);
                    break;
                case SOLIDCIRCLE:
                    shapeBtn.setImageResource(R.drawable.icon_wklz_11_3);
                    recordDrawingView.setType(DrawingView.TYPE_CIRCLE);
                    recordDrawingView.setPaintStyle(Paint.Style.FILL);
                    break;
            }
        }
    }

    /**
     * Pushes paintSize to the DrawingView and shows the matching active size icon. A value other
     * than the three sizes leaves the icon unchanged.
     */
    private void updatePaintSizeView() {
        if (isSize) {
            recordDrawingView.setPaintSize(paintSize);
            switch (paintSize) {
                case SIZE3:
                    sizeBtn.setImageResource(R.drawable.icon_wklz_06);
                    break;
                case SIZE2:
                    sizeBtn.setImageResource(R.drawable.icon_wklz_05);
                    break;
                case SIZE1:
                    sizeBtn.setImageResource(R.drawable.icon_wklz_04);
                    break;
            }
        }
    }

    /**
     * Shows the greyed size icon for the current width. Unlike updatePaintSizeView it does not
     * check isSize, so sizeBtn must exist whenever this runs.
     */
    private void updateDisabledPaintSizeView() {
        switch (paintSize) {
            case SIZE3:
                sizeBtn.setImageResource(R.drawable.icon_wklz_06_no);
                break;
            case SIZE2:
                sizeBtn.setImageResource(R.drawable.icon_wklz_05_no);
                break;
            case SIZE1:
                sizeBtn.setImageResource(R.drawable.icon_wklz_04_no);
                break;
        }
    }

    /**
     * Pushes paintColor to the DrawingView and paints the swatch.
     */
    private void updatePaintColorView() {
        if (isColor) {
            recordDrawingView.setPaintColor(paintColor);
            switch (paintColor) {
                case BLACK:
                    colorView.setBackgroundColor(BLACK);
                    break;
                case RED:
                    // The swatch uses Color.RED and resource colours, which need not equal the
                    // RED, YELLOW and BLUE paint values defined above.
                    colorView.setBackgroundColor(Color.RED);
                    break;
                case YELLOW:
                    colorView.setBackgroundColor(getResources().getColor(R.color.view_yellow));
                    break;
                case BLUE:
                    colorView.setBackgroundColor(getResources().getColor(R.color.view_blue));
                    break;
            }
        }
    }

    /**
     * Shows the undo icon as active when any graph is recorded. The redo icon is active when the
     * temp list is longer, for example temp 5 and live 3 leaves two steps to redo.
     */
    private void updateBackAndGoingView() {
        if (isClear) {
            if (recordDrawingView.getGraphRecordList().size() > 0) {
                backBtn.setImageResource(R.drawable.icon_wklz_13);
            } else {
                backBtn.setImageResource(R.drawable.icon_wklz_13_no);
            }

            if (recordDrawingView.getGraphRecordListTemp().size() - recordDrawingView.getGraphRecordList().size() > 0) {
                goingBtn.setImageResource(R.drawable.icon_wklz_14);
            } else {
                goingBtn.setImageResource(R.drawable.icon_wklz_14_no);
            }
        }
    }

    /**
     * Builds and shows the picker popup for the anchor view. The content (shape, size or colour)
     * is chosen by the anchor's id. The anchor is highlighted while the popup is open.
     */
    private void showPopupWindow(final View view) {
        view.setBackground(getResources().getDrawable(R.drawable.btn_selbg));

        View contentView = null;

        // Only the shape button, size button and colour layout call this. Any other anchor would
        // leave contentView null.
        switch (view.getId()) {
            case R.id.record_title_shape:
                contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_record_shape, null);
                ImageButton hollowSquareBtn = (ImageButton) contentView.findViewById(R.id.record_poupwindow_shape_hollow_square);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hollowSquareBtn.getLayoutParams();
                // Each picker cell is 75/1920 of the screen width, the same size as the title bar
                // buttons. One params object is shared by all cells.
                int size = NuttywkeApplication.screenWidth * 75 / 1920;
                params.height = size;
                params.width = size;
                hollowSquareBtn.setLayoutParams(params);
                hollowSquareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No mode check is needed here, because this popup only opens from the
                        // shape button, which has already set SHAPE.
                        paintShape = HOLLOWSQUARE;
                        updatePaintShape();
                        popupWindow.dismiss();
                    }
                });

                ImageButton solidSquareBtn = (ImageButton) contentView.findViewById(R.id.record_poupwindow_shape_solid_square);
                solidSquareBtn.setLayoutParams(params);
                solidSquareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paintShape = SOLIDSQUARE;
                        updatePaintShape();
                        popupWindow.dismiss();
                    }
                });

                ImageButton hollowCircleBtn = (ImageButton) contentView.findViewById(R.id.record_poupwindow_shape_hollow_circle);
                hollowCircleBtn.setLayoutParams(params);
                hollowCircleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paintShape = HOLLOWCIRCLE;
                        updatePaintShape();
                        popupWindow.dismiss();
                    }
                });

                ImageButton solidCircleBtn = (ImageButton) contentView.findViewById(R.id.record_poupwindow_shape_solid_circle);
                solidCircleBtn.setLayoutParams(params);
                solidCircleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paintShape = SOLIDCIRCLE;
                        updatePaintShape();
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.record_title_size:
                contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_record_title_paint, null);
                ImageButton paint1Btn = (ImageButton) contentView.findViewById(R.id.record_title_paint_1);
                LinearLayout.LayoutParams paintParams = (LinearLayout.LayoutParams) paint1Btn.getLayoutParams();
                int size1 = NuttywkeApplication.screenWidth * 75 / 1920;
                paintParams.height = size1;
                paintParams.width = size1;
                paint1Btn.setLayoutParams(paintParams);
                ImageButton paint2Btn = (ImageButton) contentView.findViewById(R.id.record_title_paint_2);
                paint2Btn.setLayoutParams(paintParams);
                ImageButton paint3Btn = (ImageButton) contentView.findViewById(R.id.record_title_paint_3);
                paint3Btn.setLayoutParams(paintParams);

                View.OnClickListener paintSizeOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This checks the mode again when the item is clicked; the popup itself
                        // was only opened outside move mode.
                        if (status != DRAG) {
                            switch (v.getId()) {
                                case R.id.record_title_paint_1:
                                    paintSize = SIZE1;
                                    updatePaintSizeView();
                                    popupWindow.dismiss();
                                    break;
                                case R.id.record_title_paint_2:
                                    paintSize = SIZE2;
                                    updatePaintSizeView();
                                    popupWindow.dismiss();
                                    break;
                                case R.id.record_title_paint_3:
                                    paintSize = SIZE3;
                                    updatePaintSizeView();
                                    popupWindow.dismiss();
                                    break;
                            }
                        }

                    }
                };

                paint1Btn.setOnClickListener(paintSizeOnClickListener);
                paint2Btn.setOnClickListener(paintSizeOnClickListener);
                paint3Btn.setOnClickListener(paintSizeOnClickListener);
                break;

            case R.id.record_title_color_layout:
                contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_record_title_color, null);
                ImageButton blackColorBtn = (ImageButton) contentView.findViewById(R.id.record_title_color_black);
                LinearLayout.LayoutParams colorParams = (LinearLayout.LayoutParams) blackColorBtn.getLayoutParams();
                int size2 = NuttywkeApplication.screenWidth * 75 / 1920;
                colorParams.height = size2;
                colorParams.width = size2;
                blackColorBtn.setLayoutParams(colorParams);
                ImageButton redColorBtn = (ImageButton) contentView.findViewById(R.id.record_title_color_red);
                redColorBtn.setLayoutParams(colorParams);
                ImageButton yellowColorBtn = (ImageButton) contentView.findViewById(R.id.record_title_color_yellow);
                yellowColorBtn.setLayoutParams(colorParams);
                ImageButton blueColorBtn = (ImageButton) contentView.findViewById(R.id.record_title_color_blue);
                blueColorBtn.setLayoutParams(colorParams);

                View.OnClickListener paintColorOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status != DRAG) {
                            switch (v.getId()) {
                                case R.id.record_title_color_black:
                                    paintColor = BLACK;
                                    updatePaintColorView();
                                    popupWindow.dismiss();
                                    break;
                                case R.id.record_title_color_red:
                                    paintColor = RED;
                                    updatePaintColorView();
                                    popupWindow.dismiss();
                                    break;
                                case R.id.record_title_color_yellow:
                                    paintColor = YELLOW;
                                    updatePaintColorView();
                                    popupWindow.dismiss();
                                    break;
                                case R.id.record_title_color_blue:
                                    paintColor = BLUE;
                                    updatePaintColorView();
                                    popupWindow.dismiss();
                                    break;
                            }
                        }

                    }
                };

                blackColorBtn.setOnClickListener(paintColorOnClickListener);
                redColorBtn.setOnClickListener(paintColorOnClickListener);
                yellowColorBtn.setOnClickListener(paintColorOnClickListener);
                blueColorBtn.setOnClickListener(paintColorOnClickListener);
                break;
        }
        // Popup size is 385/1920 of the width by 130/1080 of the height. Passing true makes it
        // focusable, so a touch outside dismisses it.
        popupWindow = new PopupWindow(contentView, NuttywkeApplication.screenWidth * 385 / 1920, NuttywkeApplication.screenHeight * 130 / 1080, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_xlk01));

        // The shape button keeps its highlight after the popup closes, because it marks the active
        // mode. The other anchors lose it.
        if (R.id.record_title_shape != view.getId()) {
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    view.setBackground(getResources().getDrawable(android.R.color.transparent));
                }
            });
        }

        // Centres the popup under the anchor. With a popup 385 wide and an anchor 75 wide, the x
        // offset is -(385-75)/2 = -155. It sits 10 px below.
        popupWindow.showAsDropDown(view, -(popupWindow.getWidth() - view.getWidth()) / 2, 10);
    }

    /**
     * Symbol resource ids for four subjects. The "Min" lists hold the grid thumbnails, and the
     * plain lists hold the symbol placed at the same index.
     */
    private List<Integer> mShuxues, mWulis, mHuaxues, mDilis;
    private List<Integer> mShuxuesMin, mWulisMin, mHuaxuesMin, mDilisMin;

    /**
     * Reloads all eight symbol arrays from resources each time the symbol picker opens.
     */
    private void initData() {
        Resources resources = this.getResources();
        mShuxues = changeTypedArrayTOList(resources.obtainTypedArray(R.array.shuxue));
        mWulis = changeTypedArrayTOList(resources.obtainTypedArray(R.array.wuli));
        mHuaxues = changeTypedArrayTOList(resources.obtainTypedArray(R.array.huaxue));
        mDilis = changeTypedArrayTOList(resources.obtainTypedArray(R.array.dili));
        mShuxuesMin = changeTypedArrayTOList(resources.obtainTypedArray(R.array.shuxue_min));
        mWulisMin = changeTypedArrayTOList(resources.obtainTypedArray(R.array.wuli_min));
        mHuaxuesMin = changeTypedArrayTOList(resources.obtainTypedArray(R.array.huaxue_min));
        mDilisMin = changeTypedArrayTOList(resources.obtainTypedArray(R.array.dili_min));
    }

    /**
     * Copies a typed array's resource ids into a list, in order. An entry with no resource becomes
     * 0.
     */
    private List<Integer> changeTypedArrayTOList(TypedArray typedArray) {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0; i < typedArray.length(); i++) {
            integers.add(typedArray.getResourceId(i, 0));
        }
        return integers;
    }

    /**
     * Shows an 8-column grid of symbol thumbnails for the checked subject tab. Picking one places
     * the full-size symbol with the same index and closes the popup.
     */
    private void showVectorWindow(final View v) {
        v.setBackground(getResources().getDrawable(R.drawable.btn_selbg));
        initData();

        // The grid starts on the first subject's thumbnails. This list object is given to the
        // adapter and later refilled in place.
        final List<Integer> vectorIDs = new ArrayList<>();
        vectorIDs.addAll(mShuxuesMin);

        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_record_title_vector, null);

        final RadioGroup vectorRg = (RadioGroup) contentView.findViewById(R.id.vector_radiogroup);
        RecyclerView vectorRecyclerView = (RecyclerView) contentView.findViewById(R.id.vector_recyclerview);
        vectorRecyclerView.setLayoutManager(new GridLayoutManager(this, 8));
        vectorRecyclerView.addItemDecoration(new SymbolGridItemDecoration(this, 8));
        final RecycleVectorAdapter vectorAdapter = new RecycleVectorAdapter(this, vectorIDs);
        vectorAdapter.setOnItemClickListener(new RecycleVectorAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Thumbnail and full-size arrays must have the same length and order, because the
                // tapped index is reused. If no tab is checked, 0 is passed on.
                int data = 0;
                switch (vectorRg.getCheckedRadioButtonId()) {
                    case R.id.vector_shuxue:
                        data = mShuxues.get(pos);
                        break;
                    case R.id.vector_wuli:
                        data = mWulis.get(pos);
                        break;
                    case R.id.vector_huaxue:
                        data = mHuaxues.get(pos);
                        break;
                    case R.id.vector_dili:
                        data = mDilis.get(pos);
                        break;
                }
                addVectorView(data);
                popupWindow.dismiss();
            }
        });
        vectorRecyclerView.setAdapter(vectorAdapter);

        vectorRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching subject clears and refills the same list, then notifies the adapter
                // instead of building a new one.
                vectorIDs.clear();
                switch (checkedId) {
                    case R.id.vector_shuxue:
                        vectorIDs.addAll(mShuxuesMin);
                        break;
                    case R.id.vector_wuli:
                        vectorIDs.addAll(mWulisMin);
                        break;
                    case R.id.vector_huaxue:
                        vectorIDs.addAll(mHuaxuesMin);
                        break;
                    case R.id.vector_dili:
                        vectorIDs.addAll(mDilisMin);
                        break;
                }
                vectorAdapter.notifyDataSetChanged();
            }
        });

        // Sizes the popup to the 80/1920 cell grid: 8 cells across and 9 cells down plus 20 px. On
        // a 1920 px wide screen this is 640 x 740.
        popupWindow = new PopupWindow(contentView, NuttywkeApplication.screenWidth * 8 * 80 / 1920, NuttywkeApplication.screenWidth * 9 * 80 / 1920 + 20, true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setBackground(getResources().getDrawable(android.R.color.transparent));
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_xlk01));
        popupWindow.showAsDropDown(v, -(popupWindow.getWidth() - v.getWidth()) / 2, 10);
    }

    /**
     * Runs the initBottom hook first, so subclasses can set up canvases or a PDF. It then wires
     * the pause and start/stop buttons that control mRecorder.
     */
    private void initBottomView(Bundle savedInstanceState) {
        initBottom(savedInstanceState);

        pauseBtn = (ImageButton) findViewById(R.id.bottom_record_btn_pause);
        recordTimeText = (TextView) findViewById(R.id.bottom_record_time_text);
        startBtn = (Button) findViewById(R.id.bottom_record_btn_start);

        // The pause button is a square 80/1920 of the screen width.
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) pauseBtn.getLayoutParams();
        params.width = NuttywkeApplication.screenWidth * 80 / 1920;
        params.height = NuttywkeApplication.screenWidth * 80 / 1920;
        pauseBtn.setLayoutParams(params);

        // time holds the moment of the last toggle. A press within 1000 ms of it is ignored in
        // both directions, which keeps a double tap from pausing and resuming at once.
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            private long time = 0;

            @Override
            public void onClick(View v) {
                if (mRecorder != null) {
                    // Toggles by recorder state. From PAUSE it resumes and shows one icon; from
                    // RECORDING it calls stopRecorder to pause and shows the other icon.
                    if (mRecorder.getStatus() == Recorder.PAUSE && System.currentTimeMillis() - time > 1000) {
                        v.setBackgroundResource(R.drawable.icon_wklz_zt);
                        mRecorder.reStartRecorder();
                        time = System.currentTimeMillis();
                        ToastUtils.displayTextShort(RecordBaseActivity.this, "继续录制微课");
                    } else if (mRecorder.getStatus() == Recorder.RECORDING && System.currentTimeMillis() - time > 1000) {
                        v.setBackgroundResource(R.drawable.icon_wklz_jx);
                        mRecorder.stopRecorder();
                        time = System.currentTimeMillis();
                        ToastUtils.displayTextShort(RecordBaseActivity.this, "暂停录制微课");
                    }
                }
            }
        });

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recorder, a press starts a new recording. With an active or paused one,
                // it tries to end it.
                if (mRecorder == null) {
                    startBtn.setText("结束录制");
                    pauseBtn.setBackgroundResource(R.drawable.icon_wklz_zt);
                    // The formatted date becomes the resource's record time and, later, the Course
                    // title.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
                    String date = sDateFormat.format(new Date());
                    String id = UUIDUtils.createId();
                    // One new id names the video, the Recorder output and the thumbnail file (id +
                    // ".jpeg"). The current login user's id is stored as the owner.
                    mLocalVedioResource = new LocalVedioResource(id, NuttywkeApplication.getLoginUser(RecordBaseActivity.this).getId(), date, "mp4", id + ".jpeg", 0);
                    // A null result means recording is not available on this device. mRecorder
                    // then stays null, so the next press tries again.
                    mRecorder = Recorder.getRecorderInstence(recordScreen, mLocalVedioResource.getId());
                    if (mRecorder != null) {
                        // A 10-minute timer with 1-second ticks. Each tick shows the time and
                        // stores the raw milliseconds in the text view's tag for the stop check
                        // below.
                        mRecorder.startRecorder(new CountDownTimer(10 * 60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                recordTimeText.setText(TimeUtil.changeLong2String(millisUntilFinished));
                                recordTimeText.setTag(millisUntilFinished);
                            }

                            @Override
                            public void onFinish(long millisUntilFinished) {
                                if (mRecorder != null) {
                                    recordTimeText.setText(TimeUtil.changeLong2String(millisUntilFinished));
                                    recordTimeText.setTag(millisUntilFinished);
                                    ToastUtils.displayTextShort(RecordBaseActivity.this, "录制视频时间不得超过10分钟。");
                                    // When the time limit is reached, the stop path runs through
                                    // the start button, as if the user had pressed it.
                                    startBtn.performClick();
                                }
                            }
                        });
                        ToastUtils.displayTextShort(RecordBaseActivity.this, "开始录制微课");
                    } else {
                        ToastUtils.displayTextLong(RecordBaseActivity.this, "抱歉，你所使用的机型不支持录制微课。");
                    }
                } else if (mRecorder != null && mRecorder.getStatus() != Recorder.NONE) {
                    // Reads the last timer value stored in the tag. Before the first tick the tag
                    // is null and counts as 0, so stopping that early is refused.
                    long time = recordTimeText.getTag() == null ? 0 : (long) recordTimeText.getTag();
                    // Values under 30 000 ms refuse to stop. The recording keeps running and the
                    // button text is unchanged.
                    if (time < 30 * 1000) {
                        ToastUtils.displayTextShort(RecordBaseActivity.this, "录制视频时间不得少于30秒。");
                    } else {
                        startBtn.setText("开始录制");
                        // The finished dialog cannot be cancelled, so the user must pick save,
                        // edit or delete for the new video.
                        RecordFinishedDialogFragment recordFinishedDialogFragment = new RecordFinishedDialogFragment();
                        recordFinishedDialogFragment.setRecordFinishedDialogListener(new RecordFinishedDialogFragment.RecordFinishedDialogListener() {
                            @Override
                            public void recordListener(int id) {
                                switch (id) {
                                    // Save stores the video record, creates its thumbnail, and
                                    // opens MainActivity with "gotomycourse" set to 1.
                                    case R.id.dialog_record_btn_save:
                                        LocalVedioResourceModel.instance(RecordBaseActivity.this).addLocalVedioResource(mLocalVedioResource);
                                        VedioUtil.savePicture(mLocalVedioResource.getId());
                                        Intent intent = new Intent(RecordBaseActivity.this, MainActivity.class);
                                        intent.putExtra("gotomycourse", 1);
                                        LogUtils.debug("gotomycourse" + intent.getIntExtra("gotomycourse", 0));
                                        startActivity(intent);
                                        break;
                                    // Edit stores the video record, then goes back and opens the
                                    // upload screen. The recorder is already null by then, so
                                    // onBackPress does not ask for confirmation.
                                    case R.id.dialog_record_btn_edit:
                                        LocalVedioResourceModel.instance(RecordBaseActivity.this).addLocalVedioResource(mLocalVedioResource);
                                        VedioUtil.savePicture(mLocalVedioResource.getId());
                                        onBackPress();
                                        Intent uploadIntent = new Intent(RecordBaseActivity.this, UploadActivity.class);
                                        uploadIntent.putExtra("Course", changeLocalVedioToCourse(mLocalVedioResource));
                                        startActivity(uploadIntent);
                                        break;
                                    // Delete removes the video file and clears mLocalVedioResource
                                    // before going back.
                                    case R.id.dialog_record_btn_delete:
                                        deleteVideo();
                                        onBackPress();
                                        break;
                                }
                            }
                        });
                        recordFinishedDialogFragment.setCancelable(false);
                        recordFinishedDialogFragment.show(getFragmentManager(), "RecordBaseActivity");

                        ToastUtils.displayTextShort(RecordBaseActivity.this, "结束录制微课");
                        // The recorder is cancelled right after the dialog is shown. The dialog
                        // choices run later, once mRecorder is already null.
                        mRecorder.cancelRecorder();
                        mRecorder = null;
                        pauseBtn.setBackgroundResource(R.drawable.icon_wklz_jx);
                    }
                }
            }
        });
    }

    /**
     * Hook run before the bottom bar is wired. Subclasses can call initBitmapRecorder or initPDF
     * here. Empty by default.
     */
    protected void initBottom(Bundle savedInstanceState) {

    }

    /**
     * Builds a Course from a local video record. Paths are made absolute with the storage folders,
     * and the record time becomes the title.
     */
    private Course changeLocalVedioToCourse(LocalVedioResource resource) {
        Course course = new Course();
        course.setId(resource.getId());
        course.setPicturePath(StorageDirectory.VEDIO_IMAGE_PATH + resource.getPicturePath());
        // The title is the "yyyy-MM-dd    HH:mm:ss" string stored when recording started.
        course.setTitle(resource.getRecordTime());
        course.setPath(StorageDirectory.VEDIO_PATH + resource.getId() + "." + resource.getType());
        course.setIsEdit(resource.getIsEdit());
        return course;
    }

    /**
     * Enables numbered canvases as radio buttons. Switching canvas saves the strokes and images of
     * the one being left, then restores those of the one chosen. At the end it creates the first
     * canvas.
     */
    protected void initBitmapRecorder() {
        recordImgLayout = (FrameLayout) findViewById(R.id.record_screen_imglayout);

        canvasRadioGroup = (RadioGroup) findViewById(R.id.bottom_record_radiogroup_canvas);
        canvasAdd = (ImageButton) findViewById(R.id.bottom_record_canvas_add);

        canvasRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first selection (selectCanvas -1) only records the id. A value of 0, set
                // after a delete, skips saving, because that canvas is gone.
                if (selectCanvas > -1) {
                    // Snapshots the current undo lists and the record of every FreeImageView on
                    // the image layer under the outgoing canvas id.
                    if (selectCanvas > 0) {
                        List<FreeImageView.FreeImgRecord> freeImgRecords = new ArrayList<>();
                        for (int i = 0; i < recordImgLayout.getChildCount(); i++) {
                            View view = recordImgLayout.getChildAt(i);
                            if (view instanceof FreeImageView) {
                                freeImgRecords.add(((FreeImageView) view).getFreeImgRecord());
                            }

                        }
                        mRecordCanvasSparseArray.put(selectCanvas, new RecordCanvas(recordDrawingView.getGraphRecordList(), recordDrawingView.getGraphRecordListTemp(), freeImgRecords));
                    }

                    // The image layer is emptied and rebuilt from the target canvas's records. A
                    // canvas never saved starts with no strokes and no images.
                    recordImgLayout.removeAllViews();
                    RecordCanvas recordCanvas = mRecordCanvasSparseArray.get(checkedId);
                    if (recordCanvas == null) {
                        recordDrawingView.clearAll(new ArrayList<DrawingView.GraphRecord>(), new ArrayList<DrawingView.GraphRecord>());
                    } else {
                        recordDrawingView.clearAll(recordCanvas.getGraphRecordList(), recordCanvas.getGraphRecordListTemp());
                        reShowDrawable(recordCanvas.getFreeImgRecords());
                    }

                    updateBackAndGoingView();
                }
                // The new canvas's id becomes the key that the next switch saves under.
                selectCanvas = checkedId;
            }
        });

        // Adds a canvas button labelled with its position, gives it the next id, and checks it.
        // Checking it triggers the save-and-switch above.
        canvasAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the position (child count plus 1), but the id comes from canvasNum.
                // After deletes, labels are renumbered while ids keep growing.
                final RecordCanvasRadioButton recordCanvasRadioButton = new RecordCanvasRadioButton(RecordBaseActivity.this, canvasRadioGroup.getChildCount() + 1);
                canvasRadioGroup.addView(recordCanvasRadioButton);
                recordCanvasRadioButton.setId(++canvasNum);
                recordCanvasRadioButton.setChecked(true);
                recordCanvasRadioButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The delete popup is offered for the third or later button, or when more
                        // than one canvas snapshot is stored.
                        if (canvasRadioGroup.indexOfChild(v) > 1 || mRecordCanvasSparseArray.size() > 1) {
                            showDeletePopupWindow(recordCanvasRadioButton);
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                // At most five canvases: the add button is hidden once five exist, and shown again
                // after a delete.
                if (canvasRadioGroup.getChildCount() >= 5) {
                    canvasAdd.setVisibility(View.GONE);
                }
            }
        });

        // Creates canvas 1 at startup. Since selectCanvas is still -1, checking it only sets
        // selectCanvas to 1.
        canvasAdd.performClick();
    }

    /**
     * Shows a small delete button above a canvas button. Pressing it removes that canvas and its
     * saved snapshot, renumbers the labels, and moves the selection if the deleted canvas was
     * selected.
     */
    private void showDeletePopupWindow(final View view) {
        ImageButton deleteBtn = new ImageButton(this);
        deleteBtn.setBackground(getResources().getDrawable(android.R.color.transparent));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id and checked state are read before the view is removed.
                int deleteNum = view.getId();
                boolean isChecked = ((RadioButton) view).isChecked();
                canvasRadioGroup.removeView(view);
                mRecordCanvasSparseArray.remove(deleteNum);
                // Labels are rewritten as 1, 2, 3... in the current order. Ids and snapshot keys
                // stay as they were.
                for (int i = 0; i < canvasRadioGroup.getChildCount(); i++) {
                    RecordCanvasRadioButton recordCanvasRadioButton = (RecordCanvasRadioButton) canvasRadioGroup.getChildAt(i);
                    recordCanvasRadioButton.setText(String.valueOf(i + 1));
                }
                canvasAdd.setVisibility(View.VISIBLE);
                popupWindow.dismiss();

                // Setting selectCanvas to 0 makes the check listener skip saving the removed
                // canvas. It then loads whichever canvas is now first.
                if (isChecked) {
                    selectCanvas = 0;
                    ((RadioButton) canvasRadioGroup.getChildAt(0)).setChecked(true);
                }
            }
        });
        // The delete button is a square 60/1920 of the screen width.
        popupWindow = new PopupWindow(deleteBtn, NuttywkeApplication.screenWidth * 60 / 1920, NuttywkeApplication.screenWidth * 60 / 1920, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_radiobtn_record_delete));
        // Places the popup at the top-right corner of the canvas button: right by the button width
        // minus 30/1920 of the screen width, and up by 30/1080 of the screen height.
        popupWindow.showAsDropDown(view, view.getLayoutParams().width - NuttywkeApplication.screenWidth * 30 / 1920, -NuttywkeApplication.screenHeight * 30 / 1080);
    }

    /**
     * Opens the PDF named by the "FileResource" extra from FILE_PATH, and enables per-page
     * drawing. A password-protected file first asks for the password. A document that fails to
     * open or has no pages shows an error dialog, and dismissing it finishes the activity.
     */
    protected void initPDF(Bundle savedInstanceState) {
        mDocView = (FrameLayout) findViewById(R.id.record_screen_pdflayout);
        mPageNumberView = (TextView) findViewById(R.id.bottom_record_seekBar_text);
        previousBtn = (Button) findViewById(R.id.bottom_record_btn_previous);
        nextBtn = (Button) findViewById(R.id.bottom_record_btn_next);
        mPageNumberSeekBar = (SeekBar) findViewById(R.id.bottom_record_seekBar);

        mAlertBuilder = new AlertDialog.Builder(this);
        // core is only opened when not already set, so a second call keeps the open document.
        if (core == null) {
            mFileResource = (FileResource) getIntent().getSerializableExtra("FileResource");
            core = openFile(StorageDirectory.FILE_PATH + mFileResource.getId() + "." + mFileResource.getType());
            // Clears any earlier search result held by the PDF library before this document is
            // shown.
            SearchTaskResult.set(null);
            // With a password, the UI is built only after authentication in requestPassword. The
            // zero-page check below is skipped on that path.
            if (core != null && core.needsPassword()) {
                requestPassword(savedInstanceState);
                return;
            }
            // A document with no pages is treated the same as one that failed to open.
            if (core != null && core.countPages() == 0) {
                core = null;
            }
        }
        if (core == null) {
            AlertDialog alert = mAlertBuilder.create();
            alert.setTitle(R.string.cannot_open_document);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }
                    });
            alert.show();
        } else {
            createUI();
        }
    }

    /**
     * Builds the PDF page viewer and the page seekbar. It wires previous and next buttons, and
     * swaps the drawing on recordDrawingView whenever the displayed page changes.
     */
    private void createUI() {
        if (core != null) {
            // The onMoveToChild override keeps the page label, the seekbar and the per-page
            // strokes in step with the page the reader shows.
            mPDFView = new MuPDFReaderView(this) {
                @Override
                protected void onMoveToChild(int i) {
                    if (core != null) {
                        mPageNumberView.setText(String.format("%d / %d", i + 1,
                                core.countPages()));
                        mPageNumberSeekBar.setMax(core.countPages() - 1);
                        mPageNumberSeekBar.setProgress(i);
                        // On a page change, the strokes of the page being left are stored under
                        // selectCanvas.
                        mRecordCanvasSparseArray.put(selectCanvas, new RecordCanvas(recordDrawingView.getGraphRecordList(), recordDrawingView.getGraphRecordListTemp()));

                        // Progress was just set to i, so this loads the strokes saved for the page
                        // now shown. A page never drawn on starts empty.
                        RecordCanvas recordCanvas = mRecordCanvasSparseArray.get(mPageNumberSeekBar.getProgress());
                        if (recordCanvas == null) {
                            recordDrawingView.clearAll(new ArrayList<DrawingView.GraphRecord>(), new ArrayList<DrawingView.GraphRecord>());
                        } else {
                            recordDrawingView.clearAll(recordCanvas.getGraphRecordList(), recordCanvas.getGraphRecordListTemp());
                        }
                        updateBackAndGoingView();
                        // The new page index becomes the key that the next page change saves
                        // under.
                        selectCanvas = mPageNumberSeekBar.getProgress();
                        super.onMoveToChild(i);
                    }
                }

                // Tapping the page area re-syncs the label and seekbar with the displayed page.
                @Override
                protected void onTapMainDocArea() {
                    showButtons();
                }
            };
            // The page label starts at 1 of N. The seekbar range is 0 to N-1, so progress always
            // equals the zero-based page index.
            mPDFView.setAdapter(new MuPDFPageAdapter(this, core));
            // The first page is shown, so its strokes are kept under page index 0.
            selectCanvas = 0;
            mPageNumberView.setText(String.format("%d / %d", 1, core.countPages()));
            mPageNumberSeekBar.setMax(core.countPages() - 1);

            // The page jumps only when the slider is released, not on every progress change while
            // dragging.
            mPageNumberSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(
                                SeekBar seekBar) {
                            updatePageProgress();
                        }

                        @Override
                        public void onStartTrackingTouch(
                                SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                        }
                    });


            //上一页 onClickListener
            previousBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Previous stops at page index 0. Next, below, stops at countPages()-1.
                    if (mPageNumberSeekBar.getProgress() - 1 >= 0) {
                        mPageNumberSeekBar.setProgress(mPageNumberSeekBar.getProgress() - 1);
                        updatePageProgress();
                    }
                }
            });
            //下一页 onClickListener
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.debug("mPageNumberSeekBar.getProgress() = " + mPageNumberSeekBar.getProgress() + " ; core.countPages() = " + core.countPages());
                    if (mPageNumberSeekBar.getProgress() + 1 < core.countPages()) {
                        mPageNumberSeekBar.setProgress(mPageNumberSeekBar.getProgress() + 1);
                        updatePageProgress();
                    }
                }
            });
            mDocView.addView(mPDFView);
        }
    }

    /**
     * Shows the page at the seekbar's current progress.
     */
    private void updatePageProgress() {
        mPDFView.setDisplayedViewIndex(mPageNumberSeekBar.getProgress());
    }

    /**
     * Reads the displayed page index from the reader and copies it into the label and seekbar.
     */
    private void showButtons() {
        if (core != null) {
            int index = mPDFView.getDisplayedViewIndex();
            updatePageNumView(index);
            mPageNumberSeekBar.setMax(core.countPages() - 1);
            mPageNumberSeekBar.setProgress(index);
        }
    }

    /**
     * Formats the page label as one-based "current / total".
     */
    private void updatePageNumView(int index) {
        if (core != null) {
            mPageNumberView.setText(String.format("%d / %d", index + 1,
                    core.countPages()));
        }
    }

    /**
     * Asks for the document password. A wrong password opens a fresh dialog, with a new empty
     * field, until it is accepted or Cancel finishes the activity.
     */
    private void requestPassword(final Bundle savedInstanceState) {
        mPasswordView = new EditText(this);
        mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());

        AlertDialog alert = mAlertBuilder.create();
        alert.setTitle(R.string.enter_password);
        alert.setView(mPasswordView);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // On success the UI is built. Because initPDF returned early, the
                        // empty-document check is not applied on this path.
                        if (core.authenticatePassword(mPasswordView.getText()
                                .toString())) {
                            createUI();
                        } else {
                            requestPassword(savedInstanceState);
                        }
                    }
                });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                });
        alert.show();
    }

    /**
     * Opens the document at the given path, stores it in core, and returns it. If the constructor
     * throws, core is not assigned and null is returned.
     */
    private MuPDFCore openFile(String encodedPath) {
        System.out.println("Trying to open " + encodedPath);
        try {
            core = new MuPDFCore(this, encodedPath);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * Opens a document from memory. Unlike openFile, a failure returns whatever core already held
     * instead of null.
     */
    private MuPDFCore openBuffer(byte[] buffer) {
        System.out.println("Trying to open byte buffer");
        try {
            core = new MuPDFCore(this, buffer);
        } catch (Exception e) {
            System.out.print(e);
            e.printStackTrace();
            return core;
        }
        return core;
    }

    /**
     * Recreates image views from saved records when a canvas is shown again. Each record becomes a
     * new FreeImageView on the image layer.
     */
    private void reShowDrawable(List<FreeImageView.FreeImgRecord> freeImgRecords) {
        for (FreeImageView.FreeImgRecord freeImgRecord : freeImgRecords) {
            FreeImageView freeImageView = new FreeImageView(this, freeImgRecord);
            recordImgLayout.addView(freeImageView);
            freeImageView.layout(0, 0, 0, 0);
        }
    }

    /**
     * Places one movable image view per file path on the image layer. A null list adds nothing.
     */
    public void addFreeImageView(List<String> selectBitmapPaths) {
        if (selectBitmapPaths != null) {
            for (String path : selectBitmapPaths) {
                FreeImageView freeImageView = new FreeImageView(this, path);
                recordImgLayout.addView(freeImageView);
            }
        }
    }

    /**
     * Places a subject symbol by resource id. It first switches to move mode through the drag
     * button, so that tool must be enabled.
     */
    public void addVectorView(int resourceId) {
        dragBtn.performClick();
        FreeImageView freeImageView = new FreeImageView(this, resourceId);
        recordImgLayout.addView(freeImageView);
    }

    /**
     * Deletes this recording's mp4 file, if present, and clears the reference. A second call does
     * nothing, because the resource is then null.
     */
    private void deleteVideo() {
        if (mLocalVedioResource != null) {
            File fVedio = new File(StorageDirectory.VEDIO_PATH + mLocalVedioResource.getId() + ".mp4");
            if (fVedio.exists()) {
                fVedio.delete();
            }
            mLocalVedioResource = null;
        }
    }

    /**
     * Snapshot of one canvas or PDF page. It holds the undo and redo graph lists and, for numbered
     * canvases, the image records. The list references it is given are stored without copying.
     */
    class RecordCanvas {
        private List<DrawingView.GraphRecord> mGraphRecordList;
        private List<DrawingView.GraphRecord> mGraphRecordListTemp;
        private List<FreeImageView.FreeImgRecord> mFreeImgRecords;

        /**
         * Used for PDF pages, which keep no image records, so mFreeImgRecords stays null.
         */
        public RecordCanvas(List<DrawingView.GraphRecord> graphRecordList, List<DrawingView.GraphRecord> graphRecordListTemp) {
            mGraphRecordList = graphRecordList;
            mGraphRecordListTemp = graphRecordListTemp;
        }

        /**
         * Used for numbered canvases, where placed images are restored along with the strokes.
         */
        public RecordCanvas(List<DrawingView.GraphRecord> graphRecordList, List<DrawingView.GraphRecord> graphRecordListTemp, List<FreeImageView.FreeImgRecord> freeImgRecords) {
            mGraphRecordList = graphRecordList;
            mGraphRecordListTemp = graphRecordListTemp;
            mFreeImgRecords = freeImgRecords;
        }

        public List<DrawingView.GraphRecord> getGraphRecordList() {
            return mGraphRecordList;
        }

        public void setGraphRecordList(List<DrawingView.GraphRecord> graphRecordList) {
            mGraphRecordList = graphRecordList;
        }

        public List<DrawingView.GraphRecord> getGraphRecordListTemp() {
            return mGraphRecordListTemp;
        }

        public void setGraphRecordListTemp(List<DrawingView.GraphRecord> graphRecordListTemp) {
            mGraphRecordListTemp = graphRecordListTemp;
        }

        public List<FreeImageView.FreeImgRecord> getFreeImgRecords() {
            return mFreeImgRecords;
        }

        public void setFreeImgRecords(List<FreeImageView.FreeImgRecord> freeImgRecords) {
            mFreeImgRecords = freeImgRecords;
        }
    }

    /**
     * Created with the activity on its main looper. Work from the background copy thread and the
     * drawing listener is posted here.
     */
    private Handler mHandler = new Handler();

    /**
     * Current tool mode: DRAG, PAINT or SHAPE.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Width of the image layer, or the screen width when the layer has not been measured yet and
     * reports 0.
     */
    public double getRecordViewWidth() {
        return recordImgLayout.getWidth() <= 0 ? NuttywkeApplication.screenWidth : recordImgLayout.getWidth();
    }

    /**
     * Height of the image layer, or an estimate before layout. The estimate is 92.6% of the screen
     * height minus 75/1536 of the width; on 1920x1080 that is 1000 - 93 = 907 with integer
     * division.
     */
    public double getRecordViewHeight() {
        return recordImgLayout.getHeight() <= 0 ? NuttywkeApplication.screenHeight * 926 / 1000 - NuttywkeApplication.screenWidth * 75 / 1536 : recordImgLayout.getHeight();
    }
}
