/*
 * Stand-in for com.ijkplayer.giraffeplayer.GiraffePlayer, the app makers' fork of the GiraffePlayer
 * video player (a controller over ijkplayer that works on the host activity's view tree). A plain
 * stand-in: it decodes and draws nothing. It binds the player views of the host layout by the app's
 * R ids, keeps the url, the playing state, the position (advanced by the clock while playing), the
 * volume and the full-screen state, shows and hides the controls, and reports the info codes and
 * seek completions a real player would, posted on the main looper. Only the members the app uses.
 */
package com.ijkplayer.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenex.nuttywke.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class GiraffePlayer {

    /**
     * Controls shown by a tap on the video box fade out after this many ms.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    protected Activity activity;

    /**
     * View helper bound to the host activity: {@code $.id(R.id.x).visible()}.
     */
    protected Query $;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Handed to the listeners in place of the ijk player.
     */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
    };

    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    private String url;
    private boolean playing;
    /**
     * Position in ms at {@link #playStartTime}, or the paused position.
     */
    private int position;
    private long playStartTime;
    private int volume = 100;
    private boolean fullScreen;
    private boolean isShowing;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide(false);
        }
    };

    public GiraffePlayer(Activity activity) {
        this.activity = activity;
        $ = new Query(activity);
        // A tap on the video box shows or hides the controls.
        activity.findViewById(R.id.app_video_box).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isShowing) {
                        hide(false);
                    } else {
                        show(DEFAULT_TIMEOUT);
                    }
                }
                return true;
            }
        });
        hideAll();
    }

    /**
     * Opens the url (http address or local path) and plays from 0. Like ijkplayer it then reports
     * 10001 (rotation known) and 3 (first frame).
     */
    public void play(String url) {
        this.url = url;
        playing = false;
        position = 0;
        setPlaying(true);
        postInfo(IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED);
        postInfo(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
    }

    public void start() {
        if (url != null) {
            setPlaying(true);
        }
    }

    /**
     * Pauses and shows the controls.
     */
    public void onPause() {
        show(0);
        setPlaying(false);
    }

    /**
     * Goes on from the kept position; a real player buffers there first, so 702 (buffering end)
     * follows.
     */
    public void onResume() {
        if (url != null) {
            setPlaying(true);
            postInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_END);
        }
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        setPlaying(false);
        url = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updateFullScreenButton();
        changeDrawingSize();
    }

    public void seekTo(int msec) {
        position = msec;
        playStartTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(mediaPlayer);
                }
            }
        });
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getCurrentPosition() {
        if (playing) {
            return position + (int) (SystemClock.uptimeMillis() - playStartTime);
        }
        return position;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Shown in app_video_title when the host layout has it.
     */
    public GiraffePlayer setTitle(String title) {
        View titleView = activity.findViewById(R.id.app_video_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
        return this;
    }

    /**
     * No-op: the fork's purpose for it is not known.
     */
    public void setComment() {
    }

    public GiraffePlayer setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
        return this;
    }

    public GiraffePlayer setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
        return this;
    }

    /**
     * Shows the controls; they hide again after timeout ms, or stay when timeout is 0.
     */
    protected void show(int timeout) {
        isShowing = true;
        $.id(R.id.app_video_top_box).visible();
        $.id(R.id.app_video_fullscreen).visible();
        showBottomControl(true);
        handler.removeCallbacks(fadeOut);
        if (timeout != 0) {
            handler.postDelayed(fadeOut, timeout);
        }
    }

    public void hide(boolean force) {
        if (force || isShowing) {
            handler.removeCallbacks(fadeOut);
            $.id(R.id.app_video_top_box).gone();
            $.id(R.id.app_video_fullscreen).invisible();
            showBottomControl(false);
            isShowing = false;
        }
    }

    protected void hideAll() {
        $.id(R.id.app_video_top_box).gone();
        $.id(R.id.app_video_fullscreen).invisible();
        showBottomControl(false);
    }

    protected void showBottomControl(boolean show) {
        $.id(R.id.app_video_seekBar).visibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon follows the window's full-screen state set by tryFullScreen.
     */
    protected void updateFullScreenButton() {
        $.id(R.id.app_video_fullscreen).image(fullScreen ? R.drawable.vedio_fullscreen_exit : R.drawable.vedio_fullscreen);
    }

    /**
     * Hides or shows the status bar through the window flags.
     */
    protected void tryFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * There is no video surface to fit; the box is laid out again at its new size.
     */
    protected void changeDrawingSize() {
        $.id(R.id.app_video_box).view.requestLayout();
    }

    private void setPlaying(boolean playing) {
        if (playing == this.playing) {
            return;
        }
        if (playing) {
            playStartTime = SystemClock.uptimeMillis();
        } else {
            position = getCurrentPosition();
        }
        this.playing = playing;
    }

    /**
     * Frame shown or buffering ended: the player is playing, so the controls go away, then the
     * listener hears the code.
     */
    private void postInfo(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    hideAll();
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mediaPlayer, what, 0);
                }
            }
        });
    }

    /**
     * Fluent view helper: id(int) selects a view of the activity, the other calls act on it (and
     * do nothing when the layout has no such view).
     */
    public static class Query {
        private final Activity activity;
        public View view;

        public Query(Activity activity) {
            this.activity = activity;
        }

        public Query id(int id) {
            view = activity.findViewById(id);
            return this;
        }

        public Query image(int resId) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            }
            return this;
        }

        public Query visible() {
            return visibility(View.VISIBLE);
        }

        public Query gone() {
            return visibility(View.GONE);
        }

        public Query invisible() {
            return visibility(View.INVISIBLE);
        }

        public Query visibility(int visibility) {
            if (view != null) {
                view.setVisibility(visibility);
            }
            return this;
        }

        public Query clicked(View.OnClickListener handler) {
            if (view != null) {
                view.setOnClickListener(handler);
            }
            return this;
        }

        /**
         * Sets the layout width, in dp when dip is true, else in px.
         */
        public Query width(int width, boolean dip) {
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (width > 0 && dip) {
                    width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                            activity.getResources().getDisplayMetrics());
                }
                lp.width = width;
                view.setLayoutParams(lp);
            }
            return this;
        }
    }
}
