/*
 * Container that lets the user pull a scrollable child past its top or bottom edge to start a
 * refresh. Touches pass through onInterceptTouchEvent and onTouchEvent. Once a move passes the
 * touch slop in an allowed direction while the child cannot scroll further that way, this view
 * takes the gesture, scrolls itself by the pull distance divided by friction, and switches between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. On release it either enters REFRESHING and calls the
 * listener, or resets. mCurrentMode, shared by all these steps, decides whether the header or the
 * footer is shown and which way to scroll.
 */
package com.quatenex.nuttywke.android.customview.pulltoreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quatenex.nuttywke.android.customview.pulltoreflash.internal.LoadingLayout;

/**
 * 下拉刷新/上拉加载控件的基类。
 * 纵向LinearLayout：头部加载层、包着可刷新View的FrameLayout、尾部加载层。头部和尾部用负的上下内边距
 * 藏在控件外面，拉动时滚动整个控件把它们露出来。可刷新View在顶部（或底部）时向下（或向上）拉过
 * 加载层的高度再松开，就进入刷新状态并回调OnRefreshListener2。
 *
 * @param <T> 可刷新View的类型
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动阻尼：手指移动距离除以它才是控件移动距离 */
    static final float FRICTION = 2.0f;

    /** 加载层高度（dp），也是触发刷新的拉动距离 */
    static final int LOADING_LAYOUT_HEIGHT_DP = 60;

    /**
     * 刷新模式
     */
    public enum Mode {
        /** 不能拉动刷新 */
        DISABLED,
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        /** 下拉刷新和上拉加载都可以 */
        BOTH;

        /**
         * BOTH allows either direction and DISABLED allows neither.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * 刷新状态
     */
    public enum State {
        /** 初始状态 */
        RESET,
        /** 拉动中，未到刷新距离 */
        PULL_TO_REFRESH,
        /** 已到刷新距离，松开即刷新 */
        RELEASE_TO_REFRESH,
        /** 正在刷新 */
        REFRESHING
    }

    /**
     * 下拉刷新、上拉加载监听器
     */
    public interface OnRefreshListener2<V extends View> {

        /**
         * 下拉刷新时调用
         * @param refreshView
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * 上拉加载时调用
         * @param refreshView
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 拉动事件监听器
     */
    public interface OnPullEventListener<V extends View> {

        /**
         * 拉动状态改变时调用
         * @param refreshView
         * @param state
         * @param direction
         */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /**
     * The directions the user may pull; mCurrentMode is the one in use and is only ever
     * PULL_FROM_START or PULL_FROM_END.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    /** 当前拉动/刷新的方向：PULL_FROM_START 或 PULL_FROM_END */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    /**
     * Changed through setState everywhere except setRefreshing, which sets it directly.
     */
    private State mState = State.RESET;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    /**
     * Height of each loading layout in pixels. It is also the pull distance at which releasing
     * starts a refresh, and the scroll offset held while refreshing.
     */
    private final int mLoadingHeight;
    private final int mTouchSlop;

    private OnRefreshListener2<T> mOnRefreshListener;

    /**
     * Y of the ACTION_DOWN that began the gesture; the pull distance is measured from here, slop
     * included.
     */
    private float mInitialMotionY;
    /**
     * True from the move that starts a pull until up or cancel; while it is true,
     * onInterceptTouchEvent takes the events from the child.
     */
    private boolean mIsBeingDragged = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 2.0 this is 60 * 2 = 120 pixels.
        mLoadingHeight = Math.round(LOADING_LAYOUT_HEIGHT_DP * getResources().getDisplayMetrics().density);

        // 可刷新View用同样的XML属性创建（如GridView的numColumns），id、可见性和背景只留在外层控件上
        mRefreshableView = createRefreshableView(context, attrs);
        // createRefreshableView runs inside this constructor before subclass fields are
        // initialized, so implementations may rely only on their parameters.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableView.setBackground(null);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mHeaderLayout = new LoadingLayout(context, false);
        mFooterLayout = new LoadingLayout(context, true);
        // super.addView is used because addView is overridden below to send children into the
        // refreshable view. Index -1 appends, giving the order header, wrapper, footer.
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // Height 0 with weight 1 makes the wrapper take all the height the two loading layouts
        // leave.
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Together with the negative padding set next, both loading layouts lie outside the
        // visible area. With a 120-pixel height, the header spans -120 to 0 and the footer starts
        // at the bottom edge.
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // 头部和尾部藏在控件的可见区域之外
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    /**
     * 创建可刷新View
     *
     * @param context 上下文
     * @param attrs   控件的XML属性
     * @return 可刷新View
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 布局文件里写在控件中的子View加到可刷新View（如ScrollView）里
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children written inside this view in XML end up here; a refreshable view that is not a
        // ViewGroup rejects them with an exception.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    /**
     * 获取可刷新View
     */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 包着可刷新View的FrameLayout（空View也加在这里）
     */
    protected final FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    /**
     * 设置刷新模式
     */
    public final void setMode(Mode mode) {
        // Changing the mode does not reset a pull or refresh already in progress.
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 头部和尾部加载层一起设置
     */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /**
     * @param includeStart 包括头部（下拉刷新）
     * @param includeEnd   包括尾部（上拉加载）
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // A new proxy is built on every call and holds only the layouts chosen at that moment.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.addLayout(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.addLayout(mFooterLayout);
        }
        return proxy;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * 显示刷新状态（只显示，不回调监听器）
     *
     * @param doScroll 是否滚动出加载层
     */
    public final void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        // PULL_FROM_END is used only when it is the sole allowed mode; BOTH and DISABLED use the
        // header side.
        mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        // The state is set directly, so with mode DISABLED the view counts as refreshing although
        // nothing is shown, and onRefreshComplete still resets it.
        mState = State.REFRESHING;
        if (mMode != Mode.DISABLED) {
            getCurrentLoadingLayout().refreshing();
            if (doScroll) {
                // Without doScroll, only the layout's refreshing look is set and the view does not
                // move.
                scrollToLoadingLayout(mLoadingHeight);
            }
        }
    }

    /**
     * 刷新完成，收起加载层
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            // Resetting scrolls back to 0 and resets both layouts; a call while not refreshing
            // does nothing.
            setState(State.RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // With mode DISABLED, every touch is left to the child.
        if (mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start Y is recorded on every down, so each gesture is measured from its own
                // start.
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Once checkStartDrag sets mIsBeingDragged, returning true takes the rest of
                    // the gesture from the child: the child gets ACTION_CANCEL and later moves
                    // come to onTouchEvent.
                    checkStartDrag(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子View不处理按下事件时（如空白区域）由本控件接收后续事件
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(event.getY());
                } else {
                    // After a drag has started, each move only updates how far the layout is shown
                    // and the state.
                    pullEvent(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // The release point is applied once more, so the decision below uses where the
                    // finger let go.
                    pullEvent(event.getY());
                    // A full pull with no listener falls through to the else branch and resets.
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        // REFRESHING is set before the callback, so the listener sees
                        // isRefreshing() as true and may call onRefreshComplete from inside it.
                        setState(State.REFRESHING);
                        if (mCurrentMode == Mode.PULL_FROM_START) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener.onPullUpToRefresh(this);
                        }
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                // An up or cancel without a drag is not consumed.
                break;
        }
        return false;
    }

    /**
     * 手指移动超过触摸阈值、方向允许且可刷新View已到顶（或底）时开始拉动
     */
    private void checkStartDrag(float y) {
        // No new pull starts while refreshing, so a second callback cannot begin before
        // onRefreshComplete.
        if (isRefreshing()) {
            return;
        }
        float diff = y - mInitialMotionY;
        // Example: with a slop of 16, a 10-pixel move is ignored, while a 20-pixel move may start
        // a pull.
        if (Math.abs(diff) <= mTouchSlop) {
            return;
        }
        // A finger moving down (diff > 0) starts a pull from the start only if the child can no
        // longer scroll up, that is, it is at its top. Moving up needs the child at its bottom. In
        // every other case the child keeps the gesture.
        if (diff > 0 && mMode.permitsPullFromStart() && !mRefreshableView.canScrollVertically(-1)) {
            mCurrentMode = Mode.PULL_FROM_START;
        } else if (diff < 0 && mMode.permitsPullFromEnd() && !mRefreshableView.canScrollVertically(1)) {
            mCurrentMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        mIsBeingDragged = true;
        // The first pull step runs at once, so the distance already covered shows right away: a
        // 20-pixel move gives 20 / 2 = 10 pixels.
        pullEvent(y);
    }

    /**
     * 按手指位置露出加载层，并更新拉动状态
     */
    private void pullEvent(float y) {
        // The distance is positive in the pull direction, whichever way the pull goes.
        float distance = mCurrentMode == Mode.PULL_FROM_START ? y - mInitialMotionY : mInitialMotionY - y;
        // Example with a 120-pixel loading height: a 200-pixel finger move gives 100
        // (PULL_TO_REFRESH), 250 gives 125 clamped to 120 (RELEASE_TO_REFRESH), and moving back
        // past the start gives 0.
        int value = Math.max(0, Math.min(Math.round(distance / FRICTION), mLoadingHeight));
        scrollToLoadingLayout(value);
        setState(value >= mLoadingHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    private void setState(State state) {
        // Repeated moves within one state return here, so each layout method runs once per change
        // of state.
        if (mState == state) {
            return;
        }
        mState = state;
        switch (state) {
            case RESET:
                scrollTo(0, 0);
                mHeaderLayout.reset();
                mFooterLayout.reset();
                break;
            case PULL_TO_REFRESH:
                getCurrentLoadingLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                getCurrentLoadingLayout().releaseToRefresh();
                break;
            case REFRESHING:
                getCurrentLoadingLayout().refreshing();
                // Keeps the current loading layout fully shown for as long as the refresh lasts.
                scrollToLoadingLayout(mLoadingHeight);
                break;
        }
    }

    private LoadingLayout getCurrentLoadingLayout() {
        // The header is used for pulls from the start and the footer for pulls from the end.
        return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    /**
     * 滚动控件，露出当前方向加载层的value个像素
     */
    private void scrollToLoadingLayout(int value) {
        // A negative scrollY moves the content down and shows the header above it; a positive one
        // moves it up and shows the footer below. Example: value 60 while pulling from the start
        // gives scrollTo(0, -60).
        scrollTo(0, mCurrentMode == Mode.PULL_FROM_START ? -value : value);
    }
}
