/*
 * Implements an image overlay for the recording screen that one finger drags and two fingers
 * pinch-resize. It is built from a file path (bitmap), a vector resource id or a saved
 * FreeImgRecord. The record holds the view's bounds in its parent, and the overridden layout
 * always applies those bounds, so touch handling moves the view by editing the record and calling
 * layout. The first layout creates a DeleteView, posts its insertion into the parent and pins it
 * to the image's top-right corner from the same record. Vector images are re-rasterized on a
 * background thread once a pinch leaves their width more than 20% away from the last rendered
 * width.
 */
package com.quatenex.nuttywke.android.customview.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.encoder.RecordBaseActivity;
import com.quatenex.nuttywke.android.util.LogUtils;

/**
 * 可以自由控制大小的imageView
 */
public class FreeImageView extends AppCompatImageView {

    /**
     * MODE_MOVE is set on the first finger down, MODE_SIZE only when a second finger lands inside
     * the view, and MODE_NO after either finger lifts.
     */
    private static final int MODE_NO = 0x0;
    private static final int MODE_MOVE = 0x1;
    private static final int MODE_SIZE = 0x2;
    /**
     * limitSize checks only the width against this pixel floor.
     */
    private static final int MIN_WIDTH_OR_HEIGHT = 100;//图片最小宽度或高度
    private static final int MAX_SCALE_BITMAP = 5;//图片最多放大5倍
    private static final int MAX_SCALE_VECTOR = 2;//矢量图最多放大2倍

    private int mode = MODE_NO;
    /**
     * Position of the dragging finger within the view, used as the drag anchor.
     */
    private int lastX = 0, lastY = 0;
    /**
     * Finger spacing at the previous pinch step; each move divides the new spacing by it to get
     * the step's scale.
     */
    private double lastDistance = 0;
    /**
     * Compared with the current width when a pinch ends to decide whether a vector needs
     * re-rasterizing.
     */
    private double widthNow = 0;//矢量图最后一次生成时的宽度
    private Context mContext;
    private DeleteView deleteButton;
    private FreeImgRecord mFreeImgRecord = null;
    /**
     * Bound to the looper of the thread that creates the view, normally the UI thread, so work
     * posted from the raster thread or onLayout runs there.
     */
    private Handler mHandler = new Handler();

    public FreeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 使用图片路径创建控件
     *
     * @param context
     * @param picturePath
     */
    public FreeImageView(Context context, String picturePath) {
        this(context, null, 0);
        mContext = context;
        //1.1创建原始数据
        mFreeImgRecord = new FreeImgRecord(true);
        mFreeImgRecord.picturePath = picturePath;
        //1.2获取图片大小
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        // The file is decoded only to read its pixel size and is recycled at once; Glide loads the
        // displayed image separately.
        mFreeImgRecord.primaryWidth = mFreeImgRecord.imgWidth = bitmap.getWidth();
        widthNow = mFreeImgRecord.primaryWidth;
        mFreeImgRecord.primaryHeight = mFreeImgRecord.imgHeight = bitmap.getHeight();
        bitmap.recycle();

        //1.3调整图片到合适宽度
        double recordWidth = ((RecordBaseActivity) context).getRecordViewWidth();
        double recordHeight = ((RecordBaseActivity) context).getRecordViewHeight();
        // Fits the image inside the record view: a 2000x1000 image in a 1000x800 area gives max(2,
        // 1.25) = 2, so the view starts at 1000x500. Images that already fit keep their size.
        double scale = Math.max(mFreeImgRecord.imgWidth / recordWidth, mFreeImgRecord.imgHeight / recordHeight);
        if (scale > 1) {
            mFreeImgRecord.primaryWidth = (int) (mFreeImgRecord.imgWidth / scale);
            widthNow = mFreeImgRecord.primaryWidth;
            mFreeImgRecord.primaryHeight = (int) (mFreeImgRecord.imgHeight / scale);
        }

        //1.4存入imageView;
        Glide.with(context).load(picturePath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this);
        // These are only starting sizes; the record's bounds stay zero until the first layout
        // fills them in.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFreeImgRecord.primaryWidth, mFreeImgRecord.primaryHeight);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * 使用原始数据创建控件
     *
     * @param context
     * @param freeImgRecord
     */
    public FreeImageView(Context context, FreeImgRecord freeImgRecord) {
        this(context, null, 0);
        mContext = context;

        //1.1设置原始数据
        mFreeImgRecord = freeImgRecord;
        // A restored record already has bounds, so its width seeds widthNow and its bounds set the
        // layout size directly.
        widthNow = mFreeImgRecord.right - mFreeImgRecord.left;

        //1.2获取图片
        if (mFreeImgRecord.isBitmap) {
            Glide.with(context).load(freeImgRecord.picturePath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this);
        } else {
            // Rasterized at the saved bounds on a background thread; the view shows no image until
            // that result is posted back.
            changeVectorBitmap();
        }

        //1.3存入imageView
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(freeImgRecord.right - freeImgRecord.left, freeImgRecord.bottom - freeImgRecord.top);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * 使用矢量图创建控件
     *
     * @param context
     * @param pictureId
     */
    public FreeImageView(Context context, int pictureId) {
        this(context, null, 0);
        mContext = context;

        //1.1创建原始数据
        mFreeImgRecord = new FreeImgRecord(false);
        mFreeImgRecord.pictureId = pictureId;

        //1.2将矢量图存入imageView
        mFreeImgRecord.primaryWidth = mFreeImgRecord.primaryWidth == 0 ? 500 : mFreeImgRecord.primaryWidth;
        widthNow = mFreeImgRecord.primaryWidth;
        mFreeImgRecord.primaryHeight = mFreeImgRecord.primaryHeight == 0 ? 500 : mFreeImgRecord.primaryHeight;
        setImageBitmap(getBitmapFromVector(mFreeImgRecord.primaryWidth, mFreeImgRecord.primaryHeight));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFreeImgRecord.primaryWidth, mFreeImgRecord.primaryHeight);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtils.debug("onLayout");
        // Only the first layout creates the button, because it needs the parent; later layouts
        // only reposition it.
        if (deleteButton == null) {
            //1.1创建并设置删除按钮资源
            deleteButton = new DeleteView(mContext);
            deleteButton.setBackgroundResource(R.drawable.selector_radiobtn_record_delete);

            //1.2添加点击事件
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting removes both the button and this image from the parent.
                    ViewGroup viewparents = (ViewGroup) getParent();
                    viewparents.removeView(deleteButton);
                    viewparents.removeView(FreeImageView.this);
                }
            });

            //1.3是否显示删除按钮
            if (((RecordBaseActivity) mContext).getStatus() == RecordBaseActivity.DRAG)
                deleteButton.setVisibility(VISIBLE);
            else
                deleteButton.setVisibility(GONE);

            //1.4将删除按钮添加至父布局
            final ViewGroup viewparents = (ViewGroup) getParent();
            // Inserted directly after this view so that it draws on top of the image. Posted: a
            // child added while the parent lays out its children would leave the later ones
            // unlaid.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The index is read when the post runs, so the button lands just after
                    // wherever this view sits at that moment.
                    viewparents.addView(deleteButton, viewparents.indexOfChild(FreeImageView.this) + 1, new ViewGroup.LayoutParams(NuttywkeApplication.screenWidth * 60 / 1920, NuttywkeApplication.screenWidth * 60 / 1920));
                }
            });

            invalidate();
        }

        //2. 设置删除按钮位置
        deleteButton.layout();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // While the record has zero width or height, as on a newly built bitmap or vector view,
        // the bounds the parent offers are adopted. After that they are ignored and the record's
        // bounds always win, which keeps drags and pinches across relayouts.
        if ((mFreeImgRecord.right - mFreeImgRecord.left) == 0 || (mFreeImgRecord.bottom - mFreeImgRecord.top) == 0) {
            mFreeImgRecord.left = l;
            mFreeImgRecord.top = t;
            mFreeImgRecord.right = r;
            mFreeImgRecord.bottom = b;
        }
        super.layout(mFreeImgRecord.left, mFreeImgRecord.top, mFreeImgRecord.right, mFreeImgRecord.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //1.将控件放置于最前方
        bringToFront();
        // Raised after the image so that the button stays drawn on top of it.
        deleteButton.bringToFront();

        //2.触控事件处理
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN://当有一个手指触碰屏幕时

                //2.1记录最后接触的坐标,并设置模式为移动模式
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                mode = MODE_MOVE;
                break;

            case MotionEvent.ACTION_MOVE:
                  /*单点触控时处理*/

                //2.1如果为单指移动，移动控件
                if (1 == event.getPointerCount() && MODE_MOVE == mode) {
                    // 手指移动的x,y轴距离 = 结束时的事件 - 开始时的事件
                    int dx = (int) event.getX() - lastX;
                    // lastX and lastY stay fixed during the drag. The view moves by dx on each
                    // event, so the finger returns to the anchor in view coordinates: with anchor
                    // 50 and finger at 58, the view shifts 8px right and the finger is again at
                    // 50.
                    int dy = (int) event.getY() - lastY;

                    // 设置控件新的位置
                    mFreeImgRecord.left = this.getLeft() + dx;
                    mFreeImgRecord.top = this.getTop() + dy;
                    mFreeImgRecord.right = this.getRight() + dx;
                    mFreeImgRecord.bottom = this.getBottom() + dy;
                    // The record is updated first, so the overridden layout applies these bounds.
                    layout(mFreeImgRecord.left, mFreeImgRecord.top, mFreeImgRecord.right, mFreeImgRecord.bottom);
                    break; // 跳出判断
                }
                /*多点触控时处理*/
                // 如果有两个触点
                else if (2 == event.getPointerCount() && MODE_SIZE == mode) {
                    double distance = spacing(event);
                    // Each step scales only by the change since the previous event: spacing 220
                    // after 200 gives 1.1.
                    double scale = distance / lastDistance;

                    //2.1获取当前大小，且限制最大和最小大小
                    int sizenow = this.getWidth();
                    scale = limitSize(sizenow, scale);

                    //2.2同步放大图片，且计算偏移量
                    int dw = (int) ((1 - scale) * sizenow / 2);
                    int dh = (int) ((1 - scale) * sizenow * mFreeImgRecord.primaryHeight / mFreeImgRecord.primaryWidth / 2);
                    mFreeImgRecord.left = this.getLeft() + dw;
                    mFreeImgRecord.top = this.getTop() + dh;
                    mFreeImgRecord.right = this.getRight() - dw;
                    // Bottom is recomputed from the new width, so height stays
                    // width*primaryHeight/primaryWidth (integer division) whatever rounding dh
                    // had.
                    mFreeImgRecord.bottom = mFreeImgRecord.top + (mFreeImgRecord.right - mFreeImgRecord.left) * mFreeImgRecord.primaryHeight / mFreeImgRecord.primaryWidth;
                    layout(mFreeImgRecord.left, mFreeImgRecord.top, mFreeImgRecord.right, mFreeImgRecord.bottom);

                    //2.3记录最后双点间距
                    lastDistance = distance;
                }

                break;
            case MotionEvent.ACTION_UP:
                //2.1单指离开时，设置模式为无
                mode = MODE_NO;
                break;

            case MotionEvent.ACTION_POINTER_UP:

                //2.1当两个手指中的一个离开屏幕时，设置模式为无
                if (2 == event.getPointerCount()) {
                    // The finger that stays down becomes the anchor. Mode still drops to MODE_NO,
                    // so dragging resumes only after a new ACTION_DOWN.
                    lastX = (int) event.getX(event.getActionIndex() == 0 ? 1 : 0);
                    lastY = (int) event.getY(event.getActionIndex() == 0 ? 1 : 0);
                    mode = MODE_NO;

                    //2.2当放大和缩小时，矢量图需要重新获取图片
                    double scalenow = (mFreeImgRecord.right - mFreeImgRecord.left) / widthNow;
                    if (!mFreeImgRecord.isBitmap && ((scalenow < 0.8) || (scalenow > 1.2))) {
                        changeVectorBitmap();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                //2.1算出双点触碰时的两点之间距离和设置新模式
                //2.1.1设置触摸点参数
                int width = this.getWidth();
                int height = this.getHeight();
                float x2 = event.getX(1);
                float y2 = event.getY(1);

                //2.1.2算出距离和设置新模型
                if (2 == event.getPointerCount() && x2 > 0 && y2 > 0 && width > x2 && height > y2) {
                    lastDistance = spacing(event);
                    mode = MODE_SIZE;
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }


    /**
     * 计算双点触碰时两点之间的距离
     *
     * @param event
     * @return
     */
    private double spacing(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Clamps the step scale so the width stays between MIN_WIDTH_OR_HEIGHT and primaryWidth times
     * 5 for bitmaps or 2 for vectors. With primary 500, a bitmap 2400 wide and scale 1.1 gives
     * 2640 > 2500, so the scale becomes 2500/2400 ≈ 1.04 and the width lands on the cap.
     */
    private double limitSize(int width, double scale) {
        double limitedScale;
        int max = mFreeImgRecord.isBitmap ? MAX_SCALE_BITMAP : MAX_SCALE_VECTOR;
        if ((scale > 1) && ((width * scale) > (mFreeImgRecord.primaryWidth * max))) {//放大后不能超过最大比变率
            limitedScale = (double) mFreeImgRecord.primaryWidth * max / width;
        } else if ((scale < 1) && ((width * scale) < MIN_WIDTH_OR_HEIGHT)) { //缩小后不能小于最小高度或宽度
            limitedScale = (double) MIN_WIDTH_OR_HEIGHT / (double) width;
        } else {
            limitedScale = scale;
        }
        return limitedScale;
    }

    /**
     * 获取矢量图
     *
     * @param pictureWidth  创建图片的宽度
     * @param pictureHeight 创建图片的高度
     * @return
     */
    public Bitmap getBitmapFromVector(int pictureWidth, int pictureHeight) {
        // Returns null when the resource yields no drawable or when lookup or drawing throws; a
        // zero width or height makes createBitmap throw, which is caught here too.
        Bitmap bitmap = null;
        try {
            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), mFreeImgRecord.pictureId, null);
            if (vectorDrawable != null) {
                // Opaque drawables use the smaller RGB_565 config, while anything with
                // transparency gets ARGB_8888 so alpha is kept.
                bitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, vectorDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                vectorDrawable.setBounds(0, 0, pictureWidth, pictureHeight);
                Canvas bitmapCanvas = new Canvas(bitmap);
                vectorDrawable.draw(bitmapCanvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * 放大缩小矢量图
     */
    public void changeVectorBitmap() {
        // The record's bounds are read on the worker thread when it runs, and the result is
        // applied back on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                //1.获取放大或缩小的矢量图;
                final Bitmap bitmap = getBitmapFromVector(mFreeImgRecord.right - mFreeImgRecord.left, mFreeImgRecord.bottom - mFreeImgRecord.top);
                // A null bitmap leaves the image and widthNow unchanged, so the next pinch end
                // compares against the old width again.
                if (bitmap != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() { //2.将图片设置给imageView
                            setImageBitmap(bitmap);
                            widthNow = mFreeImgRecord.right - mFreeImgRecord.left;
                        }
                    });
            }
        }.start();
    }

    /**
     * Returns the live record, so changes to it move the view on its next layout.
     */
    public FreeImgRecord getFreeImgRecord() {
        return mFreeImgRecord;
    }

    /**
     * 删除按钮类
     */
    public class DeleteView extends View {

        public DeleteView(Context context) {
            super(context);
        }

        public DeleteView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DeleteView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void layout() {
            layout(0, 0, 0, 0);
        }

        /**
         * Any coordinates passed in are ignored: the button is always a 60x60 box centred on the
         * record's top-right corner, in the parent's coordinates.
         */
        @Override
        public void layout(int l, int t, int r, int b) {
            super.layout(mFreeImgRecord.right - 30, mFreeImgRecord.top - 30, mFreeImgRecord.right + 30, mFreeImgRecord.top + 30);
        }

    }

    /**
     * 图片原始数据类
     */
    public class FreeImgRecord {
        /**
         * Bounds are the view's position in its parent and stay zero until the first layout.
         * Primary sizes are the fitted starting size that fixes the aspect ratio and the zoom cap,
         * and imgWidth and imgHeight are a bitmap file's decoded pixel size. isBitmap selects
         * picturePath over pictureId.
         */
        public boolean isBitmap = true;
        public int pictureId;
        public String picturePath;
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
        public int primaryWidth = 0;
        public int primaryHeight = 0;
        public int imgWidth = 0;
        public int imgHeight = 0;

        public FreeImgRecord(boolean isBitmap) {
            this.isBitmap = isBitmap;
        }
    }
}
