/*
 * Records finger drawing as GraphRecord strokes: pen paths, rectangles and circles. onTouchEvent
 * builds currentRecord from down to up, with moveTo updating its geometry, and on up commits it to
 * both lists; onDraw paints the visible list and then the stroke in progress. back, forward and
 * clear move the end of the visible list within the full list. changed posts a redraw and reports
 * both lists to the listener. Touch handling, undo/redo, clearAll and onDraw take the view's own
 * monitor while using the lists or currentRecord.
 */
package com.quatenex.nuttywke.android.customview.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制画板: 在图片/文档上方用手指画笔迹和图形（画笔、矩形、圆形；空心或实心；粗细、颜色、透明度），
 * 可以撤销、恢复、清空。
 * <p>
 * 历史记录: graphRecordList 是当前显示的笔迹，graphRecordListTemp 是包括已撤销笔迹在内的全部笔迹，
 * 前者始终是后者的前段，两者长度之差就是可以恢复的笔数。画新的一笔时丢掉可恢复的部分。
 * <p>
 * 不在绘画状态时（noDrawing）不处理触摸，触摸交给下面的图片或文档。
 * 录屏线程会在后台线程里 draw 这个 View，所以读写笔迹都在同一把锁里。
 */
public class DrawingView extends View {

    /**
     * setType 的取值
     */
    public static final int TYPE_CIRCLE = 2;
    /**
     * Any type other than pen or circle is treated as a rectangle, both in moveTo and in
     * GraphRecord.draw.
     */
    public static final int TYPE_RECT = 3;
    public static final int TYPE_PEN = 5;

    private List<GraphRecord> graphRecordList = new ArrayList<GraphRecord>();
    private List<GraphRecord> graphRecordListTemp = new ArrayList<GraphRecord>();

    /**
     * Gates onTouchEvent; it starts false, so touches are ignored until Drawing is called.
     */
    private boolean isDrawing = false;
    private int type = TYPE_PEN;
    /**
     * Used for rectangles and circles only; createPaint forces STROKE for the pen.
     */
    private Paint.Style paintStyle = Paint.Style.STROKE;
    /**
     * These settings are copied into a new Paint at ACTION_DOWN, so changing them does not alter a
     * stroke already started or finished.
     */
    private int paintSize = 4;
    private int paintColor = Color.BLACK;
    private int paintAlpha = 255;

    private DrawingListener mDrawingListener;

    /**
     * 正在画的一笔（手指抬起前）
     */
    private GraphRecord currentRecord;
    /**
     * The start point anchors the rectangle corner and the circle center; the last point is the
     * previous touch, which serves as the pen's quadratic control point.
     */
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingListener(DrawingListener drawingListener) {
        mDrawingListener = drawingListener;
    }

    /**
     * @param type 5 画笔，3 矩形，2 圆形
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 图形空心（STROKE）或实心（FILL）；画笔总是线条
     */
    public void setPaintStyle(Paint.Style style) {
        this.paintStyle = style;
    }

    public void setPaintSize(int size) {
        this.paintSize = size;
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    /**
     * @param alpha 0（全透明）到 255（不透明）
     */
    public void setPaintAlpha(int alpha) {
        this.paintAlpha = alpha;
    }

    /**
     * 当前显示的笔迹
     */
    public List<GraphRecord> getGraphRecordList() {
        // Returns the live field, so the caller sees later edits, including the swap done by
        // clearAll.
        return graphRecordList;
    }

    /**
     * 全部笔迹（包括已撤销的）
     */
    public List<GraphRecord> getGraphRecordListTemp() {
        return graphRecordListTemp;
    }

    /**
     * 撤销最后一笔
     */
    public void back() {
        synchronized (this) {
            // An empty list makes this a no-op, but changed still fires.
            if (graphRecordList.size() > 0) {
                graphRecordList.remove(graphRecordList.size() - 1);
            }
        }
        changed();
    }

    /**
     * 恢复下一笔已撤销的笔迹
     */
    public void forward() {
        synchronized (this) {
            if (graphRecordListTemp.size() > graphRecordList.size()) {
                // Relies on the visible list being a prefix of the full one: the next stroke to
                // restore sits at the visible size, e.g. full 5, visible 3 → element 3 is
                // re-added.
                graphRecordList.add(graphRecordListTemp.get(graphRecordList.size()));
            }
        }
        changed();
    }

    /**
     * 清空画板；清掉的笔迹还可以逐笔恢复，直到画下新的一笔
     */
    public void clear() {
        synchronized (this) {
            graphRecordList.clear();
        }
        changed();
    }

    /**
     * 换画布/换页: 使用传入的两个列表作为笔迹记录（新画布给空列表）
     */
    public void clearAll(List<GraphRecord> list, List<GraphRecord> temp) {
        synchronized (this) {
            // Drops any stroke in progress so ACTION_UP cannot commit it into the new lists.
            currentRecord = null;
            // The lists are taken by reference; later strokes are written straight into the
            // caller's lists.
            graphRecordList = list;
            graphRecordListTemp = temp;
        }
        changed();
    }

    /**
     * 不能绘画: 触摸交给下面的图片或文档
     */
    public void noDrawing() {
        isDrawing = false;
        synchronized (this) {
            currentRecord = null;
        }
        // postInvalidate works from any thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * 可以绘画
     */
    public void Drawing() {
        isDrawing = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawing) {
            // Returning false on the down event passes the touch to views below, and the rest of
            // that gesture then skips this view.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                synchronized (this) {
                    // The paint is snapshotted from the current settings at the moment of
                    // touch-down.
                    currentRecord = new GraphRecord(type, createPaint());
                    startX = lastX = x;
                    startY = lastY = y;
                    if (type == TYPE_PEN) {
                        // Only pen strokes need a path start; shapes are rebuilt from the start
                        // point on every move.
                        currentRecord.path.moveTo(x, y);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (this) {
                    if (currentRecord != null) {
                        // A move with no stroke in progress, e.g. after noDrawing or a cancel, is
                        // ignored.
                        moveTo(x, y);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                boolean finished = false;
                synchronized (this) {
                    if (currentRecord != null) {
                        moveTo(x, y);
                        if (currentRecord.type == TYPE_PEN) {
                            // quadTo only reaches the midpoint of the last two points, so a final
                            // lineTo carries the path to the exact lift point.
                            currentRecord.path.lineTo(x, y);
                        }
                        // 新的一笔: 丢掉可恢复的笔迹
                        while (graphRecordListTemp.size() > graphRecordList.size()) {
                            // Trims the redo tail first: with full 5 and visible 3, full is cut to
                            // 3, then the new stroke makes both 4.
                            graphRecordListTemp.remove(graphRecordListTemp.size() - 1);
                        }
                        graphRecordList.add(currentRecord);
                        graphRecordListTemp.add(currentRecord);
                        currentRecord = null;
                        finished = true;
                    }
                }
                if (finished) {
                    // Called after the lock is released, so the listener runs without holding it.
                    changed();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                synchronized (this) {
                    // A cancelled stroke is discarded without entering either list.
                    currentRecord = null;
                }
                invalidate();
                break;
        }
        // Consumes every event while drawing, so nothing below gets the touch.
        return true;
    }

    /**
     * 手指移动: 画笔用二次曲线连接，图形按起点和当前点更新
     */
    private void moveTo(float x, float y) {
        if (currentRecord.type == TYPE_PEN) {
            // The previous touch is the control point and the midpoint to the new touch is the
            // end, which smooths the line, e.g. last (0,0), now (10,20) → the curve ends at
            // (5,10).
            currentRecord.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        } else if (currentRecord.type == TYPE_CIRCLE) {
            // 以按下的点为圆心，到手指的距离为半径
            float radius = (float) Math.hypot(x - startX, y - startY);
            // E.g. down at (100,100), finger at (103,104): radius 5, rect (95,95)-(105,105), which
            // drawOval renders as a circle.
            currentRecord.rect.set(startX - radius, startY - radius, startX + radius, startY + radius);
        } else {
            // min/max order the corners, so dragging up or left still gives a valid rect.
            currentRecord.rect.set(Math.min(startX, x), Math.min(startY, y),
                    Math.max(startX, x), Math.max(startY, y));
        }
        lastX = x;
        lastY = y;
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(paintColor);
        // Must follow setColor, which also sets alpha from the color itself; this call overrides
        // it.
        paint.setAlpha(paintAlpha);
        paint.setStrokeWidth(paintSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(type == TYPE_PEN ? Paint.Style.STROKE : paintStyle);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            for (GraphRecord record : graphRecordList) {
                // Committed strokes first, then the stroke in progress on top.
                record.draw(canvas);
            }
            if (currentRecord != null) {
                currentRecord.draw(canvas);
            }
        }
    }

    /**
     * 笔迹记录变了: 重画并通知监听（可能不在主线程）
     */
    private void changed() {
        postInvalidate();
        if (mDrawingListener != null) {
            // Passes the live lists, on whichever thread called changed.
            mDrawingListener.onDrawingListener(graphRecordList, graphRecordListTemp);
        }
    }

    /**
     * 一笔笔迹或一个图形
     */
    public static class GraphRecord {
        /**
         * type picks the draw call; only the pen uses path, and only shapes use rect.
         */
        private final int type;
        private final Paint paint;
        private final Path path = new Path();
        private final RectF rect = new RectF();

        GraphRecord(int type, Paint paint) {
            this.type = type;
            this.paint = paint;
        }

        void draw(Canvas canvas) {
            switch (type) {
                case TYPE_PEN:
                    canvas.drawPath(path, paint);
                    break;
                case TYPE_CIRCLE:
                    canvas.drawOval(rect, paint);
                    break;
                default:
                    canvas.drawRect(rect, paint);
                    break;
            }
        }
    }

    /**
     * 笔迹记录变化的监听（画完一笔、撤销、恢复、清空、换画布）
     */
    public interface DrawingListener {
        void onDrawingListener(List<GraphRecord> recordList, List<GraphRecord> recordListTemp);
    }
}
