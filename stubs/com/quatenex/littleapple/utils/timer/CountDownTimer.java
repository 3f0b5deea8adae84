// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A pausable timer that counts the running time up to a limit. {@link #onTick(long)} and
 * {@link #onFinish(long)} receive the elapsed running time in milliseconds (time spent stopped
 * is not counted) and are called on the main thread. {@link #stop()} pauses, a later
 * {@link #start()} resumes, {@link #cancel()} ends the timer for good. When the elapsed time
 * reaches the limit, onFinish is called once with the limit.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Running time of the earlier runs (before the last stop). */
    private long elapsedBeforeRun = 0L;
    /** SystemClock.elapsedRealtime() when the current run started. */
    private long runStartTime;
    private boolean running = false;
    private boolean ended = false;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /**
     * @param millisInFuture    the limit of the running time
     * @param countDownInterval time between onTick calls
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Starts the timer, or resumes it after {@link #stop()}. Does nothing while running or after
     * it has ended.
     */
    public synchronized void start() {
        if (running || ended) {
            return;
        }
        running = true;
        runStartTime = SystemClock.elapsedRealtime();
        handler.post(tickRunnable);
    }

    /**
     * Pauses the timer, keeping the elapsed time.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        elapsedBeforeRun += SystemClock.elapsedRealtime() - runStartTime;
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Ends the timer; no further callbacks.
     */
    public synchronized void cancel() {
        running = false;
        ended = true;
        handler.removeCallbacks(tickRunnable);
    }

    private void tick() {
        long elapsed;
        boolean finished;
        synchronized (this) {
            if (!running) {
                return;
            }
            elapsed = elapsedBeforeRun + SystemClock.elapsedRealtime() - runStartTime;
            finished = elapsed >= millisInFuture;
            if (finished) {
                running = false;
                ended = true;
            } else {
                long delay = countDownInterval - elapsed % countDownInterval;
                handler.postDelayed(tickRunnable, Math.min(delay, millisInFuture - elapsed));
            }
        }
        if (finished) {
            onFinish(millisInFuture);
        } else {
            onTick(elapsed);
        }
    }

    /**
     * Called every countDownInterval while running, with the elapsed running time.
     */
    public abstract void onTick(long elapsedMillis);

    /**
     * Called once when the elapsed running time reaches the limit, with the limit.
     */
    public abstract void onFinish(long elapsedMillis);
}
